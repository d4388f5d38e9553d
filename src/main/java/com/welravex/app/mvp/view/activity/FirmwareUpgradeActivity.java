/*
 * Runs a firmware upgrade for the bound device. It reads the saved device address, name, firmware
 * type and server firmware info, then gets an image either from the presenter's download or from a
 * file the user picked, and flashes it. Firmware type "2" hands the file to dfuManager through
 * start(address, name, path). Any other type asks the device to enter DFU mode, scans for it under
 * a derived address, and runs the Nordic DfuServiceInitiator once it appears. Nordic listener
 * callbacks, DfuCallback, the Bluetooth state receiver and the scan timeout all update shared
 * flags that choose the next step and lock the back and file buttons. The saved keys
 * FIRMWARE_device_address and dfu_mode let a launch with isAgain resume the upgrade.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.band.connect.AutoConnector;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.contract.MessageDataView;
import com.welravex.app.contract.StatusCommandView;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.presenter.FirmwarePresenter;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.widgets.DashBoardView;
import com.welravex.ble.dfu.DfuService;
import com.google.gson.Gson;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.e_2;

import java.io.File;

import no.nordicsemi.android.dfu.DfuLogListener;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Gets BLE scan results through LeScanCallback, and Nordic DFU progress and log events through the
 * two listener interfaces registered in initData. Connection callbacks come from the base class.
 * Every UI change is posted with runOnUiThread because these callbacks can arrive off the main
 * thread.
 */
public class FirmwareUpgradeActivity extends BaseBluetoothDataActivity<StatusCommandView> implements MessageDataView, BluetoothAdapter.LeScanCallback, DfuProgressListener, DfuLogListener {

    private static final String TAG = FirmwareUpgradeActivity.class.getSimpleName();

    private TextView messageText;
    private TextView tipText;
    private TextView fileNameText;
    private DashBoardView dashBoard;
    private Button startButton;
    private Button selectFileButton;
    private LinearLayout tipLayout;

    private BluetoothAdapter bluetoothAdapter;
    private File firmwareFile;
    private String firmwareVersion;
    private String firmwareUrl;
    private String dfuAddress;
    /**
     * True while a download, scan or flash is under way. Together with upgradeFailed, it makes the
     * back key, the toolbar back button and the file picker refuse with a toast.
     */
    private boolean upgrading;
    private StateReceiver stateReceiver;
    /**
     * Counts retries started by onUpgradeFailed. It is compared before it is incremented, and
     * nothing in this class resets it.
     */
    private int failCount;
    /**
     * The value "2" sends every upgrade and retry through start(...). Any other value, including
     * the default "0", uses the scan plus DfuServiceInitiator path.
     */
    private String firmwareType;
    private String deviceName;

    private Handler handler = new Handler();

    /**
     * Created in initData with this activity and released through h() and j() in onDestroy.
     */
    private e_2 dfuManager;
    private DfuCallback dfuCallback;

