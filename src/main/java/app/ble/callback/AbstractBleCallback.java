package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Base class with an empty a() handler, so subclasses override only what they need.
 */
public abstract class AbstractBleCallback implements ProfileDataCallback, BleEventCallback {
    /**
     * Empty body, which means incoming data is ignored unless a subclass overrides this.
     */
    @Override
    public void a(BluetoothDevice device, Data data) {

    }
}
