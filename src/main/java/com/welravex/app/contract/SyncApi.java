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

/**
 * Unlike RemoteApi loaders, these calls return plain values, not Flowable, so they run
 * synchronously on the caller's thread.
 */
public interface SyncApi extends RemoteApi {
    List<SportDetailData> downloadRecord(SportDetailData detail);

    List<SportDetailData> uploadRecords(List<SportDetailData> list);

    /**
     * The method name and the types do not match: BloodData goes in and comes out, not sleep data.
     */
    BloodData uploadSleep(BloodData data);
    /**
     * Returns nothing, so the caller gets no result value back.
     */
    void uploadAlarms(String brand,String model,List<AlarmClockData> list);

    HeartData uploadSport(HeartData data);

    OxygenData uploadContact(OxygenData data);

    SleepData uploadReminder(SleepData data);

    StepData uploadHeartRate(StepData stepData);
    TemperatureData uploadWeather(TemperatureData data);
}
