package com.welravex.app.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * The scanner's debug switch and log, and the image reader behind the picture path of QrDecodeTask.
 */
public class DebugUtils {

	private static final String TAG = "QRCode";
	private static boolean debug;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}

	/** Null when the file is missing or no image. */
	public static Bitmap readBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
