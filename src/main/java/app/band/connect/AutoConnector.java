/*
 * Keeps a bound band connected by deciding, each time tryConnect runs, whether to connect straight
 * to the saved address or to run an LE scan for it first. All timers post to one Handler: a
 * 60-second scan stop, 20-second connect and connecting timeouts, a 60-second retry while
 * Bluetooth is off, and a 60-second periodic check. Each of these either calls tryConnect again or
 * reschedules itself, so the class runs as a self-rescheduling loop. Two shared counters alternate
 * the direct and scan strategies, and reset clears scans, pending timeouts and both counters.
 */
package app.band.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.ble.BleConnectionManager;
import app.band.util.Logger;
import app.band.util.SpHelper;

public class AutoConnector {

    private static final String TAG = "WelraVexAutoConnect";

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile AutoConnector instance;

    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private Context context;
    /**
     * Periodic check posted by scheduleTimeout and removed by cancelTimeout.
     */
    private AutoConnectTimeoutTask timeoutTask;

    private ScanCallback scanCallback;
    private ScanStopTask scanStopTask;
    /**
     * Direct connect attempts since the last scan; at 15 a known-name device is scanned for
     * instead.
     */
    private int autoConnectCount;
    /**
     * Scans since the last direct attempt; at 5 a connect is forced even when the device name is
     * empty.
     */
    private int autoScanCount;
    /**
     * Guards startScan against a second startLeScan; cleared by ScanStopTask and reset.
     */
    private boolean scanning = false;
    /**
     * True while a connecting timeout is armed, so repeated tryConnect calls during
     * STATE_CONNECTING keep the first 20-second window.
     */
    private boolean connecting = false;
    private boolean dfuUpgrading;
    /**
     * Stored only for callers; this class never reads it.
     */
    private int connectState;

    private ConnectTimeoutTask connectTimeoutTask;
    private ConnectingTimeoutTask connectingTimeoutTask;
    private ReconnectTask reconnectTask;
    /**
     * Loaded by each tryConnect; the scan callback matches results against the latest value.
     */
    private String macAddress;

    private AutoConnector(Context context) {
        // The singleton outlives any Activity, so only the application context is kept.
        this.context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.scanCallback = new ScanCallback();
        this.scanStopTask = new ScanStopTask();
        this.connectTimeoutTask = new ConnectTimeoutTask();
        this.connectingTimeoutTask = new ConnectingTimeoutTask();
        this.reconnectTask = new ReconnectTask();
        this.timeoutTask = new AutoConnectTimeoutTask();
        // Bound to the Looper of the constructing thread; every task and delayed tryConnect below
        // runs there.
        this.handler = new Handler();
    }

    /**
     * No-op while a scan runs; ScanStopTask may have nulled the callback, so it is rebuilt before
     * scanning.
     */
    private void startScan() {
        if (!scanning) {
            if (scanCallback == null) {
                scanCallback = new ScanCallback();
            }
            if (scanStopTask == null) {
                scanStopTask = new ScanStopTask();
            }
            bluetoothAdapter.startLeScan(scanCallback);
            // ScanStopTask ends the scan after 60 seconds and retries tryConnect 5 seconds later.
            handler.postDelayed(scanStopTask, 60 * 1000);
            scanning = true;
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Drops every pending task, including the delayed tryConnect from ScanStopTask, which is not
     * held in a field and so cannot be removed by reference.
     */
    public void clearHandler(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks run in order: unbound, already connected, connecting, DFU flag, DFU mode, Bluetooth
     * off, no saved address; only past all of them does it choose between connecting and scanning.
     */
    public void tryConnect() {
        if (!((boolean) SpHelper.get(context, "bind_device", false))) {
            Logger.debug(TAG, "the device is unbind");
            return;
        }
        if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
            Logger.debug(TAG, "the ble device is connected");
            return;
        }
        int currentState = BleConnectionManager.getInstance().getState();
        if (currentState == BluetoothProfile.STATE_CONNECTING) {
            Logger.debug(TAG, "the ble device is connecting");
            // Arms the 20-second connecting window only once, because startConnectTimeout returns
            // early while connecting is true.
            startConnectTimeout();
            return;
        }
        if (dfuUpgrading) {
            Logger.debug(TAG, "the ble device is dfu upgrading");
            return;
        }
        if ((boolean) SpHelper.get(context, "dfu_mode", false)) {
            Logger.debug(TAG, "the ble device is dfu mode");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Removed before posting so at most one 60-second retry is queued while Bluetooth
            // stays off.
            handler.removeCallbacks(reconnectTask);
            Logger.debug(TAG, "the bluetooth is not enable");
            handler.postDelayed(reconnectTask, 60 * 1000);
            return;
        }
        // Bluetooth is on, so any retry queued while it was off is no longer needed.
        handler.removeCallbacks(reconnectTask);

        macAddress = (String) SpHelper.get(context, "mac", "");

        if (TextUtils.isEmpty(macAddress)) {
            Logger.debug(TAG, "the bluetooth mac is empty");
            return;
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        if (device == null) {
            Logger.debug(TAG, "the device is null");
            startScan();
            autoConnectCount = 0;
            autoScanCount++;
            return;
        }
        // Connect directly while the device name is known and attempts remain, or after enough scans
        if ((!TextUtils.isEmpty(device.getName()) && autoConnectCount < 15) || autoScanCount >= 5) {
            Logger.debug(TAG, "startConnect device = " + device.getName() + "(" + device.getAddress() + ") ; autoConnectNumber = " + autoConnectCount + " ; autoScanNumber = " + autoScanCount);
            BleConnectionManager.getInstance().connectDevice(device);
            // Removed first so only one 20-second connect timeout is pending per attempt. Example:
            // with a known name and autoConnectCount at 14, this is the fifteenth attempt; the
            // next call sees 15 and scans, resetting it to 0.
            cancelConnectTimeout();
            handler.postDelayed(connectTimeoutTask, 20 * 1000);
            autoConnectCount++;
            // A connect attempt ends the run of scans.
            autoScanCount = 0;
        } else {
            Logger.debug(TAG, "startScan device = " + device.getName() + "(" + device.getAddress() + ") ; autoConnectNumber = " + autoConnectCount + " ; autoScanNumber = " + autoScanCount);
            startScan();
            autoConnectCount = 0;
            autoScanCount++;
        }
    }

    /**
     * Removes a pending check before posting, so repeated calls keep a single check queued.
     */
    public void scheduleTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 60 * 1000);
        }
    }

