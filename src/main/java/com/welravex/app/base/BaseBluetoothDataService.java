/*
 * Services extend this to pass DataView results into HealthSyncManager and to turn its sync
 * callbacks into EventBus messages. Lists of heart, step and sleep data arriving through
 * showHeartDataList, showStepDataList and showSleepDataList go to the manager singleton; the other
 * DataView methods do nothing. onCreate registers this service as the manager's listener. Each
 * listener method then sends one KeyValue, except onSyncReset, which spreads three messages over
 * two seconds.
 */
package com.welravex.app.base;

import app.ble.BleConnectionManager;
import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;
import app.band.connect.HealthSyncManager;

import com.welravex.app.contract.ActionView;
import com.welravex.app.contract.DataView;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.LogHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理蓝牙同步来的数据
 */
public abstract class BaseBluetoothDataService<P extends ActionView> extends BaseService<P> implements DataView, HealthSyncManager.SyncListener {


    @Override
    public void showBloodData(BloodData blood) {

    }

    @Override
    public void showHeartData(HeartData heartSport) {

    }

    @Override
    public void showOxygenData(OxygenData oxygenOxygen) {

    }

    @Override
    public void showSleepData(SleepData reminder) {

    }

    @Override
    public void showStepData(StepData step) {

    }

    @Override
    public void showTemperatureData(TemperatureData temperature) {

    }

    @Override
    public void showResult(String message, String alarm, boolean result) {

    }

    @Override
    public void showRecords(List<SportDetailData> sportDetailDatas) {

    }

    @Override
    public void showHeartDataList(List<HeartData> heartSports) {
        // Forwards the whole list, using the manager obtained from getInstance with this service
        // as the context.
        HealthSyncManager.getInstance(this).syncHeartData(heartSports);
    }

    @Override
    public void showStepDataList(List<StepData> stepSportList) {
        HealthSyncManager.getInstance(this).syncStepData(stepSportList);
    }

    @Override
    public void showSleepDataList(List<SleepData> reminders) {
        HealthSyncManager.getInstance(this).syncSleepData(reminders);
    }

    @Override
    public void showNoTemperatureData() {
    }

    @Override
    public void showNoStepData() {

    }

    @Override
    public void showNoOxygenData() {
    }

    @Override
    public void showNoHeartData() {
    }

    @Override
    public void showNoSleepData() {
    }

    @Override
    public void showNoSportRecords() {
    }

    @Override
    public void showSuccess() {
    }

    @Override
    public void showFailure() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSyncReset() {
        LogHelper.debug(getClass(),"onSynHealthSuccess");
        // Emits ticks 0, 1 and 2 at 0 s, 1 s and 2 s. Results are observed on the main thread, so
        // the EventBus and manager calls all run there. The subscription is kept through
        // addDisposable, so if BaseService.onDestroy runs before 2 s, the final step never
        // happens.
        addDisposable(Flowable.intervalRange(0, 3, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((aLong) -> {
                    if (aLong == 0) {
                        EventBus.getDefault().post(new KeyValue("receive_four_data_success"));
                    } else if (aLong == 1) {
                        EventBus.getDefault().post(new KeyValue("receive_five_data_success"));
                    } else if (aLong == 2) {//所有数据同步完
                        // On the final tick the manager timeout is turned off and its counters are
                        // reset before completion is announced and the BLE link is set to low-power
                        // priority.
                        HealthSyncManager.getInstance(this).setTimeoutEnabled(false);
                        HealthSyncManager.getInstance(this).resetCounters();
                        EventBus.getDefault().post(new KeyValue("receive_data_success"));
                        BleConnectionManager.getInstance().requestLowPowerPriority();
                    }
                })
                .doOnComplete(() -> {
                })
                .subscribe());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate has created and attached the presenter.
        HealthSyncManager.getInstance(this).setOnSynDataListener(this);
    }

    @Override
    public void onDestroy() {
        HealthSyncManager.getInstance(this).setOnSynDataListener(null);
        super.onDestroy();
    }

    @Override
    public void onHeartDataReady() {
        LogHelper.debug(getClass(),"onSynHeartSuccess");
        EventBus.getDefault().post(new KeyValue("receive_heart_data_success"));
    }

    @Override
    public void onSleepDataReady() {
        LogHelper.debug(getClass(),"onSynSleepSuccess");
        EventBus.getDefault().post(new KeyValue("receive_sleep_data_success"));
    }

    @Override
    public void onStepDataReady() {
        LogHelper.debug(getClass(),"onSynStepSuccess");
        EventBus.getDefault().post(new KeyValue("receive_step_data_success"));
    }
}
