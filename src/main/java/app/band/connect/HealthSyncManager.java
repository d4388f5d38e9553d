/*
 * Requests missing per-day sleep, step and heart-rate history from the band and counts the replies
 * still outstanding. Each sync method rebuilds the date list, skips past days already present in
 * the caller's records, sends one request per remaining day and increments that type's counter.
 * The matching receive method decrements it and notifies the listener once it reaches zero or
 * below. Finishing heart-rate data also zeroes the step and sleep counters and switches later
 * syncs to the shorter range until clearRange runs. A separate syncing flag is cleared 30 seconds
 * after the timeout is enabled.
 */
package app.band.connect;

import android.content.Context;
import android.os.Handler;

import app.ble.BleConnectionManager;
import app.ble.data.HeartData;
import app.ble.data.SleepData;
import app.ble.data.StepData;
import app.band.util.DateUtils;
import app.band.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthSyncManager {

    private static volatile HealthSyncManager instance;
    /**
     * Shared by all three sync methods and rebuilt at the start of each.
     */
    private List<String> dates = new ArrayList<>();
    /**
     * False until heart-rate data first completes; selects 2 previous days instead of 6.
     */
    private boolean shortRange;
    private Handler handler = new Handler();
    private boolean syncing;
    private boolean timeoutEnabled;

    /**
     * Only clears syncing; timeoutEnabled is left as set.
     */
    private Runnable resetSyncingTask = () -> syncing = false;
    /**
     * Requests sent minus replies received for each data type; a reply without a request drives a
     * counter negative.
     */
    private int heartCount;
    private int sleepCount;
    private int stepCount;

    private SyncListener listener;

    private HealthSyncManager(Context context) {
        context.getApplicationContext();
    }

    public static HealthSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthSyncManager.class) {
                if (instance == null) {
                    instance = new HealthSyncManager(context);
                }
            }
        }
        return instance;
    }

    // Today plus the previous days (2 after the first full sync, otherwise 6)
    private void buildDateList() {
        // Cleared so repeated syncs do not add duplicate dates.
        dates.clear();
        Date now = new Date();
        dates.add(DateUtils.formatDate(now));
        // Example: the first sync covers today plus 6 days, 7 dates; after shortRange is set it
        // covers 3.
        int range = shortRange ? 2 : 6;
        for (int index = 1; index <= range; index++) {
            dates.add(DateUtils.shiftDate(-index, "yyyy-MM-dd"));
        }
    }

    /**
     * A null or empty list requests every date; today never counts as present, so it is always
     * requested.
     */
    public void syncSleepData(List<SleepData> sleepDatas) {
        buildDateList();
        String today = DateUtils.formatDate(new Date());
        for (String date : dates) {
            boolean have = false;
            if (sleepDatas != null && sleepDatas.size() > 0) {
                for (int index = 0; index < sleepDatas.size(); index++) {
                    SleepData sleepData = sleepDatas.get(index);
                    // A record counts only if its timestamp falls on this date and the date is not
                    // today.
                    if (date.equals(DateUtils.format(sleepData.getTimestamp(), "yyyy-MM-dd")) && !date.equals(today)) {
                        have = true;
                        break;
                    }
                }
            }
            if (!have) {
                // Sleep is requested with the day before, unlike steps and heart rate.
                // History request 0A/A0 sub-type 01; the band answers with the night (0A/A2).
                BleConnectionManager.getInstance().requestSleepData(DateUtils.parseDate(DateUtils.offsetDay(-1, date, "yyyy-MM-dd")));
                sleepCount++;
            }
        }
    }

    public void syncStepData(List<StepData> stepDatas) {
        buildDateList();
        String today = DateUtils.formatDate(new Date());
        for (String date : dates) {
            boolean have = false;
            if (stepDatas != null && stepDatas.size() > 0) {
                for (int index = 0; index < stepDatas.size(); index++) {
                    StepData stepData = stepDatas.get(index);
                    if (date.equals(DateUtils.format(stepData.getTimestamp(), "yyyy-MM-dd")) && !date.equals(today)) {
                        have = true;
                        break;
                    }
                }
            }
            if (!have) {
                // Sub-type 02; the band answers with the day's steps (0A/A3).
                BleConnectionManager.getInstance().requestStepData(DateUtils.parseDate(date));
                stepCount++;
            }
        }
    }

    /**
     * Example: two requests leave heartCount at 2; the second reply brings it to 0 and fires. With
     * no listener nothing fires and the counter stays below zero.
     */
    public void receiveHeartData() {
        heartCount--;
        Logger.debug(HealthSyncManager.class.getSimpleName(), "receiveHeartData = " + heartCount);
        if (heartCount <= 0 && listener != null) {
            listener.onHeartDataReady();
            heartCount = 0;
            listener.onSyncReset();
            // Step and sleep counts are also dropped here, so late step or sleep replies after
            // this point go negative and fire their callbacks at once.
            stepCount = 0;
            sleepCount = 0;
            if (!shortRange) {
                shortRange = true;
            }
        }
    }

    public void receiveSleepData() {
        sleepCount--;
        Logger.debug(HealthSyncManager.class.getSimpleName(), "receiveSleepData = " + sleepCount);
        if (sleepCount <= 0 && listener != null) {
            listener.onSleepDataReady();
            sleepCount = 0;
        }
    }

    public void receiveStepData() {
        stepCount--;
        Logger.debug(HealthSyncManager.class.getSimpleName(), "receiveStepData = " + stepCount);
        if (stepCount <= 0 && listener != null) {
            listener.onStepDataReady();
            stepCount = 0;
        }
    }

    /**
     * The next sync covers 6 previous days again.
     */
    public void clearRange() {
        shortRange = false;
    }

    public void setOnSynDataListener(SyncListener listener) {
        this.listener = listener;
    }

    public void syncHeartData(List<HeartData> heartDatas) {
        buildDateList();
        String today = DateUtils.formatDate(new Date());
        for (String date : dates) {
            boolean have = false;
            if (heartDatas != null && heartDatas.size() > 0) {
                for (int index = 0; index < heartDatas.size(); index++) {
                    HeartData heartData = heartDatas.get(index);
                    if (date.equals(DateUtils.format(heartData.getTimestamp(), "yyyy-MM-dd")) && !date.equals(today)) {
                        have = true;
                        break;
                    }
                }
            }
            if (!have) {
                // Sub-type 03; the band answers with the day's heart rates (0A/A4).
                BleConnectionManager.getInstance().requestHeartData(DateUtils.parseDate(date));
                heartCount++;
            }
        }
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Enabling restarts the 30-second timer that clears syncing; disabling only cancels it.
     */
    public void setTimeoutEnabled(boolean timeoutEnabled) {
        this.timeoutEnabled = timeoutEnabled;
        if (timeoutEnabled) {
            handler.removeCallbacks(resetSyncingTask);
            handler.postDelayed(resetSyncingTask, 30 * 1000);
        } else {
            handler.removeCallbacks(resetSyncingTask);
        }
    }

    /**
     * Zeroes the counters without notifying the listener.
     */
    public void resetCounters() {
        stepCount = 0;
        sleepCount = 0;
        heartCount = 0;
    }

    /**
     * Callbacks run on whichever thread calls the receive methods.
     */
    public interface SyncListener {
        void onSleepDataReady();

        void onStepDataReady();

        void onHeartDataReady();

        void onSyncReset();
    }
}
