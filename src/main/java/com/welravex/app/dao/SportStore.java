package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.ConfigApi;

/**
 * Store for the config contract; it only passes the context to the base store.
 */
public class SportStore extends BaseHealthStore implements ConfigApi {
    public SportStore(Context context){
        super(context);
    }
}
