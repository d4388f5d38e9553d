package com.welravex.app.contract;

import app.ble.data.AlarmClockData;

import com.welravex.app.base.BaseView;

import java.util.List;

/**
 * Alarm screen callbacks: the loaded alarms, and the outcome of each load, save and delete.
 */
public interface AlarmListView extends BaseView{



    void showAlarmDeleted(AlarmClockData alarm);

    void showAlarmSaved(AlarmClockData alarm);

    void showAlarms(List<AlarmClockData> data);

    void showAlarmDeleteFailed();

    void showAlarmSaveFailed();

    void showAlarmsLoadFailed();
}