    /**
     * Watches the adapter's on and off transitions. It stops a pending scan timeout when Bluetooth
     * goes off, and two seconds after either on or off it calls startUpgrade again.
     */
    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to STATE_OFF, so such a broadcast is handled as
                // Bluetooth turning off.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                    case BluetoothAdapter.STATE_OFF:
                        runOnUiThread(() -> {
                            handler.removeCallbacks(scanTimeoutTask);
                            startButton.setEnabled(false);
                            startButton.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable));
                            tipText.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable_tip));
                        });
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    // Transitional states such as turning on or turning off return here, so no
                    // delayed startUpgrade is scheduled for them.
                    default:
                        return;
                }
                // Re-check the upgrade state shortly after Bluetooth turns off or on
                handler.postDelayed(() -> {
                    runOnUiThread(() -> {
                        startUpgrade();
                    });
                }, 2000);
            }
        }
    }

    /**
     * Binds the views and registers every listener. The listeners must exist before initPage can
     * call startUpgrade for an isAgain launch.
     */
    @Override
    protected void initData() {
        super.initData();
        toolbar.setBackgroundResource(R.drawable.bg_device_title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_write));
        messageText = findViewById(R.id.firmware_upgrade_message);
        dashBoard = findViewById(R.id.firmware_upgrade_bg);
        tipText = findViewById(R.id.firmware_upgrade_tip);
        startButton = findViewById(R.id.firmware_upgrade_start);
        fileNameText = findViewById(R.id.firmware_upgrade_file_text_1);
        selectFileButton = findViewById(R.id.firmware_upgrade_file_button_1);
        tipLayout = findViewById(R.id.firmware_upgrade_tip_layout);

        CheckBox checkBox = findViewById(R.id.firmware_upgrade_tip_checkbox);

        // The Nordic library delivers progress and log events only to registered listeners;
        // onDestroy unregisters both with the same pair of arguments.
        DfuServiceListenerHelper.registerProgressListener(this, this);
        DfuServiceListenerHelper.registerLogListener(this, this);

        dfuManager = e_2.a(this);
        dfuCallback = new DfuCallback();
        // DfuCallback's overrides route events back to onUpgradeStarted, onUpgradeFailed,
        // showProgress and onUpgradeSuccess.
        dfuManager.a(dfuCallback);

        stateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; the field is checked for null there
        // before unregistering.
        registerReceiver(stateReceiver, filter);
        Intent intent = getIntent();
        if (intent != null) {
            // isAgain is set by the static start helper. It makes initPage begin the upgrade at
            // once and makes showFirmwareDownloaded reuse the saved DFU address.
            again = intent.getBooleanExtra("isAgain", false);
        }
    }

    /**
     * Set once flashing reports a start or progress, and cleared on abort, disconnect, failure or
     * success. While it is set, onConnectFail does not start a new scan.
     */
    private boolean dfuRunning;
    /**
     * Set only by scanTimeoutTask. It makes the next onConnecting and onConnectSuccess treat the
     * reconnect as a restart of the download step.
     */
    private boolean connecting;

    /**
     * After the base class reports a failed connection, a 60-second scan for the DFU target
     * starts, unless flashing is running or the type is "2", which does not scan here.
     */
    @Override
    public void onConnectFail() {
        super.onConnectFail();
        runOnUiThread(() -> {
            if (!dfuRunning && !"2".equals(firmwareType)) {
                bluetoothAdapter.startLeScan(FirmwareUpgradeActivity.this);
                handler.postDelayed(scanTimeoutTask, 60 * 1000);
            }
        });
    }

    /**
     * Acts only when scanTimeoutTask has set connecting. In that case it clears the flag and
     * resumes from the download step, the same as the non-connecting branch of startUpgrade.
     */
    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        runOnUiThread(() -> {
            if (connecting) {
                upgrading = true;
                connecting = false;
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_download_firmware_file));
                // A file picked by the user takes priority over downloading from firmwareUrl.
                if (firmwareFile != null) {
                    showFirmwareDownloaded(firmwareFile.getPath());
                } else if (presenter != null) {
                    presenter.downloadFirmware(firmwareVersion, firmwareUrl);
                }
            }
        });

    }

    /**
     * Shows the connecting label only during a reconnect started after a scan timeout.
     */
    @Override
    public void onConnecting() {
        super.onConnecting();
        runOnUiThread(() -> {
            if (connecting) {
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_firmware_device_connecting));
            }
        });
    }

    /**
     * Handles two request codes: 0x406 for the file picker and 101 for the all-files-access
     * settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x406) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        LogHelper.info(TAG, "select uri = " + uri.getPath() + " ; " + uri.getScheme());
                        String selectFilepath;
                        // Each API range resolves the content Uri to a file path through its own
                        // FileUtils helper. KITKAT itself falls into the legacy branch because the
                        // middle test is strictly greater.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            selectFilepath = FileUtils.getPathForNougat(this, uri);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            selectFilepath = FileUtils.getPathForKitKat(this, uri);
                        } else {
                            selectFilepath = FileUtils.getPathForLegacy(this, uri);
                        }
                        // If no path resolves, the file picked earlier, or null, stays in
                        // firmwareFile and the label is left unchanged.
                        if (selectFilepath != null) {
                            firmwareFile = new File(selectFilepath);
                            fileNameText.setText(getString(R.string.string_file_name, firmwareFile.getName()));
                            LogHelper.info(TAG, "select file = " + firmwareFile.getPath());
                        }
                    }
                }
            }
        } else if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean result = Environment.isExternalStorageManager();
                if (result) {
                    startUpgrade();
                }
            }
        }
    }

    /**
     * The base class handles back first, and then a reconnect to the bound device is attempted.
     * During an upgrade, onKeyDown consumes the back key before this method can run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AutoConnector.getInstance(this).tryConnect();
    }

    /**
     * Handles the toolbar back button, the start button and the file picker button.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (upgrading || upgradeFailed) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_firmware), Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
                break;
            case R.id.firmware_upgrade_start:
                // The network is checked first, then storage access. On R and later, all-files
                // access is required; below R, the storage write permission is requested. Either
                // way, startUpgrade runs only after access is confirmed.
                if (NetworkUtils.isNetworkConnected(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        boolean result = Environment.isExternalStorageManager();
                        if (result) {
                            startUpgrade();
                        } else {
                            PermissionHelper.getInstance().requestAllFilesAccess(this, 101);
                        }
                    } else {
                        PermissionHelper.getInstance().requestPermissions(this, () -> startUpgrade(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                } else {
                    Toast.makeText(context, getString(R.string.string_connect_net), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.firmware_upgrade_file_button_1:
                if (upgrading || upgradeFailed) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_firmware), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 0x406);
                break;
        }
    }



    /**
     * Cancels every pending task and scan, releases listeners, the receiver, the dialog and
     * dfuManager. The handler clear also drops the delayed success event and finish posted by
     * onUpgradeSuccess.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes all callbacks and messages, including scanTimeoutTask and the retry
        // posted by StateReceiver.
        handler.removeCallbacksAndMessages(null);
        bluetoothAdapter.stopLeScan(this);
        DfuServiceListenerHelper.unregisterProgressListener(this, this);
        DfuServiceListenerHelper.unregisterLogListener(this, this);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (dfuManager != null) {
            dfuManager.h();
            dfuManager.j();
        }
    }

    /**
     * A Nordic callback: the DFU target is connected, so the scan and its timeout are cancelled.
     */
    @Override
    public void onDeviceConnected(String deviceAddress) {
        LogHelper.info(TAG, "onDeviceConnected = " + deviceAddress);
        runOnUiThread(() -> {
            bluetoothAdapter.stopLeScan(this);
            handler.removeCallbacks(scanTimeoutTask);
            upgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.connect_success));
        });
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LogHelper.info(TAG, "onDeviceConnecting = " + deviceAddress);
    }

    /**
     * Sets upgrading to true even though the link dropped, so back stays blocked until success,
     * failure or a timeout clears it.
     */
    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        LogHelper.info(TAG, "onDeviceDisconnected = " + deviceAddress);
        runOnUiThread(() -> {
            dfuRunning = false;
            upgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.connect_fail));
        });
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogHelper.info(TAG, "onDeviceDisconnecting = " + deviceAddress);
    }

    /**
     * An abort only clears dfuRunning; the button and other flags keep their last state.
     */
    @Override
    public void onDfuAborted(String deviceAddress) {
        LogHelper.info(TAG, "onDfuAborted = " + deviceAddress);
        runOnUiThread(() -> {
            dfuRunning = false;
        });
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        LogHelper.info(TAG, "onDfuCompleted = " + deviceAddress);
        onUpgradeSuccess();
    }

    /**
     * Both the starting and started events go through onUpgradeStarted, which can safely repeat.
     */
    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        LogHelper.info(TAG, "onDfuProcessStarted = " + deviceAddress);
        onUpgradeStarted();
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LogHelper.info(TAG, "onDfuProcessStarting = " + deviceAddress);
        onUpgradeStarted();
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LogHelper.info(TAG, "onEnablingDfuMode = " + deviceAddress);
        runOnUiThread(() -> {
            upgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_upgrade_firmware_ing));
        });
    }

    /**
     * Every Nordic error, whatever its type or code, goes into the shared retry logic in
     * onUpgradeFailed.
     */
    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        LogHelper.info(TAG, "onError = " + deviceAddress + " ; " + message);
        onUpgradeFailed();
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LogHelper.info(TAG, "onFirmwareValidating = " + deviceAddress);
    }

    /**
     * Consumes the back key with a toast while upgrading or after a failure that is still
     * retrying. After the fifth failure, upgradeFailed is cleared and the key passes through
     * again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (upgrading || upgradeFailed) {
                Toast.makeText(context, getString(R.string.string_is_upgrading_firmware), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Devices without an address or a name are ignored. The remaining devices are checked against
     * the bound address first, then against dfuAddress.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && device.getAddress() != null && !TextUtils.isEmpty(device.getAddress())
                && device.getName() != null && !TextUtils.isEmpty(device.getName())) {
            LogHelper.verbose(TAG, "onLeScan = " + device.getAddress() + " ; dfu = " + dfuAddress + " ; bind = " + bindAddress);
            // Seeing the bound address means the device is advertising normally. Type "2" starts
            // flashing; other types show the reconnect dialog.
            if (bindAddress.equals(device.getAddress())) {
                LogHelper.info(TAG, "Find bind address");
                bluetoothAdapter.stopLeScan(this);
                handler.removeCallbacks(scanTimeoutTask);
                if ("2".equals(firmwareType)) {
                    start(bindAddress, deviceName, firmwareFilePath);
                } else {
                    showReconnectDialog();
                }
            } else if (device.getAddress().equals(dfuAddress) && !TextUtils.isEmpty(device.getName()) && device.getName().contains("DfuTarg")) {
                LogHelper.info(TAG, "Find dfu address");
                upgradeFailed = false;
                connecting = false;
                bluetoothAdapter.stopLeScan(this);
                handler.removeCallbacks(scanTimeoutTask);

                // The Nordic initiator is set to retry 3 times, drop the bond, skip forced DFU,
                // send without packet receipt notifications, and allow the buttonless service on
                // secure DFU.
                final DfuServiceInitiator starter = new DfuServiceInitiator(dfuAddress)
                        .setDeviceName(device.getName())
                        .setKeepBond(false)
                        .setForceDfu(false)
                        .setNumberOfRetries(3)
                        .setPacketsReceiptNotificationsEnabled(false)
                        .setPacketsReceiptNotificationsValue(12)
                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);

                // firmwareFilePath is set only in showFirmwareDownloaded, so this branch expects a
                // finished download before the scan that finds the device.
                starter.setZip(Uri.fromFile(new File(firmwareFilePath)), firmwareFilePath);
                // Android O and later require a notification channel before the DFU foreground
                // service can post its notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DfuServiceInitiator.createDfuNotificationChannel(context);
                }
                starter.start(context, DfuService.class);
            }
        }
    }

    @Override
    public void onLogEvent(String deviceAddress, int level, String message) {
        LogHelper.verbose(TAG, "onLogEvent message = " + message);
    }

    /**
     * Only the percentage is used; speed and part counts are logged nowhere.
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        LogHelper.info(TAG, "onProgressChanged = " + deviceAddress + " ; " + percent);
        showProgress(percent);
    }

    /**
     * A failed download resets all three flags and re-enables the button, so pressing start again
     * begins a fresh download rather than a scan.
     */
    @Override
    public void showFirmwareDownloadFailed() {
        runOnUiThread(() -> {
            upgrading = false;
            connecting = false;
            upgradeFailed = false;
            startButton.setEnabled(true);
            startButton.setText(getString(R.string.string_download_firmware_file_fail));
        });
    }

    /**
     * Shared by the Nordic and dfuManager progress paths. Any progress event marks flashing as
     * running, which stops onConnectFail from scanning.
     */
    private void showProgress(int percent) {
        runOnUiThread(() -> {
            dfuRunning = true;
            dashBoard.setProgress(percent);
            startButton.setText(getString(R.string.string_upgrade_firmware_ing_progress, percent + "%"));
            tipText.setText(getString(R.string.string_upgrade_firmware_tip));
        });
    }

    // Adds one to the last two hex digits, wrapping FF to 00
    private String incrementFirmwareVersion(String version) {
        String mainVersion = version.substring(0, version.length() - 2);
        String secondLastVersion = version.substring(version.length() - 2);
        int newVersion = Integer.parseInt(secondLastVersion, 16) + 1;
        String newHexVersion = Integer.toHexString(newVersion).toUpperCase();
        if(newHexVersion.length() == 3) {
            newHexVersion = newHexVersion.substring(1, 3);
        } else if(newHexVersion.length() == 1) {
            newHexVersion = "0" + newHexVersion;
        }
        return mainVersion + newHexVersion;
    }

    @Override
    protected StatusCommandView createPresenter() {
        return new FirmwarePresenter(this);
    }

    /**
     * Stores the file path and marks the upgrade with AutoConnector. It then picks one branch:
     * type "2" flashes at once, isAgain reuses the saved DFU address and scans, and otherwise a
     * bound address is turned into a DFU address and DFU mode is requested.
     */
    @Override
    public void showFirmwareDownloaded(String filepath) {
        runOnUiThread(() -> {
            LogHelper.info(TAG, "onDownloadFirmwareFileSuccess = " + filepath);
            startButton.setText(getString(R.string.string_upgrade_firmware_ready));
            firmwareFilePath = filepath;
            AutoConnector.getInstance(context).setDfuUpgrading(true);
            if (firmwareType.equals("2")) {
                start(bindAddress, deviceName, filepath);
            } else if (again) {
                dfuAddress = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_device_address", "");
                startScan(60*1000);
            } else if(!TextUtils.isEmpty(bindAddress)) {
                dfuAddress = incrementFirmwareVersion(bindAddress);
                SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_device_address", dfuAddress);
                BleConnectionManager.getInstance().enterDfuMode((byte[]) null);
                SpHelper.put(context, "dfu_mode", true);
            }
        });
    }

    /**
     * Clears the saved DFU address and dfu_mode and reconnects to the bound device. It then shows
     * a dialog that cannot be cancelled, whose only button closes the activity.
     */
    private void showReconnectDialog() {
        AutoConnector.getInstance(this).setDfuUpgrading(false);
        upgrading = false;
        upgradeFailed = false;
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_device_address", "");
        SpHelper.put(context, "dfu_mode", false);
        AutoConnector.getInstance(context).tryConnect();
        tipDialog = new AlertDialogBuilder(this);
        tipDialog.build();
        tipDialog.setTitle(getString(R.string.string_tip));
        tipDialog.setMessage(getString(R.string.string_upgrade_firmware_to_reconnect_bind_device));
        tipDialog.compactMessage();
        tipDialog.setNegativeButton(getString(R.string.string_exit), v -> {
            finish();
        });
        tipDialog.setCancelable(false);
        tipDialog.show();
    }

    /**
     * Kept so onDestroy can dismiss it; only showReconnectDialog assigns it.
     */
    private AlertDialogBuilder tipDialog;

    /**
     * Runs 60 seconds after a scan starts if no target was found. After a failure it keeps
     * rescanning; otherwise it re-enables start. Either way it sets connecting so the next
     * base-class connection resumes the download.
     */
    private final Runnable scanTimeoutTask = () -> {
        runOnUiThread(() -> {
            upgrading = false;
            connecting = true;
            bluetoothAdapter.stopLeScan(FirmwareUpgradeActivity.this);
            if (FirmwareUpgradeActivity.this.upgradeFailed) {
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_fail_upgrade));
                startScan(60*1000);
            } else {
                AutoConnector.getInstance(FirmwareUpgradeActivity.this).setDfuUpgrading(false);
                startButton.setEnabled(true);
                startButton.setText(getString(R.string.string_start_upgrade_firmware));
            }
            tipText.setText(getString(R.string.string_is_not_scan_firmware_device));
        });

    };

    /**
     * Set by onUpgradeFailed and cleared on success, on a matched DFU target, on a download
     * failure, in the reconnect dialog, and after the fifth failure.
     */
    private boolean upgradeFailed;
    private boolean again;
    /**
     * Read once from the "mac" preference in initPage. It is used as the scan match, as the seed
     * for dfuAddress, and as the address passed to start(...).
     */
    private String bindAddress;
    /**
     * Set only in showFirmwareDownloaded. The type "2" retries and the Nordic initiator read it
     * back.
     */
    private String firmwareFilePath;

    /**
     * Saves the new version as the current one, clears the saved DFU state, and two seconds later
     * posts receive_firmware_upgrade_success on EventBus and closes the activity.
     */
    private void onUpgradeSuccess() {
        runOnUiThread(() -> {
            AutoConnector.getInstance(FirmwareUpgradeActivity.this).setDfuUpgrading(false);
            dfuRunning = false;
            upgrading = false;
            upgradeFailed = false;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_upgrade_firmware_success));
            Toast.makeText(context, getString(R.string.string_upgrade_firmware_success), Toast.LENGTH_SHORT).show();
            // The stored value carries the "v" prefix added in initPage, and a later launch shows
            // it as the current version.
            SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", firmwareVersion);
            SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_device_address", "");
            SpHelper.put(context, "dfu_mode", false);
            handler.postDelayed(() -> {
                org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue("receive_firmware_upgrade_success"));
                finish();
            }, 2000);
        });
    }

    /**
     * Reached from Nordic start events and from every DfuCallback process-state event. Each call
     * cancels scanning and locks the button.
     */
    private void onUpgradeStarted() {
        runOnUiThread(() -> {
            dfuRunning = true;
            bluetoothAdapter.stopLeScan(this);
            handler.removeCallbacks(scanTimeoutTask);
            upgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_upgrade_firmware_ing));
        });
    }

    /**
     * Sets upgradeFailed so back stays blocked, resets the dial, and either reports Bluetooth off
     * or schedules another attempt through start(...) or a 60-second scan.
     */
    private void onUpgradeFailed() {
        runOnUiThread(() -> {
            dfuRunning = false;
            upgradeFailed = true;
            upgrading = false;
            dashBoard.setProgress(0);
            startButton.setEnabled(false);
            // With Bluetooth off, no retry is scheduled here. StateReceiver calls startUpgrade
            // once it turns back on, and because upgradeFailed is set, that call rescans.
            if (!bluetoothAdapter.isEnabled()) {
                startButton.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable));
                tipText.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable_tip));
            } else {
                startButton.setText(getString(R.string.string_upgrade_firmware_fail_upgrade));
                // failCount is raised after this check, so the max-tries text first shows on the
                // fifth failure. Retries stop there and back is let through; dfu_mode stays saved,
                // so the main screen offers the upgrade again later.
                if (failCount > 3) {
                    startButton.setText(getString(R.string.string_upgrade_firmware_fail));
                    tipText.setText(getString(R.string.string_upgrade_firmware_fail_to_max_three_time));
                    upgradeFailed = false;
                    return;
                } else {
                    tipText.setText(getString(R.string.string_upgrade_firmware_fail_tip));
                }
                // For example, with failCount at 0 the first failure retries and raises it to 1.
                // The fourth failure, at 3, still retries, and the fifth, at 4, stops.
                if (firmwareType.equals("2")) {
                    start(bindAddress, deviceName, firmwareFilePath);
                } else {
                    startScan(60*1000);
                }
                failCount++;
            }
        });
    }

    /**
     * Every scan is paired with a timeout, so scanTimeoutTask always runs unless a found device or
     * a start event removes it.
     */
    private void startScan(long delay) {
        bluetoothAdapter.startLeScan(FirmwareUpgradeActivity.this);
        handler.postDelayed(scanTimeoutTask, delay);
    }

    /**
     * With Bluetooth on, a failed run rescans, a timed-out run rescans as connecting, and anything
     * else goes to the download step. With Bluetooth off, it only updates the labels.
     */
    private void startUpgrade() {
        if (bluetoothAdapter.isEnabled()) {
            if (upgradeFailed) {
                startScan(60*1000);
            } else {
                if (connecting) {
                    upgrading = true;
                    startButton.setEnabled(false);
                    startButton.setText(getString(R.string.string_firmware_device_connecting));
                    startScan(60*1000);
                } else {
                    upgrading = true;
                    startButton.setEnabled(false);
                    startButton.setText(getString(R.string.string_download_firmware_file));
                    if (firmwareFile != null) {
                        showFirmwareDownloaded(firmwareFile.getPath());
                    } else if (presenter != null) {
                        presenter.downloadFirmware(firmwareVersion, firmwareUrl);
                    }
                }
            }
        } else {
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable));
            tipText.setText(getString(R.string.string_upgrade_firmware_fail_from_bt_not_enable_tip));
        }
    }

    private FirmwareBean firmwareBean;

    /**
     * Opens this screen; passing true resumes an upgrade using the DFU address saved by an earlier
     * run.
     */
    public static void start(Context context, boolean again) {
        Intent intent = new Intent(context, FirmwareUpgradeActivity.class);
        intent.putExtra("isAgain", again);
        context.startActivity(intent);
    }

    /**
     * Loads saved device and firmware info and sets the initial button state. When isAgain is set,
     * it starts the upgrade before the click listeners are attached.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        super.initPage(savedInstanceState);
        setToolbarTitle(getString(R.string.firmware_upgrade));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // An empty bound address skips the DFU address step in showFirmwareDownloaded and can
        // never match in onLeScan.
        bindAddress = (String) SpHelper.get(context, "mac", "");
        deviceName = (String) SpHelper.get(context, "deviceName", "");
        // Missing firmware type defaults to "0", which selects the scan and DfuServiceInitiator
        // path.
        firmwareType = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_TYPE", "0");
        String currentFirmwareVersion = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_VERSION", "");
        String firmwareInfoJson = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", "");
        // Invalid JSON is only printed. firmwareBean then stays null, firmwareUrl stays null, and
        // the start button stays disabled.
        if (!TextUtils.isEmpty(firmwareInfoJson)) {
            try {
                Gson gson = new Gson();
                firmwareBean = gson.fromJson(firmwareInfoJson, FirmwareBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (firmwareBean != null) {
            firmwareVersion = "v" + firmwareBean.getVersion();
            firmwareUrl = firmwareBean.getPath();
            messageText.setText(getString(R.string.string_firmware_upgrade_message, currentFirmwareVersion, firmwareVersion));
        }

        tipLayout.setVisibility(View.GONE);
        // The start button is enabled only when a download URL exists, even though a picked file
        // could also be flashed.
        if (firmwareUrl == null || TextUtils.isEmpty(firmwareUrl)) {
            startButton.setEnabled(false);
        } else {
            startButton.setEnabled(true);
        }
        startButton.setText(getString(R.string.string_start_upgrade_firmware));
        dashBoard.setProgress(0);
        tipText.setVisibility(View.VISIBLE);
        // This automatic start skips the network and storage access checks that onClick performs.
        if (again) {
            startUpgrade();
        }
        startButton.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    /**
     * Saves the target address and dfu_mode before handing off, so a relaunch with isAgain can
     * read them. The config receives 0, the file path, the address, the name and -1 in turn, and
     * is then passed to dfuManager.
     */
    private void start(String address, String name, String filepath) {
        LogHelper.info(TAG, "startRealTek Upgrade address = " + address + " ; name = " + name + " ; path = " + filepath);
        SpHelper.put(context, "FIRMWARE_INFO", "FIRMWARE_device_address", address);
        SpHelper.put(context, "dfu_mode", true);
        DfuConfig dfuConfig = new DfuConfig();
        dfuConfig.c(0);
        dfuConfig.b(filepath);
        dfuConfig.a(address);
        dfuConfig.c(name);
        dfuConfig.d(-1);
        dfuManager.a(dfuConfig);
    }

    /**
     * Turns dfuManager events into the same UI steps the Nordic listeners use. The first override
     * only logs; a process-state change marks the upgrade as started; the two-int override fails
     * it; progress updates the dial.
     */
    private class DfuCallback extends com.realsil.sdk.dfu.utils.c_2.b_2 {
        @Override
        public void a(int state) {
            super.a(state);
            LogHelper.info(TAG, "onStateChanged = " + state);
        }

        @Override
        public void a(int processState, Throughput throughput) {
            super.a(processState, throughput);
            LogHelper.info(TAG, "onProcessStateChanged = " + processState);
            onUpgradeStarted();
        }

        @Override
        public void a(int errorType, int errorCode) {
            super.a(errorType, errorCode);
            LogHelper.info(TAG, "LocalRealTekDfuCallback onError = " + errorType + " ; " + errorCode);
            onUpgradeFailed();
        }

        @Override
        public void a(DfuProgressInfo progressInfo) {
            super.a(progressInfo);
            LogHelper.info(TAG, "onProgressChanged = " + progressInfo.toString());
            // A value of 100 is routed to success instead of to the dial, so "100%" is not drawn
            // before the success text.
            if (progressInfo.k() == 100) {
                notifyUpgradeSuccess(FirmwareUpgradeActivity.this);
            } else {
                showProgress(progressInfo.k());
            }
        }
    }

    /**
     * A static entry point that calls the private onUpgradeSuccess on the given activity.
     */
    static void notifyUpgradeSuccess(FirmwareUpgradeActivity activity) {
        activity.onUpgradeSuccess();
    }
}
