package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.AlarmClockData;

import com.welravex.app.contract.AlarmApi;
import com.welravex.app.contract.AlarmRepository;
import com.welravex.ble.db.AlarmClockDataDao;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The alarms kept for a band: list, save (new or edited) and delete, and the synchronous fetch of
 * its local alarms.
 */
public class AlarmClockStore extends BaseHealthStore implements AlarmRepository, AlarmApi {
    public AlarmClockStore(Context context) {
        super(context);
    }

    @Override
    public Flowable<List<AlarmClockData>> loadAlarms(String mac) {
        return Flowable.fromCallable(() -> getBleDatabase().getAlarmClockDataDao().queryBuilder()
                .where(AlarmClockDataDao.Properties.Mac.eq(mac)).build().forCurrentThread().list());
    }

    @Override
    public Flowable<AlarmClockData> saveAlarm(AlarmClockData alarm) {
        return Flowable.fromCallable(() -> {
            getBleDatabase().getAlarmClockDataDao().insertOrReplace(alarm);
            return alarm;
        });
    }

    /** Deletes the alarm; emits true. */
    @Override
    public Flowable<Boolean> deleteAlarm(AlarmClockData alarm) {
        return Flowable.fromCallable(() -> {
            getBleDatabase().getAlarmClockDataDao().delete(alarm);
            return true;
        });
    }

    @Override
    public List<AlarmClockData> fetchAlarms(String mac) {
        // Only alarms whose type is the string "1" are returned, for any mid.
        return getBleDatabase().getAlarmClockDataDao().queryBuilder()
                .where(AlarmClockDataDao.Properties.Mac.eq(mac))
                .where(AlarmClockDataDao.Properties.Type.eq("1")).build().forCurrentThread().list();
    }
}
