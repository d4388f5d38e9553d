package com.welravex.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.data.AlarmClockData;
import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.OxygenData;
import app.ble.data.OxygenDetailData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.StepDetailData;
import app.ble.data.TimeValue;

import com.google.gson.Gson;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.util.ComponentInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The band's rows stored through HealthDataStore (as DeviceDataPresenter builds them) and read
 * back through the stores the screens' presenters use, on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthStoreTest {

    private static final String MAC = "C4:7F:0E:12:34:56";
    private static final String USER = "02:00:00:00:00:01";
    private static final String DAY = "2024-03-05";

    private Application app;
    private HealthDataStore sync;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpHelper.put(app, "mac", MAC);
        SpHelper.put(app, "user_id", USER);
        ApiRetrofit.init(app);
        ComponentInitializer.init(app);
        sync = new HealthDataStore(app);
    }

    /** A new session on the same database, as after a restart: nothing is cached. */
    private LocalHealthStore reopen() {
        ComponentInitializer.init(app);
        return new LocalHealthStore(app);
    }

    private static long at(String dateTime) {
        return DateUtils.parseTimestamp(dateTime);
    }

    private HeartData heartDay(String day, String mid, int... readings) {
        long dayStart = DateUtils.parseDate(day);
        List<TimeValue> values = new ArrayList<>();
        for (int i = 0; i < readings.length; i++) {
            values.add(new TimeValue(at(day + " 08:0" + i + ":00"), readings[i]));
        }
        HeartDetailData detail = new HeartDetailData(null, dayStart + "_" + MAC, at(day + " 08:00:00"),
                day + " 08:00:00", readings[readings.length - 1], 0, 0, 0, new Gson().toJson(values));
        HeartData heart = new HeartData(null, mid, dayStart + "_" + MAC, MAC, dayStart, day, 0, 0, 0, 0);
        heart.setHeartDetails(new ArrayList<>(Collections.singletonList(detail)));
        return heart;
    }

    private StepData stepDay(int total, int... hourly) {
        long dayStart = DateUtils.parseDate(DAY);
        List<StepDetailData> details = new ArrayList<>();
        for (int hour = 0; hour < hourly.length; hour++) {
            details.add(new StepDetailData(null, dayStart + "_" + MAC, dayStart + hour * 3600L, hour,
                    hourly[hour], hourly[hour] * 0.04, hourly[hour] * 0.0007));
        }
        StepData step = new StepData(null, dayStart, USER, MAC, total, total * 0.04, total * 0.0007,
                dayStart + "_" + MAC, 2);
        step.setStepDetails(details);
        return step;
    }

    private static SportDetailData sport(long start, double distance) {
        SportDetailData sport = new SportDetailData();
        sport.setMac(MAC);
        sport.setMid(USER);
        sport.setSportTimes(start);
        sport.setDistance(distance);
        return sport;
    }

    @Test
    public void aStoredDayIsReadBackByDayAndByRangeWithItsDetails() {
        sync.uploadHeartData(heartDay(DAY, USER, 70, 90, 80));
        sync.uploadHeartData(heartDay("2024-03-07", USER, 60));
        // another user's day stays out
        sync.uploadHeartData(heartDay("2024-03-04", "someone-else", 100));

        LocalHealthStore store = reopen();
        List<HeartData> day = store.loadHeartData(DAY).blockingFirst();
        assertEquals(1, day.size());
        HeartData heart = day.get(0);
        assertEquals(80, heart.getHeartRate());
        assertEquals(90, heart.getMaxHeart());
        assertEquals(70, heart.getMinHeart());
        assertEquals(80, heart.getAvgHeart());
        List<HeartDetailData> details = heart.getHeartDetails();
        assertEquals(1, details.size());
        assertEquals(3, new Gson().fromJson(details.get(0).getHeartDetails(), TimeValue[].class).length);

        List<HeartData> range = store.loadHeartDataList("2024-03-04", "2024-03-07").blockingFirst();
        assertEquals(2, range.size());
        assertEquals(DateUtils.parseDate(DAY), range.get(0).getTimestamp());
        assertEquals(DateUtils.parseDate("2024-03-07"), range.get(1).getTimestamp());
        assertEquals(1, store.loadHeartDataList(DAY, "2024-03-06").blockingFirst().size());

        SpHelper.put(app, "mac", "00:11:22:33:44:55");
        assertTrue(store.loadHeartData(DAY).blockingFirst().isEmpty());
    }

    @Test
    public void aSecondUploadOfTheSameDayReplacesItAndMergesItsDetails() {
        sync.uploadStepData(stepDay(300, 100, 200));
        sync.uploadStepData(stepDay(900, 100, 500, 300));

        List<StepData> days = reopen().loadStepData(DAY).blockingFirst();
        assertEquals(1, days.size());
        assertEquals(900, days.get(0).getTotalStep());
        List<StepDetailData> hours = days.get(0).getStepDetails();
        assertEquals(3, hours.size());
        int[] steps = new int[3];
        for (StepDetailData hour : hours) {
            steps[hour.getHour()] = hour.getRealStep();
        }
        assertEquals(Arrays.toString(new int[]{100, 500, 300}), Arrays.toString(steps));

        // a smaller live count of the same day keeps the larger stored totals
        sync.uploadStepData(stepDay(50));
        assertEquals(900, reopen().loadStepData(DAY).blockingFirst().get(0).getTotalStep());
    }

    @Test
    public void readingsOfOneMinuteMergeIntoOneOxygenDetail() {
        long dayStart = DateUtils.parseDate(DAY);
        for (String[] reading : new String[][]{{"09:15:05", "95"}, {"09:15:40", "97"}, {"10:00:00", "93"}}) {
            OxygenDetailData detail = new OxygenDetailData(null, dayStart + "_" + MAC,
                    at(DAY + " " + reading[0]), Integer.parseInt(reading[1]));
            OxygenData oxygen = new OxygenData(null, USER, dayStart + "_" + MAC, MAC, dayStart, 0, 0, 0, 0);
            oxygen.setOxygenDetails(new ArrayList<>(Collections.singletonList(detail)));
            sync.uploadOxygenData(oxygen);
        }
        OxygenData oxygen = reopen().loadOxygenData(DAY).blockingFirst().get(0);
        assertEquals(2, oxygen.getOxygenDetails().size());
        assertEquals(93, oxygen.getOxygen());
        assertEquals(97, oxygen.getMaxOxygen());
        assertEquals(95, oxygen.getAvgOxygen());
    }

    @Test
    public void anEmptyDayGivesNoRows() {
        sync.uploadStepData(stepDay(300, 300));
        LocalHealthStore store = reopen();
        assertTrue(store.loadStepData("2024-03-06").blockingFirst().isEmpty());
        assertTrue(store.loadSleepData(DAY).blockingFirst().isEmpty());
        assertTrue(store.loadBloodData(DAY).blockingFirst().isEmpty());
        assertTrue(store.loadTemperatureData(DAY).blockingFirst().isEmpty());
        assertTrue(store.loadHealthRecords().blockingFirst().isEmpty());
    }

    @Test
    public void sportsAreMergedBySportTimeAndListedNewestFirst() {
        long morning = at(DAY + " 07:00:00");
        long evening = at(DAY + " 19:30:00");
        sync.uploadRecords(new ArrayList<>(Arrays.asList(sport(morning, 1200), sport(evening, 3000))));
        // the band sends the morning sport again, now with its track
        SportDetailData again = sport(morning, 1500);
        again.setSportTrajectoryDetails("22.5,113.9;22.6,113.9");
        sync.downloadRecord(again);

        List<SportDetailData> sports = reopen().loadHealthRecords().blockingFirst();
        assertEquals(2, sports.size());
        assertEquals(evening, sports.get(0).getSportTimes());
        assertEquals(1500, sports.get(1).getDistance(), 0);
        assertEquals("22.5,113.9;22.6,113.9", sports.get(1).getSportTrajectoryDetails());
        assertEquals(2, new SportDetailListDao(app).loadHealthRecords().blockingFirst().size());
    }

    private static AlarmClockData alarm(String mac, String time) {
        return new AlarmClockData(null, mac, USER, "0", time, "1", "0111110", "2024-03-05 " + time, "1");
    }

    @Test
    public void alarmsAreThoseOfTheBoundBand() {
        sync.uploadAlarms(USER, MAC, new ArrayList<>(Arrays.asList(alarm(MAC, "06:30"), alarm(MAC, "07:00"))));
        sync.uploadAlarms(USER, "00:11:22:33:44:55", new ArrayList<>(Collections.singletonList(alarm("00:11:22:33:44:55", "05:00"))));
        AlarmClockStore store = new AlarmClockStore(app);
        assertEquals(2, store.loadAlarms(MAC).blockingFirst().size());

        // the band's settings dump replaces the band's alarms
        sync.uploadAlarms(USER, MAC, new ArrayList<>(Collections.singletonList(alarm(MAC, "08:15"))));
        List<AlarmClockData> alarms = store.loadAlarms(MAC).blockingFirst();
        assertEquals(1, alarms.size());
        assertEquals("08:15", alarms.get(0).getTime());

        // edited on the phone, then deleted
        AlarmClockData edited = alarms.get(0);
        edited.setTime("09:00");
        store.saveAlarm(edited).blockingFirst();
        assertEquals("09:00", store.loadAlarms(MAC).blockingFirst().get(0).getTime());
        assertTrue(store.deleteAlarm(edited).blockingFirst());
        assertTrue(store.loadAlarms(MAC).blockingFirst().isEmpty());
        assertEquals(1, store.loadAlarms("00:11:22:33:44:55").blockingFirst().size());
    }
}
