package com.welravex.app.contract;

/**
 * Adds the end of a firmware download to DataView: the downloaded file's path, or a failure.
 */
public interface MessageDataView extends DataView{

    void showFirmwareDownloaded(String filepath);

    void showFirmwareDownloadFailed();
}
