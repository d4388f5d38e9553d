/*
 * Binds CloudApi to the shared BaseHealthStore setup; only a constructor passing the context up is
 * declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.CloudApi;

public class ReminderStore extends BaseHealthStore implements CloudApi {
    public ReminderStore(Context context){
        super(context);
    }
}
