/*
 * Looks up sport detail records by sport time and row id, and saves one record at a time, both
 * through the BLE database's SportDetailDataDao.
 */
package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.SportDetailData;

import com.welravex.app.contract.HealthRecordApi;
import com.welravex.ble.db.SportDetailDataDao;

import io.reactivex.Flowable;

import java.util.List;

public class SportDetailQueryDao extends BaseHealthStore implements HealthRecordApi {

    public SportDetailQueryDao(Context context) {
        super(context);
    }

    @Override
    public Flowable<List<SportDetailData>> loadRecordsInRange(long sportTimes, String mac, long id) {
        // The two where calls combine with AND, so a record must match both SportTimes and Id, and
        // the list is empty when either differs.
        return Flowable.just(getBleDatabase().getSportDetailDataDao()
                .queryBuilder()
                .where(SportDetailDataDao.Properties.SportTimes.eq(sportTimes))
                .where(SportDetailDataDao.Properties.Id.eq(id))
                .build()
                .forCurrentThread()
                .list());
    }

    @Override
    public void saveHealthRecord(SportDetailData entity) {
        // saveInTx inserts or updates the entity, depending on whether it already has a key,
        // inside one database transaction.
        getBleDatabase().getSportDetailDataDao().saveInTx(entity);
    }
}
