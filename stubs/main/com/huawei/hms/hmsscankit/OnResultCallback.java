/* REPLACEMENT for HMS Scan Kit (not served on Maven Central): RemoteView's result callback. */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Gets the codes found in a camera frame, on the main thread. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
