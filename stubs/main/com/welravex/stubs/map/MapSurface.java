/*
 * Shared part of the two map stand-ins (AMap 3D map, Google Maps), which can't run here: a camera
 * (centre and zoom on a Web-Mercator plane of 256 px tiles), the projection of points to the
 * view, the drawing of routes and markers on a plain background, the map-loaded callback once the
 * view is laid out, and the snapshot of the view.
 */
package com.welravex.stubs.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class MapSurface {

    private final View view;
    private double centerX = 128, centerY = 128;
    private double zoom = 3;

    public MapSurface(View view) {
        this.view = view;
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360 * 256;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public Point toScreen(double lat, double lng) {
        double scale = Math.pow(2, zoom);
        return new Point((int) Math.round((worldX(lng) - centerX) * scale + width() / 2.0),
                (int) Math.round((worldY(lat) - centerY) * scale + height() / 2.0));
    }

    public void moveTo(double lat, double lng, double zoom) {
        centerX = worldX(lng);
        centerY = worldY(lat);
        this.zoom = zoom;
        view.invalidate();
    }

    /** Centres the box of the given corners and zooms so that it fits w x h less the padding. */
    public void fit(double south, double west, double north, double east, int w, int h, int padding) {
        w = w > 0 ? w : width();
        h = h > 0 ? h : height();
        double spanX = Math.max(worldX(east) - worldX(west), 1e-9);
        double spanY = Math.max(worldY(south) - worldY(north), 1e-9);
        double scale = Math.min(Math.max(w - 2 * padding, 1) / spanX, Math.max(h - 2 * padding, 1) / spanY);
        centerX = (worldX(west) + worldX(east)) / 2;
        centerY = (worldY(south) + worldY(north)) / 2;
        zoom = Math.min(20, Math.log(scale) / Math.log(2));
        view.invalidate();
    }

    public void drawBackground(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE2));
    }

    /** Draws a line through the points, given as lat, lng, lat, lng, ... */
    public void drawLine(Canvas canvas, double[] points, float width, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        for (int i = 2; i + 1 < points.length; i += 2) {
            Point a = toScreen(points[i - 2], points[i - 1]);
            Point b = toScreen(points[i], points[i + 1]);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    /** Draws the marker's icon (a bitmap, else a drawable resource) with its anchor on the point. */
    public void drawPin(Canvas canvas, double lat, double lng, Bitmap icon, int iconRes, float anchorX, float anchorY) {
        if (icon == null && iconRes != 0) {
            icon = BitmapFactory.decodeResource(view.getResources(), iconRes);
        }
        Point p = toScreen(lat, lng);
        if (icon == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, 12, paint);
        } else {
            canvas.drawBitmap(icon, p.x - icon.getWidth() * anchorX, p.y - icon.getHeight() * anchorY, null);
        }
    }

    /** The map counts as loaded once its view is laid out: the callback runs then. */
    public void whenLoaded(Runnable callback) {
        view.post(callback);
    }

    public Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
