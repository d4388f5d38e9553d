/*
 * Presenter that pairs a ProfileDataView with a FirmwareStore model, which createModel builds from
 * the inherited context; it adds no behaviour beyond this wiring.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.CacheApi;
import com.welravex.app.contract.FeedbackCommandView;
import com.welravex.app.contract.ProfileDataView;
import com.welravex.app.dao.FirmwareStore;

public class AlarmPresenter extends ModelPresenterBase<CacheApi, ProfileDataView>
        implements FeedbackCommandView {
    public AlarmPresenter(ProfileDataView view) {
        super(view);
    }

    @Override
    protected CacheApi createModel() {
        return new FirmwareStore(context);
    }
}
