/*
 * Presenter that loads reminder items from a SportStore model for a ReminderItemView.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.ConfigApi;
import com.welravex.app.contract.ParamCommandView;
import com.welravex.app.contract.ReminderItemView;
import com.welravex.app.dao.SportStore;
import com.welravex.app.util.RxSchedulers;

public class MessagePresenter extends ModelPresenterBase<ConfigApi, ReminderItemView>
        implements ParamCommandView {

    public MessagePresenter(ReminderItemView view) {
        super(view);
    }

    @Override
    protected ConfigApi createModel() {
        return new SportStore(context);
    }

    @Override
    public void updateParam(String find, String replace) {
        // find and replace go to loadItems unchanged. Any list that arrives, an empty one
        // included, goes to showReminderItems, and only an error calls showItemsError; both are
        // skipped when there is no view.
        addDisposable(model.loadItems(find, replace)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(reminderItems -> {
                            if (view != null) {
                                ((ReminderItemView) view).showReminderItems(reminderItems);
                            }

                        }, throwable -> {
                            if (view != null) {
                                ((ReminderItemView) view).showItemsError();
                            }
                        }
                ));
    }
}
