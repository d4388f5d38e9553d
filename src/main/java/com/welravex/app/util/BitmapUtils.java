package com.welravex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps to and from files and text, and a mask drawn over a picture.
 */
public class BitmapUtils {

    /**
     * A copy of image with mask drawn over it, the mask stretched to the image's size.
     */
    public static Bitmap overlay(Bitmap image, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(mask, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
        return result;
    }

    /**
     * Writes the bitmap as PNG to path, creating the missing folders; the path, or null when it
     * cannot be written.
     */
    public static String saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        FileUtils.ensureDir(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves the bitmap under a new name in the app's picture folder (Pictures/welravex from
     * Android 10, welravex on external storage before); the path, or null when it fails.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "welravex");
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "welravex");
        }
        return saveBitmap(new File(dir, "icon_" + System.currentTimeMillis() + ".png").getPath(), bitmap);
    }

    /**
     * The image file at path, or null when it is missing or not an image.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap as Base64 text of its PNG bytes, to keep in preferences or a record.
     */
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The bitmap from text made by encode.
     */
    public static Bitmap decode(String text) {
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The file path of a picked image.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileUtils.getPathForNougat(context, uri);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return FileUtils.getPathForKitKat(context, uri);
        }
        return FileUtils.getPathForLegacy(context, uri);
    }
}
