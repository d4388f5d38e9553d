/*
 * Draws a 24-hour line chart of DataPoint values. Each point's x is its minutes since midnight and
 * its y is its value scaled between a floor and maxValue, with optional y-axis labels and touch
 * selection of the nearest point. The constructor reads styled attributes and builds the paints,
 * and onLayout then fixes the plot geometry and creates the path, so drawing depends on a layout
 * pass having run. setData and onTouchEvent only change state and invalidate, leaving all drawing
 * to onDraw, which maps points through pointX and pointY.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  描述：脉冲曲线或体温曲线
 */

public class PolylineView extends View {
    /**
     * Set by nearestIndex on each down or move; onDraw checks it is inside points before using it.
     */
    private int selectedIndex;
    private float touchX;
    /**
     * True from a down or move until the next up or cancel; the selection marker and value text
     * are drawn only while it is set.
     */
    private boolean touchActive;
    /**
     * Horizontal scale for the whole day: chartWidth spread over 1440 minutes, set in
     * computeLayout.
     */
    private float pixelsPerMinute;

    /**
     * All three entries are overwritten in loadAttributes (falling back to blue), so these initial
     * colors are never drawn.
     */
    private int[] gradientColors = {Color.GREEN, Color.YELLOW, Color.YELLOW};
    private int lineColor;
    private int gridColor;
    private float dotRadius;
    private float outerDotRadius;
    private float selectLineWidth;
    private float gridLineWidth;
    private int labelColor;
    private float labelTextSize;
    private int valueTextColor;
    private float valueTextSize;
    /**
     * True strokes straight segments between points, false strokes cubic curves; defaults to true.
     */
    private boolean useStraightLines;
    private List<DataPoint> points = new ArrayList<>();
    /**
     * Fixed gap between the time-label row and the baseline; every baseline y is originY -
     * labelTextSize - gapPx.
     */
    private float gapPx;
    private float lineWidth;
    private Paint linePaint;
    private Paint gridPaint;
    private Paint dotPaint;
    private Paint dotFillPaint;
    private Paint selectPaint;
    private TextPaint valuePaint;
    private TextPaint labelPaint;
    private TextPaint axisLabelPaint;
    private Path linePath;
    /**
     * Left edge of the plot; x for minute 0 and for the 00:00 label.
     */
    private float originX;
    private boolean showYAxis;
    private Context context;
    private boolean showLabels;
    /**
     * y of the time-label text; the drawn baseline sits labelTextSize + gapPx above it.
     */
    private float originY;
    private float chartWidth;
    /**
     * 1 gives BPM labels and integer value text, 2 gives ℃ labels and a fixed 28 to 42 range; any
     * other value draws no y labels and uses a floor of 0.
     */
    private int chartType;
    /**
     * Top of the y range; for type 2 it is forced to 42 in both setData and computeLayout.
     */
    private float maxValue;
    private float plotHeight;
    /**
     * Only readable inside the constructor; it is recycled right after loadAttributes and
     * initPaints.
     */
    private TypedArray attributes;

    public PolylineView(Context context) {
        this(context, null);
    }

    /**
     * Rebuilt on every draw because the shader coordinates depend on layout values; the gradient
     * runs from (originX, originY) to the plot's upper right, with colors spaced evenly since
     * positions are null.
     */
    private void updateGradient() {
        Shader gradient = new LinearGradient(originX, originY, originX + chartWidth, originY - plotHeight, gradientColors, null, Shader.TileMode.CLAMP);
        linePaint.setShader(gradient);
    }