    /**
     * cancelConnectingTimeout clears the flag and any queued window before the flag is set again
     * and a fresh window posted.
     */
    public void startConnectTimeout() {
        if (!connecting) {
            cancelConnectingTimeout();
            connecting = true;
            handler.postDelayed(connectingTimeoutTask, 20 * 1000);
        }
    }

    public void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
        }
    }

    /**
     * Clearing the flag lets the next startConnectTimeout arm a new window.
     */
    public void cancelConnectingTimeout() {
        connecting = false;
        if (connectingTimeoutTask != null) {
            handler.removeCallbacks(connectingTimeoutTask);
        }
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Retries when neither connected nor upgrading; otherwise queues the next check 60 seconds on.
     */
    private class AutoConnectTimeoutTask implements Runnable {
        @Override
        public void run() {
            Logger.verbose(TAG, "autoConnectTimeoutRunnable isConnected = " + (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED));
            if (BleConnectionManager.getInstance().getState() != BluetoothProfile.STATE_CONNECTED && !dfuUpgrading) {
                tryConnect();
            } else {
                scheduleTimeout();
            }
        }
    }

    private class ConnectingTimeoutTask implements Runnable {
        @Override
        public void run() {
            Logger.info(TAG, "connecting time out");
            // Cleared before tryConnect so that, if the state still reads connecting, a new window
            // can be armed.
            connecting = false;
            BleConnectionManager.getInstance().requestDisconnect();
            BleConnectionManager.getInstance().disconnectDevice();
            tryConnect();
        }
    }

    private class ConnectTimeoutTask implements Runnable {
        @Override
        public void run() {
            Logger.info(TAG, "connect time out");
            BleConnectionManager.getInstance().requestDisconnect();
            BleConnectionManager.getInstance().disconnectDevice();
            tryConnect();
        }
    }

    /**
     * Nulls the callback after stopping so startScan builds a fresh one, zeroes autoConnectCount
     * so the next known-name device is tried directly, then retries after 5 seconds.
     */
    private class ScanStopTask implements Runnable {
        @Override
        public void run() {
            if (scanCallback != null) {
                bluetoothAdapter.stopLeScan(scanCallback);
                scanCallback = null;
            } else {
                scanCallback = new ScanCallback();
            }
            scanning = false;
            autoConnectCount = 0;
            handler.postDelayed(AutoConnector.this::tryConnect, 5 * 1000);
        }
    }

    private class ReconnectTask implements Runnable {
        @Override
        public void run() {
            tryConnect();
        }
    }

    /**
     * On a match, reset stops the scan, cancels timeouts and zeroes both counters, so the
     * following tryConnect connects directly whenever the device name is known.
     */
    private class ScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                return;
            }
            Logger.verbose(TAG, "auto connect = " + device.getAddress() + " ; " + macAddress);
            if (device.getAddress().equalsIgnoreCase(macAddress)) {
                Logger.verbose(TAG, "auto connect find = " + device.getAddress() + " ; " + macAddress);
                reset();
                tryConnect();
            }
        }
    }

    /**
     * Leaves the Bluetooth-off retry, the periodic check and any delayed tryConnect from
     * ScanStopTask queued.
     */
    public void reset() {
        if (scanCallback != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        if (scanStopTask != null) {
            handler.removeCallbacks(scanStopTask);
        }
        if (connectingTimeoutTask != null) {
            handler.removeCallbacks(connectingTimeoutTask);
        }
        if (connectTimeoutTask != null) {
            handler.removeCallbacks(connectTimeoutTask);
        }
        scanning = false;
        connecting = false;
        autoConnectCount = 0;
        autoScanCount = 0;
    }

    public void setDfuUpgrading(boolean dfuUpgrading) {
        this.dfuUpgrading = dfuUpgrading;
    }

    /**
     * The context argument is used only on the first call, when the instance is created.
     */
    public static AutoConnector getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoConnector.class) {
                if (instance == null) {
                    instance = new AutoConnector(context);
                }
            }
        }
        return instance;
    }
}
