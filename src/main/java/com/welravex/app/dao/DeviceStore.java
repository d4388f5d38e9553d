/*
 * Binds ThemeContract to the shared BaseHealthStore setup; only a constructor passing the context
 * up is declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.ThemeContract;

public class DeviceStore extends BaseHealthStore implements ThemeContract {
    public DeviceStore(Context context){
        super(context);
    }
}
