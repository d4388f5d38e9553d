/*
 * Answers whether any alarm is stored for the current device, using an AlarmClockStore model.
 */
package com.welravex.app.presenter;

import app.band.util.SpHelper;

import com.welravex.app.contract.AlarmApi;
import com.welravex.app.contract.BatteryDataView;
import com.welravex.app.contract.ConnectionCommandView;
import com.welravex.app.dao.AlarmClockStore;

public class SportDataPresenter extends ModelPresenterBase<AlarmApi, BatteryDataView> implements ConnectionCommandView {

    public SportDataPresenter(BatteryDataView iView) {
        super(iView);
    }

    @Override
    public boolean hasAlarmOn() {
        // Without a model the answer is false. Otherwise fetchAlarms runs at once for the mac
        // saved in preferences, and a result of size one or more counts as true.
        if (model != null) {
            String mac = (String) SpHelper.get(context, "mac", "");
            int result = model.fetchAlarms(mac).size();
            return result > 0;
        }
        return false;
    }

    @Override
    protected AlarmApi createModel() {
        return new AlarmClockStore(context);
    }
}
