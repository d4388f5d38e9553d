/*
 * Shows the bound band's status (name, connection, battery, firmware) and a list of setting rows.
 * Most values are read from SpHelper preferences and BleConnectionManager state rather than kept
 * in fields. refreshDeviceState and refreshSwitchStates redraw the page from those sources on
 * initData, resume, visibility and connect success, while the base-class onXxxChanged callbacks
 * each refresh a single row. Taps reach onViewClick, which opens another screen, writes a
 * preference and sends a band command, or runs a guarded flow such as find-device, unbind or the
 * firmware check; most band actions refuse first while HealthSyncManager reports a timeout or a
 * sync. Firmware results from the presenter feed firmwareInfo, versionNewImage and the upgrade
 * dialogs, and the fragment's Handler carries timed and cross-thread UI work until onDestroyView
 * clears it.
 */
package com.welravex.app.device.settings;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.band.connect.AutoConnector;
import app.band.connect.HealthSyncManager;
import app.band.util.SpHelper;
import com.gyf.immersionbar.ImmersionBar;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataFragment;
import com.welravex.app.common.ModelCache;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.dialog.LoadingDialog;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.UpgradeFirmwareBean;
import com.welravex.app.mvp.view.activity.AlarmClockReminderActivity;
import com.welravex.app.mvp.view.activity.CameraActivity;
import com.welravex.app.mvp.view.activity.DialUpgradeActivity;
import com.welravex.app.mvp.view.activity.FirmwareUpgradeActivity;
import com.welravex.app.mvp.view.activity.FontUpgradeActivity;
import com.welravex.app.mvp.view.activity.NotificationListActivity;
import com.welravex.app.mvp.view.activity.PermissionActivity;
import com.welravex.app.mvp.view.activity.ReminderSettingActivity;
import com.welravex.app.mvp.view.service.JobHandlerService;
import com.welravex.app.contract.BatteryDataView;
import com.welravex.app.contract.ConnectionCommandView;
import com.welravex.app.presenter.SportDataPresenter;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.util.keepalive.KeepAliveHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.SocketException;

/**
 * Fragment that displays device settings.
 * Shows device information (name, connection status, battery, version).
 * Provides settings items (sedentary, water, notifications, camera, alarm, etc).
 */