    /**
     * Reads each style value by index, so it must run after obtainStyledAttributes and before
     * recycle; initPaints then builds the paints from these fields.
     */
    private void loadAttributes() {
        gradientColors[0] =attributes.getColor(5, Color.BLUE);
        gradientColors[1] =attributes.getColor(3, Color.BLUE);
        gradientColors[2] =attributes.getColor(4, Color.BLUE);
        lineWidth =attributes.getDimension(6, DensityUtils.dpToPx(context, 2));
        lineColor =attributes.getColor(8, Color.RED);
        gridColor =attributes.getColor(14, Color.RED);
        dotRadius =attributes.getDimension(10, DensityUtils.dpToPx(context, 2));
        outerDotRadius =attributes.getDimension(11, DensityUtils.dpToPx(context, 2));
        selectLineWidth =attributes.getDimension(9, DensityUtils.dpToPx(context, 2));
        gridLineWidth =attributes.getDimension(15, DensityUtils.dpToPx(context, 2));
        labelColor =attributes.getColor(16, Color.RED);
        labelTextSize =attributes.getDimension(17, DensityUtils.dpToPx(context, 10));
        valueTextColor =attributes.getColor(12, Color.RED);
        valueTextSize =attributes.getDimension(13, DensityUtils.dpToPx(context, 2));
        useStraightLines =attributes.getBoolean(0, true);
        showYAxis =attributes.getBoolean(2, false);
        showLabels =attributes.getBoolean(1, false);
        chartType =attributes.getInteger(7, 1);
        // Not styleable; always 2 dp.
        gapPx = DensityUtils.dpToPx(context, 2);
    }

    /**
     * Every paint takes its size and color from fields filled by loadAttributes. The two dot
     * paints use outerDotRadius as stroke width, and the value and axis paints center text on the
     * given x.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(lineWidth);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setDither(true);
        gridPaint.setStrokeWidth(gridLineWidth);
        gridPaint.setColor(gridColor);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setDither(true);
        dotPaint.setStrokeWidth(outerDotRadius);
        dotPaint.setColor(lineColor);

        dotFillPaint = new Paint();
        dotFillPaint.setAntiAlias(true);
        dotFillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint.setDither(true);
        dotFillPaint.setStrokeWidth(outerDotRadius);
        dotFillPaint.setColor(Color.WHITE);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setDither(true);
        selectPaint.setStrokeWidth(selectLineWidth);
        selectPaint.setColor(lineColor);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(valueTextColor);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);

        axisLabelPaint = new TextPaint();
        axisLabelPaint.setAntiAlias(true);
        axisLabelPaint.setDither(true);
        axisLabelPaint.setTextSize(labelTextSize);
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);
        axisLabelPaint.setColor(labelColor);
    }

    /**
     * Runs from onLayout, so it sees the final size and padding. Example: width 735, no padding,
     * showLabels false, 1 dp = 1 px: chartWidth = 735 - 15 = 720 and pixelsPerMinute = 720 / 1440
     * = 0.5.
     */
    private void computeLayout() {
        originX = getPaddingLeft() + (showLabels ? DensityUtils.dpToPx(context, 15) : 0);
        originY = getHeight() - getPaddingBottom() - DensityUtils.dpToPx(context, 10);
        chartWidth = getWidth() - getPaddingLeft() - getPaddingRight() - DensityUtils.dpToPx(context, 15);
        plotHeight = getHeight() - getPaddingTop() - getPaddingBottom() - DensityUtils.dpToPx(context, 25);
        // Same rule as in setData, so maxValue is 42 for type 2 after every layout.
        if (chartType == 2) {
            maxValue = 42;
        }
        pixelsPerMinute = chartWidth / 24f / 60f;
    }

