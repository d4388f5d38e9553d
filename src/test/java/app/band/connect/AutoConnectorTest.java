package app.band.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.band.util.SpHelper;
import app.ble.BandRig;
import app.ble.BleEventListener;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectorTest {

    @Test
    public void reconnectsToTheBoundBandWhenBluetoothIsOnAndNoUpgradeRuns() {
        BandRig rig = new BandRig();
        AutoConnector auto = AutoConnector.getInstance(rig.context);
        Handler handler = new Handler(Looper.getMainLooper());
        // the service joins the connector to the link (WelraVexService does this)
        rig.ble.addListener(new BleEventListener() {
            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                auto.reset();
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                auto.cancelConnectTimeout();
                auto.cancelConnectingTimeout();
                handler.postDelayed(auto::tryConnect, 2000);
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device) {
                auto.cancelConnectTimeout();
                auto.startConnectTimeout();
            }

            @Override
            public void onConnectFailed(BluetoothDevice device) {
            }

            @Override
            public void onDataReceived(byte[] data) {
            }
        });

        auto.tryConnect();
        rig.run(5000);
        assertEquals("not bound", BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());

        SpHelper.put(rig.context, "bind_device", true);
        SpHelper.put(rig.context, "mac", rig.band.getDevice().getAddress());
        auto.setDfuUpgrading(true);
        auto.tryConnect();
        rig.run(5000);
        assertEquals("upgrading", BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());

        auto.setDfuUpgrading(false);
        shadowOf(rig.adapter).setEnabled(false);
        auto.tryConnect();
        rig.run(5000);
        shadowOf(rig.adapter).setEnabled(true);
        rig.run(50_000);
        assertEquals("Bluetooth came on, but the retry is a minute later", BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());
        // the retry scans for the band the phone has not seen yet, then connects to it
        rig.run(10_000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());

        // out of range and back: direct connects until the band answers again
        rig.band.switchOff();
        rig.run(40_000);
        assertNotEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());
        rig.band.switchOn();
        rig.run(60_000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());
    }
}
