package com.welravex.app.contract;

import app.ble.data.AlarmClockData;

import com.welravex.app.base.BaseView;

import java.util.List;

/**
 * List screen callbacks; showEmpty and showAlarms are separate paths for no data and some data.
 */
public interface AlarmListView extends BaseView{



    void showAlarm(AlarmClockData alarm);

    void hideAlarm(AlarmClockData alarm);

    void showAlarms(List<AlarmClockData> data);

    void showEmpty();

    /**
     * Numbered suffix keeps this apart from the loading methods declared in other views.
     */
    void showLoading3();

    void hideLoading3();
}
