/*
 * Adds a file download that emits the raw OkHttp response body and takes no argument to pick the
 * file.
 */
package com.welravex.app.contract;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public interface DownloadApi extends RemoteApi {
    Flowable<ResponseBody> downloadFile();
}
