/*
 * Lists, deletes and saves alarm clocks for the current device through an AlarmClockStore and
 * reports each outcome to AlarmListView. Unlike the other presenters here, it extends
 * BasePresenter directly, so it has none of the shared health or cloud calls. The device is
 * identified by the mac saved in preferences.
 */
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
        // The mac is read on every call, so a change of device takes effect on the next load.
        String mac = (String) SpHelper.get(context, "mac", "");

        // Any list, including an empty one, goes to showAlarms, and only an error calls
        // showAlarmsLoadFailed.
        Disposable disposable = model.loadAlarms(mac)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showAlarms(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showAlarmsLoadFailed();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void deleteAlarm(AlarmClockData iAlarmClockData) {
        // On success the alarm that was passed in is reported, not the emitted value b. An error
        // reports a failed delete.
        Disposable disposable = model.deleteAlarm(iAlarmClockData)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(b -> {
                    if (view != null) {
                        view.showAlarmDeleted(iAlarmClockData);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showAlarmDeleteFailed();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void addAlarm(AlarmClockData iAlarmClockData) {
        // A null result is ignored. An error calls showAlarmSaveFailed.
        Disposable disposable = model.saveAlarm(iAlarmClockData)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(iAlarmClockData1 -> {
                    if (iAlarmClockData1 != null) {
                        if (view != null) {
                            view.showAlarmSaved(iAlarmClockData1);
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showAlarmSaveFailed();
                    }
                });

        addDisposable(disposable);
    }

    @Override
    protected AlarmRepository createModel() {
        // The same AlarmClockStore class backs SportDataPresenter, which uses it through its
        // AlarmApi side.
        return new AlarmClockStore(context);
    }
}
