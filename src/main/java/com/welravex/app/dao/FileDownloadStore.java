/*
 * Serves DownloadApi by handing back the app repository's resource download as a raw ResponseBody
 * Flowable, with no mapping or caching.
 */
package com.welravex.app.dao;

import android.content.Context;

import com.welravex.app.contract.DownloadApi;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

/**
 *      文件下载数据仓库
 */
public class FileDownloadStore extends BaseHealthStore implements DownloadApi {
    public FileDownloadStore(Context context) {
        super(context);
    }

    @Override
    public Flowable<ResponseBody> downloadFile() {
        return getAppRepository().downloadResources();
    }
}
