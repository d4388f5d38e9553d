/*
 * Adds saving one sport record and a range load. The channel argument sits between the start and
 * end times, so argument order matters.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

import io.reactivex.Flowable;

import java.util.List;

public interface HealthRecordApi extends RemoteApi {


    void saveHealthRecord(SportDetailData data);
    Flowable<List<SportDetailData>> loadRecordsInRange(long start, String channel, long end);
}
