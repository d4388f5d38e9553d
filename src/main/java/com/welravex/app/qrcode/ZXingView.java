package com.welravex.app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scanner decoding with ZXing: a preview frame's luminance with the common formats
 * (QrBitmapDecoder.hintsMixed), HybridBinarizer first and one global threshold on the retry; a
 * picture through QrBitmapDecoder.
 */
public class ZXingView extends QRCodeView {

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Throws when no code is found, so that QrDecodeTask retries once. */
	@Override
	QrResult processFrame(byte[] data, int width, int height, boolean isRetry) throws NotFoundException {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(isRetry ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source));
		return new QrResult(new MultiFormatReader().decode(bitmap, QrBitmapDecoder.hintsMixed).getText());
	}

	@Override
	QrResult processBitmap(Bitmap bitmap) {
		return new QrResult(QrBitmapDecoder.decodeText(bitmap));
	}
}
