/*
 * Presenter that reads stored sport records for a RecordDataView, within a range bounded by max
 * and min and for the device MAC saved in preferences. It also saves new records through a
 * SportDetailQueryDao.
 */
package com.welravex.app.presenter;

import app.ble.data.SportDetailData;
import app.band.util.SpHelper;

import com.welravex.app.contract.HealthRecordApi;
import com.welravex.app.contract.RecordCommandView;
import com.welravex.app.contract.RecordDataView;
import com.welravex.app.dao.SportDetailQueryDao;
import com.welravex.app.util.RxSchedulers;

public class SleepDataPresenter extends ModelPresenterBase<HealthRecordApi, RecordDataView>
        implements RecordCommandView {
    public SleepDataPresenter(RecordDataView view) {
        super(view);
    }

    @Override
    protected HealthRecordApi createModel() {
        return new SportDetailQueryDao(context);
    }

    @Override
    public void setRange(long max, long min) {
        String mac = (String) SpHelper.get(context, "mac", "");
        // The arguments go to the model in the order max, mac, min. Only the first record of a
        // non-empty result is shown; an empty or null result, or an error, calls onRecordReset.
        addDisposable(model.loadRecordsInRange(max, mac, min)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(records -> {
                            if (records != null && records.size() > 0) {
                                if (view != null) {
                                    ((RecordDataView) view).showRecord(records.get(0));
                                }
                            } else {
                                if (view != null) {
                                    ((RecordDataView) view).onRecordReset();
                                }
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((RecordDataView) view).onRecordReset();
                            }
                        })
        );
    }

    @Override
    public void saveRecord(SportDetailData record) {
        // Called directly, outside addDisposable and the scheduler transformer; any value it
        // returns is not used.
        model.saveHealthRecord(record);
    }
}
