package com.welravex.app.contract;

import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;

import com.welravex.app.base.BaseView;

import java.util.List;

/**
 * Shared base for data screens; an implementer must provide every callback even if it uses few.
 */
public interface DataView extends BaseView{

    /**
     * showSuccess, showFailure and onComplete are separate calls.
     */
    void showSuccess();

    void showFailure();

    void onComplete();

    /**
     * Parameter types follow RemoteApi's mapping, so showSleep takes BloodData and showSport takes
     * HeartData.
     */
    void showSleep(BloodData data);
    void showSport(HeartData data);
    void showContact(OxygenData data);
    void showReminder(SleepData data);

    /**
     * Single item callbacks take one item; the plural forms below take lists of the same types.
     */
    void showHeartRate(StepData data);
    void showWeather(TemperatureData data);

    void showHeartRates(List<StepData> data);
    void showReminders(List<SleepData> data);
    /**
     * Reports the outcome for one id and device mac as a boolean.
     */
    void showResult(String id,String mac,boolean isSuccess);

    void showRecords(List<SportDetailData> data);

    void showSports(List<HeartData> data);

    /**
     * Temperature or step data that is missing or failed to load.
     */
    void showNoTemperatureData();

    void showNoStepData();

    void showEmptyView();

    void hideEmptyView();

    void showRetry();

    void hideRetry();
}
