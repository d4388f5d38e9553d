/*
 * Model base class that takes the HTTP ApiService and the BleDataStore from their singletons once,
 * at construction, and hands them to subclasses through protected getters; onDestroy releases its
 * RxJava composite.
 */
package com.welravex.app.base;

import android.content.Context;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.api.ApiService;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.ble.db.BleDataStore;

import io.reactivex.disposables.CompositeDisposable;

public class BaseModel implements Model {
    protected Context context;
    private ApiService appRepository;
    private BleDataStore bleDatabase;
    private CompositeDisposable disposables;

    public BaseModel(final Context context) {
        this.context = context;
        disposables = new CompositeDisposable();
        ApiRetrofit.getInstance().getHttpsApi();
        appRepository = ApiRetrofit.getInstance().getHttpApi();
        // Both fields keep the instances returned here, so a later change in what the singletons
        // return is not seen by this model.
        bleDatabase = ComponentInitializer.getInstance().getBleDataStore();
    }

    protected ApiService getAppRepository() {
        return appRepository;
    }

    protected BleDataStore getBleDatabase() {
        return bleDatabase;
    }


    @Override
    public void onDestroy() {
        if (disposables != null) {
            // Clear comes before dispose; once disposed, the composite disposes anything later
            // added to it at once.
            disposables.clear();
            disposables.dispose();
        }
    }
}
