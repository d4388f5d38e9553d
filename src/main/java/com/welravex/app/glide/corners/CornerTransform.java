/*
 * Rounds the corners of a bitmap for Glide. transform copies the source into a same-sized
 * ARGB_8888 bitmap by filling a rounded-rectangle path with a shader that samples the source.
 * drawCorners turns cornerType into the eight-value radius array that Path.addRoundRect expects,
 * and drawRoundRect adds that shape to the path and paints it. The radius and corner type are set
 * at construction, and the constructor sets the type to ALL.
 */
package com.welravex.app.glide.corners;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CornerTransform extends BitmapTransformation {


    /**
     * Corner radius in bitmap pixels, used as both the x and the y radius of each rounded corner;
     * 0 leaves every corner square.
     */
    private float radius = 0f;
    /**
     * Chooses which corners drawCorners rounds; the only constructor sets it to ALL.
     */
    private CornerType cornerType;

    /**
     * A radius of 10 rounds all four corners of the result with 10-pixel curves.
     */
    public CornerTransform(float radius) {
        this.radius = radius;
        this.cornerType = CornerType.ALL;
    }


    /**
     * 按圆角类型绘制圆角图片
     */
    private void drawCorners(Canvas canvas, Paint paint, Path path, int width, int height) {
        // Each array holds x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left. TOP, for example, puts radius in the first four slots and zeros in the last
        // four, and a zero pair leaves that corner square.
        switch (cornerType) {
            case ALL:
                float[] radiusArray = {radius, radius, radius, radius, radius, radius, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_LEFT:
                radiusArray = new float[]{radius, radius, 0f, 0f, 0f, 0f, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_RIGHT:
                radiusArray = new float[]{0f, 0f, radius, radius, 0f, 0f, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case BOTTOM_RIGHT:
                radiusArray = new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case BOTTOM_LEFT:
                radiusArray = new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP:
                radiusArray = new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case BOTTOM:
                radiusArray = new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case LEFT:
                radiusArray = new float[]{radius, radius, 0f, 0f, 0f, 0f, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case RIGHT:
                radiusArray = new float[]{0f, 0f, radius, radius, radius, radius, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_LEFT_BOTTOM_RIGHT:
                radiusArray = new float[]{radius, radius, 0f, 0f, radius, radius, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_RIGHT_BOTTOM_LEFT:
                radiusArray = new float[]{0f, 0f, radius, radius, 0f, 0f, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT:
                radiusArray = new float[]{radius, radius, radius, radius, radius, radius, 0f, 0f};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            case TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT:
                radiusArray = new float[]{0f, 0f, radius, radius, radius, radius, radius, radius};
                drawRoundRect(radiusArray, canvas, paint, path, width, height);
                break;
            default:
                throw new RuntimeException("RoundedCorners type not belong to CornerType");
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (null == toTransform) {
            return null;
        }
        // The output takes the source's own size, not outWidth and outHeight, so the result keeps
        // the source dimensions. ARGB_8888 keeps an alpha channel for the area outside the path.
        Bitmap corner = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == corner) {
            // Falls back to a new bitmap of the same size and config when the pool returns null.
            corner = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint();
        Canvas canvas = new Canvas(corner);
        paint.setAntiAlias(true);
        // The shader maps the source one to one onto the canvas, so filling the path paints
        // exactly the matching source pixels. CLAMP only matters outside the source bounds, and
        // the same-size rectangle never reaches them.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A new Path for each call, because drawRoundRect adds to the path it is given and a
        // reused path would build up shapes.
        Path path = new Path();
        drawCorners(canvas, paint, path, toTransform.getWidth(), toTransform.getHeight());
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(corner, 0f, 0f, paint);
        return corner;
    }

    /**
     * Adds a rectangle covering the whole width by height area, with the given corner radii, to
     * path and then fills it using the paint's shader.
     */
    private void drawRoundRect(float[] radiusArray, Canvas canvas, Paint paint, Path path, int width, int height) {
        path.addRoundRect(new RectF(0f, 0f, width, height), radiusArray, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    /**
     * Corner choices for drawCorners. Each name lists the corners that get the radius, so
     * TOP_LEFT_BOTTOM_RIGHT rounds two opposite corners.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        TOP_LEFT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_LEFT,
        TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT,
        TOP_RIGHT_BOTTOM_RIGHT_BOTTOM_LEFT
    }
}
