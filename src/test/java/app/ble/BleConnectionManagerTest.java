package app.ble;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ble.callback.DeviceStateCallback;

@RunWith(RobolectricTestRunner.class)
public class BleConnectionManagerTest {

    private BandRig rig;

    @Before
    public void setUp() {
        rig = new BandRig();
    }

    @Test
    public void scanReportsBandsAdvertisingTheServiceAndASecondScan() {
        List<BluetoothDevice> found = new ArrayList<>();
        int[] already = {0};
        DeviceStateCallback callback = new DeviceStateCallback() {
            @Override
            public void onDeviceReady(BluetoothDevice device) {
                found.add(device);
            }

            @Override
            public void onReady() {
                already[0]++;
            }

            @Override
            public void onConnectionLost() {
                fail("scan failed");
            }
        };
        rig.ble.startScan(callback);
        ShadowBluetoothLeScanner.ScanParams scan = shadowOf(rig.adapter.getBluetoothLeScanner()).getActiveScans().get(0);
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());
        // a headset nearby advertises another service
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                rig.adapter.getRemoteDevice("11:22:33:44:55:66"),
                ScanRecord.parseFromBytes(new byte[]{2, 1, 6, 3, 3, 0x0B, 0x11}), -50, 0));
        rig.run(1000);
        assertFalse(found.isEmpty());
        for (BluetoothDevice device : found) {
            assertEquals(rig.band.getDevice(), device);
        }

        rig.ble.startScan(callback);
        assertEquals(1, already[0]);
        found.clear();
        rig.run(1000);
        assertFalse(found.isEmpty());

        rig.ble.stopScan();
        found.clear();
        rig.run(2000);
        assertTrue(found.isEmpty());
    }

    @Test
    public void connectSetsUpTheLinkAndStopMeasureEndsIt() {
        rig.connect();
        assertEquals(asList("connecting", "connected"), rig.events);
        assertEquals(rig.band.getDevice(), rig.ble.getDevice());
        assertEquals(247, rig.ble.getMtuSize());

        rig.ble.requestDisconnect();
        rig.run(1000);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());
        assertEquals("disconnecting", rig.events.get(2));
        assertEquals("disconnected", rig.events.get(rig.events.size() - 1));
        assertFalse(rig.band.isConnected());

        // the next link sends and hears like the first
        rig.connect();
        rig.ble.requestBattery();
        rig.run(500);
        assertEquals(1, rig.received("04/41").size());
    }

    @Test
    public void everyCommandIsFramedQueuedAndAnswered() {
        rig.connect();
        BleController ble = rig.ble;
        long today = System.currentTimeMillis() / 1000;
        ble.setDeviceTime(rig.context);
        ble.setLanguageAndTimeFormat(rig.context);
        ble.setUserInfo(170, 65, true, 30, 8000);
        ble.close();
        ble.requestDeviceInfo();
        ble.requestBattery();
        ble.clear();
        ble.bindDevice("00:20:00:00:00:00", 1);
        ble.enterCameraMode();
        ble.exitCameraMode();
        ble.findDevice();
        ble.setRaiseHand(true);
        ble.pushNotification(new byte[]{1, 'H', 0, 'i', 0});
        ble.sendCommand((byte) 0x09, (byte) 0x92, new byte[6]);
        ble.sendData((byte) 0x25, new byte[8]);
        ble.requestSleepData(today);
        ble.requestStepData(today);
        ble.requestHeartData(today);
        ble.enterDfuMode(null);
        rig.run(3000);

        assertEquals(asList("02/20", "02/27", "02/23", "02/2E", "01/12", "04/40", "0A/A0", "04/44", "04/46",
                "04/48", "05/50", "04/4A", "06/60", "09/92", "02/25", "0A/A0", "0A/A0", "0A/A0", "01/10"), rig.commands());
        for (String answer : asList("01/13", "02/2F", "04/41", "04/45", "0A/A5", "0A/AB", "0A/AC", "05/50",
                "0A/A2", "0A/A3", "0A/A4", "01/11")) {
            assertEquals(answer, 1, rig.received(answer).size());
        }
        assertEquals("Hi", rig.band.getNotification());
        assertEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());

        // a frame the band sends by itself reaches the listeners too
        rig.band.pressFindPhone();
        rig.run(100);
        assertEquals(1, rig.received("05/51").size());
    }

    @Test
    public void unansweredFramesTimeOutAndTwoInARowDisconnect() {
        rig.connect();
        byte[] notAFrame = "hello".getBytes(StandardCharsets.US_ASCII);
        rig.ble.writePacket(notAFrame);
        rig.ble.requestBattery();
        rig.run(4900);
        // the command waits behind the unanswered frame for its 5 s
        assertTrue(rig.received("04/41").isEmpty());
        rig.run(500);
        assertEquals(1, rig.received("04/41").size());

        // the answer set the count back: one more failure leaves the link up, the next one ends it
        rig.ble.writePacket(notAFrame);
        rig.run(6000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());
        rig.ble.writePacket(notAFrame);
        rig.run(6000);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());
        assertEquals("disconnected", rig.events.get(rig.events.size() - 1));
    }

    @Test
    public void aFileGoesInMtuSizedChunksEachAfterTheLast() {
        rig.connect();
        BleController ble = rig.ble;
        byte[] file = new byte[1000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        ble.setMode(3);
        rig.run(200);
        assertEquals(1, rig.received("14/06").size());
        ble.startFlash(1, 5, file.length, 0);
        rig.run(200);
        assertEquals(1, rig.received("14/02").size());

        int mtu = ble.getMtuSize();
        int total = (file.length + mtu - 1) / mtu;
        int[] sent = {0};
        Runnable[] next = new Runnable[1];
        next[0] = () -> {
            int start = sent[0] * mtu;
            byte[] chunk = Arrays.copyOfRange(file, start, Math.min(start + mtu, file.length));
            ble.writeFile(total, sent[0], chunk, device -> {
                if (++sent[0] < total) {
                    next[0].run();
                }
            }, (device, status) -> fail("chunk " + sent[0] + " failed: " + status));
        };
        next[0].run();
        rig.run(1000);

        assertEquals(5, total);
        assertEquals(total, sent[0]);
        assertArrayEquals(file, rig.band.getFiles().get(1));
        List<Integer> states = new ArrayList<>();
        for (byte[] progress : rig.received("14/04")) {
            states.add((int) progress[17]);
        }
        assertEquals(asList(1, 1, 1, 1, 2), states);
    }
}