public class DeviceSettingsFragment extends BaseBluetoothDataFragment<ConnectionCommandView>
        implements BatteryDataView {

    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView toolbarDeviceNameText;
    private ConstraintLayout titleLayout;
    private TextView deviceNameText;
    private TextView connectStateText;
    private TextView batteryText;
    private TextView versionText;
    private TextView sedentaryStatusText;
    private TextView waterStatusText;
    private TextView notificationStatusText;
    private TextView clockStatusText;
    private TextView disturbStatusText;
    private TextView reminderModeText;
    private TextView firmwareVersionText;
    /**
     * Red dot on the firmware row. It is shown when a cached or fetched firmware result reports a
     * newer version, and hidden on unbind, connect failure, bind success, a latest-version reply
     * and upgrade success.
     */
    private ImageView versionNewImage;
    /**
     * The find-device row swaps these two images. The load image is shown and rotated while a
     * request is pending, and the right image is shown once findDeviceTimeoutTask ends the
     * request.
     */
    private ImageView findDeviceLoadImage;
    private ImageView findDeviceRightImage;

    private ConstraintLayout sedentaryNotifyLayout;
    private ConstraintLayout waterNotifyLayout;
    private ConstraintLayout notificationNotifyLayout;
    private ConstraintLayout clockNotifyLayout;
    private ConstraintLayout findDeviceNotifyLayout;
    private ConstraintLayout cameraNotifyLayout;
    private ConstraintLayout heartDetectionNotifyLayout;
    private ConstraintLayout disturbModeNotifyLayout;
    private ConstraintLayout raiseHandNotifyLayout;
    private ConstraintLayout reminderModeNotifyLayout;
    private ConstraintLayout versionNotifyLayout;
    private ConstraintLayout dialNotifyLayout;
    private ConstraintLayout fontNotifyLayout;
    private ConstraintLayout flashNotifyLayout;

    private Button unbindButton;
    private ImageView permissionNewImage;
    private ImageView feedbackNewImage;
    /**
     * The only switch image registered as its own click target. The raise-hand and heart switches
     * are toggled through taps on their row layouts.
     */
    private ImageView backgroundSwitch;
    private ImageView raiseHandSwitch;
    private ImageView heartDetectionSwitch;

    /**
     * Rebuilt each time a firmware check finds a newer version, from checkFirmwareUpgrade or from
     * showResult. Each build replaces the previous reference, and onDestroyView dismisses only the
     * latest one.
     */
    private AlertDialogBuilder upgradeDialog;
    /**
     * Non-cancelable dialog for an upgrade whose FirmwareBean reports isTactics. It offers only
     * the go-to button, so the user can leave it only by starting FirmwareUpgradeActivity.
     */
    private AlertDialogBuilder tacticsUpgradeDialog;
    private LoadingDialog loadingDialog;
    private AlertDialogBuilder heartTipDialog;
    private AlertDialogBuilder unbindDialog;

    /**
     * Latest bean from onFirmwareNewVersion, kept so showTacticsUpgradeDialog can offer the forced
     * upgrade again when the page becomes visible. It is set to null on hide, on a latest-version
     * reply and after an upgrade succeeds, and after that no tactics dialog appears until a new
     * bean arrives.
     */
    private FirmwareBean firmwareInfo;
    /**
     * Endless rotation of findDeviceLoadImage. It is created anew for each accepted find-device
     * tap and stopped by findDeviceTimeoutTask or onDestroyView.
     */
    private ObjectAnimator findDeviceAnimator;
    /**
     * Handler on the thread that creates the fragment; it runs the find-device timeout, the
     * delayed requestDisconnect after unbinding, and the feedback unread-count callbacks.
     * onDestroyView clears it.
     */
    private final Handler handler = new Handler();
    /**
     * True from the moment a find-device command is sent until findDeviceTimeoutTask runs or the
     * view is destroyed. While true, another tap only shows a message, so only one command and one
     * animator are active at a time.
     */
    private boolean findingDevice;
    /**
     * Mirrors the tb_background_notify preference. initData loads it, and toggleBackgroundNotify
     * changes it together with the preference and the switch icon, so all three agree after each
     * toggle.
     */
    private boolean backgroundNotifyEnabled;

    /**
     * Ends a find-device request. It is first posted for 10 s after the command is sent, then
     * moved to 2 s after the band's response event. Clearing findingDevice lets the next tap send
     * a new command, and the image swap plus the animator stop return the row to its idle look.
     */
    private final Runnable findDeviceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            findingDevice = false;
            findDeviceLoadImage.setVisibility(View.GONE);
            findDeviceRightImage.setVisibility(View.VISIBLE);
            if (findDeviceAnimator != null) {
                findDeviceAnimator.cancel();
                findDeviceAnimator.end();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar screenUtil = ImmersionBar.with(this);
        screenUtil.statusBarDarkFont(false);
        screenUtil.init();
    }

    @Override
    protected void initPage(@Nullable Bundle savedInstanceState) {
        LogHelper.debug(DeviceSettingsFragment.class.getSimpleName(), "initView");
        appBar = rootView.findViewById(R.id.device_appBar);
        toolbar = rootView.findViewById(R.id.device_toolbar);
        toolbarDeviceNameText = rootView.findViewById(R.id.toolbar_device_name);
        titleLayout = rootView.findViewById(R.id.device_item_title_layout);
        deviceNameText = rootView.findViewById(R.id.item_device_name);
        connectStateText = rootView.findViewById(R.id.item_device_connect_state);
        batteryText = rootView.findViewById(R.id.item_device_battery_value);
        versionText = rootView.findViewById(R.id.item_device_version);
        sedentaryStatusText = rootView.findViewById(R.id.device_sedentary_notify_status);
        waterStatusText = rootView.findViewById(R.id.device_water_notify_status);
        notificationStatusText = rootView.findViewById(R.id.device_notification_notify_status);
        clockStatusText = rootView.findViewById(R.id.device_clock_notify_status);
        disturbStatusText = rootView.findViewById(R.id.device_disturb_mode_notify_status);
        reminderModeText = rootView.findViewById(R.id.device_reminder_mode_notify_status);
        firmwareVersionText = rootView.findViewById(R.id.device_version_notify_status);
        versionNewImage = rootView.findViewById(R.id.device_version_new);
        findDeviceLoadImage = rootView.findViewById(R.id.device_find_device_notify_load);
        findDeviceRightImage = rootView.findViewById(R.id.device_find_device_notify_right);
        sedentaryNotifyLayout = rootView.findViewById(R.id.device_sedentary_notify);
        waterNotifyLayout = rootView.findViewById(R.id.device_water_notify);
        notificationNotifyLayout = rootView.findViewById(R.id.device_notification_notify);
        clockNotifyLayout = rootView.findViewById(R.id.device_clock_notify);
        findDeviceNotifyLayout = rootView.findViewById(R.id.device_find_device_notify);
        cameraNotifyLayout = rootView.findViewById(R.id.device_camera_notify);
        heartDetectionNotifyLayout = rootView.findViewById(R.id.device_heart_detection_notify);
        disturbModeNotifyLayout = rootView.findViewById(R.id.device_disturb_mode_notify);
        raiseHandNotifyLayout = rootView.findViewById(R.id.device_raise_hand_notify);
        reminderModeNotifyLayout = rootView.findViewById(R.id.device_reminder_mode_notify);
        versionNotifyLayout = rootView.findViewById(R.id.device_version_notify);
        dialNotifyLayout = rootView.findViewById(R.id.device_dial_notify);
        fontNotifyLayout = rootView.findViewById(R.id.device_font_notify);
        flashNotifyLayout = rootView.findViewById(R.id.device_flash_notify);
        unbindButton = rootView.findViewById(R.id.device_unbind_btn);
        permissionNewImage = rootView.findViewById(R.id.device_permission_new);
        feedbackNewImage = rootView.findViewById(R.id.device_feedback_new);
        backgroundSwitch = rootView.findViewById(R.id.background_switch);
        raiseHandSwitch = rootView.findViewById(R.id.device_raise_hand_notify_switchButton);
        heartDetectionSwitch = rootView.findViewById(R.id.device_heart_detection_notify_switchButton);

        sedentaryNotifyLayout.setOnClickListener(this);
        waterNotifyLayout.setOnClickListener(this);
        notificationNotifyLayout.setOnClickListener(this);
        cameraNotifyLayout.setOnClickListener(this);
        clockNotifyLayout.setOnClickListener(this);
        findDeviceNotifyLayout.setOnClickListener(this);
        heartDetectionNotifyLayout.setOnClickListener(this);
        disturbModeNotifyLayout.setOnClickListener(this);
        raiseHandNotifyLayout.setOnClickListener(this);
        reminderModeNotifyLayout.setOnClickListener(this);
        versionNotifyLayout.setOnClickListener(this);
        dialNotifyLayout.setOnClickListener(this);
        fontNotifyLayout.setOnClickListener(this);
        flashNotifyLayout.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        backgroundSwitch.setOnClickListener(this);
        rootView.findViewById(R.id.device_feedback_notify).setOnClickListener(this);
        rootView.findViewById(R.id.device_permission_notify).setOnClickListener(this);

        // The toolbar is pushed below the status bar and grown by the same height, so its 70 dp
        // content area keeps its size under a transparent status bar.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        //noinspection ConstantConditions
        toolbar.getLayoutParams().height = DensityUtils.dpToPx(context, 70) + statusBarHeight;
        //noinspection ConstantConditions
        int scrollRange = DensityUtils.dpToPx(context, 200)
                - DensityUtils.dpToPx(context, 70) - statusBarHeight;
        // The page starts expanded: the large header is fully opaque and the collapsed toolbar
        // invisible.
        toolbar.setAlpha(0);
        titleLayout.setAlpha(1);
        // Cross-fades toolbar and header as the app bar collapses, with alpha equal to the scroll
        // distance over scrollRange. Example at density 3 with a 72 px status bar: scrollRange =
        // 600 - 210 - 72 = 318 px, so an offset of -159 gives toolbar alpha 0.5 and header alpha
        // 0.5.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            float alpha = Math.abs(verticalOffset * 1.0f) / scrollRange;
            toolbar.setAlpha(alpha);
            titleLayout.setAlpha(1 - alpha);
        });

        // The dial, font and flash rows start hidden. refreshSwitchStates only enables or dims
        // them and never changes their visibility.
        dialNotifyLayout.setVisibility(View.GONE);
        fontNotifyLayout.setVisibility(View.GONE);
        flashNotifyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        LogHelper.debug(DeviceSettingsFragment.class.getSimpleName(), "initData");
        // Both refreshes run before the background flag is read. Neither one touches
        // backgroundSwitch, so the order among these steps matters only for the views each one
        // sets.
        refreshDeviceState();
        refreshSwitchStates();
        refreshPermissionNew();
        // The value is cast to boolean, so this key must hold a Boolean; the default false leaves
        // the background switch off on first run.
        backgroundNotifyEnabled = (boolean) SpHelper.get(context, "tb_background_notify", false);
        backgroundSwitch.setImageResource(backgroundNotifyEnabled ?
                R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }

    @Override
    protected void initView() {
        LogHelper.debug(DeviceSettingsFragment.class.getSimpleName(), "initPrepare");
    }

    @Override
    protected void onInvisible() {
        LogHelper.debug(DeviceSettingsFragment.class.getSimpleName(), "onInvisible");
        // Only a resumed fragment refreshes when it is hidden. Hiding also drops firmwareInfo, so
        // a pending forced-upgrade offer is not replayed on return until onFirmwareNewVersion
        // delivers it again.
        if (isResumed()) {
            onFragmentHide();
        }
    }

    public void onFragmentHide() {
        refreshDeviceState();
        firmwareInfo = null;
    }

    public void onFragmentResume() {
        // Called from onResume. It redraws both the header and the rows, because band state or
        // preferences may have changed while other screens were open.
        refreshDeviceState();
        refreshSwitchStates();
    }

    @Override
    public void onConnecting() {
        super.onConnecting();
        // Shows the connecting label at once from the callback. refreshDeviceState can also show
        // it, whenever Bluetooth is on but the link is not yet connected.
        connectStateText.setText(getString(R.string.string_device_connect_state_value, getString(R.string.string_connecting)));
    }

    @Override
    public void onAlarmClockChanged() {
        super.onAlarmClockChanged();
        // "Open" here means a switched-on alarm is stored for the bound band. A null presenter
        // reads as closed.
        clockStatusText.setText(getString(presenter != null && ((ConnectionCommandView) presenter).hasAlarmOn() ?
                R.string.string_already_open : R.string.string_already_close));
    }

    @Override
    public void onDisturbModeChanged() {
        super.onDisturbModeChanged();
        // Reads NO_SWITCH, the same preference refreshSwitchStates reads for this row, so both
        // paths show the same open or closed state.
        disturbStatusText.setText(getString(((boolean) SpHelper.get(context, "NO_SWITCH", false)) ?
                R.string.string_already_open : R.string.string_already_close));
    }

    @Override
    public void onHeartDetectionChanged() {
        super.onHeartDetectionChanged();
        // Redraws only the icon from HEART_SWITCH. setHeartDetection writes that preference before
        // it sends the command, so the two agree.
        heartDetectionSwitch.setImageResource(((boolean) SpHelper.get(context, "HEART_SWITCH", false)) ?
                R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }

    @Override
    public void onRaiseHandChanged() {
        super.onRaiseHandChanged();
        raiseHandSwitch.setImageResource(((boolean) SpHelper.get(context, "RAISE_BRIGHT", false)) ?
                R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
    }

    @Override
    public void onReminderModeChanged() {
        super.onReminderModeChanged();
        // Maps the stored ALARM_MODE to an array index: 2 gives index 0 and any other value gives
        // index 1, including the default 3. Example: a stored 2 shows reminderModeArray[0] and a
        // stored 1 shows reminderModeArray[1], so the array needs at least two entries.
        String[] reminderModeArray = getResources().getStringArray(R.array.reminder_mode_array);
        int mode = (int) SpHelper.get(context, "ALARM_MODE", 3) == 2 ? 0 : 1;
        reminderModeText.setText(mode > reminderModeArray.length ? reminderModeArray[1] : reminderModeArray[mode]);
    }

    @Override
    public void onSitSedentaryChanged() {
        super.onSitSedentaryChanged();
        sedentaryStatusText.setText(getString(((boolean) SpHelper.get(context, "SIT_SWITCH", false)) ?
                R.string.string_already_open : R.string.string_already_close));
    }

    @Override
    public void onDeviceVersionChanged() {
        super.onDeviceVersionChanged();
        // The header uses "--" when no version is stored, while the firmware row shows an empty
        // string for the same case.
        versionText.setText(getString(R.string.string_device_version_value,
                (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", "--")));
        firmwareVersionText.setText((String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", ""));
    }

    @Override
    public void onWaterChanged() {
        super.onWaterChanged();
        waterStatusText.setText(getString(((boolean) SpHelper.get(context, "DRINK_SWITCH", false)) ?
                R.string.string_already_open : R.string.string_already_close));
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
        // After a failed connection no new-version dot is shown. A later successful connect brings
        // it back through refreshDeviceState if the cached firmware info still reports a new
        // version.
        versionNewImage.setVisibility(View.GONE);
    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        versionNewImage.setVisibility(View.GONE);
    }

    @Override
    public void onNoPermission() {
        super.onNoPermission();
        // Hides the permission dot. refreshPermissionNew runs only from initData in this class, so
        // this callback and that check are the only places that change the dot.
        permissionNewImage.setVisibility(View.GONE);
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        // Once connected, the rows are enabled again and the header shows the connected label,
        // both derived from BleConnectionManager's state.
        refreshDeviceState();
        refreshSwitchStates();
    }

    @Override
    public void onFirmwareLatest() {
        super.onFirmwareLatest();
        // Dropping firmwareInfo keeps showTacticsUpgradeDialog from offering an upgrade the server
        // now reports as unneeded.
        firmwareInfo = null;
        versionNewImage.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.string_firmware_is_last_version), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches the all-files-access request made from the camera tap. The
        // camera opens here only if access was actually granted on Android 11 or later; otherwise
        // nothing happens.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    CameraActivity.start(context);
                    BleConnectionManager.getInstance().enterCameraMode();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each dialog is dismissed and its reference dropped so no window outlives the view, and a
        // later view gets fresh dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        if (heartTipDialog != null) {
            heartTipDialog.dismiss();
            heartTipDialog = null;
        }
        if (tacticsUpgradeDialog != null) {
            tacticsUpgradeDialog.dismiss();
            tacticsUpgradeDialog = null;
        }
        // Stops the rotation so the animator no longer drives findDeviceLoadImage from the
        // destroyed view.
        if (findDeviceAnimator != null) {
            findDeviceAnimator.cancel();
            findDeviceAnimator.end();
        }
        // Clears every pending task, including findDeviceTimeoutTask and the delayed
        // requestDisconnect. Otherwise they could touch views after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Resets the guard after the timeout task is removed above. Otherwise the next view would
        // reject every find-device tap, because no task would remain to clear the flag.
        findingDevice = false;
    }

    @Override
    public void onMessageEvent(KeyValue event) {
        super.onMessageEvent(event);
        // When the band answers a find-device command, the 10 s timeout is replaced by a 2 s one.
        // Example: command at 0 s, reply at 3 s, spinner stops at 5 s instead of 10 s.
        if (event.getKey().equals("receive_find_device_response")) {
            handler.removeCallbacks(findDeviceTimeoutTask);
            handler.postDelayed(findDeviceTimeoutTask, 2000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unread count is requested again on each resume, so the feedback dot follows replies
        // received while the user was away.
        registerFeedbackUnread();
        onFragmentResume();
    }

    @Override
    public void onFirmwareUpgradeSuccess() {
        super.onFirmwareUpgradeSuccess();
        firmwareInfo = null;
        versionNewImage.setVisibility(View.GONE);
        Toast.makeText(context, getString(R.string.string_firmware_is_last_version), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it rebuilds the header and rows, and it shows the
        // tactics dialog again if firmwareInfo still holds a forced upgrade.
        if (isVisibleToUser) {
            showTacticsUpgradeDialog();
            refreshDeviceState();
            refreshSwitchStates();
        }
    }

    @NonNull
    @Override
    protected ConnectionCommandView createPresenter() {
        // The presenter is created as a SportDataPresenter and used through the
        // ConnectionCommandView casts in this class for checkFirmware and hasAlarmOn.
        return new SportDataPresenter(this);
    }

    @Override
    public void onBatteryLevel(int battery) {
        super.onBatteryLevel(battery);
        // The number and the percent sign are passed as separate format arguments. Example:
        // battery 85 gives the arguments "85" and "%", and the unbound state passes "--" and ""
        // instead.
        batteryText.setText(getString(R.string.string_battery_value, String.valueOf(battery), "%"));
    }

    /** Enable/disable background notification keep-alive service */
    private void toggleBackgroundNotify() {
        // Turning on starts the keep-alive helper first. If it throws, the method returns before
        // changing the field, the icon or the preference, so the switch stays off.
        if (!backgroundNotifyEnabled) {
            // Start background keep-alive service
            try {
                KeepAliveHelper.start(getActivity(), getString(R.string.app_keepAlive));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            backgroundNotifyEnabled = true;
            backgroundSwitch.setImageResource(R.mipmap.ic_switch_on);
            SpHelper.put(context, "tb_background_notify", true);
        } else {
            // Stop the keep-alive service and the job 100 it schedules for itself
            context.stopService(new Intent(context, JobHandlerService.class));
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(100);
            backgroundNotifyEnabled = false;
            backgroundSwitch.setImageResource(R.mipmap.ic_switch_off);
            SpHelper.put(context, "tb_background_notify", false);
        }
    }

    /** Check and handle firmware upgrade */
    private void checkFirmwareUpgrade() {
        // DFU mode is checked first and goes straight to the upgrade screen with true. It skips
        // the battery, sync and version checks, and refreshSwitchStates keeps this row tappable in
        // DFU mode even when disconnected.
        boolean isDfuMode = (boolean) SpHelper.get(context, "dfu_mode", false);
        if (isDfuMode) {
            FirmwareUpgradeActivity.start(context, true);
        } else {
            int battery = (int) SpHelper.get(context, "battery", 0);
            // Upgrades need at least 30 percent charge as last stored in "battery". Example: 29
            // shows the low-battery toast and 30 passes on to the sync checks.
            if (battery < 30) {
                Toast.makeText(context, getString(R.string.string_low_battery_to_upgrade_firmware),
                        Toast.LENGTH_SHORT).show();
            } else if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
            } else if (HealthSyncManager.getInstance(context).isSyncing()) {
                Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
            } else {
                // Every input comes from stored preferences, and the cached server reply in
                // FIRMWARE_INFO_SERVICE decides whether a network check is needed at all.
                String currentVersion = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", "");
                String firmwareInfoJson = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", "");
                String deviceName = (String) SpHelper.get(context, "deviceName", "");
                String firmwareCode = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_CODE", "");
                // Without a stored current version no check can be made, so the error toast at the
                // end of this branch is shown instead.
                if (currentVersion != null && !TextUtils.isEmpty(currentVersion)) {
                    if (firmwareInfoJson != null && !TextUtils.isEmpty(firmwareInfoJson)) {
                        // The cached reply is parsed as a FirmwareBean. The four outcomes are: new
                        // with a version shows the dialog, new without a version asks the server
                        // again, unparsed asks the server, and not new shows the latest-version
                        // toast.
                        FirmwareBean firmwareBean = new Gson().fromJson(firmwareInfoJson, FirmwareBean.class);
                        if (firmwareBean != null && firmwareBean.isNew()) {
                            String newVersion = firmwareBean.getVersion();
                            if (newVersion != null && !TextUtils.isEmpty(newVersion)) {
                                upgradeDialog = new AlertDialogBuilder(context);
                                upgradeDialog.build();
                                upgradeDialog.setTitle(getString(R.string.firmware_upgrade));
                                upgradeDialog.setMessage(getString(R.string.string_firmware_upgrade_dialog_message,
                                        currentVersion, "v" + firmwareBean.getVersion()));
                                // "Go to" opens the upgrade screen in normal mode and dismisses
                                // the dialog; cancel only dismisses it.
                                upgradeDialog.setPositiveButton(getString(R.string.go_to), v -> {
                                    FirmwareUpgradeActivity.start(context, false);
                                    upgradeDialog.dismiss();
                                });
                                upgradeDialog.setNegativeButton(getString(R.string.cancel), v -> upgradeDialog.dismiss());
                                upgradeDialog.show();
                            } else if (NetworkUtils.isNetworkConnected(context)) {
                                if (presenter != null) {
                                    ((ConnectionCommandView) presenter).checkFirmware(
                                            currentVersion.replace("v", ""), deviceName, firmwareCode);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.string_connect_net),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (firmwareBean == null) {
                            if (NetworkUtils.isNetworkConnected(context)) {
                                if (presenter != null) {
                                    ((ConnectionCommandView) presenter).checkFirmware(
                                            currentVersion.replace("v", ""), deviceName, firmwareCode);
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.string_connect_net),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (!firmwareBean.isNew()) {
                            Toast.makeText(context, getString(R.string.string_firmware_is_last_version),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (NetworkUtils.isNetworkConnected(context)) {
                        if (presenter != null) {
                            ((ConnectionCommandView) presenter).checkFirmware(
                                    currentVersion.replace("v", ""), deviceName, firmwareCode);
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.string_connect_net),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.string_firmware_version_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** Refresh device connection state display */
    private void refreshDeviceState() {
        // Bound state comes only from the bind_device preference. The connection label picks
        // connected when the link is up, connecting when the adapter is on, and disconnected when
        // Bluetooth is off.
        boolean isBound = (boolean) SpHelper.get(context, "bind_device", false);
        if (isBound) {
            unbindButton.setVisibility(View.VISIBLE);
            if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                connectStateText.setText(getString(R.string.string_device_connect_state_value, getString(R.string.string_connected)));
            } else if (AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                connectStateText.setText(getString(R.string.string_device_connect_state_value, getString(R.string.string_connecting)));
            } else {
                connectStateText.setText(getString(R.string.string_device_connect_state_value, getString(R.string.string_disconnected)));
            }
            // Name, battery and version fall back to "--" or 0 when their preferences are missing.
            // The same name fills both the collapsed toolbar and the large header.
            String deviceName = (String) SpHelper.get(context, "deviceName", "--");
            toolbarDeviceNameText.setText(getString(R.string.string_device_name_value, deviceName));
            deviceNameText.setText(getString(R.string.string_device_name_value, deviceName));
            batteryText.setText(getString(R.string.string_battery_value, String.valueOf((int) SpHelper.get(context, "battery", 0)), "%"));
            versionText.setText(getString(R.string.string_device_version_value,
                    (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", "--")));
            // The same cached reply that checkFirmwareUpgrade reads as a FirmwareBean is read here
            // as an UpgradeFirmwareBean; only its isNew flag decides the dot, and an empty cache
            // hides it.
            String newFirmwareInfo = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", "");
            if (!TextUtils.isEmpty(newFirmwareInfo)) {
                UpgradeFirmwareBean upgradeFirmwareBean = new Gson().fromJson(newFirmwareInfo, UpgradeFirmwareBean.class);
                if (upgradeFirmwareBean != null && upgradeFirmwareBean.isNew()) {
                    versionNewImage.setVisibility(View.VISIBLE);
                } else {
                    versionNewImage.setVisibility(View.GONE);
                }
            } else {
                versionNewImage.setVisibility(View.GONE);
            }
            firmwareVersionText.setText((String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", ""));
        } else {
            // Unbound: no unbind button, "--" placeholders in the header, and the toolbar shows
            // the no-device text instead of a name.
            unbindButton.setVisibility(View.GONE);
            batteryText.setText(getString(R.string.string_battery_value, "--", ""));
            connectStateText.setText(getString(R.string.string_device_connect_state_value, "--"));
            deviceNameText.setText(getString(R.string.string_device_name_value, "--"));
            versionText.setText(getString(R.string.string_device_version_value, "--"));
            versionNewImage.setVisibility(View.GONE);
            firmwareVersionText.setText("");
            toolbarDeviceNameText.setText(getString(R.string.no_bind_device_yet));
        }
    }

    /** Refresh all switch states display based on stored preferences */
    private void refreshSwitchStates() {
        // Row texts and icons depend only on the bind_device preference, but whether rows are
        // tappable also needs a live connection, so a bound but disconnected band shows its stored
        // values dimmed.
        boolean isBound = (boolean) SpHelper.get(context, "bind_device", false);
        if (isBound) {
            // Values come straight from the same preferences the single-row callbacks read. The
            // notification row instead asks the system whether this app's notification listener is
            // enabled.
            raiseHandSwitch.setImageResource((boolean) SpHelper.get(context, "RAISE_BRIGHT", false) ?
                    R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
            sedentaryStatusText.setText(((boolean) SpHelper.get(context, "SIT_SWITCH", false)) ?
                    getString(R.string.string_already_open) : getString(R.string.string_already_close));
            waterStatusText.setText(((boolean) SpHelper.get(context, "DRINK_SWITCH", false)) ?
                    getString(R.string.string_already_open) : getString(R.string.string_already_close));
            notificationStatusText.setText(CommonUtil.isNotificationListenerEnabled(context) ?
                    getString(R.string.string_already_open) : getString(R.string.string_already_close));
            heartDetectionSwitch.setImageResource((boolean) SpHelper.get(context, "HEART_SWITCH", false) ?
                    R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
            disturbStatusText.setText(((boolean) SpHelper.get(context, "NO_SWITCH", false)) ?
                    getString(R.string.string_already_open) : getString(R.string.string_already_close));
            // As in onAlarmClockChanged, the alarm row shows whether a switched-on alarm is stored.
            clockStatusText.setText(presenter != null && ((ConnectionCommandView) presenter).hasAlarmOn() ?
                    getString(R.string.string_already_open) : getString(R.string.string_already_close));
            String[] reminderModeArray = getResources().getStringArray(R.array.reminder_mode_array);
            // Same mapping as onReminderModeChanged: a stored 2 selects index 0 and anything else
            // selects index 1.
            int mode = (int) SpHelper.get(context, "ALARM_MODE", 3) == 2 ? 0 : 1;
            reminderModeText.setText(mode > reminderModeArray.length ? reminderModeArray[1] : reminderModeArray[mode]);
        } else {
            // Unbound: switch icons are forced off and status texts cleared, so no values from a
            // previous band remain visible.
            raiseHandSwitch.setImageResource(R.mipmap.ic_switch_off);
            sedentaryStatusText.setText("");
            waterStatusText.setText("");
            notificationStatusText.setText("");
            heartDetectionSwitch.setImageResource(R.mipmap.ic_switch_off);
            disturbStatusText.setText("");
            reminderModeText.setText("");
        }
        // Enable/disable notification layouts based on connection state
        if (isBound && BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
            sedentaryNotifyLayout.setEnabled(true);
            sedentaryNotifyLayout.setAlpha(1f);
            waterNotifyLayout.setEnabled(true);
            waterNotifyLayout.setAlpha(1f);
            notificationNotifyLayout.setEnabled(true);
            notificationNotifyLayout.setAlpha(1f);
            clockNotifyLayout.setEnabled(true);
            clockNotifyLayout.setAlpha(1f);
            findDeviceNotifyLayout.setEnabled(true);
            findDeviceNotifyLayout.setAlpha(1f);
            cameraNotifyLayout.setEnabled(true);
            cameraNotifyLayout.setAlpha(1f);
            heartDetectionNotifyLayout.setEnabled(true);
            heartDetectionNotifyLayout.setAlpha(1f);
            disturbModeNotifyLayout.setEnabled(true);
            disturbModeNotifyLayout.setAlpha(1f);
            raiseHandNotifyLayout.setEnabled(true);
            raiseHandNotifyLayout.setAlpha(1f);
            reminderModeNotifyLayout.setEnabled(true);
            reminderModeNotifyLayout.setAlpha(1f);
            versionNotifyLayout.setEnabled(true);
            versionNotifyLayout.setAlpha(1f);
            raiseHandSwitch.setEnabled(true);
            heartDetectionSwitch.setEnabled(true);
            dialNotifyLayout.setEnabled(true);
            dialNotifyLayout.setAlpha(1f);
            fontNotifyLayout.setEnabled(true);
            fontNotifyLayout.setAlpha(1f);
            flashNotifyLayout.setEnabled(true);
            flashNotifyLayout.setAlpha(1f);
        } else {
            sedentaryNotifyLayout.setEnabled(false);
            sedentaryNotifyLayout.setAlpha(0.5f);
            waterNotifyLayout.setEnabled(false);
            waterNotifyLayout.setAlpha(0.5f);
            notificationNotifyLayout.setEnabled(false);
            notificationNotifyLayout.setAlpha(0.5f);
            clockNotifyLayout.setEnabled(false);
            clockNotifyLayout.setAlpha(0.5f);
            findDeviceNotifyLayout.setEnabled(false);
            findDeviceNotifyLayout.setAlpha(0.5f);
            cameraNotifyLayout.setEnabled(false);
            cameraNotifyLayout.setAlpha(0.5f);
            heartDetectionNotifyLayout.setEnabled(false);
            heartDetectionNotifyLayout.setAlpha(0.5f);
            disturbModeNotifyLayout.setEnabled(false);
            disturbModeNotifyLayout.setAlpha(0.5f);
            raiseHandNotifyLayout.setEnabled(false);
            raiseHandNotifyLayout.setAlpha(0.5f);
            reminderModeNotifyLayout.setEnabled(false);
            reminderModeNotifyLayout.setAlpha(0.5f);
            // In DFU mode the firmware row stays enabled while disconnected, so a tap can reach
            // the DFU branch of checkFirmwareUpgrade and resume the upgrade.
            if ((boolean) SpHelper.get(context, "dfu_mode", false)) {
                versionNotifyLayout.setEnabled(true);
                versionNotifyLayout.setAlpha(1f);
            } else {
                versionNotifyLayout.setEnabled(false);
                versionNotifyLayout.setAlpha(0.5f);
            }
            raiseHandSwitch.setEnabled(false);
            heartDetectionSwitch.setEnabled(false);
            dialNotifyLayout.setEnabled(false);
            dialNotifyLayout.setAlpha(0.5f);
            fontNotifyLayout.setEnabled(false);
            fontNotifyLayout.setAlpha(0.5f);
            flashNotifyLayout.setEnabled(false);
            flashNotifyLayout.setAlpha(0.5f);
        }
    }

    /** Register feedback unread count callback from Ali feedback SDK */
    private void registerFeedbackUnread() {
        // Both SDK callbacks post their work to the handler, so the dot changes on the handler's
        // thread and not on whatever thread the SDK calls back on. An error hides the dot; a count
        // above zero shows it.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onError(int i, String s) {
                handler.post(() -> feedbackNewImage.setVisibility(View.GONE));
            }

            @Override
            public void onSuccess(int count) {
                handler.post(() -> {
                    LogHelper.verbose(DeviceSettingsFragment.class.getSimpleName(),
                            "initFeedCallback = " + count);
                    if (count > 0) {
                        feedbackNewImage.setVisibility(View.VISIBLE);
                    } else {
                        feedbackNewImage.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /** Check permission grant status and show new indicator if needed */
    private void refreshPermissionNew() {
        // Below Android 8 the answer-calls permission does not exist and counts as granted. The
        // dot appears if any one of the eleven permissions listed below or answer-calls is
        // missing, and disappears only when all twelve are granted.
        int anwserPhoneCalls = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) :
                PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) !=
                        PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                        PackageManager.PERMISSION_GRANTED ||
                anwserPhoneCalls != PackageManager.PERMISSION_GRANTED) {
            permissionNewImage.setVisibility(View.VISIBLE);
        } else {
            permissionNewImage.setVisibility(View.GONE);
        }
    }

    /** Show tactics upgrade dialog if fragment is visible */
    private void showTacticsUpgradeDialog() {
        // Needs all three: the page visible, a bean from onFirmwareNewVersion, and that bean
        // flagged isTactics. A new dialog is built on each qualifying call, replacing the previous
        // reference.
        if (getUserVisibleHint() && firmwareInfo != null && firmwareInfo.isTactics()) {
            String currentVersion = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", "");
            String newVersion = firmwareInfo.getVersion();
            tacticsUpgradeDialog = new AlertDialogBuilder(context);
            tacticsUpgradeDialog.build();
            tacticsUpgradeDialog.setTitle(getString(R.string.firmware_upgrade));
            // The stored current version is passed as is, and the new version gets a "v" prefix,
            // for example "v1.2.3" and "v" + "1.3.0".
            tacticsUpgradeDialog.setMessage(getString(R.string.string_firmware_upgrade_dialog_message,
                    currentVersion + "", "v" + newVersion));
            tacticsUpgradeDialog.setPositiveButton(getString(R.string.go_to), v -> {
                FirmwareUpgradeActivity.start(context, false);
                tacticsUpgradeDialog.dismiss();
            });
            tacticsUpgradeDialog.compactMessage();
            tacticsUpgradeDialog.setCancelable(false);
            tacticsUpgradeDialog.show();
        }
    }

    /** Show heart rate detection reminder dialog */
    private void showHeartReminderDialog() {
        // Shown only when heart detection is currently off. The confirm button is set as the
        // negative button and turns detection on; the other button does nothing.
        heartTipDialog = new AlertDialogBuilder(context);
        heartTipDialog.build();
        heartTipDialog.setTitle(getString(R.string.string_tip));
        heartTipDialog.setMessage(getString(R.string.string_open_all_day_heart_reminder));
        heartTipDialog.setNegativeButton(getString(R.string.sure), v -> setHeartDetection(true));
        heartTipDialog.setPositiveButton(getString(R.string.cancel), v -> { });
        heartTipDialog.setCancelable(false);
        heartTipDialog.show();
    }

    /** Show unbind confirmation dialog */
    private void showUnbindDialog() {
        // The message is chosen in order: Bluetooth off, then connected, then the not-connected
        // text. Bluetooth being off takes precedence even if a stale connected state remains.
        unbindDialog = new AlertDialogBuilder(context);
        unbindDialog.build();
        unbindDialog.setTitle(getString(R.string.string_tip));
        if (!AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
            unbindDialog.setMessage(getString(R.string.string_is_sure_unbind_device_bluetooth_not_open));
        } else if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
            unbindDialog.setMessage(getString(R.string.string_is_sure_unbind_device));
        } else {
            unbindDialog.setMessage(getString(R.string.string_is_sure_unbind_device_bluetooth_not_connected));
        }
        unbindDialog.setNegativeButton(getString(R.string.sure), v -> {
            // Unbinding clears the manager, the sync range and the auto-connector first, then
            // resets every preference the page reads, so the refreshes below draw the unbound
            // state.
            BleConnectionManager.getInstance().unbindDevice();
            HealthSyncManager.getInstance(context).clearRange();
            AutoConnector.getInstance(context).reset();
            AutoConnector.getInstance(context).cancelTimeout();
            SpHelper.put(context, "dfu_mode", false);
            SpHelper.put(context, "bind_device", false);
            SpHelper.put(context, "bind_device_success_address", "");
            SpHelper.put(context, "deviceName", "");
            SpHelper.put(context, "battery", 0);
            SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", "");
            versionNewImage.setVisibility(View.GONE);
            HealthSyncManager.getInstance(context).setTimeoutEnabled(false);
            // The model cache is cleared before the redraw, so any cached data from the previous
            // band is gone before the page is rebuilt.
            ModelCache.getInstance().clear();
            refreshDeviceState();
            refreshSwitchStates();
            // The response_bind event tells other listeners the binding changed. It is posted
            // after the local refresh, so this page is already up to date.
            EventBus.getDefault().post(new KeyValue("response_bind"));
            unbindDialog.dismiss();
            unbindDialog = null;
            showMessage(getString(R.string.string_unbind_success));
            // requestDisconnect runs 1 s after unbinding. It is dropped if the view is destroyed
            // before then.
            handler.postDelayed(() -> BleConnectionManager.getInstance().requestDisconnect(), 1000);
        });
        unbindDialog.setPositiveButton(getString(R.string.cancel), v -> {
            unbindDialog.dismiss();
            unbindDialog = null;
        });
        unbindDialog.setCancelable(true);
        unbindDialog.show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Rows disabled by refreshSwitchStates never reach this method. Each band action below
        // still repeats its own connection or sync checks where it needs them.
        switch (view.getId()) {
            case R.id.background_switch:
                toggleBackgroundNotify();
                break;
            case R.id.device_heart_detection_notify:
                // Both sync guards come first. Turning detection off is immediate, while turning
                // it on goes through the confirmation dialog.
                if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                    Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                } else if (HealthSyncManager.getInstance(context).isSyncing()) {
                    Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
                } else if ((boolean) SpHelper.get(context, "HEART_SWITCH", false)) {
                    setHeartDetection(false);
                } else {
                    showHeartReminderDialog();
                }
                break;
            case R.id.device_camera_notify:
                if (getActivity() != null) {
                    String[] permissions;
                    // On Android 11 or later only the camera permission is requested, because
                    // storage is handled by all-files access below; older versions also ask for
                    // write storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permissions = new String[]{Manifest.permission.CAMERA};
                    } else {
                        permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                    PermissionHelper.getInstance().requestPermissions(getActivity(), () -> {
                        // This callback runs only after the permissions are granted. The
                        // connection and sync state are checked at that point, not at the tap.
                        if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                            if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                                Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                            } else if (HealthSyncManager.getInstance(context).isSyncing()) {
                                Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (Environment.isExternalStorageManager()) {
                                        CameraActivity.start(context);
                                        BleConnectionManager.getInstance().enterCameraMode();
                                    } else {
                                        // Without all-files access the user is sent to grant it,
                                        // with request 101; onActivityResult then opens the camera
                                        // if access was given.
                                        PermissionHelper.getInstance().requestAllFilesAccess(this, 101);
                                    }
                                } else {
                                    CameraActivity.start(context);
                                    BleConnectionManager.getInstance().enterCameraMode();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.bluetooth_is_not_connect));
                        }
                    }, permissions);
                }
                break;
            case R.id.device_clock_notify:
                AlarmClockReminderActivity.start(getActivity());
                break;
            case R.id.device_dial_notify:
            case R.id.device_font_notify:
            case R.id.device_flash_notify:
                // Dial, font and flash uploads share the 30 percent battery check and both sync
                // guards. Each failing check shows its toast and returns from the method.
                if ((int) SpHelper.get(context, "battery", 0) < 30) {
                    Toast.makeText(context, getString(R.string.string_low_battery_to_upgrade_dial),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                    Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (HealthSyncManager.getInstance(context).isSyncing()) {
                    Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Font and flash open the same screen and differ only by the number passed: 4 for
                // font and 5 for flash.
                if (view.getId() == R.id.device_dial_notify) {
                    DialUpgradeActivity.start(context);
                } else if (view.getId() == R.id.device_font_notify) {
                    FontUpgradeActivity.start(context, 4);
                } else {
                    FontUpgradeActivity.start(context, 5);
                }
                break;
            case R.id.device_disturb_mode_notify:
                ReminderSettingActivity.start(getActivity(), 4);
                break;
            case R.id.device_feedback_notify: {
                String macAddress;
                // The feedback nickname starts as the phone's MAC address. It falls back to the
                // fixed string below when the lookup throws or returns an empty value.
                try {
                    macAddress = AccountUtils.getPhoneMac();
                } catch (SocketException e) {
                    e.printStackTrace();
                    macAddress = "00:20:00:00:00:00";
                }
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = "00:20:00:00:00:00";
                }
                // A stored bind_device_address wins. Otherwise, when storage is readable, the
                // value in bindDeviceMac.txt wins; the file is written with the current address
                // only if it is empty, so the first address written is reused afterwards.
                String storedAddress = (String) SpHelper.get(context, "bind_device_address", "");
                if (TextUtils.isEmpty(storedAddress)) {
                    String path;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        path = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "mac";
                        FileUtils.ensureDir(new File(path));
                        File bindMacFile = new File(path, "bindDeviceMac.txt");
                        String readText = FileUtils.readText(bindMacFile);
                        if (TextUtils.isEmpty(readText)) {
                            FileUtils.writeText(bindMacFile, macAddress);
                            readText = macAddress;
                        }
                        macAddress = readText;
                    }
                    // The chosen address is saved, so later taps take the stored-address branch
                    // and skip the file.
                    SpHelper.put(context, "bind_device_address", macAddress);
                } else {
                    macAddress = storedAddress;
                }
                FeedbackAPI.setUserNick(macAddress);
                FeedbackAPI.openFeedbackActivity();
                break;
            }
            case R.id.device_find_device_notify:
                // Needs a live connection and no sync. A second tap while findingDevice is true
                // only shows a message, so only one command and one spinner are active at a time.
                if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                    if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                        Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                    } else if (HealthSyncManager.getInstance(context).isSyncing()) {
                        Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        if (findingDevice) {
                            showMessage(getString(R.string.string_find_device_not_fast));
                        } else {
                            findDeviceRightImage.setVisibility(View.GONE);
                            findDeviceLoadImage.setVisibility(View.VISIBLE);
                            // Rotates 0 to 360 degrees once per second and repeats without end
                            // (count -1) until the timeout task stops it.
                            findDeviceAnimator = ObjectAnimator.ofFloat(findDeviceLoadImage, "rotation", 0f, 360f);
                            findDeviceAnimator.setRepeatCount(-1);
                            findDeviceAnimator.setDuration(1000);
                            findDeviceAnimator.start();
                            // The timeout is posted before the command is sent, so the spinner
                            // stops after 10 s even if the band never replies.
                            handler.postDelayed(findDeviceTimeoutTask, 10000);
                            BleConnectionManager.getInstance().findDevice();
                            findingDevice = true;
                        }
                    }
                } else {
                    showMessage(getString(R.string.please_connect_device_first));
                }
                break;
            case R.id.device_notification_notify:
                NotificationListActivity.start(getActivity());
                break;
            case R.id.device_permission_notify:
                PermissionActivity.start(context);
                break;
            case R.id.device_raise_hand_notify:
                // Raise-hand takes effect at once: the icon, the preference and the band command
                // are all flipped from the current RAISE_BRIGHT value, with no confirmation.
                if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                    Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                } else if (HealthSyncManager.getInstance(context).isSyncing()) {
                    Toast.makeText(context, getString(R.string.is_sya_dial_wait_tip), Toast.LENGTH_SHORT).show();
                } else if ((boolean) SpHelper.get(context, "RAISE_BRIGHT", false)) {
                    raiseHandSwitch.setImageResource(R.mipmap.ic_switch_off);
                    SpHelper.put(context, "RAISE_BRIGHT", false);
                    BleConnectionManager.getInstance().setRaiseHand(false);
                } else {
                    raiseHandSwitch.setImageResource(R.mipmap.ic_switch_on);
                    SpHelper.put(context, "RAISE_BRIGHT", true);
                    BleConnectionManager.getInstance().setRaiseHand(true);
                }
                break;
            case R.id.device_reminder_mode_notify:
                ReminderSettingActivity.start(getActivity(), 3);
                break;
            case R.id.device_sedentary_notify:
                ReminderSettingActivity.start(getActivity(), 0);
                break;
            case R.id.device_unbind_btn:
                showUnbindDialog();
                break;
            case R.id.device_version_notify:
                // Firmware taps go through checkFirmwareUpgrade, which decides between DFU, the
                // cached result and a server check.
                checkFirmwareUpgrade();
                break;
            case R.id.device_water_notify:
                ReminderSettingActivity.start(getActivity(), 1);
                break;
            default:
                break;
        }
    }

    /** Toggle heart rate detection on/off */
    private void setHeartDetection(boolean enable) {
        // switch flag, start 00:00, end 23:59, interval in minutes
        byte[] data = new byte[6];
        // The preference and icon are updated before the command is sent, so the page shows the
        // new state even if the band does not apply it.
        if (enable) {
            SpHelper.put(context, "HEART_SWITCH", true);
            data[0] = 1;
            heartDetectionSwitch.setImageResource(R.mipmap.ic_switch_on);
        } else {
            SpHelper.put(context, "HEART_SWITCH", false);
            data[0] = 0;
            heartDetectionSwitch.setImageResource(R.mipmap.ic_switch_off);
        }
        // Bands named LW25, in any letter case, measure every 10 minutes and all others every 30.
        // Example: enabling on an "lw25" band sends {1, 0, 0, 23, 59, 10}.
        int intervalMinutes = BleConnectionManager.getInstance().getDevice() != null &&
                !TextUtils.isEmpty(BleConnectionManager.getInstance().getDevice().getName()) &&
                        "LW25".equalsIgnoreCase(BleConnectionManager.getInstance().getDevice().getName()) ? 10 : 30;
        data[1] = 0;
        data[2] = 0;
        data[3] = 23;
        data[4] = 59;
        data[5] = (byte) intervalMinutes;
        // The command header bytes are fixed, and the event lets other listeners pick up the new
        // HEART_SWITCH value.
        BleConnectionManager.getInstance().sendCommand((byte) 9, (byte) -110, data);
        EventBus.getDefault().post(new KeyValue("receive_change_heart_detection"));
    }

    @Override
    public void onNotificationChanged(boolean status) {
        super.onNotificationChanged(status);
        // Uses the status passed in, not a fresh system check as refreshSwitchStates does.
        notificationStatusText.setText(status ? getString(R.string.string_already_open) :
                getString(R.string.string_already_close));
    }

    @Override
    public void onFirmwareNewVersion(FirmwareBean firmwareInfo) {
        super.onFirmwareNewVersion(firmwareInfo);
        // Stores the bean so showTacticsUpgradeDialog can use it now and again when the page
        // becomes visible; isNew alone drives the red dot.
        this.firmwareInfo = firmwareInfo;
        if (firmwareInfo.isNew()) {
            versionNewImage.setVisibility(View.VISIBLE);
        } else {
            versionNewImage.setVisibility(View.GONE);
        }
        showTacticsUpgradeDialog();
    }

    @Override
    public void showResult(String currentVersion, String newVersion, boolean hasNew) {
        super.showResult(currentVersion, newVersion, hasNew);
        // With hasNew but no version string there is nothing to offer, so only a toast appears
        // while the dot still turns on. The current version gets a "v" prefix, for example "1.2.3"
        // becomes "v1.2.3".
        if (hasNew) {
            versionNewImage.setVisibility(View.VISIBLE);
            if (newVersion != null && !TextUtils.isEmpty(newVersion)) {
                upgradeDialog = new AlertDialogBuilder(context);
                upgradeDialog.build();
                upgradeDialog.setTitle(getString(R.string.firmware_upgrade));
                upgradeDialog.setMessage(getString(R.string.string_firmware_upgrade_dialog_message,
                        "v" + currentVersion, "v" + newVersion));
                upgradeDialog.setPositiveButton(getString(R.string.go_to), v -> {
                    FirmwareUpgradeActivity.start(context, false);
                    upgradeDialog.dismiss();
                });
                upgradeDialog.setNegativeButton(getString(R.string.cancel), v -> upgradeDialog.dismiss());
                upgradeDialog.show();
            } else {
                Toast.makeText(context, getString(R.string.string_request_not_new_version), Toast.LENGTH_SHORT).show();
            }
        } else {
            versionNewImage.setVisibility(View.GONE);
            Toast.makeText(context, getString(R.string.string_firmware_is_last_version), Toast.LENGTH_SHORT).show();
        }
    }
}
