/*
 * Presenter that pairs a ReminderDataView with a SettingsStore model, which createModel builds
 * from the inherited context; it adds no behaviour beyond this wiring.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.DeviceApi;
import com.welravex.app.contract.HealthCommandView;
import com.welravex.app.contract.ReminderDataView;
import com.welravex.app.dao.SettingsStore;

public class DeviceInfoPresenter extends ModelPresenterBase<DeviceApi, ReminderDataView>
        implements HealthCommandView {
    public DeviceInfoPresenter(ReminderDataView view) {
        super(view);
    }

    @Override
    protected DeviceApi createModel() {
        return new SettingsStore(context);
    }
}
