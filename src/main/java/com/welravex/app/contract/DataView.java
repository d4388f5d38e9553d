/*
 * Base view contract that presenters report to. It carries generic success, failure and completion
 * signals and one show callback per health data kind for a single day. It also has list callbacks
 * for ranges, sport records and heart lists, a result keyed by an id and a band address, and
 * show-no-data callbacks for each kind except blood.
 */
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

public interface DataView extends BaseView{

    void showSuccess();

    void showFailure();

    void onComplete();

    /**
     * Each single-day callback takes one object, although the RemoteApi day loads emit lists.
     */
    void showBloodData(BloodData data);
    void showHeartData(HeartData data);
    void showOxygenData(OxygenData data);
    void showSleepData(SleepData data);

    void showStepData(StepData data);
    void showTemperatureData(TemperatureData data);

    void showStepDataList(List<StepData> data);
    void showSleepDataList(List<SleepData> data);
    /**
     * Reports whether one operation succeeded, identified by an id and a band address.
     */
    void showResult(String id,String mac,boolean isSuccess);

    void showRecords(List<SportDetailData> data);

    void showHeartDataList(List<HeartData> data);

    /**
     * Temperature or step data that is missing or failed to load.
     */
    void showNoTemperatureData();

    void showNoStepData();

    void showNoOxygenData();

    void showNoHeartData();

    void showNoSleepData();

    void showNoSportRecords();
}
