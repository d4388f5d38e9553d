/*
 * Redeclares the unpaged health record load and adds a load of a single page chosen by its int
 * index.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

import io.reactivex.Flowable;

import java.util.List;

public interface PagedHealthApi extends RemoteApi {

    @Override
    Flowable<List<SportDetailData>> loadHealthRecords();

    Flowable<List<SportDetailData>> loadHealthRecordsPage(int pageIndex);

}
