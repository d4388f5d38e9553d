/*
 * Builds a polyline for an animated trail from successive point pairs. addSegment extends one
 * combined Path and also keeps each piece as a PathSegment holding its measured length, a
 * start-to-end color gradient, its end point and its end color. getTotalLength sums the segment
 * lengths and, as a side effect, stretches the animation duration for long trails, capped at 5000
 * ms; the default is 2000 ms. Callers that want the scaled duration must call getTotalLength
 * before getDuration.
 */
package com.welravex.app.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;

import java.util.ArrayList;

public class PathTrail {

    private Path path;

    private int displayHeight;

    private int displayWidth = 1080;

    private long duration = 2000L;

    private PathMeasure measure;

    public long getDuration() {
        return this.duration;
    }

    public class PathSegment {
        private float length;
        private Path path;
        private Shader shader;
        private Point endPoint;
        private int color;

        public PathSegment(Path path, float length, Shader shader) {
            this.path = path;
            this.length = length;
            this.shader = shader;
        }

        public void setEndPoint(Point endPoint) {
            this.endPoint = endPoint;
        }

        public Point getEndPoint() {
            return this.endPoint;
        }

        public Path getPath() {
            return path;
        }

        public float getLength() {
            return length;
        }

        public Shader getShader() {
            return shader;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setIndex(int integer) {
        }
    }

    private ArrayList<PathSegment> segments = new ArrayList<PathSegment>();

    public PathTrail(Context context) {
        displayHeight = DensityUtils.getScreenWidth(context);
        displayWidth = DensityUtils.getScreenWidth(context);
    }

    public float getTotalLength() {
        float totalLength = 0f;
        if (segments != null) {
            int size = this.segments.size();
            for (int index = 0; index < size; ++index) {
                totalLength += segments.get(index).getLength();
            }
        }
        this.updateDuration(totalLength);
        return totalLength;
    }

    public ArrayList<PathSegment> getSegments() {
        return segments;
    }

    public Path getPath() {
        return this.path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void addSegment(Point startPoint, Point endPoint, int startColor, int endColor) {
        // Only the first call uses startPoint for the combined path. Later calls just draw a line
        // to endPoint, so that path assumes each segment starts where the previous one ended.
        if (path == null) {
            path = new Path();
            path.moveTo((float) startPoint.x, (float) startPoint.y);
            path.lineTo((float) endPoint.x, (float) endPoint.y);
        }

        this.path.lineTo((float) endPoint.x, (float) endPoint.y);
        Path segmentPath = new Path();
        segmentPath.moveTo((float) startPoint.x, (float) startPoint.y);
        segmentPath.lineTo((float) endPoint.x, (float) endPoint.y);
        this.measure = new PathMeasure(segmentPath, false);
        // The gradient spans exactly the segment's endpoints, and CLAMP holds the end colors past
        // them, so a stroke shades from startColor to endColor.
        LinearGradient gradient = new LinearGradient((float) startPoint.x, (float) startPoint.y, (float) endPoint.x, (float) endPoint.y, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        PathSegment segment = new PathSegment(segmentPath, this.measure.getLength(), gradient);
        segment.setEndPoint(endPoint);
        segment.setColor(endColor);
        this.segments.add(segment);
        segment.setIndex(this.segments.size() - 1);
    }

    // 按总长度调整动画时长，最长5000ms
    private void updateDuration(float length) {
        // With displayHeight and displayWidth both 1080, unitLength is 1000. A total length of
        // 1800 gives ratio 1.8 and 3600 ms, while 3000 would give 6000 ms and is capped at 5000.
        // At 1000 or below, the current duration is left as it is rather than reset.
        float unitLength = (float) displayHeight * 1000.0F / (float) displayWidth;

        float ratio = length / unitLength;
        if (ratio <= 1.0F) {
            return;
        }

        ratio *= 2000.0F;
        long newDuration = (long) ratio;
        if (newDuration >= 5000L) {
            setDuration(5000L);
            return;
        }
        setDuration(newDuration);
    }
}
