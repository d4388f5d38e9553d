package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Base class with an empty onDataReceived() handler, so subclasses override only what they need.
 */
public abstract class AbstractBleCallback implements ProfileDataCallback, BleEventCallback {
    /**
     * Empty body, which means incoming data is ignored unless a subclass overrides this.
     */
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {

    }
}
