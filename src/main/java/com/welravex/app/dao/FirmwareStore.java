/*
 * Binds CacheApi to the shared BaseHealthStore setup; only a constructor passing the context up is
 * declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.CacheApi;

public class FirmwareStore extends BaseHealthStore implements CacheApi {
    public FirmwareStore(Context context){
        super(context);
    }
}
