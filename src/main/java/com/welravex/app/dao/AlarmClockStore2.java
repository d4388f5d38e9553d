package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.AlarmClockData;

import com.welravex.app.contract.AlarmApi;
import com.welravex.ble.db.AlarmClockDataDao;

import java.util.List;

/**
 * Alarm store that reads local alarms for a watch.
 */
public class AlarmClockStore2 extends BaseHealthStore implements AlarmApi {
    public AlarmClockStore2(Context context){
        super(context);
    }

    @Override
    public List<AlarmClockData> fetchAlarms(String mac) {
        // Only alarms whose type is the string "1" are returned, for any mid.
        return getBleDatabase().getAlarmClockDataDao().queryBuilder()
                .where(AlarmClockDataDao.Properties.Mac.eq(mac))
                .where(AlarmClockDataDao.Properties.Type.eq("1")).build().forCurrentThread().list();
    }
}
