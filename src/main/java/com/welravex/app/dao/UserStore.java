/*
 * Binds HistoryApi to the shared BaseHealthStore setup; only a constructor passing the context up
 * is declared.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.HistoryApi;

public class UserStore extends BaseHealthStore implements HistoryApi {
    public UserStore(Context context){
        super(context);
    }
}
