package com.welravex.app.contract;

import app.ble.data.SleepData;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Adds the sleep days of a range, as items.
 */
public interface ConfigApi extends RemoteApi {
    Flowable<List<SleepData>> loadItems(String start, String end);
}
