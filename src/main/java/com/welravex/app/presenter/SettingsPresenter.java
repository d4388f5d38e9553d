/*
 * Presenter that pairs a SettingsDataView with a WatchFaceStore model, which createModel builds
 * from the inherited context; it adds no behaviour beyond this wiring.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.HeartRateCommandView;
import com.welravex.app.contract.SettingsDataView;
import com.welravex.app.contract.WatchApi;
import com.welravex.app.dao.WatchFaceStore;

public class SettingsPresenter extends ModelPresenterBase<WatchApi, SettingsDataView>
        implements HeartRateCommandView {
    public SettingsPresenter(SettingsDataView view) {
        super(view);
    }

    @Override
    protected WatchApi createModel() {
        return new WatchFaceStore(context);
    }
}
