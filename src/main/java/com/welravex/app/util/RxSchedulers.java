/*
 * Supplies a FlowableTransformer that subscribes upstream work on the IO scheduler and delivers
 * items on the Android main thread.
 */
package com.welravex.app.util;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static <T> FlowableTransformer<T, T> ioToMainTransformer() {
        return flowable -> flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
