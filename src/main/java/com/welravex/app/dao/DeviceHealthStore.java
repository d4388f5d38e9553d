package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.BackupApi;

/**
 * The model of TrainPresenter. It adds nothing to BaseHealthStore.
 */
public class DeviceHealthStore extends BaseHealthStore implements BackupApi {
    public DeviceHealthStore(Context context) {
        super(context);
    }
}
