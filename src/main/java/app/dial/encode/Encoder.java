/*
 * Contract for rewriting two bin images with new background and preview bitmaps.
 */
package app.dial.encode;

import android.graphics.Bitmap;

public interface Encoder {
    void encode(byte[] highBinData, byte[] lowBinData, Bitmap bgBitmap, Bitmap previewBitmap, String highBinPath, String lowBinPath, EncodeCallback callback);
}
