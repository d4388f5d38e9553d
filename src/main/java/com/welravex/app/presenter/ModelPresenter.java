/*
 * Loads the step records of a date range from a DeviceDao model and shows them, falling back to
 * the no-step-data state on error.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.HealthDataView;
import com.welravex.app.contract.ModelApi;
import com.welravex.app.contract.TextCommandView;
import com.welravex.app.dao.DeviceDao;
import com.welravex.app.util.RxSchedulers;

import io.reactivex.disposables.Disposable;

public class ModelPresenter extends ModelPresenterBase<ModelApi, HealthDataView> implements TextCommandView {

    public ModelPresenter(HealthDataView iView) {
        super(iView);
    }

    @Override
    public void loadStepRecords(String iName, String iNumber) {
        // iName and iNumber are passed unchanged as the start and end of the range, and an empty
        // list still goes to showStepRecords.
        Disposable disposable = model.fetchStepRecords(iName, iNumber)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(data -> {
                    if (view != null) {
                        view.showStepRecords(data);
                    }
                }, throwable -> {
                    if (view != null) {
                        view.showNoStepData();
                    }
                });
        addDisposable(disposable);
    }

    @Override
    protected ModelApi createModel() {
        return new DeviceDao(context);
    }
}
