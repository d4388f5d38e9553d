/*
 * Plain stand-in for Google Maps (play-services-maps needs Google Play services, which can't run
 * here): the map of a MapView. It keeps the routes and markers the app adds and the camera, draws
 * them through com.welravex.stubs.map.MapSurface, reports the map loaded once the view is laid out
 * and hands a snapshot of the view to the snapshot callback.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welravex.stubs.map.MapSurface;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(MapSurface surface) {
        this.surface = surface;
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        update.apply(surface);
    }

    public void moveCamera(CameraUpdate update) {
        update.apply(surface);
    }

    public Projection getProjection() {
        return new Projection(surface);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        surface.whenLoaded(callback::onMapLoaded);
    }

    public void snapshot(SnapshotReadyCallback callback) {
        callback.onSnapshotReady(surface.snapshot());
    }

    void draw(Canvas canvas) {
        surface.drawBackground(canvas);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            double[] coords = new double[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                coords[2 * i] = points.get(i).latitude;
                coords[2 * i + 1] = points.get(i).longitude;
            }
            surface.drawLine(canvas, coords, polyline.getWidth(), polyline.getColor());
        }
        for (Marker marker : markers) {
            MarkerOptions o = marker.getOptions();
            surface.drawPin(canvas, marker.getPosition().latitude, marker.getPosition().longitude,
                    o.getIcon() == null ? null : o.getIcon().getBitmap(),
                    o.getIcon() == null ? 0 : o.getIcon().getResourceId(), o.getAnchorU(), o.getAnchorV());
        }
    }
}
