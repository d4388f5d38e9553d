package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import app.band.util.SpHelper;
import app.ble.data.SportDetailData;

import com.amap.api.maps.model.LatLng;
import com.welravex.app.bean.TemporarilyGpsBean;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.service.SportService;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.app.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The phone-GPS workout in SportService, started as NewSportActivity starts it, with the real AMap
 * location client on fixes the host feeds to Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SportTest {

    /** A degree of latitude in metres, as Location.distanceBetween counts it near 48° N. */
    private static final double LAT_M = 111_200;

    private WelraVexApp app;
    private final List<KeyValue> events = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<SportService> service;
    private final File saveFile = new File(Environment.getExternalStorageDirectory(), "welravex/sportSave.txt");

    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event);
    }

    private void start() throws InterruptedException {
        service = Robolectric.buildService(SportService.class).create().startCommand(0, 1);
        // AMap asks for the GPS updates from its own thread
        LocationManager manager = app.getSystemService(LocationManager.class);
        for (long end = System.currentTimeMillis() + 5000; !manager.hasProvider("gps") || shadowOf(manager).getLocationUpdateListeners().isEmpty(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(Duration.ZERO);
        }
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A GPS fix as the phone's receiver gives it, with its satellites and altitude. */
    private void fix(double lat, double lng, float speed, double altitude) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        idle(Duration.ofSeconds(2)); // the receiver's once every 2 s
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        location.setExtras(extras);
        int before = count("send_receive_gps");
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // AMap works on its own thread; a dropped fix posts nothing, and it may merge an early fix into the next
        for (long end = System.currentTimeMillis() + 3000; count("send_receive_gps") == before && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle(Duration.ofMillis(250));
        }
    }

    private int count(String key) {
        synchronized (events) {
            return (int) events.stream().filter(event -> key.equals(event.getKey())).count();
        }
    }

    private KeyValue awaitEvent(String key) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(Duration.ZERO);
            synchronized (events) {
                for (KeyValue event : events) {
                    if (key.equals(event.getKey())) {
                        return event;
                    }
                }
            }
        }
        throw new AssertionError(key + " never came");
    }

    private KeyValue lastEvent(String key) {
        KeyValue last = null;
        synchronized (events) {
            for (KeyValue event : events) {
                last = key.equals(event.getKey()) ? event : last;
            }
        }
        return last;
    }

    private List<SportDetailData> records() {
        return ComponentInitializer.getInstance().getBleDataStore().getSportDetailDataDao().loadAll();
    }

    /** The state saved 5 s into a session, as showTemporaryGps reads it back. */
    private TemporarilyGpsBean saved(double mile, String latLngs) {
        TemporarilyGpsBean bean = new TemporarilyGpsBean();
        bean.setSportMode(1);
        bean.setmMile(mile);
        bean.setmMinuteMile(mile);
        bean.setArrSportLatLng(latLngs);
        bean.setFirstPoint(true);
        bean.setFirstStep(true);
        return bean;
    }

    /** Waits for the session's next saves until one matches. */
    private void savedUntil(Predicate<TemporarilyGpsBean> match) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            idle(Duration.ZERO);
            try {
                TemporarilyGpsBean saved = new Gson().fromJson(FileUtils.readText(saveFile), TemporarilyGpsBean.class);
                if (saved != null && match.test(saved)) {
                    return;
                }
            } catch (JsonSyntaxException halfWritten) {
                // read while the service was writing it
            }
        }
        throw new AssertionError("no such save");
    }

    private void restore(TemporarilyGpsBean bean) throws InterruptedException {
        FileUtils.writeText(saveFile, new Gson().toJson(bean));
        SpHelper.put(app, "sport_save_temporarity", true);
        start();
    }

    @Test
    public void fedFixesGiveTheDistancePaceAndSavedRecord() throws Exception {
        start();
        double distance = 0;
        fix(48.0, 11.0, 3, 520); // the first fix is only taken as the start
        for (int i = 0; i <= 11; i++) {
            fix(48.0 + i * 100 / LAT_M, 11.0, 3, 520);
            if (i > 0) {
                float[] step = new float[1];
                Location.distanceBetween(48.0 + (i - 1) * 100 / LAT_M, 11.0, 48.0 + i * 100 / LAT_M, 11.0, step);
                distance = CommonUtil.roundDecimal(distance + step[0], 2);
            }
        }
        Bundle live = (Bundle) lastEvent("send_receive_gps").getValue();
        assertEquals(distance, live.getDouble("sportService_mile"), 0.02); // a merged fix rounds once less
        double kept = live.getDouble("sportService_mile");
        savedUntil(bean -> bean.getmMile() == kept); // the session is saved every 5 s

        EventBus.getDefault().post(new KeyValue("send_stop_sport"));
        SportDetailData posted = (SportDetailData) awaitEvent("send_save_data_ok").getValue();
        SportDetailData record = records().get(0);
        assertEquals(posted.getId(), record.getId());
        assertEquals(kept, record.getDistance(), 0.001);
        assertEquals(count("send_receive_gps") - 1, record.getSportTrajectoryDetails().split(",").length); // each reading but the first
        assertEquals("48.0|11.0", record.getSportTrajectoryDetails().split(",")[0]);
        assertEquals(1, record.getPaceDetails().split(",").length); // one kilometre done
        int pace = record.getPace();
        assertTrue(pace > 0 && pace <= CommonUtil.roundedQuotient(record.getDuration(), distance));
        assertEquals(live.getString("sportService_pace"), CommonUtil.formatMinutesSeconds(pace));
        assertEquals(1, record.getSportType());
        assertEquals(0, record.getDeviceType());
        assertFalse(saveFile.exists());
        assertFalse((Boolean) SpHelper.get(app, "sport_save_temporarity", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPhoneWithOnlyAStepDetectorCountsEachStep() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        start();
        int ticks = count("send_receive_time");
        for (int i = 0; i < 3; i++) { // each event is one step; the first one is the start
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        }
        for (long end = System.currentTimeMillis() + 5000; count("send_receive_time") < ticks + 2; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end); // a whole tick after the steps
        }
        assertEquals(2, ((Bundle) lastEvent("send_receive_time").getValue()).getInt("sportService_step"));
    }

    @Test
    public void aSessionRestoredFromItsSaveFileGoesOn() throws Exception {
        TemporarilyGpsBean bean = saved(150, "-33.87|151.21,-33.869|151.21"); // Sydney
        bean.setSportTimeCount(300);
        bean.setCalorie(12.5);
        restore(bean);
        Bundle restored = (Bundle) awaitEvent("refresh_sport").getValue();
        assertEquals(150, restored.getDouble("sportService_mile"), 0);
        assertEquals(12.5, restored.getDouble("sportService_calorie"), 0);
        @SuppressWarnings("unchecked")
        List<LatLng> route = (List<LatLng>) awaitEvent("reset_latLng").getValue();
        assertEquals(2, route.size());

        fix(-33.869 + 50 / LAT_M, 151.21, 3, 520);
        EventBus.getDefault().post(new KeyValue("send_stop_sport"));
        awaitEvent("send_save_data_ok");
        SportDetailData record = records().get(0);
        assertEquals(200, record.getDistance(), 0.5);
        assertEquals(3, record.getSportTrajectoryDetails().split(",").length);
        assertTrue(record.getDuration() > 300);
    }

    /**
     * The track's rules: a fix under 10 m from the last point is dropped; a jump over several
     * kilometres shares the kilometre's seconds out over each kilometre; the fastest and highest
     * values land on the entry of the minute they came in.
     */
    @Test
    public void jitterIsDroppedKilometresSplitAndMinuteMaximaKeepTheirIndex() throws Exception {
        TemporarilyGpsBean bean = saved(900, "48.0|11.0");
        bean.setmKmMile(900);
        bean.setmKmCurrentCount(1500);
        bean.setSportTimeCount(115); // the second minute ends 5 s after the restart
        bean.setmMinuteCurrentCount(55);
        bean.setArrKmSpeed("5.0");
        bean.setArraltitude("500.0");
        restore(bean);
        awaitEvent("refresh_sport");

        fix(48.0 + 5 / LAT_M, 11.0, 1, 500);
        fix(48.0 + 2200 / LAT_M, 11.0, 60, 530);
        savedUntil(saved -> saved.getArrKmSpeed().contains(",")); // the second minute is over
        EventBus.getDefault().post(new KeyValue("send_stop_sport"));
        awaitEvent("send_save_data_ok");

        SportDetailData record = records().get(0);
        assertEquals(2, record.getSportTrajectoryDetails().split(",").length);
        assertEquals(3100, record.getDistance(), 1);
        String[] paces = record.getPaceDetails().split(","); // 1500 s and a few over 3 km
        assertEquals(3, paces.length);
        assertTrue(paces[0], Integer.parseInt(paces[0]) >= 500 && Integer.parseInt(paces[0]) < 505);
        assertEquals(paces[0], paces[2]);
        String[] speeds = record.getSpeedDetails().split(",");
        assertEquals(2, speeds.length);
        assertEquals("216.0", speeds[1]);
        assertEquals("530.0", record.getAltitudeDetails().split(",")[1]);
    }
}
