/*
 * Presenter that pairs a WatchFaceView with a UserStore model, built in createModel from the
 * inherited context, and adds no behaviour of its own.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.HistoryApi;
import com.welravex.app.contract.ShareCommandView;
import com.welravex.app.contract.WatchFaceView;
import com.welravex.app.dao.UserStore;

public class ContactPresenter extends ModelPresenterBase<HistoryApi, WatchFaceView> implements ShareCommandView {
    public ContactPresenter(WatchFaceView view) {
        super(view);
    }

    @Override
    protected HistoryApi createModel() {
        return new UserStore(context);
    }
}
