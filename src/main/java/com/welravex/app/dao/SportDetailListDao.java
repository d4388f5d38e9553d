/*
 * Reads stored sport detail records from the BLE database through greenDAO, with the latest
 * SportTimes first. It returns either every record or only those of one sport type, each time as a
 * finished list wrapped in a single-item Flowable.
 */
package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.SportDetailData;

import com.welravex.app.contract.PagedHealthApi;
import com.welravex.ble.db.SportDetailDataDao;

import io.reactivex.Flowable;

import java.util.List;

public class SportDetailListDao extends BaseHealthStore implements PagedHealthApi {

    public SportDetailListDao(Context context) {
        super(context);
    }

    @Override
    public Flowable<List<SportDetailData>> loadHealthRecords() {
        // Flowable.just holds an already built list, so the query runs on the calling thread when
        // this method is called; a later subscribeOn cannot move it.
        return Flowable.just(getBleDatabase().getSportDetailDataDao()
                .queryBuilder()
                .orderDesc(SportDetailDataDao.Properties.SportTimes)
                .build()
                .forCurrentThread()
                .list());
    }

    @Override
    public Flowable<List<SportDetailData>> loadHealthRecordsPage(int recordCount) {
        // The recordCount argument is compared with SportType, so it selects one sport type rather
        // than limiting how many rows come back.
        return Flowable.just(getBleDatabase().getSportDetailDataDao()
                .queryBuilder()
                .where(SportDetailDataDao.Properties.SportType.eq(recordCount))
                .orderDesc(SportDetailDataDao.Properties.SportTimes)
                .build()
                .forCurrentThread()
                .list());
    }
}
