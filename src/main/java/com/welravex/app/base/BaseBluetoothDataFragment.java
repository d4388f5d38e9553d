/*
 * Fragment version of the Bluetooth event dispatcher: its own onMessageEvent is subscribed on the
 * main thread and maps each known KeyValue key to one DataView method or hook. Besides the keys
 * the activity version handles, it also takes temperature, battery, settings-change, notification,
 * firmware-upgrade, step-goal and permission keys. It switches on isEventBusEnabled, which
 * BaseFragment leaves off, and gives every callback an empty default so subclasses override only
 * what they display.
 */
package com.welravex.app.base;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收蓝牙推送
 */
public abstract class BaseBluetoothDataFragment<P extends ActionView> extends BaseFragment<P> implements DataView {


    /**
     * Declared with ThreadMode.MAIN, so the hooks below can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue keyValue) {
        if (keyValue != null) {
            String key = keyValue.getKey();
            // The casts carry no type check, so each key needs the payload type named here, and a
            // null payload is skipped. Mapping: step to showStepData, sleep to showSleepData,
            // heart to showHeartData, blood to showBloodData, oxygen to showOxygenData,
            // temperature to showTemperatureData.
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
                SportDetailData sportData = (SportDetailData) keyValue.getValue();
                if (sportData != null) {
                    onSportData(sportData);
                }
            } else if (key.equals("receive_response_temperature_data")) {
                TemperatureData temperature = (TemperatureData) keyValue.getValue();
                if (temperature != null) {
                    showTemperatureData(temperature);
                }
            } else if (key.equals("response_connect_success")) {
                onConnectSuccess();
            } else if (key.equals("response_connect_fail")) {
                onConnectFail();
            } else if (key.equals("connecting")) {
                onConnecting();
            } else if (key.equals("receive_battery")) {
                // Unboxed without a check, so this key must carry a non-null Integer payload.
                int battery = (int) keyValue.getValue();
                onBatteryLevel(battery);
            } else if (key.equals("response_bind")) {
                onBindSuccess();
            } else if (key.equals("receive_change_user_icon")) {
                onUserIconChanged();
            } else if (key.equals("receive_change_user_name")) {
                onUserNameChanged();
            } else if (key.equals("receive_device_version")) {
                onDeviceVersionChanged();
            } else if (key.equals("receive_change_time_system")) {
                onTimeSystemChanged();
            } else if (key.equals("receive_change_sit_sedentary")) {
                // Settings-change keys pass no payload; the matching hook takes no argument and is
                // only told that something changed.
                onSitSedentaryChanged();
            } else if (key.equals("receive_change_water")) {
                onWaterChanged();
            } else if (key.equals("receive_change_alarm_clock")) {
                onAlarmClockChanged();
            } else if (key.equals("receive_change_heart_detection")) {
                onHeartDetectionChanged();
            } else if (key.equals("receive_change_disturb_mode")) {
                onDisturbModeChanged();
            } else if (key.equals("receive_change_raise_hand")) {
                onRaiseHandChanged();
            } else if (key.equals("receive_change_reminder_mode")) {
                onReminderModeChanged();
            } else if (key.equals("open_notification")) {
                // Two keys feed one hook: true for open_notification and false for
                // close_notification.
                onNotificationChanged(true);
            } else if (key.equals("close_notification")) {
                onNotificationChanged(false);
            } else if (key.equals("receive_firmware_new_version")) {
                // The instanceof guard drops events whose payload is missing or of another type.
                if (keyValue.getValue() instanceof FirmwareBean) {
                    onFirmwareNewVersion((FirmwareBean) keyValue.getValue());
                }
            } else if (key.equals("receive_firmware_last_version")) {
                onFirmwareLatest();
            } else if (key.equals("receive_firmware_upgrade_success")) {
                onFirmwareUpgradeSuccess();
            } else if (key.equals("send_save_data_ok")) {
                // Shares onSportData with receive_response_sport_data.
                if (keyValue.getValue() instanceof SportDetailData) {
                    onSportData((SportDetailData) keyValue.getValue());
                }
            } else if (key.equals("receive_change_step_goal")) {
                onStepGoalChanged();
            } else if (key.equals("permission_manager_no_permission")) {
                onNoPermission();
            } else if (key.equals("receive_modelBean")) {
                onModelReceived();
            }
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        // Overrides the false default in BaseFragment, so onCreateView and onDestroyView run their
        // EventBus steps.
        return true;
    }

    /**
     * Empty DataView callbacks; onMessageEvent calls none of them.
     */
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
     * Hooks invoked by onMessageEvent; all are empty by default.
     */
    public void onNoPermission() {
    }

    public void onModelReceived() {
    }

    public void onWaterChanged() {
    }

    public void onSitSedentaryChanged() {
    }

    public void onStepGoalChanged() {
    }

    public void onUserIconChanged() {
    }

    public void onUserNameChanged() {
    }

    public void onDeviceVersionChanged() {
    }

    public void onTimeSystemChanged() {
    }

    public void onAlarmClockChanged() {
    }

    public void onHeartDetectionChanged() {
    }

    public void onRaiseHandChanged() {
    }

    public void onDisturbModeChanged() {
    }

    public void onReminderModeChanged() {
    }

    public void onBindSuccess() {
    }

    public void onConnectSuccess() {
    }

    public void onConnecting() {
    }

    public void onConnectFail() {
    }

    public void onFirmwareNewVersion(FirmwareBean firmwareBean) {
    }

    public void onFirmwareLatest() {
    }

    public void onFirmwareUpgradeSuccess() {
    }

    public void onBatteryLevel(int battery) {
    }

    public void onNotificationChanged(boolean enabled) {
    }



    public void onSportData(SportDetailData sportData) {
    }

    /**
     * The list variants are never called from this dispatcher.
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

    @Override
    public void showTemperatureData(TemperatureData temperature) {

    }

    @Override
    public void showResult(String message, String alarm, boolean result) {

    }

}