    private void initPath() {
        linePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Seven labels every 4 hours, 00:00 through 24:00; hour * 60 * pixelsPerMinute puts 24:00
        // at exactly originX + chartWidth.
        for (int i = 0; i < 7; i++) {
            int hour = 4 * i;
            canvas.drawText(formatTime(hour * 60), originX + hour * 60 * pixelsPerMinute, originY + DensityUtils.dpToPx(context, 10), axisLabelPaint);
        }

        // pointY maps a ratio of 0 to this same y, so values at the floor sit on this line.
        canvas.drawLine(originX, originY - labelTextSize - gapPx, originX + chartWidth, originY - labelTextSize - gapPx, gridPaint);
        if (showYAxis) {
            canvas.drawLine(originX, originY - labelTextSize - gapPx, originX, originY - labelTextSize - gapPx - plotHeight, gridPaint);
            if (showLabels) {
                if (chartType == 1) {
                    canvas.drawText(context.getString(R.string.string_heart) + ": BPM", getPaddingLeft() + DensityUtils.dpToPx(context, 5), originY - labelTextSize - gapPx - plotHeight - DensityUtils.dpToPx(context, 8), labelPaint);
                    // The top label is maxValue truncated to an int and the middle one half of
                    // that; with maxValue 150 they read 150 and 75.
                    canvas.drawText((int) maxValue + "", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight + DensityUtils.dpToPx(context, 5), labelPaint);
                    canvas.drawText((int) (maxValue / 2) + "", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight / 2, labelPaint);
                } else if (chartType == 2) {
                    canvas.drawText(context.getString(R.string.string_temp) + "℃", getPaddingLeft() + DensityUtils.dpToPx(context, 5), originY - labelTextSize - gapPx - plotHeight - DensityUtils.dpToPx(context, 8), labelPaint);
                    // Fixed labels step by 3.5 from 28 to 42, matching pointY's floor and top;
                    // 38.5 gives (38.5 - 28) / 14 = 0.75, which is where its label is placed.
                    canvas.drawText("42", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight + DensityUtils.dpToPx(context, 3), labelPaint);
                    canvas.drawText("38.5", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight * 3 / 4, labelPaint);
                    canvas.drawText("35", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight * 2 / 4, labelPaint);
                    canvas.drawText("31.5", getPaddingLeft(), originY - labelTextSize - gapPx - plotHeight * 1 / 4, labelPaint);
                    canvas.drawText("28", getPaddingLeft(), originY - labelTextSize - gapPx, labelPaint);
                }
            }
        }
        // The path is refilled from points on every draw.
        linePath.reset();

        // A single point draws only its dot and no line or gradient.
        if (points.size() == 1) {
            DataPoint dataPoint = points.get(0);
            float x = pointX(dataPoint);
            float y = pointY(dataPoint);

            // White fill first so the ring from dotPaint stays on top.
            canvas.drawCircle(x, y, outerDotRadius, dotFillPaint);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
        } else {
            // With zero points this loop adds nothing and an empty path is drawn.
            for (int i = 0; i < points.size(); i++) {
                DataPoint dataPoint = points.get(i);
                float x = pointX(dataPoint);
                float y = pointY(dataPoint);

                // Straight mode moves to the first point and draws lines to every later point, the
                // last included. Curve mode appends a cubic from the previous point to every later
                // point, the last included.
                if (i == 0) {
                    linePath.moveTo(x, y);
                } else {
                    DataPoint prevDataPoint = points.get(i - 1);
                    float prevX = pointX(prevDataPoint);
                    float prevY = pointY(prevDataPoint);
                    // Both control points sit halfway between the previous point and this one in x.
                    // The first is at the previous point's height and the second at this point's,
                    // so the curve leaves and arrives level.
                    float cubicX = (prevX + x) / 2;
                    float cubicY = prevY;

                    float cubicX2 = (prevX + x) / 2;
                    float cubicY2 = y;

                    if (useStraightLines) {
                        linePath.lineTo(x, y);
                    } else {
                        linePath.cubicTo(cubicX, cubicY, cubicX2, cubicY2, x, y);
                    }
                }
            }
            updateGradient();
            canvas.drawPath(linePath, linePaint);
        }

        // Nothing more is drawn unless there are points and a touch is in progress.
        if (!(points.size() != 0 && touchActive)) {
            return;
        }

        if (selectedIndex >= 0 && selectedIndex < points.size()) {
            DataPoint dataPoint = points.get(selectedIndex);
            float x = pointX(dataPoint);
            float y = pointY(dataPoint);

            canvas.drawCircle(x, y, outerDotRadius, dotFillPaint);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            // Vertical guide from just below the dot down to the baseline.
            canvas.drawLine(x, y + dotRadius, x, originY - labelTextSize - gapPx, selectPaint);
            // Type 1 parses the value with Integer.parseInt, which throws NumberFormatException
            // for text such as "72.5"; other types insert the text unchanged into the temperature
            // string.
            canvas.drawText(chartType == 1 ? context.getString(R.string.string_num_minute, "" + Integer.parseInt(dataPoint.getValue())) : context.getString(R.string.string_temp_unit, "" + dataPoint.getValue()), x, y - dotRadius / 2 - DensityUtils.dpToPx(context, 5), valuePaint);
            // The selected point's time is drawn at originY, on the time-label row.
            canvas.drawText(formatTime(dataPoint.getTime()), x, originY, valuePaint);
        }
    }

