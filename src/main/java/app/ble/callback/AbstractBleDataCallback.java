package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Base class giving empty a() and b() handlers for both inherited interfaces.
 */
public abstract class AbstractBleDataCallback implements ProfileDataCallback, BleMarker,
        no.nordicsemi.android.ble.x2.e_2 {
    /**
     * Empty by default, so data reaching here is dropped unless overridden.
     */
    @Override
    public void a(BluetoothDevice device, Data data) {

    }

    /**
     * Empty by default as well.
     */
    @Override
    public void b(BluetoothDevice device, Data data) {

    }
}
