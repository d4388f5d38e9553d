/*
 * Scans a QR code with an HMS RemoteView, pulls a Bluetooth MAC address out of the decoded text,
 * and then connects to the band with that address. A valid code pauses the scanner. The code then
 * checks location and Bluetooth, asking the user through dialogs for whichever is off, and starts
 * a BLE scan guarded by a 60-second timeout. When onDeviceReady sees the matching address, it
 * stops the BLE scan, cancels the timeout and connects. Success closes the page; failure, lost
 * connection, timeout or a cancelled dialog resumes QR scanning. The shared state is macAddress,
 * progressDialog and the started flag, and initPage relies on the layout and scanView that
 * initData assigns.
 */
package com.welravex.app.mvp.view.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ble.BleConnectionManager;
import app.ble.BleEventListener;
import app.ble.callback.DeviceStateCallback;
import app.band.connect.AutoConnector;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.dialog.LoadingDialog;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;
import com.huawei.hms.hmsscankit.RemoteView;

public class NewQRCodeActivity extends BaseBluetoothDataActivity implements DeviceStateCallback, BleEventListener {

    /**
     * Created with the looper of the thread that builds the activity; it carries only the scan
     * timeout, and onDestroy drops everything posted to it.
     */
    private final Handler handler = new Handler();

    private RemoteView scanView;

    /**
     * True between onStart and onStop, so the connection-failure callbacks restart the QR scanner
     * only while the page is visible.
     */
    private boolean started;

    /**
     * Set only after a scanned code passes the six-part colon check; onDeviceReady compares found
     * devices against it ignoring case.
     */
    private String macAddress;

    private AlertDialogBuilder bluetoothTipDialog;

    private AlertDialogBuilder gpsTipDialog;

    private FrameLayout layout;

    /**
     * One loading dialog covers both the scanning and the connecting phases; every dismiss also
     * nulls it, so the null checks elsewhere mean no dialog is up.
     */
    private LoadingDialog progressDialog;

