/*
 * Binds DeviceApi to the shared BaseHealthStore setup; only a constructor passing the context up
 * is declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.DeviceApi;

public class SettingsStore extends BaseHealthStore implements DeviceApi {
    public SettingsStore(Context context){
        super(context);
    }

}
