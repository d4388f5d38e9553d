package com.welravex.app.qrcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A camera scanner: the back camera's preview (android.hardware.Camera) with the scan box over
 * it. While scanning, each preview frame goes to a QrDecodeTask, one at a time, and a subclass
 * decodes it. The first text found stops the scan and goes to the Delegate; restartScan looks
 * again. Each frame also tells the Delegate whether the scene is too dark.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** Mean luminance (0-255) under which a scene counts as dark. */
	private static final int DARK_LUMINANCE = 60;

	private final SurfaceView preview;
	private final ScanBoxView scanBoxView;
	private Delegate delegate;
	private Camera camera;
	private boolean surfaceReady;
	private boolean scanning;
	private QrDecodeTask task;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preview = new SurfaceView(context);
		preview.getHolder().addCallback(this);
		scanBoxView = new ScanBoxView(context);
		addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(scanBoxView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	abstract QrResult processFrame(byte[] data, int width, int height, boolean isRetry) throws Exception;

	abstract QrResult processBitmap(Bitmap bitmap);

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public ScanBoxView getScanBoxView() {
		return scanBoxView;
	}

	/** Opens the back camera; its preview shows once the surface exists. */
	public void startCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			DebugUtils.log("camera not opened: " + e.getMessage());
			return;
		}
		camera.setDisplayOrientation(isPortrait() ? 90 : 0);
		startPreview();
	}

	public void stopCamera() {
		stopScan();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startScan() {
		scanning = true;
		if (camera != null) {
			camera.setPreviewCallback(this);
		}
	}

	public void stopScan() {
		scanning = false;
		if (task != null) {
			task.cancelTask();
			task = null;
		}
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
	}

	public void restartScan() {
		startCamera();
		startScan();
	}

	public void destroy() {
		stopCamera();
		delegate = null;
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview.getHolder());
			camera.startPreview();
			if (scanning) {
				camera.setPreviewCallback(this);
			}
		} catch (IOException e) {
			DebugUtils.log("no preview: " + e.getMessage());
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
		if (!scanning || task != null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		long sum = 0;
		int pixels = Math.min(size.width * size.height, data.length);
		for (int i = 0; i < pixels; i += 16) {
			sum += data[i] & 0xff;
		}
		if (delegate != null && pixels > 0) {
			delegate.setNightLightTip(sum * 16 / pixels < DARK_LUMINANCE);
		}
		task = new QrDecodeTask(camera, data, this, isPortrait()).executeOnPool();
	}

	void handleFrameResult(QrResult result) {
		task = null;
		if (scanning && result != null && !TextUtils.isEmpty(result.text)) {
			stopScan();
			if (delegate != null) {
				delegate.onScanResult(result.text);
			}
		}
	}

	void handlePictureResult(QrResult result) {
		if (delegate != null) {
			delegate.onScanResult(result == null ? null : result.text);
		}
	}

	public interface Delegate {
		/** The text of the code found; null when a picture holds none. */
		void onScanResult(String result);

		/** Whether the scene is too dark to scan well. */
		void setNightLightTip(boolean dark);
	}
}
