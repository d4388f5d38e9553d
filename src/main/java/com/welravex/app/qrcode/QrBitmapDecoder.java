/*
 * Turns an Android Bitmap into the text of a barcode found by ZXing, or null when nothing decodes.
 * Hint maps are built once in the static initializer; they limit which formats ZXing attempts, ask
 * it to search harder and read text as UTF-8. decodeText passes hintsAll to a first decode pass
 * and, if that pass throws, retries with a different binarizer. The maps are mutable static
 * EnumMaps shared by every call.
 */
package com.welravex.app.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QrBitmapDecoder {

	/**
	 * Each map pairs POSSIBLE_FORMATS with TRY_HARDER and a UTF-8 CHARACTER_SET; ZXing only tries
	 * the listed formats, so a shorter list means fewer readers run on each image.
	 */
	static final Map<DecodeHintType, Object> hintsAll;
	static final Map<DecodeHintType, Object> hints1D;
	static final Map<DecodeHintType, Object> hints2D;

	/**
	 * Single-format and small mixed sets; hintsQr also sets PURE_BARCODE, which tells ZXing the
	 * image is just the code itself rather than a code somewhere inside a larger scene.
	 */
	static final Map<DecodeHintType, Object> hintsQr;
	static final Map<DecodeHintType, Object> hintsCode128;
	static final Map<DecodeHintType, Object> hintsEan13;
	static final Map<DecodeHintType, Object> hintsMixed;

	static {
		hintsAll = new EnumMap<>(DecodeHintType.class);
		List<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
		allFormats.add(BarcodeFormat.AZTEC);
		allFormats.add(BarcodeFormat.CODABAR);
		allFormats.add(BarcodeFormat.CODE_39);
		allFormats.add(BarcodeFormat.CODE_93);
		allFormats.add(BarcodeFormat.CODE_128);
		allFormats.add(BarcodeFormat.DATA_MATRIX);
		allFormats.add(BarcodeFormat.EAN_8);
		allFormats.add(BarcodeFormat.EAN_13);
		allFormats.add(BarcodeFormat.ITF);
		allFormats.add(BarcodeFormat.MAXICODE);
		allFormats.add(BarcodeFormat.PDF_417);
		allFormats.add(BarcodeFormat.QR_CODE);
		allFormats.add(BarcodeFormat.RSS_14);
		allFormats.add(BarcodeFormat.RSS_EXPANDED);
		allFormats.add(BarcodeFormat.UPC_A);
		allFormats.add(BarcodeFormat.UPC_E);
		allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
		hintsAll.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
		hintsAll.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hintsAll.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hints1D = new EnumMap<>(DecodeHintType.class);
		List<BarcodeFormat> oneDFormats = new ArrayList<BarcodeFormat>();
		oneDFormats.add(BarcodeFormat.CODABAR);
		oneDFormats.add(BarcodeFormat.CODE_39);
		oneDFormats.add(BarcodeFormat.CODE_93);
		oneDFormats.add(BarcodeFormat.CODE_128);
		oneDFormats.add(BarcodeFormat.EAN_8);
		oneDFormats.add(BarcodeFormat.EAN_13);
		oneDFormats.add(BarcodeFormat.ITF);
		oneDFormats.add(BarcodeFormat.PDF_417);
		oneDFormats.add(BarcodeFormat.RSS_14);
		oneDFormats.add(BarcodeFormat.RSS_EXPANDED);
		oneDFormats.add(BarcodeFormat.UPC_A);
		oneDFormats.add(BarcodeFormat.UPC_E);
		oneDFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
		hints1D.put(DecodeHintType.POSSIBLE_FORMATS, oneDFormats);
		hints1D.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints1D.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hints2D = new EnumMap<>(DecodeHintType.class);
		List<BarcodeFormat> twoDFormats = new ArrayList<BarcodeFormat>();
		twoDFormats.add(BarcodeFormat.AZTEC);
		twoDFormats.add(BarcodeFormat.DATA_MATRIX);
		twoDFormats.add(BarcodeFormat.MAXICODE);
		twoDFormats.add(BarcodeFormat.QR_CODE);
		hints2D.put(DecodeHintType.POSSIBLE_FORMATS, twoDFormats);
		hints2D.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints2D.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hintsQr = new EnumMap<>(DecodeHintType.class);
		hintsQr.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hintsQr.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hintsQr.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		hintsQr.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hintsCode128 = new EnumMap<>(DecodeHintType.class);
		hintsCode128.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
		hintsCode128.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hintsCode128.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hintsEan13 = new EnumMap<>(DecodeHintType.class);
		hintsEan13.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
		hintsEan13.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hintsEan13.put(DecodeHintType.CHARACTER_SET, "utf-8");

		hintsMixed = new EnumMap<>(DecodeHintType.class);
		List<BarcodeFormat> mixedFormats = new ArrayList<BarcodeFormat>();
		mixedFormats.add(BarcodeFormat.QR_CODE);
		mixedFormats.add(BarcodeFormat.UPC_A);
		mixedFormats.add(BarcodeFormat.EAN_13);
		mixedFormats.add(BarcodeFormat.CODE_128);
		hintsMixed.put(DecodeHintType.POSSIBLE_FORMATS, mixedFormats);
		hintsMixed.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hintsMixed.put(DecodeHintType.CHARACTER_SET, "utf-8");
	}

	public static String decodeText(Bitmap bitmap) {
		RGBLuminanceSource source = null;
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Copies every ARGB pixel into one int array with a row stride equal to the width, so
			// pixel (x, y) sits at y * width + x, which is the layout RGBLuminanceSource reads.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			source = new RGBLuminanceSource(width, height, pixels);
			// HybridBinarizer picks thresholds per local block, which copes with uneven lighting;
			// it is the first pass.
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

			// A new reader per call means concurrent callers share no reader state; decode throws
			// when no barcode matching the hints is found, which sends control to the catch.
			MultiFormatReader reader = new MultiFormatReader();
			Result result = reader.decode(binaryBitmap, hintsAll);
			return result.getText();
		}catch (Exception e) {
			e.printStackTrace();
			// source stays null only when the failure happened before the pixels were wrapped, for
			// example in the bitmap calls, so there is nothing to retry on.
			if (source == null) {
				return null;
			}
			try {
				// Second pass over the same luminance data with one global threshold, which can
				// succeed where block thresholds split the image badly; any failure here, even an
				// Error, ends in null.
				BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
				MultiFormatReader reader = new MultiFormatReader();
				Result result = reader.decode(binaryBitmap, hintsAll);
				return result.getText();
			} catch (Throwable ex2) {
				ex2.printStackTrace();
			}
		}
		return null;
	}

}
