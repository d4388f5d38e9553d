/*
 * Declares three void notifications a device listener implements: device ready, ready, and
 * connection lost.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface DeviceStateCallback {
    void onDeviceReady(BluetoothDevice device);
    void onReady();
    void onConnectionLost();
}
