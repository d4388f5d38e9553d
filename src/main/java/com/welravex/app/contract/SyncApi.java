/*
 * Adds upload and download calls that return plain values rather than Flowables, so each one
 * returns its result on the caller's thread. Each single-item upload returns an item of the same
 * type as its argument, and the record calls take and return lists.
 */
package com.welravex.app.contract;

import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.AlarmClockData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;

import java.util.List;

public interface SyncApi extends RemoteApi {
    List<SportDetailData> downloadRecord(SportDetailData detail);

    List<SportDetailData> uploadRecords(List<SportDetailData> list);

    BloodData uploadBloodData(BloodData data);
    /**
     * This is the only upload here that returns nothing. It takes a brand and a model before the
     * alarm list.
     */
    void uploadAlarms(String brand,String model,List<AlarmClockData> list);

    HeartData uploadHeartData(HeartData data);

    OxygenData uploadOxygenData(OxygenData data);

    SleepData uploadSleepData(SleepData data);

    StepData uploadStepData(StepData stepData);
    TemperatureData uploadTemperatureData(TemperatureData data);
}
