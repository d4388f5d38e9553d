/*
 * Stores one sport detail record without duplicating an earlier one. It finds stored records with
 * the same Mid and SportType for the current device mac and takes over the id of one with an equal
 * SportTimes. It then inserts or replaces the record and returns it carrying its row id.
 */
package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.SportDetailData;
import app.band.util.SpHelper;

import com.welravex.app.contract.HealthRecordRepository;
import com.welravex.ble.db.SportDetailDataDao;

import io.reactivex.Flowable;

import java.util.List;

public class SportDetailSaveDao extends BaseHealthStore implements HealthRecordRepository {

    public SportDetailSaveDao(Context context) {
        super(context);
    }

    @Override
    public Flowable<SportDetailData> convertRecord(SportDetailData record) {
        // The mac saved in preferences under "mac" limits the lookup to records of the current
        // device.
        String mac = (String) SpHelper.get(context, "mac", "");

        List<SportDetailData> sportDetailDataList = getBleDatabase().getSportDetailDataDao()
                .queryBuilder()
                .where(SportDetailDataDao.Properties.Mid.eq(record.getMid()))
                .where(SportDetailDataDao.Properties.SportType.eq(record.getSportType()))
                .where(SportDetailDataDao.Properties.Mac.eq(mac))
                .build()
                .forCurrentThread()
                .list();

        if (sportDetailDataList != null && sportDetailDataList.size() > 0) {
            for (int i = 0; i < sportDetailDataList.size(); i++) {
                // Reuse the id of a stored record with the same sport time
                SportDetailData mSportDetailData = sportDetailDataList.get(i);
                // Only the first stored record with an equal SportTimes lends its id, because
                // break ends the search there.
                if (record.getSportTimes() == mSportDetailData.getSportTimes()) {
                    record.setId(mSportDetailData.getId());
                    break;
                }
            }
        }

        // With a reused id, insertOrReplace overwrites that row; a record with no id is inserted
        // as a new row. The returned row id is written back so the emitted record carries its
        // stored id.
        long ret = getBleDatabase().getSportDetailDataDao().insertOrReplace(record);
        record.setId(ret);

        return Flowable.just(record);
    }
}
