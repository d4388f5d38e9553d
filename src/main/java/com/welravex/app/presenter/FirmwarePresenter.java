/*
 * Presenter that downloads firmware for a MessageDataView. downloadFirmware gets a client token,
 * builds a Retrofit call for the file and enqueues it with FirmwareDownloadCallback, which writes
 * the file and reports the outcome.
 */
package com.welravex.app.presenter;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.contract.MessageDataView;
import com.welravex.app.contract.StatusCommandView;
import com.welravex.app.contract.UserApi;
import com.welravex.app.dao.ThemeStore;
import com.welravex.app.util.RxSchedulers;

public class FirmwarePresenter extends ModelPresenterBase<UserApi, MessageDataView> implements StatusCommandView {
    public FirmwarePresenter(MessageDataView view) {
        super(view);
    }

    @Override
    protected UserApi createModel() {
        return new ThemeStore(context);
    }

    @Override
    public void downloadFirmware(String code, String fileName) {
        // map only creates the call, and the transfer starts when the subscriber enqueues it. An
        // error before that point, such as a failed token request, goes straight to
        // showFirmwareDownloadFailed.
        addDisposable(getClientToken()
                .map(authToken ->
                        ApiRetrofit.getInstance().getHttpApi().downloadFirmwareFile(authToken, fileName))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(responseBodyCall ->
                                responseBodyCall.enqueue(new FirmwareDownloadCallback(this, fileName)),
                        throwable -> {
                            if (view != null) {
                                ((MessageDataView) view).showFirmwareDownloadFailed();
                            }
                        })
        );
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
