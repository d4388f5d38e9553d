package app.band.connect;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.band.util.DateUtils;
import app.ble.BandRig;
import app.ble.BleEventListener;
import app.ble.data.StepData;

@RunWith(RobolectricTestRunner.class)
public class HealthSyncManagerTest {

    @Test
    public void asksForEachDayWithoutARowAndTellsWhenStepsSleepAndHeartAreIn() {
        BandRig rig = new BandRig();
        rig.connect();
        HealthSyncManager sync = HealthSyncManager.getInstance(rig.context);
        List<String> ready = new ArrayList<>();
        sync.setOnSynDataListener(new HealthSyncManager.SyncListener() {
            @Override
            public void onSleepDataReady() {
                ready.add("sleep");
            }

            @Override
            public void onStepDataReady() {
                ready.add("steps");
            }

            @Override
            public void onHeartDataReady() {
                ready.add("heart");
            }

            @Override
            public void onSyncReset() {
                ready.add("reset");
            }
        });
        // the service counts the band's history frames (WelraVexService does this)
        rig.ble.addListener(new BleEventListener() {
            @Override
            public void onDataReceived(byte[] frame) {
                if (frame[8] == 0x0A && frame[10] == (byte) 0xA3) {
                    sync.receiveStepData();
                } else if (frame[8] == 0x0A && frame[10] == (byte) 0xA2) {
                    sync.receiveSleepData();
                } else if (frame[8] == 0x0A && frame[10] == (byte) 0xA4) {
                    sync.receiveHeartData();
                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
            }

            @Override
            public void onConnectFailed(BluetoothDevice device) {
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device) {
            }
        });

        sync.syncStepData(asList(stored(0), stored(3)));
        sync.syncSleepData(null);
        sync.syncHeartData(new ArrayList<>());
        rig.run(3000);
        // steps of today (it can still grow) and of each past day without a row; sleep by the night before
        assertEquals(asList(0, 1, 2, 4, 5, 6), asked(rig, 2));
        assertEquals(asList(1, 2, 3, 4, 5, 6, 7), asked(rig, 1));
        assertEquals(asList(0, 1, 2, 3, 4, 5, 6), asked(rig, 3));
        assertEquals(asList("steps", "sleep", "heart", "reset"), ready);

        // after a whole sync, today and the two days before
        rig.band.getCommands().clear();
        sync.syncHeartData(null);
        rig.run(1000);
        assertEquals(asList(0, 1, 2), asked(rig, 3));
    }

    private static StepData stored(int daysBack) {
        StepData row = new StepData();
        row.setTimestamp(DateUtils.parseDate(DateUtils.shiftDate(-daysBack, "yyyy-MM-dd")));
        return row;
    }

    /** Days back from today of the history requests of the sub-type (0A/A0: type, yy, MM, dd). */
    private static List<Integer> asked(BandRig rig, int type) {
        List<Integer> days = new ArrayList<>();
        for (byte[] frame : rig.band.getCommands()) {
            if (frame[8] == 0x0A && frame[10] == (byte) 0xA0 && frame[13] == type) {
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(2000 + frame[14], frame[15] - 1, frame[16]);
                long today = DateUtils.parseDate(DateUtils.formatDate(new java.util.Date()));
                days.add((int) Math.round((today - day.getTimeInMillis() / 1000) / 86400.0));
            }
        }
        return days;
    }
}
