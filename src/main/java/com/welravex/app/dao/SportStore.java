package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.SleepData;

import com.welravex.app.contract.ConfigApi;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Store for the config contract: the sleep days of a range as items.
 */
public class SportStore extends BaseHealthStore implements ConfigApi {
    public SportStore(Context context){
        super(context);
    }

    @Override
    public Flowable<List<SleepData>> loadItems(String start, String end) {
        return loadSleepDataList(start, end);
    }
}
