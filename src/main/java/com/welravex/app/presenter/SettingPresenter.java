/*
 * Gives the shared loaders and cloud calls of ModelPresenterBase a LocalHealthStore model and a
 * ThemeDataView, with no logic of its own.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.NotifyCommandView;
import com.welravex.app.contract.ThemeDataView;
import com.welravex.app.contract.WeatherApi;
import com.welravex.app.dao.LocalHealthStore;

public class SettingPresenter extends ModelPresenterBase<WeatherApi, ThemeDataView> implements NotifyCommandView {

    public SettingPresenter(ThemeDataView iView) {
        super(iView);
    }

    @Override
    protected WeatherApi createModel() {
        return new LocalHealthStore(context);
    }
}
