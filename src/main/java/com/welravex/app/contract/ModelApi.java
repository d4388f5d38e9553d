package com.welravex.app.contract;

import app.ble.data.StepData;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Adds the step days of a range (a week).
 */
public interface ModelApi extends RemoteApi {
    Flowable<List<StepData>> fetchStepRecords(String start, String end);
}
