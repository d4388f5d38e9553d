/*
 * Serves DialTotalApi by passing the dial-total request straight through to the app repository,
 * with no caching or mapping of its own.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.DialTotalBean;
import com.welravex.app.contract.DialTotalApi;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.Response;

public class DialStore extends BaseHealthStore implements DialTotalApi {
    public DialStore(Context context) {
        super(context);
    }

    @Override
    public Flowable<Response<BaseEntity<DialTotalBean>>> fetchDialTotal(String mid, HashMap<String,Object> map) {
        // The repository's getFaces stream is returned unchanged, so mid and the query map go
        // through as given.
        return getAppRepository().getFaces(mid,map);
    }
}
