/*
 * Base view contract for GPS display. It shows a temporary GPS bean or a sport record and has
 * signals to hide the loading state and to mark the end.
 */
package com.welravex.app.contract;

import app.ble.data.SportDetailData;

import com.welravex.app.base.BaseView;
import com.welravex.app.bean.TemporarilyGpsBean;

public interface GpsView extends BaseView {

    void showTemporaryGps(TemporarilyGpsBean temporarilyGpsBean);

    void showGpsRecord(SportDetailData record);

    void hideGpsLoading();

    void onGpsFinished();
}
