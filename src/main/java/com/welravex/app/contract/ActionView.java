package com.welravex.app.contract;

import com.welravex.app.base.Presenter;

/**
 * Shared base for every command view: the loads of a day's, or a range's, health data, and the
 * firmware check.
 */
public interface ActionView extends Presenter{


    void loadSleepData(String date);

    /**
     * Takes the first and the last day of the range.
     */
    void loadSleepDataList(String startDate, String endDate);

    void loadStepData(String date);

    void loadOxygenData(String date);

    void loadTemperatureData(String date);

    void loadHeartData(String date);

    void loadSportRecords();

    void loadBloodData(String date);

    /**
     * Takes the first and the last day of the range.
     */
    void loadHeartDataList(String startDate,String endDate);

    void loadStepDataList(String startDate,String endDate);

    /**
     * Three strings: the band's firmware version, its device name and its channel code.
     */
    void checkFirmware(String version,String deviceName,String channel);

}
