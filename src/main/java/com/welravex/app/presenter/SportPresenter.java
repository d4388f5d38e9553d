package com.welravex.app.presenter;

import app.ble.data.AlarmClockData;
import app.band.util.SpHelper;

import com.welravex.app.base.BasePresenter;
import com.welravex.app.contract.AlarmListView;
import com.welravex.app.contract.AlarmRepository;
import com.welravex.app.contract.AlarmView;
import com.welravex.app.dao.AlarmClockStore;
import com.welravex.app.util.RxSchedulers;

import io.reactivex.disposables.Disposable;

public class SportPresenter extends BasePresenter<AlarmRepository, AlarmListView> implements AlarmView {

    public SportPresenter(AlarmListView iView) {
        super(iView);
    }

    @Override
    public void loadAlarms() {
        // Alarms are loaded for the saved "mac" preference, which defaults to an empty string.
        String mac = (String) SpHelper.get(context, "mac", "");

        Disposable disposable = model.loadAlarms(mac)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showAlarms(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.hideLoading3();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void deleteAlarm(AlarmClockData iAlarmClockData) {
        // On success the alarm that was passed in is shown, not the emitted value b. An error
        // shows the empty state.
        Disposable disposable = model.deleteAlarm(iAlarmClockData)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(b -> {
                    if (view != null) {
                        view.showAlarm(iAlarmClockData);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showEmpty();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void addAlarm(AlarmClockData iAlarmClockData) {
        // A null result is ignored. An error calls showLoading3.
        Disposable disposable = model.saveAlarm(iAlarmClockData)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(iAlarmClockData1 -> {
                    if (iAlarmClockData1 != null) {
                        if (view != null) {
                            view.hideAlarm(iAlarmClockData1);
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showLoading3();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    protected AlarmRepository createModel() {
        // The AlarmRepository model is an AlarmClockStore bound to this context.
        return new AlarmClockStore(context);
    }
}
