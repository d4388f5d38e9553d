/*
 * DataView subtype for the dial list. It takes a page of dials with a total count and a more-pages
 * flag, along with refresh state, progress, a ready signal and two received byte arrays.
 */
package com.welravex.app.contract;

import com.welravex.app.http.bean.DialBean;

import java.util.List;

public interface DialListView  extends DataView {
    void showDialList(List<DialBean> data,int total,boolean isMore);

    void setRefreshing(boolean isRefreshing);

    void showProgress(int progress);

    void onDialReady();

    void onDataReceived(byte[] data, byte[] independentData);
}
