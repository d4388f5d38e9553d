/*
 * Routes Bluetooth-related KeyValue events to typed callback methods for activities.
 * onMessageEvent first lets BaseActivity handle its own keys, then matches the key against a fixed
 * list and calls one DataView method or hook for each key. Every such method here is an empty
 * default, so a subclass overrides only the ones it needs. initPage and initData are also empty,
 * which leaves all setup to BaseActivity.
 */
package com.welravex.app.base;

import android.os.Bundle;

import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;

import com.welravex.app.contract.ActionView;
import com.welravex.app.contract.DataView;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.FirmwareBean;

import java.util.List;

/**
 * 接收蓝牙推送
 */
public abstract class BaseBluetoothDataActivity<P extends ActionView> extends BaseActivity<P> implements DataView {

    /**
     * Empty implementations so subclasses do not have to provide the abstract hooks from
     * BaseActivity.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
    }

    /**
     * Kept true so the EventBus setup in BaseActivity stays on for every subclass.
     */
    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onMessageEvent(KeyValue keyValue) {
        // BaseActivity handles its keys first, and only when this page is the top activity. The
        // Bluetooth keys below are handled on every instance, whatever its stack position.
        super.onMessageEvent(keyValue);
        if (keyValue != null) {
            String key = keyValue.getKey();
            // The payload type is fixed by the key: step data goes to showStepData, sleep to
            // showSleepData, heart to showHeartData, blood to showBloodData and oxygen to
            // showOxygenData.
            // These casts carry no type check, so the sender must attach the matching type; a null
            // payload is skipped.
            if (key.equals("receive_response_step_data")) {
                StepData step = (StepData) keyValue.getValue();
                if (step != null) {
                    showStepData(step);
                }
            } else if (key.equals("receive_response_sleep_data")) {
                SleepData reminder = (SleepData) keyValue.getValue();
                if (reminder != null) {
                    showSleepData(reminder);
                }
            } else if (key.equals("receive_response_heart_data")) {
                HeartData heartSport = (HeartData) keyValue.getValue();
                if (heartSport != null) {
                    showHeartData(heartSport);
                }
            } else if (key.equals("receive_response_blood_data")) {
                BloodData bloodSleep = (BloodData) keyValue.getValue();
                if (bloodSleep != null) {
                    showBloodData(bloodSleep);
                }
            } else if (key.equals("receive_response_oxygen_data")) {
                OxygenData oxygenOxygen = (OxygenData) keyValue.getValue();
                if (oxygenOxygen != null) {
                    showOxygenData(oxygenOxygen);
                }
            } else if (key.equals("receive_response_sport_data")) {
                // This key and send_save_data_ok both end in onSportData, so a subclass receives
                // device sport records and confirmed saves through one hook.
                SportDetailData sportData = (SportDetailData) keyValue.getValue();
                if (sportData != null) {
                    onSportData(sportData);
                }
            } else if (key.equals("response_connect_success")) {
                onConnectSuccess();
            } else if (key.equals("response_connect_fail")) {
                onConnectFail();
            } else if (key.equals("connecting")) {
                onConnecting();
            } else if (key.equals("response_return_bond_fail")) {
                // The instanceof check means a missing or non-Integer payload drops the event
                // instead of calling onBondFail.
                if (keyValue.getValue() instanceof Integer) {
                    int reason = (int) keyValue.getValue();
                    onBondFail(reason);
                }
            } else if (key.equals("receive_firmware_new_version")) {
                // A payload that is not a FirmwareBean is ignored.
                if (keyValue.getValue() instanceof FirmwareBean) {
                    onFirmwareNewVersion((FirmwareBean) keyValue.getValue());
                }
            } else if (key.equals("receive_firmware_last_version")) {
                onFirmwareLatest();
            } else if (key.equals("send_save_data_ok")) {
                if (keyValue.getValue() instanceof SportDetailData) {
                    onSportData((SportDetailData) keyValue.getValue());
                }
            } else if (key.equals("response_close_bluetooth")) {
                onBluetoothClosed();
            } else if (key.equals("response_open_bluetooth")) {
                onBluetoothOpened();
            } else if (key.equals("response_bind")) {
                onBindSuccess();
            } else if (key.equals("receive_modelBean")) {
                onModelReceived();
            }
        }
    }

    /**
     * List-based DataView methods do nothing here; this dispatcher calls only the single-item
     * ones.
     */
    @Override
    public void showRecords(List<SportDetailData> sportDetailDatas) {
    }

    @Override
    public void showHeartDataList(List<HeartData> heartSports) {
    }

    @Override
    public void showHeartData(HeartData heartData) {

    }

    @Override
    public void showStepDataList(List<StepData> stepSportList) {

    }

    @Override
    public void showStepData(StepData step) {

    }

    @Override
    public void showSleepDataList(List<SleepData> reminders) {

    }

    @Override
    public void showSleepData(SleepData reminder) {

    }

    @Override
    public void showOxygenData(OxygenData oxygen) {

    }

    @Override
    public void showBloodData(BloodData blood) {

    }

    /**
     * No key in this dispatcher reaches showTemperatureData.
     */
    @Override
    public void showTemperatureData(TemperatureData temperature) {

    }

    @Override
    public void showResult(String message, String alarm, boolean result) {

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

    /**
     * Hooks called from onMessageEvent; each stays empty until a subclass overrides it.
     */
    public void onBluetoothClosed() {
    }

    public void onBondFail(int reason) {
    }

    public void onBluetoothOpened() {
    }

    public void onBindSuccess() {
    }

    public void onConnectSuccess() {
    }

    public void onConnecting() {
    }

    public void onConnectFail() {
    }

    public void onModelReceived() {
    }

    public void onFirmwareNewVersion(FirmwareBean firmwareBean) {
    }

    public void onFirmwareLatest() {
    }

    public void onSportData(SportDetailData sportData) {
    }
}
