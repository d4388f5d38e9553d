/*
 * REPLACEMENT for uCrop (com.yalantis:ucrop:2.2.0 is served, but it is built on the old support
 * library, whose appcompat resources do not link beside AndroidX's). Only the members the app
 * calls: the request to crop a picture to a ratio and a largest size, and its result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_RATIO_X, x);
        extras.putFloat(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.options);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** The crop screen's settings; the screen applies the title, colours, format and size. */
    public static class Options {
        static final String TITLE = "title", TOOLBAR = "toolbar", WIDGET = "widget", FRAME = "frame",
                FRAME_WIDTH = "frameWidth", DIMMED = "dimmed", FORMAT = "format", MAX_X = "maxX", MAX_Y = "maxY";
        final Bundle options = new Bundle();

        public void setAllowedGestures(int scale, int rotate, int all) {
        }

        public void setToolbarTitle(String title) {
            options.putString(TITLE, title);
        }

        public void setCropGridStrokeWidth(int width) {
        }

        public void setCropFrameStrokeWidth(int width) {
            options.putInt(FRAME_WIDTH, width);
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setShowCropGrid(boolean show) {
        }

        public void setCircleDimmedLayer(boolean circle) {
        }

        public void setShowCropFrame(boolean show) {
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            options.putString(FORMAT, format.name());
        }

        public void setToolbarWidgetColor(int color) {
            options.putInt(WIDGET, color);
        }

        public void setDimmedLayerColor(int color) {
            options.putInt(DIMMED, color);
        }

        public void setToolbarColor(int color) {
            options.putInt(TOOLBAR, color);
        }

        public void setStatusBarColor(int color) {
        }

        public void setCropGridColor(int color) {
        }

        public void setCropFrameColor(int color) {
            options.putInt(FRAME, color);
        }

        public void withMaxResultSize(int width, int height) {
            options.putInt(MAX_X, width);
            options.putInt(MAX_Y, height);
        }
    }
}
