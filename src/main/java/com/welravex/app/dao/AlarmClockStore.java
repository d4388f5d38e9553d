package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.AlarmClockData;

import com.welravex.app.contract.AlarmRepository;
import com.welravex.ble.db.AlarmClockDataDao;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The alarms kept for a band: list, save (new or edited) and delete.
 */
public class AlarmClockStore extends BaseHealthStore implements AlarmRepository {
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
    public Flowable<Boolean> checkAlarm(AlarmClockData alarm) {
        return Flowable.fromCallable(() -> {
            getBleDatabase().getAlarmClockDataDao().delete(alarm);
            return true;
        });
    }
}
