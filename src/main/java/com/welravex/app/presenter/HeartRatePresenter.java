/*
 * Presenter that loads sport records from a SportDetailListDao for a UserDataView, either one page
 * at a time through setVolume or all at once through restoreVolume. Both paths follow the same
 * outcome rules: a non-empty list goes to showRecords, while a null or empty list, or any error,
 * goes to showNoSportRecords.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.PagedHealthApi;
import com.welravex.app.contract.UserDataView;
import com.welravex.app.contract.VolumeCommandView;
import com.welravex.app.dao.SportDetailListDao;
import com.welravex.app.util.RxSchedulers;

public class HeartRatePresenter extends ModelPresenterBase<PagedHealthApi, UserDataView>
        implements VolumeCommandView {
    public HeartRatePresenter(UserDataView view) {
        super(view);
    }

    @Override
    protected PagedHealthApi createModel() {
        return new SportDetailListDao(context);
    }

    @Override
    public void setVolume(int pageNo) {
        // pageNo is passed to loadHealthRecordsPage unchanged, and only that page's records reach
        // showRecords; the presenter keeps no earlier pages.
        addDisposable(model.loadHealthRecordsPage(pageNo)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(records -> {
                            // The null check comes first, so a null result counts as no records
                            // and never reaches size().
                            if (records != null && records.size() > 0) {
                                if (view != null) {
                                    ((UserDataView) view).showRecords(records);
                                }
                            } else {
                                if (view != null) {
                                    ((UserDataView) view).showNoSportRecords();
                                }
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((UserDataView) view).showNoSportRecords();
                            }
                        })
        );
    }

    @Override
    public void restoreVolume() {
        // Loads every record without paging; the results are handled the same way as a single
        // page.
        addDisposable(model.loadHealthRecords()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(records -> {
                            if (records != null && records.size() > 0) {
                                if (view != null) {
                                    ((UserDataView) view).showRecords(records);
                                }
                            } else {
                                if (view != null) {
                                    ((UserDataView) view).showNoSportRecords();
                                }
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((UserDataView) view).showNoSportRecords();
                            }
                        })
        );
    }
}
