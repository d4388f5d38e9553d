/*
 * Loads paged watch-face listings for the bound device and starts face downloads. setSwitchState
 * builds the query from the stored firmware code and a model description (face type, width,
 * height). It takes that description from fields filled by an earlier call, from ModelCache, or
 * from a server lookup by device name; results go to showDialList or setRefreshing. setParamValue
 * builds a download call with the client token and hands the response to DialDownloadCallback. The
 * modelBean and deviceId fields carry state between calls and are cleared on detach.
 */
package com.welravex.app.presenter;

import android.text.TextUtils;

import app.band.util.SpHelper;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.ModelCache;
import com.welravex.app.http.bean.BaseEntity;
import com.welravex.app.http.bean.DialBean;
import com.welravex.app.http.bean.DialTotalBean;
import com.welravex.app.http.bean.ModelBean;
import com.welravex.app.contract.ConfigCommandView;
import com.welravex.app.contract.DialListView;
import com.welravex.app.contract.DialTotalApi;
import com.welravex.app.dao.DialStore;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.RxSchedulers;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class DialListPresenter extends ModelPresenterBase<DialTotalApi, DialListView>
        implements ConfigCommandView {
    private static final String TAG = "DialListPresenter";
    /**
     * Model description from the last lookup, reused when a refresh passes clear.
     */
    private ModelBean modelBean;
    /**
     * Holds the token emitted by getClientToken, which is passed to fetchDialTotal.
     */
    private String deviceId;

    public DialListPresenter(DialListView view) {
        super(view);
    }


    @Override
    public void detachView() {
        super.detachView();
        // Clearing both forces the next setSwitchState to repeat the ModelCache or server lookup
        // instead of taking the direct path.
        modelBean = null;
        deviceId = null;
    }

    @Override
    protected DialTotalApi createModel() {
        return new DialStore(context);
    }

    @Override
    public void setSwitchState(int pageNo, boolean clear) {
        // Without a bound device no request is made, and the view only gets onDialReady.
        boolean bleConnection = (boolean) SpHelper.get(context, "bind_device", false);
        if (!bleConnection) {
            if (view != null) {
                ((DialListView) view).onDialReady();
            }
            return;
        }
        String code = (String) SpHelper.get(context, "FIRMWARE_INFO", "FIRMWARE_CODE", "");
        // An empty or "0" firmware code is sent as channel "A".
        if (TextUtils.isEmpty(code) || "0".equals(code)) {
            code = "A";
        }
        HashMap<String, Object> query = new HashMap<>();
        // The app name is fixed and the page size is 12; pageNum is passed through unchanged.
        query.put("appName", "热动");
        query.put("pageSize", 12);
        query.put("pageNum", pageNo);
        query.put("channelCode", code);
        Flowable<Response<BaseEntity<DialTotalBean>>> flowable;
        // Direct path: taken only when clear is set and both fields survive from an earlier call,
        // so no token request is made.
        if (clear && modelBean != null && !TextUtils.isEmpty(deviceId)) {
            query.put("type", modelBean.getFaceType());
            query.put("width", modelBean.getWidth());
            query.put("height", modelBean.getHeight());
            flowable = model.fetchDialTotal(deviceId, query);
        } else {
            if (ModelCache.getInstance().getModel() != null) {
                // The cached model is copied into modelBean so that a later clear refresh can take
                // the direct path.
                modelBean = ModelCache.getInstance().getModel();
                query.put("type", modelBean.getFaceType());
                query.put("width", modelBean.getWidth());
                query.put("height", modelBean.getHeight());
                flowable = getClientToken()
                        .flatMap(authToken -> {
                            deviceId = authToken;
                            return model.fetchDialTotal(deviceId, query);
                        });
            } else {
                // no cached model: look it up by device name first, then query the dials
                String name = (String) SpHelper.get(context, "deviceName", "");
                flowable = getClientToken()
                        .flatMap(authToken -> {
                            deviceId = authToken;
                            return model.loadModels(authToken, name);
                        })
                        .flatMap(dialTotalBeanBaseEntity -> {
                            String type = "";
                            int width = 0, height = 0;
                            if (dialTotalBeanBaseEntity.getData() != null) {
                                modelBean = dialTotalBeanBaseEntity.getData().get(0);
                                type = modelBean.getFaceType();
                                width = modelBean.getWidth();
                                height = modelBean.getHeight();
                            }
                            query.put("type", type);
                            query.put("width", width);
                            query.put("height", height);
                            return model.fetchDialTotal(deviceId, query);
                        });
            }
        }
        addDisposable(flowable
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(baseEntityResponse -> {
                            LogHelper.info(TAG, "baseEntityResponse = " + baseEntityResponse.toString());
                            if (view != null) {
                                // Only a 200 response with a body, data and rows shows the list;
                                // any other outcome, and any error, ends in setRefreshing(clear).
                                if (baseEntityResponse.code() == 200) {
                                    BaseEntity<DialTotalBean> body = baseEntityResponse.body();
                                    if (body != null && body.getData() != null && body.getData().getRows() != null) {
                                        List<DialBean> rows = body.getData().getRows();
                                        DialTotalBean data = body.getData();
                                        ((DialListView) view).showDialList(rows, data.getTotal(), clear);
                                    } else {
                                        ((DialListView) view).setRefreshing(clear);
                                    }
                                } else {
                                    ((DialListView) view).setRefreshing(clear);
                                }
                            }
                        }
                        , throwable -> {
                            if (view != null) {
                                ((DialListView) view).setRefreshing(clear);
                            }
                            LogHelper.debug(DialListPresenter.class.getSimpleName(), "error  = " + throwable.getMessage());
                        }));
    }

    @Override
    public void setParamValue(String previewCode, int index) {
        // map only builds the Retrofit call. The subscriber enqueues it, so DialDownloadCallback
        // handles the transfer, with previewCode as the file name. A failure to get the token or
        // build the call shows progress for index.
        addDisposable(getClientToken()
                .map(authToken ->
                        ApiRetrofit.getInstance().getHttpApi().downloadFaceFile(authToken, previewCode))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(responseBodyCall ->
                                responseBodyCall.enqueue(new DialDownloadCallback(this, previewCode, index)),
                        throwable -> {
                            if (view != null) {
                                ((DialListView) view).showProgress(index);
                            }
                        })
        );
    }
}
