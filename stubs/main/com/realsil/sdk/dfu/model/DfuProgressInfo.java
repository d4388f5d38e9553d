/* STAND-IN for the Realsil DFU SDK's progress report (the vendor's SDK is not served). */
package com.realsil.sdk.dfu.model;

/** How far an upgrade is: bytes sent of the image's bytes. */
public class DfuProgressInfo {

    private final int sent;
    private final int total;

    public DfuProgressInfo(int sent, int total) {
        this.sent = sent;
        this.total = total;
    }

    /** The progress in percent. */
    public int k() {
        return total == 0 ? 100 : (int) (100L * sent / total);
    }

    @Override
    public String toString() {
        return "DfuProgressInfo{" + sent + "/" + total + " bytes, " + k() + "%}";
    }
}
