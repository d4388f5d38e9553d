/*
 * Reads a QR code with the camera, takes a Bluetooth MAC address out of it, then runs a BLE scan
 * and connects to the device whose address matches. A decoded result goes from onScanResult
 * through location and Bluetooth checks to a BLE scan with a 60-second timeout. onDeviceReady
 * stops that scan and connects when the address matches, and the connection callbacks close the
 * loading dialog and then either finish or resume QR scanning. qrCodeAddress, loadingDialog and
 * scanTimeoutTask are shared across these callbacks, and the visible flag set in onStart and
 * cleared in onStop decides whether a failed or lost connection restarts the QR scan.
 */
package com.welravex.app.mvp.view.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.welravex.app.qrcode.DebugUtils;
import com.welravex.app.qrcode.QRCodeView;
import com.welravex.app.qrcode.ZXingView;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;

public class QRCodeActivity extends BaseBluetoothDataActivity implements QRCodeView.Delegate, DeviceStateCallback, BleEventListener {

    private ZXingView zxingView;
    private LoadingDialog loadingDialog;
    /**
     * Carries scanTimeoutTask. It is cancelled by the manual-scan click, onConnectFail and
     * onConnectionLost, and onDestroy clears everything it still holds.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while the dialog is on screen; each button clears it after dismissing.
     */
    private AlertDialogBuilder gpsDialog;
    /**
     * Acts as a guard: showBluetoothDialog does nothing while this is non-null, so repeated calls
     * never stack two dialogs.
     */
    private AlertDialogBuilder bluetoothDialog;
    private TextView scanDeviceText;
    /**
     * The address from the last QR code that passed validation; onDeviceReady compares scanned
     * devices against it ignoring case.
     */
    private String qrCodeAddress;
    /**
     * True between onStart and onStop, so connection failures only restart the scanner while the
     * camera is open.
     */
    private boolean visible;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    /**
     * Shows only when the adapter is off and no dialog is already up. "sure" opens the system
     * Bluetooth settings and "cancel" resumes QR scanning; both null the field so the dialog can
     * be shown again later.
     */
    private void showBluetoothDialog() {
        if (!AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled() && bluetoothDialog == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.build();
            bluetoothDialog = dialog;
            bluetoothDialog.setTitle(getString(R.string.string_tip));
            bluetoothDialog.setMessage(getString(R.string.string_open_bluetooth_setting));
            bluetoothDialog.setNegativeButton(getString(R.string.sure), view -> {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                bluetoothDialog.dismiss();
                bluetoothDialog = null;
            });
            bluetoothDialog.setPositiveButton(getString(R.string.cancel), view -> {
                zxingView.restartScan();
                bluetoothDialog.dismiss();
                bluetoothDialog = null;
            });
            bluetoothDialog.setCancelable(false);
            bluetoothDialog.show();
        }
    }

    /**
     * Unlike the Bluetooth dialog, this has no duplicate guard. "sure" opens location settings
     * with request code 1011, which onActivityResult uses to carry on with the device scan.
     */
    private void showGpsDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.build();
        gpsDialog = dialog;
        gpsDialog.setTitle(getString(R.string.string_open_gps_tip));
        gpsDialog.setMessage(getString(R.string.string_open_gps_message));
        gpsDialog.setPositiveButton(getString(R.string.sure), view -> {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1011);
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        gpsDialog.setNegativeButton(getString(R.string.cancel), view -> {
            zxingView.restartScan();
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        gpsDialog.setCancelable(false);
        gpsDialog.show();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The argument is a duration in milliseconds, so each decoded code gives a 200 ms pulse.
        vibrator.vibrate(200);
    }

    @Override
    protected void initData() {
        zxingView = findViewById(R.id.zxingview);
        scanDeviceText = findViewById(R.id.qr_scan_device);
        zxingView.setDelegate(this);
        // Registered here and removed in onDestroy, so BLE callbacks reach this activity for its
        // whole lifetime.
        BleConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.device_qr_code_scan));
        DebugUtils.setDebug(false);
        // Before leaving for the list-based device scan, this cancels the pending timeout and
        // releases the camera so neither runs behind the new screen.
        scanDeviceText.setOnClickListener(view -> {
            ScanDeviceActivity.start(context);
            handler.removeCallbacks(scanTimeoutTask);
            zxingView.stopCamera();
            zxingView.stopScan();
        });
    }

