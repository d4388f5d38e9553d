package com.welravex.app.contract;

/**
 * Downloads a firmware file, given its version and file name.
 */
public interface StatusCommandView  extends ActionView {

    void downloadFirmware(String version, String fileName);
}
