/*
 * Runs as a long-lived Android service that owns the link to a Bluetooth band. It registers itself
 * with BleConnectionManager, starts AutoConnector and reacts to the connect, disconnect and
 * raw-packet callbacks. onDataReceived strips a header from each incoming frame and routes it by
 * group and command byte, either to the PacketSender presenter or onto EventBus as KeyValue
 * events. Those events, including ones this service posts itself, come back through
 * onMessageEvent, which binds the address, starts the history sync and clears bind state.
 * Bluetooth, clock, screen, call and SMS broadcasts feed the same flow; onCreate sets the
 * receivers up and onDestroy removes them.
 */
package com.welravex.app.mvp.view.service;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.ble.BleEventListener;
import app.band.connect.AutoConnector;
import app.band.connect.HealthSyncManager;
import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.base.BaseBluetoothDataService;
import com.welravex.app.common.AlarmPlayer;
import com.welravex.app.common.ModelCache;
import com.welravex.app.common.PhoneCallController;
import com.welravex.app.common.SwitchSettings;
import com.welravex.app.contract.ContactDataView;
import com.welravex.app.contract.PacketSender;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.CameraActivity;
import com.welravex.app.mvp.view.activity.OnePixelActivity;
import com.welravex.app.notification.CallAndSmsReceive;
import com.welravex.app.presenter.DeviceDataPresenter;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the view that the presenter reports to and as the BLE event listener; the
 * presenter field it uses comes from the base class and may be null, so every presenter call below
 * is guarded.
 */