    @Override
    public void setNightLightTip(boolean checked) {

        String tipStr = zxingView.getScanBoxView().getTipText();
        String nightLightStr = getString(R.string.string_qr_code_night_light);
        if (checked) {
            if (!tipStr.contains(nightLightStr)) {
                tipStr += nightLightStr;
                zxingView.getScanBoxView().setTipText(tipStr);
            }
        } else {
            if (tipStr.contains(nightLightStr)) {
                int lightLocation = tipStr.indexOf(nightLightStr);
                tipStr = tipStr.substring(0, lightLocation);
                zxingView.getScanBoxView().setTipText(tipStr);
            }
        }
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
        // Stops the timeout first so it cannot fire later and restart scanning a second time.
        handler.removeCallbacks(scanTimeoutTask);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (visible) zxingView.restartScan();
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        Toast.makeText(context, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
        // Closing the screen on success ends the flow; the timeout task is not cancelled here.
        finish();
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
    }

    @Override
    public void onConnectionLost() {
        handler.removeCallbacks(scanTimeoutTask);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Toast.makeText(context, getString(R.string.string_scan_fail_device), Toast.LENGTH_SHORT).show();
        if (visible) zxingView.restartScan();
    }

    @Override
    public void onScanResult(String result) {
        LogHelper.info(QRCodeActivity.class.getSimpleName(), "result:" + result);
        vibrate();
        if (!TextUtils.isEmpty(result)) {
            // A URL-style code carries the address in its "mac=" query part
            if (result.contains("?")) {
                // Only the part after the first '?' is used: "prefix?mac=11:22:33:44:55:66" gives
                // "mac=11:22:33:44:55:66", and removing "mac=" leaves the address. A result with
                // no '?' is kept as it is.
                String[] strArray = result.split("\\?");
                if (strArray.length >= 2) {
                    String macStr = strArray[1];
                    if (macStr.contains("mac=")) {
                        result = macStr.replace("mac=", "");
                    } else {
                        result = "";
                    }
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
        // Accepts only strings that split into exactly six colon-separated parts.
        // "11:22:33:44:55:66" passes, while "11:22:33:44:55" (five parts) fails. Because split
        // drops trailing empty strings, "11:22:33:44:55:" also gives five and fails. The
        // characters between the colons are not checked.
        if (TextUtils.isEmpty(result) || !TextUtils.isEmpty(result) && (!result.contains(":") || result.split(":").length != 6)) {
            showMessage(getString(R.string.string_is_not_mac_address));
            zxingView.restartScan();
            return;
        }
        qrCodeAddress = result;
        LogHelper.verbose(QRCodeActivity.class.getSimpleName(), "mQRCodeAddress = " + qrCodeAddress);

        // Location must be on before the BLE scan starts. If it is off, the flow continues in
        // onActivityResult after the settings screen returns.
        if (!CommonUtil.isLocationEnabled(context)) {
            showGpsDialog();
        } else {
            if (AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessage(getString(R.string.string_scanning_device));
                loadingDialog.setDismissible(false);
                loadingDialog.show();
                BleConnectionManager.getInstance().startScan(this);
                // The 60000 ms timeout stops the scan if no matching device is reported.
                handler.postDelayed(scanTimeoutTask, 60000);
            } else {
                showBluetoothDialog();
            }
        }
    }

    // Gives up the device scan after the timeout and resumes QR scanning
    private final Runnable scanTimeoutTask = () -> {
        // The BLE scan is stopped before the dialog closes. The toast and the scanner restart go
        // through runOnUiThread.
        BleConnectionManager.getInstance().stopScan();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        runOnUiThread(() -> {
            Toast.makeText(context, getString(R.string.string_not_scan_device), Toast.LENGTH_SHORT).show();
            zxingView.restartScan();
        });
    };

    @Override
    public void onReady() {
    }

    public void onBluetoothReady() {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // Case-insensitive matching lets a lower-case address in the QR code match the device's
        // reported address. This reuses the loadingDialog created when the scan started and only
        // updates its message.
        if (device != null && !TextUtils.isEmpty(device.getAddress()) && qrCodeAddress.equalsIgnoreCase(device.getAddress())) {
            BleConnectionManager.getInstance().stopScan();
            loadingDialog.setMessage(getString(R.string.string_connecting_device));
            BleConnectionManager.getInstance().connectDevice(device);
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011 is the return from the location settings opened by showGpsDialog. It repeats the
        // checks and scan start from onScanResult, or resumes QR scanning if location is still
        // off. Any other request code just starts scanning.
        if (requestCode == 1011) {
            if (CommonUtil.isLocationEnabled(context)) {
                if (AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setMessage(getString(R.string.string_scanning_device));
                    loadingDialog.setDismissible(false);
                    loadingDialog.show();
                    BleConnectionManager.getInstance().startScan(this);
                    handler.postDelayed(scanTimeoutTask, 60000);
                } else {
                    showBluetoothDialog();
                }
            } else {
                zxingView.restartScan();
            }
        } else {
            zxingView.startScan();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
    }

    @Override
    protected void onDestroy() {
        zxingView.destroy();

        // The listener is removed and the scan stopped before teardown, so no BLE callback touches
        // views or dialogs after this point.
        BleConnectionManager.getInstance().removeListener(this);
        BleConnectionManager.getInstance().stopScan();
        zxingView.destroy();
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        }

        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
        // Passing null removes every pending callback and message, including scanTimeoutTask.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessageEvent(KeyValue keyValue) {
        super.onMessageEvent(keyValue);
        // After Bluetooth is reported on, a scan starts only if an address was already decoded;
        // otherwise QR scanning resumes.
        if (keyValue.getKey().equals("response_open_bluetooth")) {
            if (!TextUtils.isEmpty(qrCodeAddress)) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessage(getString(R.string.string_scanning_device));
                loadingDialog.setDismissible(false);
                loadingDialog.show();
                BleConnectionManager.getInstance().startScan(this);
                handler.postDelayed(scanTimeoutTask, 60000);
            } else {
                zxingView.restartScan();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.verbose(QRCodeActivity.class.getSimpleName(), "onStart");
        // Set before the camera starts so that connection failures arriving from now on restart
        // the scanner.
        visible = true;
        zxingView.startCamera();
        zxingView.startScan();
    }

    @Override
    protected void onStop() {
        LogHelper.verbose(QRCodeActivity.class.getSimpleName(), "onStop");
        // Only the camera is stopped here; onStart starts both the camera and scanning again.
        visible = false;
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onBondFail(int state) {
        super.onBondFail(state);
        LogHelper.verbose(QRCodeActivity.class.getSimpleName(), "onResponseBondFail = " + state);
        // State 1 and state 2 each have their own message; every other value falls through to the
        // authentication-failure message.
        if (state == 1) {
            Toast.makeText(context, getString(R.string.string_bond_fail), Toast.LENGTH_SHORT).show();
        } else if (state == 2) {
            Toast.makeText(context, getString(R.string.string_bond_fail_clear_bind), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.string_bind_fail_Authentication), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
    }
}
