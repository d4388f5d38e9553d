package com.welravex.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.band.protocol.CommandBuilder;
import app.band.util.SpHelper;
import app.ble.data.HeartData;
import app.ble.data.SleepData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;

import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.ble.db.BleDataStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The band's frames through WelraVexService's decoder into DeviceDataPresenter and the stores. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataPresenterTest {

    private ServiceController<WelraVexService> service;
    private final List<KeyValue> events = new ArrayList<>();

    @Before
    public void setUp() {
        // the parsers' background work runs in line, their results come on the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SpHelper.put(RuntimeEnvironment.getApplication(), "mac", "C0:1E:57:00:4B:21");
        service = Robolectric.buildService(WelraVexService.class).create();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event);
    }

    /** A frame as the link hands it on: 8 bytes of header, then the command. */
    private void receive(int sid, int id, int... values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            payload[i] = (byte) values[i];
        }
        receive(sid, id, payload);
    }

    private void receive(int sid, int id, byte[] payload) {
        byte[] command = new CommandBuilder().build((byte) sid, (byte) id, payload);
        byte[] frame = new byte[8 + command.length];
        System.arraycopy(command, 0, frame, 8, command.length);
        service.get().onDataReceived(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BleDataStore store() {
        return ComponentInitializer.getInstance().getBleDataStore();
    }

    private boolean posted(String key) {
        for (KeyValue event : events) {
            if (event.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachHistoryAndLiveFrameLandsInItsStore() {
        // sleep of the night from 2024-03-10: light 22:00-23:00, deep 23:00-06:00, awake from 06:00
        receive(0x0A, 0xA2, 24, 3, 10, 1, 22, 0, 2, 23, 0, 0, 6, 0);
        SleepData night = store().getSleepDataDao().loadAll().get(0);
        assertEquals(3600, night.getLightSleepDuration());
        assertEquals(7 * 3600, night.getDeepSleepDuration());
        assertEquals("2024-03-11 06:00", night.getAwakeTime());

        // steps of 2024-03-10 by hour, counted up: 100 by 08:00, 300 by 09:00
        ByteBuffer hours = ByteBuffer.allocate(100).put(new byte[]{24, 3, 10, 24});
        for (int hour = 0; hour < 24; hour++) {
            hours.putInt(hour < 8 ? 0 : hour == 8 ? 100 : 300);
        }
        receive(0x0A, 0xA3, hours.array());
        StepData steps = store().getStepDataDao().loadAll().get(0);
        assertEquals(300, steps.getTotalStep());
        assertEquals(200, steps.getStepDetails().get(9).getRealStep());

        // heart rates of 2024-03-10 at 08:05 and 08:07 (one ten-minute slot), and one measured now
        receive(0x0A, 0xA4, 24, 3, 10, 8, 5, 0, 70, 24, 3, 10, 8, 7, 0, 80);
        receive(0x0A, 0xB2, 72);
        List<HeartData> days = store().getHeartDataDao().loadAll();
        assertEquals(2, days.size());
        assertEquals(75, days.get(0).getHeartDetails().get(0).getAvgHeart());
        assertEquals(72, days.get(1).getHeartRate());
    }

    @Test
    public void shortEmptyAndUnknownFramesAreIgnored() {
        service.get().onDataReceived(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0x0A, 0, (byte) 0xA2});
        receive(0x0A, 0xA2);
        receive(0x03, 0x31, 1, 2, 3);
        receive(0x0A, 0xA4, 24, 3, 10);
        assertEquals(0, store().getSleepDataDao().count());
        assertEquals(0, store().getHeartDataDao().count());
        assertTrue(posted("receive_sleep_data")); // the empty sleep frame still counts for the sync
        for (KeyValue event : events) {
            assertFalse(event.getKey(), event.getKey().startsWith("receive_response"));
        }
    }

    @Test
    public void shortFirmwareAndDialFramesAreReadAsFarAsTheyGo() {
        receive(0x01, 0x13, 1, 0);
        assertTrue(posted("receive_device_version"));
        // two preset dials announced, one sent
        receive(0x16, 0x02, 0, 1, 8, 2, 1, 0, 0, 0, 7);
    }

    /**
     * A sport of 2024-03-<day> from 08:00 and its track, given as pairs of minutes after 08:00 and
     * latitude in millionths of a degree.
     */
    private void sport(int day, int... points) {
        byte[] header = new byte[42];
        System.arraycopy(new byte[]{1, 24, 3, (byte) day, 8}, 0, header, 0, 5);
        header[10] = 60; // seconds in all
        header[41] = (byte) (points.length / 2);
        receive(0x0A, 0xAC, header);
        ByteBuffer track = ByteBuffer.allocate(8 * points.length);
        for (int i = 0; i < points.length; i += 2) {
            track.put(new byte[]{24, 3, (byte) day, 8, (byte) points[i], 0, 0, 0}).putInt(points[i + 1]).putInt(0);
        }
        receive(0x0A, 0xAC, track.array());
    }

    @Test
    public void eachSportsPaceStartsFromItsOwnFirstPoint() {
        // 1113 m in 5 minutes, then 11 m in one more
        sport(10, 0, 0, 5, 10000, 6, 10100);
        // 111 m in 2 minutes
        sport(11, 0, 0, 2, 1000);
        List<SportDetailData> sports = store().getSportDetailDataDao().loadAll();
        assertEquals("05'00'',01'00'',", sports.get(0).getPaceDetails());
        assertEquals("02'00'',", sports.get(1).getPaceDetails());
    }

    @Test
    public void theSettingsReadBackTakesTheReminderMinutesLowByteFirstAsTheyAreWritten() {
        byte[] dump = new byte[65];
        dump[25 + 4] = (byte) 150; // sedentary time, after the 25 alarm bytes
        dump[57 + 6] = 120; // drink interval, after user info, modes, heart detection and system bytes
        receive(0x02, 0x2F, dump);
        assertEquals(150, SpHelper.get(RuntimeEnvironment.getApplication(), "SIT_TIME", 0));
        assertEquals(120, SpHelper.get(RuntimeEnvironment.getApplication(), "DRINK_FREQUENCY", 0));
    }

    @Test
    public void aRefusedBindForgetsTheBand() {
        SpHelper.put(RuntimeEnvironment.getApplication(), "bind_device", true);
        SpHelper.put(RuntimeEnvironment.getApplication(), "battery", 86);
        receive(0x04, 0x45, 1);
        assertEquals(1, events.get(0).getValue());
        assertTrue(posted("response_bind"));
        assertFalse((boolean) SpHelper.get(RuntimeEnvironment.getApplication(), "bind_device", true));
        assertEquals(0, SpHelper.get(RuntimeEnvironment.getApplication(), "battery", -1));
    }
}
