/*
 * Binds WatchApi to the shared BaseHealthStore setup; only a constructor passing the context up is
 * declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.WatchApi;

public class WatchFaceStore extends BaseHealthStore implements WatchApi {
    public WatchFaceStore(Context context) {
        super(context);
    }
}