    /**
     * Layout precedes the first draw, so geometry and path exist when onDraw uses them; each
     * layout replaces the path.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();
        initPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchActive = true;
                // Selection follows only the touch x; y is ignored.
                selectedIndex = nearestIndex(touchX);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchActive = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                invalidate();
                break;
            default:
                break;
        }
        // Always consumes the event so later move and up events keep arriving.
        return true;
    }

    /**
     * Example: originX 15 and 0.5 px per minute map time 600 (10:00) to x = 15 + 300 = 315.
     */
    private float pointX(DataPoint dataPoint) {
        return originX + dataPoint.getTime() * pixelsPerMinute;
    }

    public PolylineView(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    /**
     * The caller's points are copied into this view's list; dataPoints must not be null. For type
     * 2 the given maxValue is ignored and 42 is used, and an empty list clears the chart.
     */
    public void setData(List<DataPoint> dataPoints, float maxValue) {
        points.clear();
        if (dataPoints.size() > 0) {
            points.addAll(dataPoints);
        }
        this.maxValue = chartType == 2 ? 42 : maxValue;
        invalidate();
    }

    /**
     * Order matters: the TypedArray is obtained before loadAttributes reads it, the paints need
     * the loaded values, and recycle comes last because the array cannot be read afterwards.
     */
    public PolylineView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        attributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.PolylineView);
        loadAttributes();
        initPaints();
        attributes.recycle();
    }

    /**
     * With points in ascending time order, the scan remembers the last point left of the touch and
     * stops at the first point at or right of it, returning the closer of those two, ties going
     * right. Example: points at x 100 and 200, touch 160: 40 vs 60, so index 1. A touch past the
     * last point returns the last index; an empty list returns 0.
     */
    private int nearestIndex(float touchX) {
        int nearestIndex = 0;
        for (int i = 0; i < points.size(); i++) {
            float x = pointX(points.get(i));
            if (touchX > x) {
                nearestIndex = i;
            } else if(i != 0) {
                return Math.abs(x - touchX) > Math.abs(touchX - pointX(points.get(i - 1))) ? i - 1 : i;
            }
        }
        return nearestIndex;
    }

    /**
     * Zero-padded HH:mm: 65 gives "01:05" and 1440 gives "24:00".
     */
    private String formatTime(int time) {
        return String.format(Locale.getDefault(), "%02d", time / 60) + ":" + String.format(Locale.getDefault(), "%02d", time % 60);
    }

    /**
     * The value text is parsed as a float (NumberFormatException on non-numeric text), scaled
     * between the floor (28 for type 2, else 0) and maxValue, and measured up from the baseline.
     * Example for type 2: 35 gives (35 - 28) / (42 - 28) = 0.5, half of plotHeight. Nothing clamps
     * values outside the range.
     */
    private float pointY(DataPoint dataPoint) {
        float ratio = (Float.parseFloat(dataPoint.getValue()) - (chartType == 2 ? 28 : 0)) / (maxValue - (chartType == 2 ? 28 : 0));
        return originY - labelTextSize - gapPx - plotHeight * ratio;
    }

    /**
     * One reading: the value is kept as text and parsed at draw time, and the time is minutes
     * since midnight as used by pointX and formatTime.
     */
    public static class DataPoint {
        private String value;
        private int time;

        public void setValue(String value) {
            this.value = value;
        }


        public int getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "ValueBean{" +
                    "data=" + this.value +
                    ", time=" + this.time +
                    '}';
        }

        public String getValue() {
            return value;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
