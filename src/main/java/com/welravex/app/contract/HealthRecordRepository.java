/*
 * Model contract that takes one sport record and emits a converted record through a Flowable.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

import com.welravex.app.base.Model;

import io.reactivex.Flowable;

public interface HealthRecordRepository extends Model{

    Flowable<SportDetailData> convertRecord(SportDetailData detail);
}
