/*
 * Adds a dial total fetch for a band address with a free-form request map. It returns the whole
 * Retrofit Response, so callers can read the HTTP status before the BaseEntity body.
 */
package com.welravex.app.contract;

import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.DialTotalBean;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.Response;

public interface DialTotalApi extends RemoteApi {

    Flowable<Response<BaseEntity<DialTotalBean>>> fetchDialTotal(String mac, HashMap<String, Object> request);
}
