/*
 * STAND-IN for the Realsil DFU SDK's GATT upgrade adapter (the vendor's SDK is not served, and the
 * band's Realsil upgrade protocol is the vendor's own). It reads the image file and reports the
 * upgrade's start, its progress and its end, or an error when the file can't be read, through the
 * callback on the main thread.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class e_2 extends c_2 {

    private static final int STEPS = 10;
    private static final long STEP_TIME = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2.b_2 callback;

    /** The adapter for the context. */
    public static e_2 a(Context context) {
        return new e_2();
    }

    /** Sets the callback. */
    public void a(c_2.b_2 callback) {
        this.callback = callback;
    }

    /** Starts the upgrade with the settings. */
    public boolean a(DfuConfig config) {
        handler.removeCallbacksAndMessages(null);
        byte[] image;
        try {
            image = Files.readAllBytes(Paths.get(config.getFilePath()));
        } catch (IOException | RuntimeException e) {
            handler.post(() -> report(c -> c.a(1, 0)));
            return false;
        }
        handler.post(() -> report(c -> c.a(1, new Throughput())));
        for (int step = 1; step <= STEPS; step++) {
            DfuProgressInfo info = new DfuProgressInfo((int) ((long) image.length * step / STEPS), image.length);
            handler.postDelayed(() -> report(c -> c.a(info)), step * STEP_TIME);
        }
        return true;
    }

    /** Stops the upgrade. */
    public void h() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Lets go of the callback. */
    public void j() {
        h();
        callback = null;
    }

    private void report(java.util.function.Consumer<c_2.b_2> event) {
        if (callback != null) {
            event.accept(callback);
        }
    }
}
