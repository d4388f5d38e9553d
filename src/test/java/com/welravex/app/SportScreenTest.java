package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.BandRig;
import app.ble.data.SportDetailData;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.ModelCache;
import com.welravex.app.dao.SportDetailSaveDao;
import com.welravex.app.device.settings.TodayFragment;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.MainActivity;
import com.welravex.app.mvp.view.activity.NewSportActivity;
import com.welravex.app.mvp.view.activity.NewSportDetailActivity;
import com.welravex.app.mvp.view.activity.NewSportHistoryListActivity;
import com.welravex.app.mvp.view.activity.SportCountdownActivity;
import com.welravex.app.mvp.view.service.SportService;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.app.widgets.LChartView;
import com.welravex.stubs.server.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The sport screens as the app opens them: countdown, live session, detail and history. */
@RunWith(RobolectricTestRunner.class)
public class SportScreenTest {

    private static final double LAT_M = 111_200;

    private WelraVexApp app;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event.getKey());
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The host's part: the activity the app started last is created and shown. */
    private <T extends Activity> ActivityController<T> shown(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The host's part: the sport service the screen asked for runs, and AMap asks for GPS. */
    private void serviceStarted() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SportService.class.getName(), intent.getComponent().getClassName());
        services.add(Robolectric.buildService(SportService.class, intent).create().startCommand(0, 1));
        LocationManager manager = app.getSystemService(LocationManager.class);
        for (long end = System.currentTimeMillis() + 5000; shadowOf(manager).getLocationUpdateListeners().isEmpty(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(Duration.ZERO);
        }
    }

    /** A GPS fix as the phone's receiver gives it, 2 s after the last. */
    private void fix(double lat, double lng) throws InterruptedException {
        idle(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setAltitude(520);
        location.setSpeed(3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        location.setExtras(extras);
        int before = events.size();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        for (long end = System.currentTimeMillis() + 3000; !events.subList(before, events.size()).contains("send_receive_gps") && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle(Duration.ofMillis(250));
        }
    }

    private void await(String key) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !events.contains(key); Thread.sleep(20)) {
            assertTrue(key + " never came", System.currentTimeMillis() < end);
            idle(Duration.ofMillis(100));
        }
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the app until the view shows the text (the stores answer on their own threads). */
    private void awaitText(Activity activity, int id, String expected) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !text(activity, id).equals(expected); Thread.sleep(20)) {
            assertTrue(text(activity, id) + " instead of " + expected, System.currentTimeMillis() < end);
            idle(Duration.ofMillis(100));
        }
    }

    /** Holds the round slider down until its arc is full. */
    private void longPress(View slider) {
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(Duration.ofSeconds(3));
    }

    private AlertDialog endDialog(NewSportActivity screen) {
        screen.findViewById(R.id.sport_pause_iv).performClick();
        longPress(screen.findViewById(R.id.sport_end_iv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private List<SportDetailData> records() {
        return ComponentInitializer.getInstance().getBleDataStore().getSportDetailDataDao().loadAll();
    }

    @Test
    public void startFromTodayOpensTheCountdownOnceAllFilesAccessIsGrantedInSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // MainActivity's
        TodayFragment today = new TodayFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, today).commitNow();
        today.getView().findViewById(R.id.today_sport_start_iv).performClick();
        idle(Duration.ZERO);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        ShadowActivity.IntentForResult access = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.intent.getAction());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(host).receiveResult(access.intent, Activity.RESULT_CANCELED, null); // back from the settings page
        assertEquals(SportCountdownActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countdownCountsThreeTwoOneThenVibratesAndOpensTheSession() throws Exception {
        ActivityController<SportCountdownActivity> countdown = Robolectric.buildActivity(SportCountdownActivity.class).setup();
        List<String> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 6000; !countdown.get().isFinishing(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            idle(Duration.ZERO);
            String now = text(countdown.get(), R.id.count_down);
            if (!now.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
        }
        assertEquals("[3, 2, 1, GO]", shown.toString());
        assertEquals("GO", text(countdown.get(), R.id.count_down));
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(NewSportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveSessionShowsTheRunAndItsEndSavesAndShowsTheRecord() throws Exception {
        NewSportActivity screen = Robolectric.buildActivity(NewSportActivity.class).setup().get();
        serviceStarted();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_sport_google_mapView).getVisibility());
        for (int i = 0; i <= 12; i++) {
            fix(38.71 + Math.max(0, i - 1) * 100 / LAT_M, -9.14); // Lisbon
        }
        assertEquals("1.1", text(screen, R.id.map_sport_distance_tv));
        List<com.google.android.gms.maps.model.LatLng> route = ((Polyline) ReflectionHelpers.getField(screen, "googlePolyline")).getPoints();
        assertEquals(events.stream().filter("send_receive_gps"::equals).count(), route.size()); // the location client may merge two fixes
        assertEquals(38.71 + 1100 / LAT_M, route.get(route.size() - 1).latitude, 1e-9);
        assertTrue(text(screen, R.id.map_sport_pace_tv).matches("\\d+'\\d+''"));

        screen.findViewById(R.id.sport_lock).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.sport_pause_iv).getVisibility());
        longPress(screen.findViewById(R.id.sport_lock_iv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sport_pause_iv).getVisibility());

        AlertDialog dialog = endDialog(screen);
        fix(38.71 + 1200 / LAT_M, -9.14); // paused: not counted
        assertEquals("1.1", text(screen, R.id.map_sport_distance_tv));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("send_save_data_ok");
        idle(Duration.ZERO);
        assertTrue(screen.isFinishing());

        NewSportDetailActivity detail = shown(NewSportDetailActivity.class).get();
        awaitText(detail, R.id.sport_detail_distance, "1.1");
        assertEquals("Running", text(detail, R.id.sport_detail_title));
        assertEquals(records().get(0).getStepNumber() + "", text(detail, R.id.sport_detail_data_4_tv));
        for (long end = System.currentTimeMillis() + 10_000; TextUtils.isEmpty(records().get(0).getSportIcon()); Thread.sleep(20)) {
            assertTrue("no snapshot", System.currentTimeMillis() < end);
            idle(Duration.ofSeconds(1));
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void inChineseTheDetailDrawsTheRouteOnTheAMapAndStoresItsSnapshot() throws Exception {
        SportDetailData run = new SportDetailData();
        run.setMid(com.welravex.app.util.AccountUtils.getUserId(app));
        run.setMac("");
        run.setSportType(2);
        run.setSportTimes(System.currentTimeMillis() / 1000);
        run.setDistance(500);
        run.setDuration(180);
        run.setSportTrajectoryDetails("31.2|121.4,31.202|121.4,31.2045|121.401");
        run = new SportDetailSaveDao(app).convertRecord(run).blockingFirst();

        Intent open = new Intent(app, NewSportDetailActivity.class).putExtra("id", run.getId()).putExtra("timeStamp", run.getSportTimes());
        NewSportDetailActivity detail = Robolectric.buildActivity(NewSportDetailActivity.class, open).setup().get();
        awaitText(detail, R.id.sport_detail_distance, "0.5");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sport_detail_mapView).getVisibility());
        assertEquals(app.getResources().getStringArray(R.array.sport_detail_type)[2], text(detail, R.id.sport_detail_title));
        assertEquals(View.GONE, detail.findViewById(R.id.sport_detail_pace_chart).getVisibility()); // no kilometre done
        for (long end = System.currentTimeMillis() + 10_000; TextUtils.isEmpty(records().get(0).getSportIcon()); Thread.sleep(20)) {
            assertTrue("no snapshot", System.currentTimeMillis() < end);
            idle(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sport_detail_location).getVisibility());
    }

    @Test
    public void detailChartShowsTheTappedPointAndTakesNewDataOnTheSameView() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LChartView chart = new LChartView(host, null);
        host.setContentView(chart, new ViewGroup.LayoutParams(1080, 600));
        List<LChartView.DataPoint> kcal = chartPoints(0, 10, 20, 30, 40);
        chart.setCalorieValue(chartPoints(0, 5));
        chart.setCalorieValue(kcal);
        chart.setCalorieValue(kcal); // the same list again, before the chart was rebuilt
        idle(Duration.ofSeconds(1));
        assertEquals(5, kcal.size());
        assertEquals("3min  30.0kcal", tap(chart, "3"));
        assertEquals("4min  40.0kcal", tap(chart, null)); // right of the last point
        chart.setCalorieValue(chartPoints(0, 10));
        idle(Duration.ofSeconds(1));
        assertEquals("1min  10.0kcal", tap(chart, null));
        chart.setClimbValue(chartPoints(0, -20));
        chart.setClimbValue(chartPoints(0, 10, 20));
        idle(Duration.ofSeconds(1));
        assertEquals("2min  20.0m", tap(chart, "2"));
        assertTrue(drawn.contains("10.0")); // the middle guide, half way up from 0
        chart.setValue(chart.getValue()); // clock-time labels after a typed setter
        idle(Duration.ofSeconds(1));
        assertEquals("110.0", tap(chart, "24:00"));
    }

    private List<LChartView.DataPoint> chartPoints(float... values) {
        List<LChartView.DataPoint> points = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            LChartView.DataPoint point = new LChartView.DataPoint();
            point.setCalorie(values[i]);
            point.setSpeed(i);
            points.add(point);
        }
        return points;
    }

    private final List<String> drawn = new ArrayList<>();

    /** Touches the chart at an x label (null: its right edge) and returns the text it draws last. */
    private String tap(LChartView chart, String label) {
        List<Float> xs = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                xs.add(x);
            }
        };
        drawn.clear();
        chart.draw(canvas);
        int at = drawn.indexOf(label);
        float x = at < 0 ? chart.getWidth() - 1 : xs.get(at);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        drawn.clear();
        chart.draw(canvas);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        return drawn.get(drawn.size() - 1);
    }

    @Test
    public void endingWithNoDistanceDiscardsAndGoesBackToTheMainScreen() throws Exception {
        NewSportActivity screen = Robolectric.buildActivity(NewSportActivity.class).setup().get();
        serviceStarted();
        AlertDialog dialog = endDialog(screen);
        assertEquals(app.getString(R.string.endSaveRunData), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(records().isEmpty());
        assertTrue(shadowOf((SportService) services.get(0).get()).isStoppedBySelf());
        assertFalse((Boolean) SpHelper.get(app, "sport_save_temporarity", true));
    }

    @Test
    public void historyListsThePhonesAndTheBandsSportsAndFiltersByType() throws Exception {
        AppServer server = new AppServer(new File("stubs/data/server"));
        server.start();
        try {
            SpHelper.put(app, "api_base_url", server.baseUrl());
            ApiRetrofit.init(app);
            ModelCache.getInstance().setModel(null);
            BandRig rig = new BandRig();
            SpHelper.put(app, "bind_device", true);
            SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
            rig.run(1100);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(WelraVexService.class.getName())) {
                    services.add(Robolectric.buildService(WelraVexService.class, intent).create().startCommand(0, 1));
                }
            }
            for (long end = System.currentTimeMillis() + 20_000; !events.contains("receive_data_success"); ) {
                assertTrue(System.currentTimeMillis() < end);
                rig.run(100);
            }
        } finally {
            server.stop();
        }
        SportDetailData phone = new SportDetailData();
        phone.setMid(com.welravex.app.util.AccountUtils.getUserId(app));
        phone.setSportType(1);
        phone.setDeviceType(0);
        phone.setDistance(2500);
        phone.setSportTimes(System.currentTimeMillis() / 1000);
        phone.setMac((String) SpHelper.get(app, "mac", ""));
        new SportDetailSaveDao(app).convertRecord(phone).blockingFirst();
        phone.setId(null);
        Calendar yearBefore = Calendar.getInstance();
        yearBefore.add(Calendar.YEAR, -1);
        phone.setSportTimes(yearBefore.getTimeInMillis() / 1000); // the same month a year before
        new SportDetailSaveDao(app).convertRecord(phone).blockingFirst();
        int bandSports = records().size() - 2;
        assertTrue(bandSports > 0);

        ActivityController<NewSportHistoryListActivity> screen = Robolectric.buildActivity(NewSportHistoryListActivity.class).setup();
        NewSportHistoryListActivity history = screen.get();
        RecyclerView list = history.findViewById(R.id.sport_history_list_recyclerView);
        awaitText(history, R.id.sport_history_list_sum_count, String.valueOf(bandSports + 2));
        assertTrue(list.getAdapter().getItemCount() > bandSports + 2); // rows and month titles
        assertEquals(records().stream().map(r -> DateUtils.format(r.getSportTimes(), "yyyyMM")).distinct().count(),
                ((TabLayout) history.findViewById(R.id.sport_history_list_tabLayout)).getTabCount());

        // the type dialog: "Walking" is the type of one of the stand-in's sports, "Yoga" of none
        pickType(history, 1);
        assertEquals("Walking", text(history, R.id.sport_history_list_title));
        awaitText(history, R.id.sport_history_list_sum_count, "1");
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // the row under the month title
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSportDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, records().stream().filter(r -> r.getId() == opened.getLongExtra("id", -1)).findFirst().get().getSportType());

        pickType(history, 6);
        assertEquals("Yoga", text(history, R.id.sport_history_list_title));
        awaitText(history, R.id.sport_history_list_sum_count, "0");
        assertEquals(1, list.getAdapter().getItemCount()); // the empty placeholder

        history.findViewById(R.id.sport_history_list_title).performClick(); // turned with the type dialog open
        idle(Duration.ZERO);
        screen.recreate();
        idle(Duration.ZERO);
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("select"));
    }

    private void pickType(NewSportHistoryListActivity history, int position) {
        history.findViewById(R.id.sport_history_list_title).performClick();
        idle(Duration.ZERO);
        RecyclerView types = ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("select")).getDialog().findViewById(R.id.dialog_select_sport_type_recyclerView);
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1000);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(Duration.ofMillis(500));
    }
}
