/*
 * Presenter contract for alarms. Unlike AlarmRepository.loadAlarms, loadAlarms here takes no band
 * address.
 */
package com.welravex.app.contract;

import app.ble.data.AlarmClockData;

import com.welravex.app.base.Presenter;

public interface AlarmView extends Presenter{

    void addAlarm(AlarmClockData alarm);

    void deleteAlarm(AlarmClockData alarm);

    void loadAlarms();
}
