package com.welravex.app.dao;

import android.content.Context;

import app.ble.data.StepData;

import com.welravex.app.contract.ModelApi;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The model behind ModelPresenter: the step days of a range (a week).
 */
public class DeviceDao extends BaseHealthStore implements ModelApi {

    public DeviceDao(Context context) {
        super(context);
    }

    @Override
    public Flowable<List<StepData>> fetchStepRecords(String start, String end) {
        return loadStepDataList(start, end);
    }

}