    private TextView scanDeviceView;
    /** 震动 */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback that a code was read.
        vibrator.vibrate(200);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NewQRCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_defined;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void initData() {
        layout = findViewById(R.id.new_qr_code_layout);
        scanDeviceView = findViewById(R.id.qr_scan_device);
        float x = getResources().getDisplayMetrics().density;
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // Builds a square scan area 240 dp wide, centred on the screen; with density 3 on a
        // 1080x2340 screen the side is 720 px, giving left 180, right 900, top 810, bottom 1530.
        Rect rect = new Rect();
        rect.left = mScreenWidth / 2 - (int) (240 * x) / 2;
        rect.right = mScreenWidth / 2 + (int) (240 * x) / 2;

        rect.top = mScreenHeight / 2 - (int) (240 * x) / 2;
        rect.bottom = mScreenHeight / 2 + (int) (240 * x) / 2;

        scanView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
        // Dismissing here lets the user see the scanner again; QR scanning resumes only while
        // started is true.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(started) {
            scanView.resumeContinuouslyScan();
        }
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        // Finishing right after the toast ends the flow, since the band is now connected.
        Toast.makeText(context, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBondFail(int reason) {
        super.onBondFail(reason);
        LogHelper.verbose(NewQRCodeActivity.class.getSimpleName(), "onResponseBondFail = " + reason);
        // Reason 1 shows the general bond-failure text, 2 shows the text about clearing the
        // binding, and any other value shows the authentication text.
        if (reason == 1) {
            Toast.makeText(context, getString(R.string.string_bond_fail), Toast.LENGTH_SHORT).show();
        } else if (reason == 2) {
            Toast.makeText(context, getString(R.string.string_bond_fail_clear_bind), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.string_bind_fail_Authentication), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionLost() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Toast.makeText(context, getString(R.string.string_scan_fail_device), Toast.LENGTH_SHORT).show();
        if(started) {
            scanView.resumeContinuouslyScan();
        }
    }

    private void showBluetoothTipDialog() {
        // Builds a dialog only when the adapter is off and none is already showing, so repeated
        // calls never stack dialogs.
        if (!AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled() && bluetoothTipDialog == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.build();
            bluetoothTipDialog = dialog;
            bluetoothTipDialog.setTitle(getString(R.string.string_tip));
            bluetoothTipDialog.setMessage(getString(R.string.string_open_bluetooth_setting));
            // The negative slot carries the confirm label and opens the system Bluetooth settings;
            // the positive slot carries the cancel label and resumes QR scanning.
            bluetoothTipDialog.setNegativeButton(getString(R.string.sure), btn-> {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                bluetoothTipDialog.dismiss();
                bluetoothTipDialog = null;
            });
            bluetoothTipDialog.setPositiveButton(getString(R.string.cancel), btn-> {
                scanView.resumeContinuouslyScan();
                bluetoothTipDialog.dismiss();
                bluetoothTipDialog = null;
            });
            bluetoothTipDialog.setCancelable(false);
            bluetoothTipDialog.show();
        }
    }

    private void showGpsTipDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.build();
        gpsTipDialog = dialog;
        gpsTipDialog.setTitle(getString(R.string.string_open_gps_tip));
        gpsTipDialog.setMessage(getString(R.string.string_open_gps_message));
        gpsTipDialog.setPositiveButton(getString(R.string.sure), btn -> {
            // Request code 1011 brings the user back to onActivityResult, which re-checks location
            // before going on.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1011);
            gpsTipDialog.dismiss();
            gpsTipDialog = null;

        });
        gpsTipDialog.setNegativeButton(getString(R.string.cancel), btn -> {
            scanView.resumeContinuouslyScan();
            gpsTipDialog.dismiss();
            gpsTipDialog = null;
        });
        gpsTipDialog.setCancelable(false);
        gpsTipDialog.show();
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // The scan listener sees every advertised device; only one whose address equals the
        // scanned MAC goes on, and the BLE scan and timeout are stopped before connecting so the
        // timeout cannot dismiss the dialog mid-connect.
        if (device != null && !TextUtils.isEmpty(device.getAddress()) && macAddress.equalsIgnoreCase(device.getAddress())) {
            BleConnectionManager.getInstance().stopScan();
            handler.removeCallbacks(scanTimeoutTask);
            progressDialog.setMessage(getString(R.string.string_connecting_device));
            BleConnectionManager.getInstance().connectDevice(device);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the location settings screen, scanning starts only if location is now on and
        // Bluetooth is enabled; location still off, or any other request code, resumes the QR
        // scanner instead.
        if (requestCode == 1011) {
            if (CommonUtil.isLocationEnabled(context)) {
                if (AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                    progressDialog = new LoadingDialog(this);
                    progressDialog.setMessage(getString(R.string.string_scanning_device));
                    progressDialog.setDismissible(false);
                    progressDialog.show();
                    BleConnectionManager.getInstance().startScan(this);
                    // Arms the 60-second timeout; onDeviceReady and the manual-scan button cancel
                    // it.
                    handler.postDelayed(scanTimeoutTask, 60000);
                } else {
                    showBluetoothTipDialog();
                }
            } else {
                scanView.resumeContinuouslyScan();
            }
        } else {
            scanView.resumeContinuouslyScan();
        }
    }

    /** 60秒识别超时 */
    private final Runnable scanTimeoutTask = () -> {
        BleConnectionManager.getInstance().stopScan();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        runOnUiThread(()-> {
            Toast.makeText(context, getString(R.string.string_not_scan_device), Toast.LENGTH_SHORT).show();
            scanView.resumeContinuouslyScan();
        });

    };

    @Override
    protected void onDestroy() {
        // The listener is removed first so no BLE callback reaches the page while it tears down.
        BleConnectionManager.getInstance().removeListener(this);
        BleConnectionManager.getInstance().stopScan();
        super.onDestroy();
        scanView.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (bluetoothTipDialog != null) {
            bluetoothTipDialog.dismiss();
            bluetoothTipDialog = null;
        }
        if (gpsTipDialog != null) {
            gpsTipDialog.dismiss();
            gpsTipDialog = null;
        }
        // Drops any pending timeout so it cannot run against the destroyed scanner and dialogs.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessageEvent(KeyValue data) {
        super.onMessageEvent(data);
        // On this key, a BLE scan starts only if a MAC was already parsed; otherwise QR scanning
        // simply resumes.
        if(data.getKey().equals("response_open_bluetooth")) {
            if(!TextUtils.isEmpty(macAddress)) {
                progressDialog = new LoadingDialog(this);
                progressDialog.setMessage(getString(R.string.string_scanning_device));
                progressDialog.setDismissible(false);
                progressDialog.show();
                BleConnectionManager.getInstance().startScan(this);
                handler.postDelayed(scanTimeoutTask, 60000);
            } else {
                scanView.resumeContinuouslyScan();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // RemoteView is driven by the host lifecycle, so each lifecycle callback is forwarded to
        // it.
        scanView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.verbose(NewQRCodeActivity.class.getSimpleName(), "onStart");
        started = true;
        scanView.onStart();
    }

    @Override
    protected void onStop() {
        LogHelper.verbose(NewQRCodeActivity.class.getSimpleName(), "onStop");
        // Cleared before the superclass and scanner stop, so failure callbacks that arrive
        // afterwards leave the scanner alone.
        started = false;
        super.onStop();
        scanView.onStop();
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.device_qr_code_scan));
        BleConnectionManager.getInstance().addListener(this);
        // The scanner needs its onCreate call with the saved state before it is added to the
        // layout full size.
        scanView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(scanView, params);

        scanDeviceView.setOnClickListener(view -> {
            ScanDeviceActivity.start(context);
            // Leaving for the manual device scan page also cancels any pending scan timeout.
            handler.removeCallbacks(scanTimeoutTask);
        });

        scanView.setOnResultCallback(hmsScanArray -> {
            // Only the first decoded code is used; empty or null result arrays are ignored without
            // feedback.
            if (hmsScanArray != null && hmsScanArray.length > 0 && hmsScanArray[0] != null) {
                vibrate();
                LogHelper.info(NewQRCodeActivity.class.getSimpleName(), "hmsScanArray = " + hmsScanArray[0].getShowResult());
                String qrCodeAddress = hmsScanArray[0].getShowResult();
                if (TextUtils.isEmpty(qrCodeAddress)) { //当前扫码识别，没识别到二维码
                    qrCodeAddress = "";
                } else {
                    // Text containing '?' is split on every '?' and only the second piece is kept,
                    // with each "mac=" removed; "abc?mac=AA:BB:CC:DD:EE:FF" yields
                    // "AA:BB:CC:DD:EE:FF", while a second piece without "mac=" yields an empty
                    // string. Text with no '?' is used unchanged.
                    if(qrCodeAddress.contains("?")) { //带？的二维码，取mac=后的地址
                        String[] arrs = qrCodeAddress.split("\\?");
                        if(arrs.length >= 2) {
                            if(arrs[1].contains("mac=")) {
                                qrCodeAddress = arrs[1].replace("mac=", "");
                            } else {
                                qrCodeAddress = "";
                            }

                        } else {
                            qrCodeAddress = "";
                        }
                    }
                }

                // An address is accepted when splitting on ':' gives exactly six parts, so
                // "AA:BB:CC:DD:EE:FF" passes and "AA:BB:CC" fails.
                if (!TextUtils.isEmpty(qrCodeAddress) && qrCodeAddress.contains(":") && qrCodeAddress.split(":").length == 6) {
                    macAddress = qrCodeAddress;
                    // Pausing stops further results while the device is sought; every failure path
                    // later resumes it.
                    scanView.pauseContinuouslyScan();
                    LogHelper.verbose(NewQRCodeActivity.class.getSimpleName(), "mQRCodeAddress = " + macAddress);

                    // Location is checked before Bluetooth; the GPS dialog's settings path
                    // re-enters through onActivityResult.
                    if (!CommonUtil.isLocationEnabled(context)) {
                        showGpsTipDialog();
                    } else {
                        if (AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                            progressDialog = new LoadingDialog(this);
                            progressDialog.setMessage(getString(R.string.string_scanning_device));
                            progressDialog.setDismissible(false);
                            progressDialog.show();
                            BleConnectionManager.getInstance().startScan(this);
                            handler.postDelayed(scanTimeoutTask, 60000);
                        } else {
                            showBluetoothTipDialog();
                        }
                    }
                } else {
                    // Rejected text gets a message and the scanner restarts, so the user can try
                    // another code.
                    showMessage(getString(R.string.string_is_not_mac_address));
                    scanView.resumeContinuouslyScan();
                }
            }
        });
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {

    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {

    }


    @Override
    public void onReady() {

    }
}
