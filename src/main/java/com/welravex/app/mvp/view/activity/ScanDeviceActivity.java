/*
 * Lists nearby Bluetooth devices and connects to the one the user taps. initPage checks location
 * services first and then the Bluetooth adapter, sending the user to system settings through
 * dialogs with request codes 1002 and 1001, and onActivityResult picks that chain up again. Once
 * both are on, startScanWithPermission requests the location permissions, spins the loading image
 * and starts a scan through the BleConnectionManager singleton. Results arrive in onDeviceReady,
 * which appends to deviceList, the list the RecyclerView adapter displays. A 7000 ms timeout
 * posted on handler restarts the scan, and onDestroy clears the handler, scan, listener, animator
 * and dialog.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.BleConnectionManager;
import app.ble.BleEventListener;
import app.ble.callback.DeviceStateCallback;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.adapter.ScanDeviceAdapter;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.contract.ShareCommandView;
import com.welravex.app.contract.WatchFaceView;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.presenter.ContactPresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceActivity extends BaseBluetoothDataActivity<ShareCommandView> implements WatchFaceView, DeviceStateCallback, ScanDeviceAdapter.OnItemClickListener, BleEventListener {

    private static final String TAG = "ScanDeviceActivity";
    /**
     * Set to true whenever a scan is started, and nothing in this class sets it back to false. So
     * startScanWithPermission starts a scan at most once per activity instance, and later calls
     * only restart the animation.
     */
    private boolean scanning;
    /**
     * Carries both the scan timeout and the delayed restart; onDestroy removes everything posted
     * to it.
     */
    private final Handler handler = new Handler();
    /**
     * The same instance is handed to ScanDeviceAdapter in initData, so every append here must be
     * followed by a notify call on the adapter.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    private ScanDeviceAdapter adapter;
    private ImageView loadingImage;
    private ObjectAnimator rotateAnimator;
    private AlertDialogBuilder gpsDialog;
    /**
     * Posted 7000 ms after each scan start, and runs restartScan if it fires. Once onDeviceReady
     * removes it, the current scan keeps running with no further restarts until the next start
     * posts it again.
     */
    private final Runnable scanTimeoutTask = () -> restartScan();

    /**
     * The scan and the animation start only inside the callback handed to PermissionHelper along
     * with the coarse and fine location permissions.
     */
    private void startScanWithPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            // Each call builds a new animator that turns loadingImage one full turn per 1000 ms
            // and repeats without end; onDestroy cancels the last one built.
            rotateAnimator = ObjectAnimator
                    .ofFloat(loadingImage, "rotation", 0.0F, 360.0F);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(1000);
            rotateAnimator.start();
            // This guard stops a second call, for example after returning from a settings screen,
            // from starting another scan and posting a second timeout.
            if (!scanning) {
                BleConnectionManager.getInstance().startScan(this);
                handler.postDelayed(scanTimeoutTask, 7000);
                scanning = true;
            }
        }, permissions);
    }

    /**
     * Asks the user to turn on location services. The positive button opens the system location
     * settings with request code 1002, which onActivityResult handles. Cancel only closes the
     * dialog, so no scan is started. Both buttons null gpsDialog so that onDestroy does not
     * dismiss it again.
     */
    private void showGpsDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.build();
        gpsDialog = builder;
        gpsDialog.setTitle(getString(R.string.string_open_gps_tip));
        gpsDialog.setMessage(getString(R.string.string_open_gps_message));
        gpsDialog.setPositiveButton(getString(R.string.sure), v -> {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1002);
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        gpsDialog.setNegativeButton(getString(R.string.cancel), v -> {
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        // Because the dialog is not cancelable, it closes only through its two buttons or through
        // onDestroy.
        gpsDialog.setCancelable(false);
        gpsDialog.show();
    }

    /**
     * Stops the scan, waits 1000 ms, then starts again with a fresh 7000 ms timeout. The wait is
     * posted on the handler, so the main thread goes on running meanwhile.
     */
    private void restartScan() {
        BleConnectionManager.getInstance().stopScan();
        handler.postDelayed(() -> {
            BleConnectionManager.getInstance().startScan(this);
            handler.postDelayed(scanTimeoutTask, 7000);
            // scanning stays true across the restart, so startScanWithPermission still does not
            // start a second scan.
            scanning = true;
        }, 1000);
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
        // Hides the loading indicator shown by onItemClick; the activity stays open after a failed
        // connection.
        hideLoading();
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        hideLoading();
        // A successful connection closes this screen; onDestroy then stops the scan and
        // unregisters the listener.
        finish();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onConnectionLost() {
        LogHelper.debug(TAG, "onScanNoSupport");
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
        LogHelper.debug(ScanDeviceActivity.class.getSimpleName(), "onDisConnecting");
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        LogHelper.verbose(TAG, "onScanDevice = " + device.getAddress() + " ; " + device.getName());

        // Devices without an address are dropped, because the address is the key used for
        // de-duplication below.
        if (device.getAddress() == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }

        // Any device with an address cancels the pending restart, so the scan that found it keeps
        // running.
        if (scanTimeoutTask != null) {
            handler.removeCallbacks(scanTimeoutTask);
        }

        // change becomes true when a listed entry already has the same address. For example, a
        // second report for an address stored at index 0 breaks out at i = 0, and nothing is
        // added.
        boolean change = false;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getName() != null && deviceList.get(i).getAddress() != null
                    && !TextUtils.isEmpty(deviceList.get(i).getAddress())
                    && deviceList.get(i).getAddress().equals(device.getAddress())) {
                change = true;
                break;
            }
        }
        if (!change) {
            // Nameless devices are not added. A later report for the same address that does carry
            // a name can still be added.
            if (device.getName() != null) {
                deviceList.add(device);
                // Only the appended position is notified, so rows already on screen are not
                // rebound.
                adapter.notifyItemInserted(deviceList.size() - 1);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
        LogHelper.debug(ScanDeviceActivity.class.getSimpleName(), "onConnecting");
    }

    @Override
    public void onBondFail(int fail) {
        super.onBondFail(fail);
        LogHelper.verbose(ScanDeviceActivity.class.getSimpleName(), "onResponseBondFail = " + fail);
        // Maps the failure code to a message. Codes 1 and 2 have their own strings, and every
        // other value, including 0 and negative numbers, shows the authentication failure string.
        if (fail == 1) {
            Toast.makeText(context, getString(R.string.string_bond_fail), Toast.LENGTH_SHORT).show();
        } else if (fail == 2) {
            Toast.makeText(context, getString(R.string.string_bond_fail_clear_bind),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.string_bind_fail_Authentication),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(List<BluetoothDevice> devices, int position) {
        // The loading indicator stays up until onConnectSuccess or onConnectFail hides it.
        showLoading();
        // Scanning is stopped before the connection attempt begins.
        BleConnectionManager.getInstance().stopScan();
        BleConnectionManager.getInstance().connectDevice(devices.get(position));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScanDeviceActivity.class));
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.color_write);
        bar.statusBarDarkFont(true);
        bar.fitsSystemWindows(true);
        bar.init();
    }

    @Override
    protected void initData() {
        backView.setImageResource(R.mipmap.ic_left);
        setToolbarTitle(getString(R.string.string_device_scan));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        loadingImage = findViewById(R.id.iv_scan_device_loading);
        adapter = new ScanDeviceAdapter(this, deviceList);
        adapter.setOnItemClickListener(this);
        // Stored for initPage and onActivityResult, which both call isEnabled on it, so initData
        // has to run before either of them.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // removeListener in onDestroy undoes this registration.
        BleConnectionManager.getInstance().addListener((BleEventListener) this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_device;
    }

    @Override
    public boolean isImmersionEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 comes back from the Bluetooth settings screen. If Bluetooth is still off,
        // nothing more happens and no scan starts.
        if (requestCode == 1001) {
            if (bluetoothAdapter.isEnabled()) {
                startScanWithPermission();
            }
        } else if (requestCode == 1002) {
            if (!bluetoothAdapter.isEnabled()) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.build();
                builder.setTitle(getString(R.string.string_tip));
                builder.setMessage(getString(R.string.string_bluetooth_is_not_open_tip));
                builder.setCancelable(false);
                builder.setNegativeButton(
                        getString(R.string.cancel),
                        v -> builder.dismiss()
                );
                builder.setPositiveButton(
                        getString(R.string.go_to),
                        v -> startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 1001)
                );
                builder.show();
            } else {

                startScanWithPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post: the 7000 ms timeout and any restart still
        // waiting out its 1000 ms delay. Neither can then start a scan after destruction.
        handler.removeCallbacksAndMessages(null);
        BleConnectionManager.getInstance().stopScan();
        BleConnectionManager.getInstance().removeListener(this);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.end();
        }
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    @Override
    protected ContactPresenter createPresenter() {
        return new ContactPresenter(this);
    }

    @Override
    protected void initPage(Bundle bundle) {
        // Location services are checked first, and Bluetooth only once location is on; the
        // location branch continues in onActivityResult with code 1002.
        if (!CommonUtil.isLocationEnabled(context)) {
            showGpsDialog();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.build();
                builder.setTitle(getString(R.string.string_tip));
                builder.setMessage(getString(R.string.string_bluetooth_is_not_open_tip));
                builder.setCancelable(false);
                builder.setNegativeButton(
                        getString(R.string.cancel),
                        v -> builder.dismiss()
                );
                // The positive button opens Bluetooth settings with code 1001, which
                // onActivityResult handles. Cancel leaves the screen without a scan.
                builder.setPositiveButton(
                        getString(R.string.go_to),
                        v -> startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 1001)
                );
                builder.show();
            } else {

                startScanWithPermission();
            }
        }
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
}
