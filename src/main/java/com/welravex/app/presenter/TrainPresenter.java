/*
 * Gives the shared loaders and cloud calls of ModelPresenterBase a DeviceHealthStore model and a
 * ScheduleDataView, with no logic of its own.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.BackupApi;
import com.welravex.app.contract.ProfileCommandView;
import com.welravex.app.contract.ScheduleDataView;
import com.welravex.app.dao.DeviceHealthStore;

public class TrainPresenter extends ModelPresenterBase<BackupApi, ScheduleDataView> implements ProfileCommandView {

    public TrainPresenter(ScheduleDataView iView) {
        super(iView);
    }

    @Override
    protected BackupApi createModel() {
        return new DeviceHealthStore(context);
    }

}
