/*
 * REPLACEMENT for HMS Scan Kit's RemoteView (Scan Kit is not served on Maven Central), with only
 * what NewQRCodeActivity calls. It decodes the camera's preview frames with ZXing.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A camera scanner view: between onResume and onPause it holds the back camera
 * (android.hardware.Camera) and shows its preview on a SurfaceView. Each preview frame is decoded
 * on a worker thread, one frame at a time, with ZXing in every format (format 0, the only one the
 * app asks for); each code found goes to the OnResultCallback on the main thread, frame after
 * frame, until pauseContinuouslyScan. The whole frame is searched, so a code inside the bounding
 * box is found.
 */
public class RemoteView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader reader = new MultiFormatReader();
    private OnResultCallback callback;
    private Camera camera;
    private boolean surfaceReady;
    private volatile boolean paused;
    private volatile boolean decoding;

    private RemoteView(Activity activity) {
        super(activity);
        surfaceView = new SurfaceView(activity);
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        surfaceView.getHolder().addCallback(this);
    }

    public void onStart() {
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                camera = null;
                return;
            }
        }
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
        callback = null;
        decoder.shutdownNow();
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            onPause();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (paused || decoding || callback == null) {
            return;
        }
        decoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        decoder.execute(() -> {
            String text = null;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                // no code in this frame
            }
            String found = text;
            mainHandler.post(() -> {
                decoding = false;
                if (found != null && !paused && callback != null) {
                    callback.onResult(new HmsScan[]{new HmsScan(found)});
                }
            });
        });
    }
}
