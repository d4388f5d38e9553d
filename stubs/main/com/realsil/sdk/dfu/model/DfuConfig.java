/* STAND-IN for the Realsil DFU SDK's upgrade settings (the vendor's SDK is not served); only the setters the app calls. */
package com.realsil.sdk.dfu.model;

/** What to upgrade: the channel, the image file, the band's address and name, the images in the file. */
public class DfuConfig {

    private String filePath;

    /** The channel type (0: GATT). */
    public void c(int channelType) {
    }

    /** The image file. */
    public void b(String filePath) {
        this.filePath = filePath;
    }

    /** The band's address. */
    public void a(String address) {
    }

    /** The band's name. */
    public void c(String localName) {
    }

    /** Which images of the file to send (-1: all). */
    public void d(int fileIndicator) {
    }

    public String getFilePath() {
        return filePath;
    }
}
