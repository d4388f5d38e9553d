/*
 * Writes a downloaded firmware file into a folder under the app files directory, named after the
 * file without .zip. The file extension comes from the stored firmware type, and the result is
 * reported to the presenter's MessageDataView. Nothing is reported when the view is null.
 */
package com.welravex.app.presenter;

import app.band.util.SpHelper;

import com.welravex.app.contract.MessageDataView;
import com.welravex.app.util.FileUtils;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for one firmware download; every failure path ends in
 * showFirmwareDownloadFailed, and success hands the written file path to showFirmwareDownloaded.
 */
class FirmwareDownloadCallback implements Callback<ResponseBody> {
    final FirmwarePresenter presenter;
    final String fileName;

    FirmwareDownloadCallback(FirmwarePresenter presenter, String fileName) {
        this.presenter = presenter;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (presenter.view != null) {
            ((MessageDataView) presenter.view).showFirmwareDownloadFailed();
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (presenter.view != null) {
            // Any status other than 200, or a missing body, is a failure; the body bytes are read
            // fully into memory before anything is written.
            if (response.code() == 200 && response.body() != null) {
                ResponseBody responseBody = response.body();
                try {
                    byte[] bytes = responseBody.bytes();
                    // An empty body counts as a failure, so no zero-length file is written.
                    if (bytes.length > 0) {
                        // For fileName "fw.zip" the folder is filesDir/fw, and the file is
                        // filesDir/fw/fw.bin when the stored type is "2", otherwise
                        // filesDir/fw/fw.zip.
                        String localPath = presenter.context.getFilesDir()
                                .getPath() + File.separator + fileName.replace(".zip", "");
                        // The type is read with default "0", so a missing value keeps the .zip
                        // name.
                        String fileName1 = fileName;
                        // firmware type "2" is stored as a .bin file instead of the .zip name
                        if ("2".equals(SpHelper.get(presenter.context, "FIRMWARE_INFO", "FIRMWARE_TYPE", "0"))) {
                            fileName1 = fileName.replace(".zip", ".bin");
                        }
                        String localFile = localPath + File.separator + fileName1;
                        FileUtils.writeBytes(localFile, bytes);
                        ((MessageDataView) presenter.view).showFirmwareDownloaded(localFile);
                    } else {
                        ((MessageDataView) presenter.view).showFirmwareDownloadFailed();
                    }
                } catch (Exception ex) {
                    // Read and write errors end in showFirmwareDownloadFailed, same as a bad
                    // response.
                    ex.printStackTrace();
                    ((MessageDataView) presenter.view).showFirmwareDownloadFailed();
                }
            } else {
                ((MessageDataView) presenter.view).showFirmwareDownloadFailed();
            }
        }
    }
}
