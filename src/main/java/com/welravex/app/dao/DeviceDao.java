package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.ModelApi;

/**
 * The model behind ModelPresenter; it adds nothing to BaseHealthStore.
 */
public class DeviceDao extends BaseHealthStore implements ModelApi {

    public DeviceDao(Context context) {
        super(context);
    }

}
