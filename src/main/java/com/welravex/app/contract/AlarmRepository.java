/*
 * Model contract for the alarm screen: a reactive load of one band's alarms, keyed by address, and
 * saving or deleting a single alarm.
 */
package com.welravex.app.contract;

import app.ble.data.AlarmClockData;

import com.welravex.app.base.Model;

import io.reactivex.Flowable;

import java.util.List;

public interface AlarmRepository extends Model{

    Flowable<List<AlarmClockData>> loadAlarms(String mac);
    /**
     * Emits an AlarmClockData for the alarm it was given.
     */
    Flowable<AlarmClockData> saveAlarm(AlarmClockData alarm);
    /**
     * Deletes one alarm and emits true.
     */
    Flowable<Boolean> deleteAlarm(AlarmClockData alarm);
}
