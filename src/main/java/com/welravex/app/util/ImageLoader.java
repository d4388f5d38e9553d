package com.welravex.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welravex.app.glide.corners.CornerTransform;

/**
 * Shows pictures in image views through Glide.
 */
public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * A loader bound to the context, so requests end with its activity.
     */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    /**
     * Shows model (a Bitmap, a resource id, a file, a Uri or a URL) in view.
     */
    public void load(Object model, ImageView view) {
        Glide.with(context).load(model).into(view);
    }

    /**
     * Shows model in view with its corners rounded by radius pixels.
     */
    public void load(Object model, ImageView view, int radius) {
        Glide.with(context).load(model)
                .apply(RequestOptions.bitmapTransform(new CornerTransform(radius)))
                .into(view);
    }
}
