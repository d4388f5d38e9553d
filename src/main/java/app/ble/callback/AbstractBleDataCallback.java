package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Base class giving empty onDataReceived() and onDataSent() handlers for both inherited interfaces.
 */
public abstract class AbstractBleDataCallback implements ProfileDataCallback, BleMarker,
        no.nordicsemi.android.ble.callback.DataSentCallback {
    /**
     * Empty by default, so data reaching here is dropped unless overridden.
     */
    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {

    }

    /**
     * Empty by default as well.
     */
    @Override
    public void onDataSent(BluetoothDevice device, Data data) {

    }
}