public class WelraVexService extends BaseBluetoothDataService<PacketSender> implements ContactDataView, BleEventListener {
    private static final String logTag = WelraVexService.class.getSimpleName();
    /**
     * Created on the thread that builds the service and used for the delayed reconnects and the
     * delayed find dialog; onDestroy drops every pending callback on it.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null only while a find dialog exists, which stops a second one from being built; the
     * dialog's cancel button sets it back to null.
     */
    private AlertDialogBuilder findDeviceDialog;
    private CallAndSmsReceive callSmsReceiver;
    private SystemEventReceiver systemEventReceiver;
    /**
     * Set to the address chosen when a "connected" event is handled, and stored as the bind
     * success address when a later 0x45 frame reports status 0.
     */
    private String deviceMac;
    /**
     * Set to the service itself in onCreate and used as the Context for SpHelper, AutoConnector
     * and HealthSyncManager calls, including those made from the inner receiver.
     */
    private Context appContext;


    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.verbose(logTag, "onBind");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        LogHelper.verbose(logTag, "onCreate");
        // Registration happens before the Bluetooth listener and the first connect attempt, so the
        // subscriber is already in place for the "connected" event that onDeviceConnected posts.
        EventBus.getDefault().register(this);
        registerSystemEventReceiver();
        initBluetoothManager();
        registerCallSmsReceiver();
        // Runs last; it stores an address only when none has been saved yet.
        initBindDeviceAddress();
    }

    @Override
    public void onDestroy() {
        // Guarded by the same API level as startForegroundNotification, which only enters the
        // foreground on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            stopForeground(true);
        }
        super.onDestroy();
        LogHelper.verbose(logTag, "onDestroy");
        // The connection is dropped and this listener removed, so the manager stops calling into a
        // destroyed service.
        BleConnectionManager.getInstance().requestDisconnect();
        BleConnectionManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        AutoConnector.getInstance(this).clearHandler();
        // Cancels the 2000 ms reconnect posts and a pending find dialog; without this they could
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
        // Each receiver is unregistered only if it was created, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if (callSmsReceiver != null)
            unregisterReceiver(callSmsReceiver);
        if (systemEventReceiver != null)
            unregisterReceiver(systemEventReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.verbose(logTag, "onStartCommand");
        // Every start command goes through the notification step again; START_STICKY asks the
        // system to recreate the service after it is killed.
        startForegroundNotification();
        return START_STICKY;
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device) {
        LogHelper.info(WelraVexService.class.getSimpleName(), "onConnecting = "+device.getName()+" : "+device.getAddress());

        // The timer is cancelled first and then started, so each service discovery opens a fresh
        // connect-timeout window.
        AutoConnector.getInstance(this).cancelConnectTimeout();
        AutoConnector.getInstance(this).startConnectTimeout();

        EventBus.getDefault().post(new KeyValue("connecting"));
    }

    private void registerSystemEventReceiver(){
        systemEventReceiver = new SystemEventReceiver();
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        systemFilter.addAction(Intent.ACTION_TIME_CHANGED);
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered once from onCreate and removed in onDestroy.
        registerReceiver(systemEventReceiver,systemFilter);
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "WelraVexService_Channel";
            String channelName = getString(R.string.app_name);
            // Low importance makes the channel silent; creating a channel with an existing id does
            // not make a second channel, so repeated start commands are harmless.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(chan);
            Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).build();
            // Uses the fixed notification id 23. Below Android O no foreground notification is
            // posted at all.
            startForeground(23, notification);
        }
    }


    /**
     * Saves an address under bind_device_address only if that key is empty. With read permission,
     * a non-empty bindDeviceMac.txt on external storage wins over the phone's own address; if the
     * file is empty, the phone address is written to it so later reads return the same value.
     * Without the permission, the phone address is stored directly.
     */
    private void initBindDeviceAddress(){
        String mac;
        try {
            mac = AccountUtils.getPhoneMac();
        } catch (SocketException e) {
            e.printStackTrace();
            // A lookup that throws, or one that returns an empty string, falls back to this fixed
            // address.
            mac = "00:20:00:00:00:00";
        }
        if (TextUtils.isEmpty(mac)) mac = "00:20:00:00:00:00";
        String debildeMac = (String) SpHelper.get(appContext,"bind_device_address","");
        // Once a value is stored, this method never touches it or the file again.
        if (!TextUtils.isEmpty(debildeMac))return;
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator +appContext.getPackageName() + File.separator + "mac");
            FileUtils.ensureDir(dir);
            File bindDeviceMac = new File(dir,"bindDeviceMac.txt");
            String fileMac = FileUtils.readText(bindDeviceMac);
            if (!TextUtils.isEmpty(fileMac)){
                mac = fileMac;
            }else FileUtils.writeText(bindDeviceMac,mac);
        }
        SpHelper.put(appContext,"bind_device_address",mac);
    }


    /**
     * Shows an overlay dialog that sounds the alarm. It returns at once if the alarm is already
     * playing or a dialog already exists.
     */
    private void showFindDeviceDialog(){
        if (AlarmPlayer.getInstance().isPlaying())return;
        if (findDeviceDialog == null){
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.build();
            findDeviceDialog = builder;
            findDeviceDialog.setMessage(this.getString(R.string.string_find_my_find));
            findDeviceDialog.compactMessage();
            // Cancel is the only way out because the dialog is made non-cancelable below. It stops
            // the alarm and clears the field so the next find request builds a new dialog.
            findDeviceDialog.setNegativeButton(this.getString(R.string.cancel), v -> {
                AlarmPlayer.getInstance().stopAlarm();
                findDeviceDialog.dismiss();
                findDeviceDialog = null;
            });

            final Dialog dialog = findDeviceDialog.getDialog();

            // The new thread only posts to the handler, so the window setup, show and alarm all
            // run on the handler's thread about 1000 ms later.
            new Thread(() -> handler.postDelayed(() -> {
                if (dialog != null)
                    if (dialog.getWindow() != null){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The window type follows the API level (application overlay on O and
                            // later, system alert on N, toast below that) so the dialog can appear
                            // from a service context without an activity.
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        } else {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                        }

                        // Touching outside and the back key are disabled so the alarm cannot keep
                        // ringing after an accidental dismiss.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                    }
                findDeviceDialog.setCancelable(false);
                findDeviceDialog.show();
                AlarmPlayer.getInstance().startAlarm();
            }, 1000)).start();

        }
    }

    /**
     * Runs on the main thread. Keys come from this service's own posts and from elsewhere; unknown
     * keys fall through to default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue event) {
        // Null events and empty keys are ignored.
        if (event == null)return;
        if (TextUtils.isEmpty(event.getKey()))return;
        String mac;
        switch (event.getKey()) {
            // Picks the address passed to bindDevice. A stored bind_device_address always wins.
            // For example, with "AA:.." stored and a phone address "BB:..", "AA:.." is used. With
            // nothing stored, the file or phone address is chosen as in initBindDeviceAddress and
            // then saved.
            case "connected":
                boolean isBind = (boolean) SpHelper.get(appContext,"bind_device",false);
                try {
                    mac = AccountUtils.getPhoneMac();
                } catch (SocketException e) {
                    e.printStackTrace();
                    mac = "00:20:00:00:00:00";
                }
                LogHelper.debug(logTag,"phoneMac = "+mac);
                if (TextUtils.isEmpty(mac)) mac = "00:20:00:00:00:00";
                String deBildeMac = (String) SpHelper.get(appContext,"bind_device_address","");
                if (TextUtils.isEmpty(deBildeMac)){
                    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        File dir = new File(Environment.getExternalStorageDirectory() + File.separator +appContext.getPackageName() + File.separator + "mac");
                        FileUtils.ensureDir(dir);
                        File bindDeviceMac = new File(dir,"bindDeviceMac.txt");
                        String fileMac = FileUtils.readText(bindDeviceMac);
                        if (!TextUtils.isEmpty(fileMac)){
                            mac = fileMac;
                        }else FileUtils.writeText(bindDeviceMac,mac);
                    }
                    SpHelper.put(appContext,"bind_device_address",mac);
                }else {
                    if (!mac.equals(deBildeMac)) mac = deBildeMac;
                }
                deviceMac = mac;
                // The mode argument is 3 when bind_device was saved as true, otherwise 1.
                BleConnectionManager.getInstance().bindDevice(mac,isBind?3:1);
                break;
            case "receive_step_data": // 接收步数数据
                // These three cases are reached when onDataReceived sees 0x0A frames with command
                // 0xA3, 0xA2 or 0xA4.
                HealthSyncManager.getInstance(this).receiveStepData();
                break;
            case "receive_sleep_data": // 接收睡眠数据
                HealthSyncManager.getInstance(this).receiveSleepData();
                break;
            case "receive_heart_data": // 接收心率数据
                HealthSyncManager.getInstance(this).receiveHeartData();
                break;
            // Turns the sync timeout on and resets the counters before any command is sent. After
            // the device commands, heart, step and sleep history is requested from seven days
            // before today through today, and none of it is requested when the presenter is null.
            case "auto_syn_ble_data":
                HealthSyncManager.getInstance(appContext).setTimeoutEnabled(true);
                HealthSyncManager.getInstance(appContext).resetCounters();

                // The band's clock is set and its device info, battery and settings are asked for
                // before the week of history is requested.
                BleConnectionManager.getInstance().setLanguageAndTimeFormat(this);
                BleConnectionManager.getInstance().releaseContext(this);
                BleConnectionManager.getInstance().setDeviceTime(this);
                BleConnectionManager.getInstance().requestDeviceInfo();
                BleConnectionManager.getInstance().requestBattery();
                BleConnectionManager.getInstance().close();
                BleConnectionManager.getInstance().clear();

                // 同步最近 7 天的数据
                if (presenter != null){
                    ((PacketSender)presenter).loadHeartDataList(DateUtils.shiftDate(-7,"yyyy-MM-dd"), DateUtils.formatDate(new Date()));
                    ((PacketSender)presenter).loadStepDataList(DateUtils.shiftDate(-7,"yyyy-MM-dd"), DateUtils.formatDate(new Date()));
                    ((PacketSender)presenter).loadSleepDataList(DateUtils.shiftDate(-7,"yyyy-MM-dd"), DateUtils.formatDate(new Date()));
                }

                break;
            case "open_notification": // 注册来电短信监听
                // Safe to repeat, because registerCallSmsReceiver returns early once a receiver
                // exists.
                registerCallSmsReceiver();
                break;
            case "request_exit_camera":
                BleConnectionManager.getInstance().exitCameraMode();
                break;
            case "response_return_bond_success": // 蓝牙绑定成功
                // Saves the bound device's address and name and clears dfu_mode. It then posts the
                // step-start, auto-sync and connect-success events; auto-sync is handled by this
                // same method, and the sync timeout is scheduled last.
                BluetoothDevice device = BleConnectionManager.getInstance().getDevice();
                SpHelper.put(appContext,"dfu_mode",false);
                SpHelper.put(this,"bind_device",true);
                SpHelper.put(this,"mac",device.getAddress());
                SpHelper.put(this,"deviceName",device.getName());
                EventBus.getDefault().post(new KeyValue("receive_step_data_start"));
                EventBus.getDefault().post(new KeyValue("auto_syn_ble_data"));
                EventBus.getDefault().post(new KeyValue("response_connect_success"));
                AutoConnector.getInstance(this).scheduleTimeout();
                break;
            case "response_return_bond_fail": // 蓝牙绑定失败
                // Clears every stored bind field, battery and firmware info, disconnects, stops
                // the sync timeout and clears the model cache. The 0x42 frame handler repeats
                // these steps except the firmware reset, so the two should be changed together.
                HealthSyncManager.getInstance(appContext).clearRange();
                SpHelper.put(appContext,"dfu_mode",false);
                SpHelper.put(appContext,"bind_device",false);
                SpHelper.put(appContext,"bind_device_success_address","");
                SpHelper.put(appContext,"deviceName","");
                SpHelper.put(appContext,"battery",0);
                SpHelper.put(appContext,"FIRMWARE_INFO","FIRMWARE_INFO_SERVICE","");
                BleConnectionManager.getInstance().requestDisconnect();
                HealthSyncManager.getInstance(appContext).setTimeoutEnabled(false);
                EventBus.getDefault().post(new KeyValue("response_bind"));
                AutoConnector.getInstance(appContext).cancelTimeout();
                ModelCache.getInstance().clear();
                break;
            case "receive_firmware_upgrade_success": // 升级固件成功
                // A successful firmware upgrade is followed by a fresh connect attempt.
                AutoConnector.getInstance(this).tryConnect();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
        // 去掉前 8 个字节
        if (data == null || data.length < 11) return;
        // The length check guarantees at least 3 bytes after the 8-byte header, so es[0] and es[2]
        // are always present. es[0] selects the group and es[2] the command. Whole es arrays, not
        // slices, are handed to the presenter.
        byte[] es = new byte[data.length - 8];
        System.arraycopy(data, 8, es, 0, es.length);
        byte deviceId = es[0];
        byte commandId = es[2];
        int dataLength = 0;
        if (es.length >= 5) {
            // es[3] and es[4] form a big-endian unsigned length. The masks undo sign extension:
            // es[3]=0x80, es[4]=0x2C gives 0x8000 | 0x2C = 32812, and es[3]=0x00, es[4]=0x64 gives
            // 100. Frames shorter than 5 bytes keep a length of 0.
            dataLength = es[3] << 8 & 0xff00 | es[4] & 0xff;
        }
        // Groups 0x03, 0x06, 0x07 and 0x0C, and any group not listed, are accepted and dropped. In
        // group 0x01, command 0x11 disconnects and 0x13 passes device info to the presenter.
        if (deviceId == 0x01) {
            switch (commandId) {
                case (byte) 0x11:
                    BleConnectionManager.getInstance().requestDisconnect();
                    break;
                case 0x13:
                    if (presenter != null)((PacketSender)presenter).sendDeviceInfoData(es);
                    break;
            }
        } else if (deviceId == (byte) 0x02) {
            switch (commandId) {
                case (byte) 0x21: // 闹钟数据
                    EventBus.getDefault().post(new KeyValue("receive_alarm_clock_response"));
                    break;
                case (byte) 0x2f:
                    if (presenter != null)((PacketSender)presenter).sendSettingsData(es);
                    break;
            }
        } else if ((byte) 0x03 == deviceId) {
        } else if ((byte) 0x04 == deviceId) {
            switch (commandId) {
                case (byte) 0x41: // 设备电量和电量状态
                    // Needs es[5] for the level and es[6] for the status. The level is a signed
                    // byte widened to int, then saved and posted with "receive_battery".
                    if (es.length < 7) break;
                    int battery = es[5];
                    String batteryMessage =  "设备电量： " + battery;
                    String batteryStatus =  "设备电量状态: " + es[6];
                    SpHelper.put(this,"battery",battery);
                    EventBus.getDefault().post(new KeyValue("receive_battery",battery));
                    break;
                case (byte) 0x42: // 清除绑定状态
                    HealthSyncManager.getInstance(appContext).clearRange();
                    SpHelper.put(appContext,"dfu_mode",false);
                    SpHelper.put(appContext,"bind_device",false);
                    SpHelper.put(appContext,"bind_device_success_address","");
                    SpHelper.put(appContext,"deviceName","");
                    SpHelper.put(appContext,"battery",0);
                    BleConnectionManager.getInstance().requestDisconnect();
                    HealthSyncManager.getInstance(appContext).setTimeoutEnabled(false);
                    EventBus.getDefault().post(new KeyValue("response_bind"));
                    AutoConnector.getInstance(appContext).cancelTimeout();
                    ModelCache.getInstance().clear();
                    break;
                case (byte) 0x43:
                    BleConnectionManager.getInstance().requestDisconnect();
                    break;
                case 0x45: // 绑定结果
                    // es[5] is the bind status and 0 means success. The status goes to
                    // AutoConnector either way, and on failure it travels as an int inside the
                    // fail event.
                    if (es.length < 6) break;
                    byte status = es[5];
                    if (status == 0x00) {
                        AutoConnector.getInstance(this).setConnectState(status);
                        EventBus.getDefault().post(new KeyValue("response_return_bond_success"));
                        SpHelper.put(appContext,"bind_device_success_address",deviceMac);
                    } else{
                        AutoConnector.getInstance(this).setConnectState(status);
                        EventBus.getDefault().post(new KeyValue("response_return_bond_fail",(int) status));
                    }
                    break;
                case 0x46: // 打开相机
                    // With no CameraActivity open, a foreground app gets an "open_camera" event,
                    // while a background app starts the activity directly. With one open, the
                    // enabled flag is set only if the active flag is already on.
                    if (ActivityStack.getInstance().getActivity(CameraActivity.class) == null){
                       if (ActivityStack.getInstance().isAppInForeground()){
                           EventBus.getDefault().post(new KeyValue("open_camera"));
                       }else CameraActivity.start(this);
                    } else {
                        if (SwitchSettings.getInstance().isActiveFlag()){
                            SwitchSettings.getInstance().setEnabledFlag(true);
                        }
                    }
                    break;
                case 0x48: // 退出相机
                    EventBus.getDefault().post(new KeyValue("exit_camera"));
                    break;
                case 0x47: // 拍照
                    EventBus.getDefault().post(new KeyValue("take_photo"));
                    break;
            }
        } else if ((byte) 0x05 == deviceId) {// 查找设备
            switch (commandId) {
                case (byte) 0x50: // 查找设备响应
                    EventBus.getDefault().post(new KeyValue("receive_find_device_response"));
                    break;
                case (byte) 0x51: // 查找手机
                    // The in-app find-phone event is used only when the app is in the foreground
                    // and the API level is below Q. Otherwise, on O and later without overlay
                    // permission, each 0x51 frame toggles the alarm on or off. With the
                    // permission, or below O, the overlay dialog is shown instead.
                    if (ActivityStack.getInstance().isAppInForeground() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        EventBus.getDefault().post(new KeyValue("receive_find_phone"));
                    }else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) {
                            if (!AlarmPlayer.getInstance().isPlaying()){
                                AlarmPlayer.getInstance().startAlarm();
                            }else {
                                AlarmPlayer.getInstance().stopAlarm();
                            }
                        }else {
                            showFindDeviceDialog();
                        }
                    }
                    break;
            }
        } else if (((byte) 0x06 == deviceId) || ((byte) 0x07 == deviceId)) {
        } else if ((byte) 0x0A == deviceId) {
            // These events are posted before the length check, so even a zero-length A2, A3 or A4
            // frame triggers the matching HealthSyncManager receive call.
            if (commandId == (byte) 0xA3) {
                EventBus.getDefault().post(new KeyValue("receive_step_data"));
            } else if (commandId == (byte) 0xA2) {
                EventBus.getDefault().post(new KeyValue("receive_sleep_data"));
            } else if (commandId == (byte) 0xA4) {
                EventBus.getDefault().post(new KeyValue("receive_heart_data"));
            }
            // No 0x0A frame with a length of 0, including short frames, reaches the presenter.
            if (dataLength == 0) return;
            switch (commandId) {
                case (byte) 0xAC:
                    if (presenter != null)((PacketSender)presenter).sendSportData(es);
                    break;
                case (byte) 0xA2: // 处理睡眠数据
                    if (presenter != null)((PacketSender)presenter).sendSleepData(es);
                    break;
                case (byte) 0xA3: // 处理运动数据
                    // An A3 frame whose length is exactly 100 goes to the total handler. Any other
                    // non-zero length goes to the sleep parser.
                    if (dataLength == 100){
                        if (presenter != null)((PacketSender)presenter).sendStepData(es);
                    }else {
                        if (presenter != null)((PacketSender)presenter).sendSleepData(es);
                    }
                    break;
                case (byte) 0xA4: // 心率数据
                    if (presenter != null)((PacketSender)presenter).sendHeartData(es);
                    break;
                case (byte) 0xAB:
                    if (presenter != null)((PacketSender)presenter).sendRealTimeStepData(es);
                    break;
                case (byte) 0xA5:
                    if (presenter != null)((PacketSender)presenter).sendRealTimeOxygenData(es);
                    break;
                case (byte) 0xB1:
                    if (presenter != null)((PacketSender)presenter).sendRealTimeBloodData(es);
                    break;
                case (byte) 0xB2:
                    if (presenter != null)((PacketSender)presenter).sendRealTimeHeartData(es);
                    break;
            }
        }else if ((byte) 0x0C == deviceId) {
        } else if ((byte) 0x12 == deviceId) {
            // Group 0x12, command 0x03, carries the temperature data.
            if ((byte) 0x03 == commandId) {
                if (presenter != null)((PacketSender)presenter).sendRealTimeTemperatureData(es);
            }
        } else if ((byte) 0x14 == deviceId) {
            // Group 0x14 routes commands 0x02, 0x06 and 0x04 to the flash start, version and data
            // handlers; other commands are ignored.
            if (commandId == 0x02) {
                if (presenter != null)((PacketSender)presenter).sendFlashStartData(es);
            }else if (commandId == 0x06){
                if (presenter != null)((PacketSender)presenter).sendFlashVersionData(es);
            }else if (commandId == 0x04){
                if (presenter != null)((PacketSender)presenter).sendFlashData(es);
            }
        } else if ((byte) 0x0D == deviceId) {
            switch (commandId) {
                case (byte) 0x02:
                    // On Android P and later, the call is ended through TelecomManager, but only
                    // if ANSWER_PHONE_CALLS is granted. A missing TelecomManager returns from the
                    // whole method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        TelecomManager tm = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
                        if (tm == null)return;
                        try {
                            if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)) {
                                LogHelper.debug(logTag, "endCall");
                                tm.endCall();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    } else {// 通过反射挂断电话
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            // Below P, the hidden getITelephony method is reached by reflection
                            // and its endCall is invoked. Any failure is printed and otherwise
                            // ignored.
                            Method method_getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
                            method_getITelephony.setAccessible(true);
                            Object mITelephony = method_getITelephony.invoke(telephonyManager);
                            Method method_endCall = mITelephony.getClass().getMethod("endCall");
                            method_endCall.setAccessible(true);
                            method_endCall.invoke(mITelephony);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }
                    break;
                case (byte) 0x04:
                    // Commands 0x04 to 0x07 hand ringing, answer and reject straight to
                    // PhoneCallController.
                    PhoneCallController.getInstance().startRinging();
                    break;
                case (byte) 0x05:
                    PhoneCallController.getInstance().stopRinging();
                    break;
                case (byte) 0x06:
                    PhoneCallController.getInstance().answerCall();
                    break;
                case (byte) 0x07:
                    PhoneCallController.getInstance().rejectCall();
                    break;
            }
        } else if ((byte) 0x16 == deviceId) {
            if ((byte) 0x02 == commandId) {
                // Group 0x16, command 0x02, passes dial data to the presenter.
                if (presenter != null)((PacketSender)presenter).sendDialData(es);
            }
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        LogHelper.info(WelraVexService.class.getSimpleName(), "onDisConnect = "+device.getName()+" : "+device.getAddress());

        AutoConnector.getInstance(this).cancelConnectTimeout();
        AutoConnector.getInstance(this).cancelConnectingTimeout();
        AutoConnector.getInstance(this).cancelTimeout();

        handler.postDelayed(() -> AutoConnector.getInstance(this).tryConnect(), 2000);

        HealthSyncManager.getInstance(appContext).setTimeoutEnabled(false);

        EventBus.getDefault().post(new KeyValue("response_connect_fail"));

        if (presenter != null)((PacketSender)presenter).resetPacket();
    }

    @Override
    protected PacketSender createPresenter() {
        // The presenter is given this service as its view, and its results come back through the
        // send callbacks.
        return new DeviceDataPresenter(this);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        LogHelper.info(WelraVexService.class.getSimpleName(), "onDeviceReady = "+device.getName()+" : "+device.getAddress());
        // Resets the connector's retry state, then posts "connected", which onMessageEvent turns
        // into a bindDevice call.
        AutoConnector.getInstance(this).reset();

        EventBus.getDefault().post(new KeyValue("connected"));

    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
    }

    private void initBluetoothManager() {
        // The listener is added before the first connect attempt so that attempt's callbacks reach
        // this service.
        BleConnectionManager.getInstance().addListener(this);
        AutoConnector.getInstance(this).tryConnect();
    }

    private void registerCallSmsReceiver(){
        // Keeps a single instance, which matches the single unregister call in onDestroy.
        if (callSmsReceiver != null)return;
        callSmsReceiver = new CallAndSmsReceive(this);
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        callFilter.addAction("android.intent.action.PHONE_STATE");
        // Priority 1000 places this receiver high in the ordered delivery of these SMS and
        // phone-state broadcasts.
        callFilter.setPriority(1000);
        registerReceiver(callSmsReceiver, callFilter);
    }

    /**
     * The class is inner, not static, so it can use the service's handler and appContext.
     */
    private class SystemEventReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to STATE_OFF and is treated as Bluetooth being
                // turned off.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                    case BluetoothAdapter.STATE_OFF:
                        AutoConnector.getInstance(appContext).cancelConnectTimeout();
                        AutoConnector.getInstance(appContext).cancelConnectingTimeout();
                        EventBus.getDefault().post(new KeyValue("response_connect_fail"));
                        EventBus.getDefault().post(new KeyValue("response_close_bluetooth"));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Waits the same 2000 ms as the disconnect path before reconnecting after
                        // Bluetooth comes back on.
                        handler.postDelayed(() -> AutoConnector.getInstance(appContext).tryConnect(), 2000);
                        EventBus.getDefault().post(new KeyValue("response_open_bluetooth"));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // Disconnects while the adapter is still turning off, before it reaches
                        // the off state.
                        BleConnectionManager.getInstance().requestDisconnect();
                        break;
                }
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                // On a clock change, the language and 12/24-hour format are sent again, only while
                // a device is connected.
                if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                    BleConnectionManager.getInstance().setLanguageAndTimeFormat(appContext);
                    BleConnectionManager.getInstance().releaseContext(appContext);
                }
            }else if (Intent.ACTION_SCREEN_OFF.equals(action)){
                // On screen off, a foreground app is told through an event to open the one-pixel
                // screen; otherwise OnePixelActivity is started with the application context.
                // Screen on posts the close event in both cases.
                if (ActivityStack.getInstance().isAppInForeground()){
                    EventBus.getDefault().post(new KeyValue("open_onePixel"));
                }else OnePixelActivity.start(WelraVexApp.getInstance().getApplicationContext());
            }else if (Intent.ACTION_SCREEN_ON.equals(action)){
                EventBus.getDefault().post(new KeyValue("close_onePixel"));
            }
        }
    }
}
