/* STAND-IN for the Realsil DFU SDK's upgrade adapter base (the vendor's SDK is not served); it holds the callback type. */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public class c_2 {

    /** The upgrade callback; the app overrides what it needs. */
    public static class b_2 {

        /** The adapter's state changed. */
        public void a(int state) {
        }

        /** The upgrade's process state changed. */
        public void a(int processState, Throughput throughput) {
        }

        /** The upgrade failed. */
        public void a(int errorType, int errorCode) {
        }

        /** The upgrade went on. */
        public void a(DfuProgressInfo progressInfo) {
        }
    }
}
