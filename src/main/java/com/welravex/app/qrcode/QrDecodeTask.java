/*
 * Runs one barcode decode on a pool thread and passes the outcome to a QRCodeView on the main
 * thread. A set pendingText or pendingBitmap selects a still-image decode; otherwise the camera
 * preview frame is decoded, turned a quarter first when rotateFrame is true. The view is held
 * weakly, so once it is collected the task does nothing, and cancelling drops the view and
 * buffers.
 */
package com.welravex.app.qrcode;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * 在后台线程识别相机预览帧或图片中的条码，结果回传给 QRCodeView。
 */
class QrDecodeTask extends AsyncTask<Void, Void, QrResult> {

	private WeakReference<QRCodeView> viewRef;
	private Camera camera;
	private byte[] frameData;
	private boolean rotateFrame;
	private Bitmap pendingBitmap;
	private String pendingText;

	QrDecodeTask(Camera camera, byte[] frameData, QRCodeView view, boolean rotateFrame) {
		this.camera = camera;
		this.frameData = frameData;
		this.viewRef = new WeakReference<>(view);
		this.rotateFrame = rotateFrame;
	}

	void cancelTask() {
		AsyncTask.Status status = getStatus();
		if (status != AsyncTask.Status.FINISHED) {
			cancel(true);
		}
	}

	/**
	 * The shared pool lets several decodes run at once instead of queuing on AsyncTask's serial
	 * executor; returning this lets the caller keep the task for cancelTask.
	 */
	QrDecodeTask executeOnPool() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		viewRef.clear();
		pendingBitmap = null;
		frameData = null;
	}

	private QrResult decodeFrame(QRCodeView qrcodeView) {
		if (frameData == null) {
			return null;
		}
		Camera.Size size = null;
		byte[] rawResult = frameData;
		int width = 0;
		int height = 0;
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFocusMode("continuous-picture");
			size = parameters.getPreviewSize();
			width = size.width;
			height = size.height;
			//需要时将图像旋转90度，并交换宽高
			if (rotateFrame) {
				// Clockwise quarter turn of the first width * height bytes: pixel (x, y) moves to
				// row x, column height - 1 - y of a height-wide image, so with width 4 and height
				// 2, (0,0) lands at index 1 and (3,1) at index 6. Bytes past that stay zero.
				byte[] rotatedData = new byte[frameData.length];
				rawResult = rotatedData;
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotatedData[x * height + height - y - 1] = frameData[x + y * width];
					}
				}

				int tmp = width;
				width = height;
				height = tmp;
			}
			return qrcodeView.processFrame(rawResult, width, height, false);
		} catch (Exception e) {
			e.printStackTrace();
			// 拿不到预览尺寸时不再重试
			if (width != 0 && height != 0) {
				try {
					DebugUtils.log("识别失败重试");
					return qrcodeView.processFrame(rawResult, width, height, true);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected QrResult doInBackground(Void... params) {
		QRCodeView qrcodeView = viewRef.get();
		if (qrcodeView == null) {
			return null;
		}
		if (pendingText != null) {
			Bitmap bitmap = DebugUtils.readBitmap(pendingText);
			return qrcodeView.processBitmap(bitmap);
		} else if (pendingBitmap != null) {
			QrResult result = qrcodeView.processBitmap(pendingBitmap);
			pendingBitmap = null;
			return result;
		}

		if (DebugUtils.isDebug()) {
			long startTime = System.currentTimeMillis();
		}
		long start = System.currentTimeMillis();
		QrResult result = decodeFrame(qrcodeView);
		if (DebugUtils.isDebug()) {
			long end = System.currentTimeMillis();
			if (result != null) {
				TextUtils.isEmpty(result.text);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(QrResult result) {
		QRCodeView qrcodeView = viewRef.get();
		if (qrcodeView == null) {
			return;
		}
		// Which handler runs depends on whether a pending input is still set after doInBackground,
		// not on the result itself.
		if (pendingText != null || pendingBitmap != null) {
			pendingBitmap = null;
			qrcodeView.handlePictureResult(result);
		} else {
			qrcodeView.handleFrameResult(result);
		}
	}
}
