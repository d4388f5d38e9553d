package app.ble.callback;

/**
 * Empty marker interface for the SDK's BLE callback types, like BleMarker.
 */
public interface BleEventCallback {
}
