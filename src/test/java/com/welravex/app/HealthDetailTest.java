package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.band.protocol.CommandBuilder;
import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.data.BloodData;
import app.ble.data.BloodDetailData;

import com.haibin.calendarview.CalendarView;
import com.welravex.app.dao.HealthDataStore;
import com.welravex.app.mvp.view.activity.BloodDetailActivity;
import com.welravex.app.mvp.view.activity.CalendarActivity;
import com.welravex.app.mvp.view.activity.HeartDetailActivity;
import com.welravex.app.mvp.view.activity.OxygenDetailActivity;
import com.welravex.app.mvp.view.activity.SleepDetailActivity;
import com.welravex.app.mvp.view.activity.StepDetailActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnRingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The health detail screens as the Today tab opens them, on what the band's frames stored, and the
 * calendar that picks their day.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDetailTest {

    private ServiceController<WelraVexService> service;

    @Before
    public void setUp() {
        // the stores' and parsers' background work runs in line, the results come on the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SpHelper.put(RuntimeEnvironment.getApplication(), "mac", "C0:1E:57:00:4B:21");
        service = Robolectric.buildService(WelraVexService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        RxJavaPlugins.reset();
    }

    /** A frame from the band as the link hands it on: 8 bytes of header, then the command. */
    private void receive(int id, byte[] payload) {
        byte[] command = new CommandBuilder().build((byte) 0x0A, (byte) id, payload);
        byte[] frame = new byte[8 + command.length];
        System.arraycopy(command, 0, frame, 8, command.length);
        service.get().onDataReceived(frame);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static String date(Calendar day) {
        return DateUtils.formatDate(day.getTime());
    }

    /** The band's steps of a day, counted up by hour: all of them by 09:00. */
    private void steps(Calendar day, int total) {
        ByteBuffer hours = ByteBuffer.allocate(100).put(new byte[]{(byte) (day.get(Calendar.YEAR) - 2000),
                (byte) (day.get(Calendar.MONTH) + 1), (byte) day.get(Calendar.DAY_OF_MONTH), 24});
        for (int hour = 0; hour < 24; hour++) {
            hours.putInt(hour < 9 ? 0 : total);
        }
        receive(0xA3, hours.array());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().visible();
        idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<ColumnHistogramView.ValueBean> bars(Activity activity, int id, String series) {
        return ReflectionHelpers.getField(activity.findViewById(id), series);
    }

    private static List<String> labels(Activity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "xLabels");
    }

    /** The day's cell of the month shown, tapped. */
    private static void tap(Activity calendar, Calendar day) {
        ViewGroup pager = (ViewGroup) ((CalendarView) calendar.findViewById(R.id.calendarView)).getChildAt(0);
        View month = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                month = pager.getChildAt(i);
            }
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7;
        float y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the calendar on the date, as a detail screen's history icon does. */
    private static ActivityController<CalendarActivity> calendar(String date) {
        Activity screen = Robolectric.setupActivity(Activity.class);
        CalendarActivity.start(screen, date);
        return Robolectric.buildActivity(CalendarActivity.class, shadowOf(screen).getNextStartedActivity()).setup().visible();
    }

    @Test
    public void stepsOfTheDayWithTheSevenDayRingsAndTheSundayToSaturdayWeek() {
        SpHelper.put(RuntimeEnvironment.getApplication(), "step_goal", 8000);
        steps(day(0), 5000);
        steps(day(-6), 3000);
        steps(day(-7), 7000);
        StepDetailActivity screen = open(StepDetailActivity.class).get();

        assertEquals(date(day(0)), text(screen, R.id.item_step_date));
        assertEquals("5000", text(screen, R.id.item_step));
        assertEquals(screen.getString(R.string.string_step_goal, 8000), text(screen, R.id.item_step_goal));
        assertTrue(text(screen, R.id.item_step_km_tv).matches("\\d+\\.\\d km"));

        // the 7 days end on the day: the first is 6 days before, the one before it is left out
        List<ColumnRingView.ValueBean> rings = ReflectionHelpers.getField(screen.findViewById(R.id.detail_step_week_columnRingView), "arcData");
        assertEquals(7, rings.size());
        assertEquals(3000, rings.get(0).getData());
        assertEquals(5000, rings.get(6).getData());
        assertEquals(8000, (int) ReflectionHelpers.getField(screen.findViewById(R.id.detail_step_week_columnRingView), "maxValue"));

        // the week runs Sunday to Saturday: a bar for each of these days inside the day's week
        int index = day(0).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        List<Integer> expected = index == 6 ? Arrays.asList(0, 6) : Collections.singletonList(index);
        List<Integer> shown = new ArrayList<>();
        for (ColumnHistogramView.ValueBean bar : bars(screen, R.id.detail_step_histogram_view, "firstData")) {
            shown.add(bar.getTime());
        }
        assertEquals(expected, shown);

        // a value explains itself
        screen.findViewById(R.id.item_step).performClick();
        assertEquals(screen.getString(R.string.string_current_step),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void sleepOfTheNightAndANightWithoutRowsPickedInTheCalendar() {
        // the night before today: light 22:00-23:00, deep 23:00-06:00, awake from 06:00
        Calendar night = day(-1);
        receive(0xA2, new byte[]{(byte) (night.get(Calendar.YEAR) - 2000), (byte) (night.get(Calendar.MONTH) + 1),
                (byte) night.get(Calendar.DAY_OF_MONTH), 1, 22, 0, 2, 23, 0, 0, 6, 0});
        ActivityController<SleepDetailActivity> controller = open(SleepDetailActivity.class);
        SleepDetailActivity screen = controller.get();

        assertEquals("8", text(screen, R.id.item_sleep_hour));
        assertEquals("0", text(screen, R.id.item_sleep_minute));
        assertEquals("66", text(screen, R.id.sleep_quality_number));
        assertEquals("7", text(screen, R.id.detail_item_sleep_deep_sleep_hour_tv));
        assertEquals("1", text(screen, R.id.detail_item_sleep_light_sleep_hour_tv));
        assertEquals("0", text(screen, R.id.detail_item_sleep_awake_hour_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sleep_chart_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_layout).getVisibility());
        List<Object> segments = ReflectionHelpers.getField(screen.findViewById(R.id.sleep_chart_view), "segments");
        assertEquals(2, segments.size());
        // the 7 nights end on the day: deep sleep stacked in the last slot
        List<ColumnHistogramView.ValueBean> deep = bars(screen, R.id.detail_sleep_week_histogram_view, "firstData");
        assertEquals(1, deep.size());
        assertEquals(6, deep.get(0).getTime());
        assertEquals(7 * 3600, deep.get(0).getData());
        assertEquals(7, labels(screen, R.id.detail_sleep_week_histogram_view).size());

        // the history icon opens the calendar on the day; the day before is picked
        screen.findViewById(R.id.toolbar_share).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(date(day(0)), request.getStringExtra("date"));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, request).setup().visible().get();
        tap(calendar, night);
        assertTrue(calendar.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        idle();

        assertEquals(date(night), text(screen, R.id.item_sleep_date));
        assertEquals("--", text(screen, R.id.item_sleep_hour));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sleep_chart_view).getVisibility());
        // the night is the day it ended on, so the 7 days ending the day before leave it out
        assertTrue(bars(screen, R.id.detail_sleep_week_histogram_view, "firstData").isEmpty());
    }

    @Test
    public void aNightOfOneSegmentPickedAfterAFullNightHidesTheStagePanels() {
        Calendar night = day(-1);
        Calendar before = day(-2);
        receive(0xA2, new byte[]{(byte) (night.get(Calendar.YEAR) - 2000), (byte) (night.get(Calendar.MONTH) + 1),
                (byte) night.get(Calendar.DAY_OF_MONTH), 1, 22, 0, 2, 23, 0, 0, 6, 0});
        // one segment only: the night ending on the day before has no rows
        receive(0xA2, new byte[]{(byte) (before.get(Calendar.YEAR) - 2000), (byte) (before.get(Calendar.MONTH) + 1),
                (byte) before.get(Calendar.DAY_OF_MONTH), 1, 22, 0});
        SleepDetailActivity screen = open(SleepDetailActivity.class).get();
        screen.findViewById(R.id.toolbar_share).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("date", date(night)));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.detail_sleep_title_deep).getVisibility());
    }

    @Test
    public void theCalendarReturnsThePickedDayPaddedAndNothingPastToday() {
        CalendarActivity calendar = calendar("2024-03-05").get();
        assertEquals("2024 March", text(calendar, R.id.toolbar_title));
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 7);
        tap(calendar, day);
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals("2024-03-07", shadowOf(calendar).getResultIntent().getStringExtra("date"));

        // the range ends today: tomorrow is not taken
        calendar = calendar(date(day(0))).get();
        tap(calendar, day(1));
        assertFalse(calendar.isFinishing());
        assertNull(shadowOf(calendar).getResultIntent());
        tap(calendar, day(0));
        assertEquals(date(day(0)), shadowOf(calendar).getResultIntent().getStringExtra("date"));
    }

    @Test
    public void heartRateOfTheDayOnItsZonesWithTheNewestReadingsFirst() {
        Calendar today = day(0);
        byte yy = (byte) (today.get(Calendar.YEAR) - 2000);
        byte mm = (byte) (today.get(Calendar.MONTH) + 1);
        byte dd = (byte) today.get(Calendar.DAY_OF_MONTH);
        receive(0xA4, new byte[]{yy, mm, dd, 8, 5, 0, 70, yy, mm, dd, 8, 7, 0, 80});
        HeartDetailActivity screen = open(HeartDetailActivity.class).get();

        String[] zones = screen.getResources().getStringArray(R.array.heart_desc_array);
        assertEquals(zones[0], text(screen, R.id.detail_heart_title_progress_desc_1));
        assertEquals(zones[4], text(screen, R.id.detail_heart_title_progress_desc_5));
        assertEquals("80", text(screen, R.id.item_heart));
        List<ColumnHistogramView.ValueBean> bars = bars(screen, R.id.detail_heart_histogram_view, "firstData");
        assertEquals(2, bars.size());
        assertEquals(80, bars.get(0).getData());
        assertEquals(70, bars.get(1).getData());
        assertEquals("[08:07, 08:05]", labels(screen, R.id.detail_heart_histogram_view).toString());
    }

    @Test
    public void bloodPressureOfTheDayWithTheNewestReadingsFirst() {
        // a reading of 00:01 stored before, then one measured now
        long dayStart = DateUtils.parseDate(date(day(0)));
        String key = dayStart + "_" + SpHelper.get(RuntimeEnvironment.getApplication(), "mac", "");
        BloodData early = new BloodData();
        early.setMid(AccountUtils.getUserId(RuntimeEnvironment.getApplication()));
        early.setMacAddress((String) SpHelper.get(RuntimeEnvironment.getApplication(), "mac", ""));
        early.setTimestamp(dayStart);
        early.setBloodDetailTimestamp(key);
        early.setBloodDetails(new ArrayList<>(Collections.singletonList(new BloodDetailData(null, key, dayStart + 60, 110, 70))));
        new HealthDataStore(RuntimeEnvironment.getApplication()).uploadBloodData(early);
        receive(0xB1, new byte[]{120, 80});
        BloodDetailActivity screen = open(BloodDetailActivity.class).get();

        assertEquals("120/80", text(screen, R.id.detail_blood_title_item_blood));
        List<ColumnHistogramView.ValueBean> bars = bars(screen, R.id.detail_blood_histogram_view, "firstData");
        assertEquals(2, bars.size());
        assertEquals(120, bars.get(0).getData());
        assertEquals(110, bars.get(1).getData());
        assertEquals("00:01", labels(screen, R.id.detail_blood_histogram_view).get(1));
    }

    @Test
    public void oxygenOfTheDayAndNewReadingsOnlyOnTheirDay() {
        receive(0xA5, new byte[]{97});
        OxygenDetailActivity screen = open(OxygenDetailActivity.class).get();

        assertEquals("97", text(screen, R.id.detail_oxygen_title_item));
        assertEquals(97, bars(screen, R.id.detail_oxygen_histogram_view, "firstData").get(0).getData());
        // a new reading of the day shows at once; on the day before, picked through the history
        // icon, it stays out
        receive(0xA5, new byte[]{94});
        assertEquals("94", text(screen, R.id.detail_oxygen_title_item));
        screen.findViewById(R.id.toolbar_share).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("date", date(day(-1))));
        idle();
        assertEquals("--", text(screen, R.id.detail_oxygen_title_item));
        receive(0xA5, new byte[]{93});
        assertEquals("--", text(screen, R.id.detail_oxygen_title_item));
    }

    @Test
    public void oxygenOfADayWithoutReadingsShowsNoBars() {
        receive(0xA5, new byte[]{97});
        OxygenDetailActivity screen = open(OxygenDetailActivity.class).get();
        screen.findViewById(R.id.toolbar_share).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("date", date(day(-1))));
        idle();
        assertTrue(bars(screen, R.id.detail_oxygen_histogram_view, "firstData").isEmpty());
    }
}
