package app.ble;

import android.bluetooth.BluetoothDevice;

/*
 * Listener for BLE device events and incoming data; registered and removed through the BleController.
 */
public interface BleEventListener {

    /**
     * Each callback carries the device it concerns, except data arrival, which passes only the raw
     * bytes.
     */
    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onConnectFailed(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    /**
     * Receives bytes as delivered, without parsing.
     */
    void onDataReceived(byte[] data);
}
