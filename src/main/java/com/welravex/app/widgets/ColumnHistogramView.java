/*
 * Draws a bar chart on an Android View from up to three series of ValueBean points, with optional
 * full-height background bars, a polyline or filled area through the first series' bar tops, value
 * labels, triangle markers and wrapped x-axis labels. The constructor reads styled attributes and
 * builds the paints, then releases the TypedArray. onLayout turns the view size into a plot
 * origin, baseline, width, height and slot width, and creates the paths and a bitmap. onDraw
 * paints layers from back to front. Callers fill the series and maxValue through setters, which do
 * not redraw, so a later invalidate or clearCanvas is needed.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnHistogramView extends View {

    /**
     * Valid only inside the constructor, which recycles it after initAttributes has read every
     * value.
     */
    private TypedArray typedArray;
    private float paddingTop;
    private float paddingBottom;
    private float paddingLeft;
    private float paddingRight;
    private float barWidth;
    private float cornerRadius;

    private int firstColor;
    private int secondColor;
    private int thirdColor;
    private int backgroundColor;
    private int labelColor;
    private float labelTextSize;
    private float lineWidth;
    private float axisWidth;
    private int lineColor;
    private int axisColor;
    private int areaColor;
    private int markerColor;
    private float markerHeight;
    private float markerWidth;

    private Context context;

    private boolean showBackground;
    private boolean showSecondSeries;
    private boolean showThirdSeries;
    private boolean showValueLabels;
    private boolean showLine;
    private boolean showArea;
    private boolean showMarkers;
    private boolean roundedBars;
    private boolean showXLabels;
    private boolean tallLabels;

    private Paint firstPaint;
    private Paint secondPaint;
    private Paint thirdPaint;
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint axisPaint;
    private TextPaint labelPaint;
    private Paint areaPaint;
    private Paint markerPaint;

    private Path linePath;
    private Path areaPath;
    private Path markerPath;

    private List<String> xLabels;

    private List<ValueBean> firstData;
    private List<ValueBean> secondData;
    private List<ValueBean> thirdData;

    /**
     * Spacing in pixels between the axis and x labels, and between a bar top and its value label
     * or marker tip.
     */
    private int labelGap;

    /**
     * Data value that maps to the full chartHeight. It starts at 0, so setMaxValue must be given a
     * positive value before any bar is drawn.
     */
    private float maxValue;

    /**
     * Layout values written by computeLayout. baseY is the axis line, and a bar grows upward from
     * it by chartHeight times value / maxValue.
     */
    private float originX;
    private float baseY;
    private float chartWidth;
    private float chartHeight;

    /**
     * Horizontal distance between adjacent time slots: chartWidth split into 6 steps, so times 0
     * to 6 span the plot.
     */
    private float scaleStep;

    /**
     * Both stops are areaColor, so the area shader paints one flat color.
     */
    private int[] gradientColors;

    public ColumnHistogramView(Context context) {
        this(context, null);
    }

    public ColumnHistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Full-size ARGB bitmap, created by initBitmap only once layout gives a non-zero size, and
     * cleared by clearCanvas.
     */
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;

    public ColumnHistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.xLabels = new ArrayList<>();
        this.firstData = new ArrayList<>();
        this.secondData = new ArrayList<>();
        this.thirdData = new ArrayList<>();
        this.context = context;
        // Attribute values are read by index from this styleable array, so each index must match
        // its position there.
        typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ColumnHistogramView);
        initAttributes();
        initPaints();
        // The view has no size yet, so these values are placeholders until onLayout calls
        // computeLayout again.
        computeLayout();
        // Default x labels come from a string-array resource, and setxLable can replace them.
        xLabels.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.chart_view_week)));
        // Recycled last because initAttributes reads typedArray, and nothing reads it after
        // construction.
        typedArray.recycle();
    }

    private void initAttributes() {
        // Each getter returns the default when the attribute is not set. Dimension defaults are
        // converted from dp to pixels.
        paddingTop = typedArray.getDimension(2, DensityUtils.dpToPx(context, 15));
        paddingBottom = typedArray.getDimension(5, DensityUtils.dpToPx(context, 15));
        paddingLeft = typedArray.getDimension(3, DensityUtils.dpToPx(context, 15));
        paddingRight = typedArray.getDimension(4, DensityUtils.dpToPx(context, 15));
        barWidth = typedArray.getDimension(9, DensityUtils.dpToPx(context, 10));
        cornerRadius = typedArray.getDimension(6, DensityUtils.dpToPx(context, 10));

        firstColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.color_EEA82C));
        secondColor = typedArray.getColor(7, ContextCompat.getColor(context, R.color.color_ffd568));
        thirdColor = typedArray.getColor(8, ContextCompat.getColor(context, R.color.color_A481FF));
        backgroundColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.color_33FFB048));

        labelColor = typedArray.getColor(23, context.getResources().getColor(R.color.color_2A2A2A));
        labelTextSize = typedArray.getDimension(24, DensityUtils.dpToPx(context, 13));
        lineWidth = typedArray.getDimension(22, DensityUtils.dpToPx(context, 1));
        axisWidth = typedArray.getDimension(30, DensityUtils.dpToPx(context, 1));
        lineColor = typedArray.getColor(21, ContextCompat.getColor(context, R.color.color_EEA82C));
        axisColor = typedArray.getColor(29, ContextCompat.getColor(context, R.color.color_2A2A2A));
        areaColor = typedArray.getColor(20, ContextCompat.getColor(context, R.color.color_EEA82C));
        markerColor = typedArray.getColor(27, ContextCompat.getColor(context, R.color.color_2A2A2A));

        showBackground = typedArray.getBoolean(11, false);
        showSecondSeries = typedArray.getBoolean(15, false);
        showThirdSeries = typedArray.getBoolean(16, false);
        showValueLabels = typedArray.getBoolean(17, false);
        showLine = typedArray.getBoolean(12, false);
        showArea = typedArray.getBoolean(13, false);
        showMarkers = typedArray.getBoolean(18, false);
        markerHeight = typedArray.getDimension(25, DensityUtils.dpToPx(context, 8));
        markerWidth = typedArray.getDimension(26, DensityUtils.dpToPx(context, 8));
        roundedBars = typedArray.getBoolean(14, false);
        showXLabels = typedArray.getBoolean(10, false);
        tallLabels = typedArray.getBoolean(19, false);

        // A two-stop gradient of the same color, used by the area shader in drawLineSeries.
        gradientColors = new int[]{areaColor, areaColor};//渐变颜色数组
        labelGap = DensityUtils.dpToPx(context, 5);

    }

    private void initBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, so bitmap creation waits until
        // layout gives a real size.
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }
        cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        //将new出来的canvas和bitmap关联
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * Paints are built from the colors and sizes read in initAttributes, so this call must run
     * after it.
     */
    private void initPaints() {
        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);
        firstPaint.setColor(firstColor);

        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setColor(secondColor);

        thirdPaint = new Paint();
        thirdPaint.setAntiAlias(true);
        thirdPaint.setColor(thirdColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(lineWidth);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(areaColor);
        areaPaint.setStrokeWidth(lineWidth);

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(axisColor);
        axisPaint.setDither(true);
        axisPaint.setStrokeWidth(axisWidth);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(labelTextSize);
        // CENTER alignment makes drawText in drawValueLabels center each number on its bar's x.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setColor(markerColor);

    }

    private void computeLayout() {
        originX = paddingLeft;
        // Reserves room below the axis for the x labels: three text heights when tallLabels is
        // set, otherwise two heights less labelGap. For example, a height of 300 with paddingBottom
        // 15, text 13 and gap 5 gives baseY = 300 - 15 - 21 = 264.
        baseY = getHeight() - paddingBottom - (tallLabels ? labelTextSize * 3 : labelTextSize * 2 - labelGap);
        chartWidth = getWidth() - paddingLeft - paddingRight;
        // The same label band is removed here, and value labels and markers each take a little
        // more headroom. With the example above, showValueLabels adds 13 - 5 and showMarkers adds
        // 8 - 5, so chartHeight = 300 - 15 - 15 - 21 - 8 - 3 = 238.
        chartHeight = getHeight() - paddingBottom - paddingTop - (tallLabels ? labelTextSize * 3 : labelTextSize * 2 - labelGap) - (showValueLabels ? (labelTextSize - labelGap) : 0) - (showMarkers ? (markerHeight - labelGap) : 0);
        // For example, a width of 360 with 15 padding on each side gives chartWidth 330 and
        // scaleStep 55, so time 3 sits at x 15 + 165 = 180.
        scaleStep = chartWidth / 6;
        LogHelper.debug(ColumnHistogramView.class, "xPoint = " + originX + " ; yPoint = " + baseY + " ; xLength = " + chartWidth + " ; yLength = " + chartHeight + " ; scaleLineX = " + scaleStep);
    }

    /**
     * Paths are created during layout, so the drawing methods depend on onLayout having run before
     * onDraw.
     */
    private void initPaths() {
        linePath = new Path();
        areaPath = new Path();
        markerPath = new Path();
    }

    private void drawMarkers(Canvas mCanvas) {
        // The path is reset only before the loop. Each drawPath call therefore repaints every
        // triangle added so far, with the same fill.
        markerPath.reset();
        for (int i = 0; i < firstData.size(); i++) {
            // Bars with zero or negative values get no marker.
            if (firstData.get(i).getData() > 0) {
                float x = getBarX(firstData.get(i));
                float y = getBarTop(firstData.get(i)) - labelGap;
                // Each marker is a downward triangle markerWidth wide and markerHeight tall, with
                // its tip labelGap above the bar top.
                markerPath.moveTo(x - markerWidth / 2, y - markerHeight);
                markerPath.lineTo(x + markerWidth / 2, y - markerHeight);
                markerPath.lineTo(x, y);
                markerPath.close();
                mCanvas.drawPath(markerPath, markerPaint);
            }

        }
    }

    private void drawXLabels(Canvas mCanvas) {
        // Labels are placed by list index, not by ValueBean time. save and restore keep each
        // label's translate from affecting the next one.
        for (int i = 0; i < xLabels.size(); i++) {
            mCanvas.save();
            if (i == 0) {
                // Each label is wrapped to one slot width and drawn labelGap below the axis, from
                // the translated origin.
                StaticLayout staticLayout = new StaticLayout(xLabels.get(i), labelPaint, (int) scaleStep,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); //根据制定的最大宽度换行
                mCanvas.translate(originX, baseY + labelGap);
                staticLayout.draw(mCanvas);
            } else if (i == xLabels.size() - 1 && i == 6) {
                StaticLayout staticLayout = new StaticLayout(xLabels.get(i), labelPaint, (int) scaleStep,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); //根据制定的最大宽度换行
                mCanvas.translate(chartWidth + originX, baseY + labelGap);
                staticLayout.draw(mCanvas);
            } else {
                StaticLayout staticLayout = new StaticLayout(xLabels.get(i), labelPaint, (int) scaleStep,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); //根据制定的最大宽度换行
                mCanvas.translate(originX + i * scaleStep, baseY + labelGap);
                staticLayout.draw(mCanvas);
            }
            mCanvas.restore();
        }
    }

    private void drawAxis(Canvas mCanvas) {
        // The axis runs at baseY from x 0 to width + paddingLeft, so it reaches past the right
        // edge of the view.
        mCanvas.drawLine(originX - paddingLeft, baseY, originX + chartWidth + paddingRight + paddingLeft, baseY, axisPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This local variable hides the cacheBitmap canvas field, so every layer below is painted
        // straight onto the view's canvas.
        Canvas cacheCanvas = canvas;

        cacheCanvas.drawColor(Color.WHITE);
        drawAxis(cacheCanvas);

        if (showXLabels) {
            drawXLabels(cacheCanvas);
        }

        // Layer order matters. Background bars go first, then the tallest stacked total (third),
        // then second, then the line or area, then the first series on top, so each shorter
        // segment covers the lower part of the taller one.
        if (showBackground) {
            drawBackgroundBars(cacheCanvas);
        }

        if (showThirdSeries) {
            drawThirdSeries(cacheCanvas);
        }

        if (showSecondSeries) {
            drawSecondSeries(cacheCanvas);
        }

        if (showLine || showArea) {
            drawLineSeries(cacheCanvas);
        }

        drawFirstSeries(cacheCanvas);

        if (showValueLabels) {
            drawValueLabels(cacheCanvas);
        }

        if (showMarkers) {
            drawMarkers(cacheCanvas);
        }


        Paint bitPaint = new Paint();
        // cacheBitmap is null until onLayout sees a non-zero size.
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, bitPaint);
        }
        //将bitmap给canvas
    }

    private void drawLineSeries(Canvas c) {
        linePath.reset();
        areaPath.reset();
        // The line and area pass through each first-series bar top in list order, so the list
        // should be sorted by time for a left-to-right path.
        for (int i = 0; i < firstData.size(); i++) {
            ValueBean value = firstData.get(i);
            float tX = getBarX(value);
            float y = getBarTop(value);

            if (i == 0) {
                linePath.moveTo(tX, y);
                if (showArea) areaPath.moveTo(tX, y);
            } else {
                linePath.lineTo(tX, y);
                if (showArea) areaPath.lineTo(tX, y);
            }

            // At the last point the area drops to the baseline at the last x, returns to the first
            // x, and closes. This fills the region under the line.
            if (showArea && (i == firstData.size() - 1)) {
                float rx = getBarX(firstData.get(firstData.size() - 1));
                areaPath.lineTo(rx, baseY);
                float lx = getBarX(firstData.get(0));
                areaPath.lineTo(lx, baseY);
                areaPath.close();
            }

        }

        if (showLine) c.drawPath(linePath, linePaint);

        if (showArea) {
            // The shader is rebuilt on every draw and spans from y 0 to the view height.
            LinearGradient shader = new LinearGradient(0, 0, 0, getHeight(), gradientColors, null, Shader.TileMode.CLAMP);//渐变
            areaPaint.setShader(shader);
            c.drawPath(areaPath, areaPaint);
        }
    }

    private void drawFirstSeries(Canvas c) {
        RectF rect;
        for (int i = 0; i < firstData.size(); i++) {
            ValueBean value = firstData.get(i);
            // Rounded mode draws one round rect from the bar top to baseY, with all four corners
            // rounded.
            if (this.roundedBars) {
                float left = getBarX(value) - barWidth / 2;
                float top = getBarTop(value);
                float right = left + barWidth;
                rect = new RectF(left, top, right, baseY);
                c.drawRoundRect(rect, cornerRadius, cornerRadius, firstPaint);
            } else {
                float left = getBarX(value) - barWidth / 2;
                // In square mode the rectangle starts half a bar width below the top, and the top
                // is then covered by a half-circle cap. For example, with baseY 264, barWidth 10
                // and top 164, the rectangle spans 169 to 264 and the arc oval spans 164 to 179.
                float top = getBarTop(value) < (baseY - barWidth / 2) ? getBarTop(value) + barWidth / 2 : baseY;
                float right = left + barWidth;
                c.drawRect(new RectF(left, top, right, baseY), firstPaint);
                // drawArc from 180 degrees sweeping 180 paints the upper half of the oval, which
                // forms the rounded cap.
                if (getBarTop(value) < (baseY - barWidth / 2)) {
                    c.drawArc(new RectF(left, getBarTop(value), right, getBarTop(value) + barWidth + 5), 180.0F, 180.0F, true, firstPaint);
                } else if (getBarTop(value) > 0) {
                    c.drawArc(new RectF(left, getBarTop(value), right, this.baseY + ((value.getData() * 1F / this.maxValue) > 1 ? 1 : (value.getData() * 1F / this.maxValue)) * chartHeight), 180.0F, 180.0F, true, firstPaint);

                }
            }
        }
    }


    private void drawSecondSeries(Canvas c) {
        for (int i = 0; i < secondData.size(); i++) {
            ValueBean second = secondData.get(i);
            // Series are paired by list position, not by time. A missing first point counts as 0.
            ValueBean first = i <= (firstData.size() - 1) ? firstData.get(i) : null;
            // This segment's top is the stacked total. For example, a first value of 30 and a
            // second of 20 put the second bar's top at value 50, and the first bar then covers 0
            // to 30.
            int total = second.getData() + (first != null ? first.getData() : 0);

            if (this.roundedBars) {
                float left = getBarX(second) - barWidth / 2;
                float top = getValueY(total);
                float right = left + barWidth;
                RectF rect = new RectF(left, top, right, baseY);
                c.drawRoundRect(rect, cornerRadius, cornerRadius, secondPaint);
            } else {
                float left = getBarX(second) - barWidth / 2;
                float top = getValueY(total) < (baseY - barWidth / 2) ? getValueY(total) + barWidth / 2 : baseY;
                float right = left + barWidth;
                c.drawRect(new RectF(left, top, right, baseY), secondPaint);
                if (getValueY(total) < (baseY - barWidth / 2)) {
                    c.drawArc(new RectF(left, getValueY(total), right, getValueY(total) + barWidth + 5), 180.0F, 180.0F, true, secondPaint);
                } else if (getValueY(total) > 0) {
                    // The fallback cap's lower edge uses only the second value's own ratio, not
                    // the stacked total.
                    c.drawArc(new RectF(left, getValueY(total), right, this.baseY + ((second.getData() * 1F / this.maxValue) > 1 ? 1 : (second.getData() * 1F / this.maxValue)) * chartHeight), 180.0F, 180.0F, true, secondPaint);

                }

            }
        }
    }


    private void drawThirdSeries(Canvas c) {
        RectF rect;
        for (int i = 0; i < thirdData.size(); i++) {
            ValueBean third = thirdData.get(i);
            ValueBean first = i <= (firstData.size() - 1) ? firstData.get(i) : null;
            ValueBean second = i <= (secondData.size() - 1) ? secondData.get(i) : null;
            // The third bar's top is the sum of all three series at that list index, so it is the
            // tallest layer.
            int total = third.getData() + (first != null ? first.getData() : 0) + (second != null ? second.getData() : 0);

            if (this.roundedBars) {
                float left = getBarX(third) - barWidth / 2;
                float top = getValueY(total);
                float right = left + barWidth;
                rect = new RectF(left, top, right, baseY);
                c.drawRoundRect(rect, cornerRadius, cornerRadius, thirdPaint);
            } else {
                float left = getBarX(third) - barWidth / 2;
                float top = getValueY(total) < (baseY - barWidth / 2) ? getValueY(total) + barWidth / 2 : baseY;
                float right = left + barWidth;
                c.drawRect(new RectF(left, top, right, baseY), thirdPaint);
                if (getValueY(total) < (baseY - barWidth / 2)) {
                    // Unlike the other series, this cap's oval is exactly barWidth tall.
                    c.drawArc(new RectF(left, getValueY(total), right, getValueY(total) + barWidth), 180.0F, 180.0F, true, thirdPaint);
                } else if (getValueY(total) > 0) {
                    // The fallback cap here uses the stacked total's ratio without the clamp at 1
                    // that getValueY applies.
                    c.drawArc(new RectF(left, getValueY(total), right, this.baseY + total * 1F / this.maxValue * chartHeight), 180.0F, 180.0F, true, thirdPaint);
                }
            }
        }
    }

    /**
     * Draws one bar per first-series point, reaching up to maxValue, as a track behind the real
     * bars.
     */
    private void drawBackgroundBars(Canvas c) {
        RectF rect;
        for (int i = 0; i < firstData.size(); i++) {
            ValueBean value = firstData.get(i);
            if (this.roundedBars) {
                float left = getBarX(value) - barWidth / 2;
                // getValueY(maxValue) gives a ratio of 1, so the top is baseY - chartHeight.
                float top = getValueY(maxValue);
                float right = left + barWidth;
                rect = new RectF(left, top, right, baseY);
                c.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
            } else {
                float left = getBarX(value) - barWidth / 2;
                float top = getValueY(maxValue);
                float right = left + barWidth;
                rect = new RectF(left, top + barWidth / 2, right, baseY);
                c.drawRect(rect, backgroundPaint);
                RectF bottom = new RectF(left, getValueY(maxValue), right, getValueY(maxValue) + barWidth);
                c.drawArc(bottom, 180.0F, 180.0F, true, backgroundPaint);
            }
        }
    }

    //文本
    private void drawValueLabels(Canvas c) {
        for (int i = 0; i < firstData.size(); i++) {
            float tX = getBarX(firstData.get(i));
            float tY = getBarTop(firstData.get(i));

            // Each value is printed as text centered on its bar, labelGap above the bar top.
            c.drawText("" + firstData.get(i).data, tX, (tY - labelGap), labelPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass recomputes the geometry from the current size and replaces the paths
        // and bitmap.
        computeLayout();
        initPaths();
        initBitmap();
    }

    /**
     * Maps a value to a y position without clamping. For example, with baseY 264, chartHeight 200
     * and maxValue 100, a value of 50 gives 164, and values above maxValue rise past the plot top.
     */
    private float getBarTop(ValueBean value) {
        return baseY - chartHeight * ((value.getData() * 1F) / maxValue);
    }

    /**
     * time is the slot index, so x is independent of the bean's position in its list.
     */
    private float getBarX(ValueBean value) {
        return originX + value.getTime() * scaleStep;
    }

    /**
     * Like getBarTop, but the ratio is capped at 1. A value of 150 against maxValue 100 stops at
     * baseY - chartHeight.
     */
    private float getValueY(float value) {
        return (this.baseY - chartHeight * (value * 1F / (this.maxValue) > 1 ? 1 : value * 1F / (this.maxValue)));
    }


    /**
     * One chart point. data is the bar value, and time is the slot index used for the x position.
     */
    public static class ValueBean {
        private int data;
        private int time;

        public int getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "ValueBean{" +
                    "data=" + data +
                    ", time=" + time +
                    '}';
        }

        public void setData(int data) {
            this.data = data;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getData() {
            return data;
        }
    }

    /**
     * Clears the cached bitmap to transparent and schedules a redraw. onDraw still repaints the
     * chart from the current data lists.
     */
    public void clearCanvas() {
        if (cacheCanvas != null) {
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        this.invalidate();
    }

    /**
     * Copies the given points into the internal list. Null or empty input leaves the series empty.
     * No redraw is requested.
     */
    public void setFirstHistogramData(List<ValueBean> data) {
        this.firstData.clear();
        if (data != null && data.size() > 0) {
            this.firstData.addAll(data);
        }
    }

    /**
     * Sets the value that fills chartHeight. Larger values overflow in getBarTop but are capped in
     * getValueY.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Second points are stacked on the first-series point at the same list index when drawn.
     */
    public void setSecondHistogramData(List<ValueBean> data) {
        this.secondData.clear();
        if (data != null && data.size() > 0) {
            this.secondData.addAll(data);
        }
    }

    /**
     * Third points are stacked on the first and second points at the same list index.
     */
    public void setThirdHistogramData(List<ValueBean> data) {
        this.thirdData.clear();
        if (data != null && data.size() > 0) {
            this.thirdData.addAll(data);
        }
    }

    /**
     * Replaces the default resource labels. Null or empty input removes every x label.
     */
    public void setxLable(List<String> data) {
        this.xLabels.clear();
        if (data != null && data.size() > 0) {
            this.xLabels.addAll(data);
        }
    }
}
