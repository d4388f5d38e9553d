package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.WeatherApi;

/**
 * The model of the today screen (SettingPresenter). It adds nothing to BaseHealthStore.
 */
public class LocalHealthStore extends BaseHealthStore implements WeatherApi {
    public LocalHealthStore(Context context) {
        super(context);
    }
}
