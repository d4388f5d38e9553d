/*
 * Presenter for GPS workout data on a GpsView, built on BasePresenter with a SportDetailSaveDao
 * model. syncRecord converts a sport record through the model and shows the result. readFile and
 * saveFile move temporary GPS data as JSON text to and from a file. Each operation is registered
 * with addDisposable, and every view call is skipped when the view is null.
 */
package com.welravex.app.presenter;

import android.text.TextUtils;

import app.ble.data.SportDetailData;

import com.welravex.app.base.BasePresenter;
import com.welravex.app.bean.TemporarilyGpsBean;
import com.welravex.app.contract.DialFileView;
import com.welravex.app.contract.GpsView;
import com.welravex.app.contract.HealthRecordRepository;
import com.welravex.app.dao.SportDetailSaveDao;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.RxSchedulers;
import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.io.File;

public class GpsPresenter extends BasePresenter<HealthRecordRepository, GpsView>
        implements DialFileView {
    public GpsPresenter(GpsView view) {
        super(view);
    }

    @Override
    protected HealthRecordRepository createModel() {
        return new SportDetailSaveDao(context);
    }

    @Override
    public void syncRecord(SportDetailData item) {
        // A conversion error ends the GPS flow through onGpsFinished instead of showing records.
        addDisposable(model.convertRecord(item)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(records -> {
                            // The converted records are passed on without any empty check.
                            if (view != null) {
                                ((GpsView) view).showGpsRecord(records);
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((GpsView) view).onGpsFinished();
                            }
                        })
        );
    }

    @Override
    public void readFile(File file) {
        // reads the file as JSON into a TemporarilyGpsBean
        addDisposable(Flowable.just(file).map(FileUtils::readText)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                            // Empty text, a null parse result and any read error all end in
                            // hideGpsLoading.
                            if (TextUtils.isEmpty(data)) {
                                if (view != null) {
                                    ((GpsView) view).hideGpsLoading();
                                }
                            } else {
                                // Parsing happens in the subscriber after the transformer, not in
                                // the map step; a JSON syntax error thrown here is passed by
                                // RxJava to the error consumer below.
                                TemporarilyGpsBean temporarilyGpsBean = new Gson().fromJson(data, TemporarilyGpsBean.class);
                                // Gson returns null for the text "null", which takes the else
                                // branch.
                                if (temporarilyGpsBean != null) {
                                    if (view != null) {
                                        ((GpsView) view).showTemporaryGps(temporarilyGpsBean);
                                    }
                                } else {
                                    if (view != null) {
                                        ((GpsView) view).hideGpsLoading();
                                    }
                                }
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((GpsView) view).hideGpsLoading();
                            }
                        })
        );
    }

    @Override
    public void saveFile(File file, String data) {
        // The write runs on the io scheduler when subscribed; the result and any error are
        // ignored.
        addDisposable(Flowable.fromCallable(() -> FileUtils.writeText(file, data))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(result -> {

                        }
                        , throwable -> {

                        })
        );
    }
}
