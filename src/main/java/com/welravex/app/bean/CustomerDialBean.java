/*
 * Mutable entry pairing a bitmap and a file path with an optional preview bitmap and a checked
 * flag for selection.
 */
package com.welravex.app.bean;

import android.graphics.Bitmap;

public class CustomerDialBean {
    private Bitmap bitmap;

    private String mFilePath;

    private boolean checked;

    private Bitmap previewBitmap;

    /**
     * Leaves previewBitmap null, so getPreviewBitmap returns null until setPreviewBitmap is
     * called.
     */
    public CustomerDialBean(Bitmap bitmap, String mFilePath) {
        this.bitmap = bitmap;
        this.mFilePath = mFilePath;
        // Each instance starts unchecked whichever constructor is used; selection changes only
        // through setChecked.
        this.checked = false;
    }

    public CustomerDialBean(Bitmap bitmap, String mFilePath, Bitmap previewBitmap) {
        this.bitmap = bitmap;
        this.mFilePath = mFilePath;
        this.previewBitmap = previewBitmap;
        this.checked = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * The accessor keeps the field's m prefix, so it is getmFilePath, not getFilePath.
     */
    public String getmFilePath() {
        return mFilePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }
}
