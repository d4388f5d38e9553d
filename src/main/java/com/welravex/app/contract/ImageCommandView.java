/*
 * Adds setting an image either from a File or from an Android Uri.
 */
package com.welravex.app.contract;

import android.net.Uri;

import java.io.File;

public interface ImageCommandView extends ActionView {

    void setImageFile(File file);
    void setImageUri(Uri uri);
}
