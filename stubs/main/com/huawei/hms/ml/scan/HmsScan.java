/* REPLACEMENT for HMS Scan Kit (not served on Maven Central): a code the scanner found; only what NewQRCodeActivity reads. */
package com.huawei.hms.ml.scan;

/** A code found by RemoteView: the text it carries. */
public class HmsScan {

    private final String showResult;

    public HmsScan(String showResult) {
        this.showResult = showResult;
    }

    public String getShowResult() {
        return showResult;
    }
}
