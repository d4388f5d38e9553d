/*
 * Draws a row of ring gauges, one per ValueBean, each showing a full track ring, a progress arc
 * covering data / maxValue of a turn, and the bean's date as a centred label. The width is split
 * into seven equal columns. computeLayout derives the column width and ring radius from the
 * current width; it runs in the constructor, while the width is still 0, and again on every
 * layout. setArcData and setMaxValue only store their input, so callers follow them with refresh
 * to request a redraw. onDraw fills white, then draws all arcs and then all labels.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ColumnRingView extends View {

    private TypedArray attributes;
    private Paint trackPaint;
    private Paint progressPaint;
    private int trackColor;
    private Context context;

    private float viewWidth;
    private int progressColor;
    private float xPoint;
    private float yPoint;
    private float yLength;
    private float strokeWidth;
    private float scaleLineX;
    private int maxValue;
    private int labelOffset;

    private Bitmap buffer = null;
    private Canvas bufferCanvas = null;
    private float radius;
    private int arcInset;
    private Paint textPaint;
    private float textSize;
    private int textColor;
    /**
     * Copy of the last list passed to setArcData; drawing iterates it in order, one column per
     * entry.
     */
    private List<ValueBean> arcData = new ArrayList<>();

    public ColumnRingView(Context context) {
        this(context, null);
    }

    public ColumnRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.ColumnRingView);
        readAttributes();
        initPaints();
        // At construction getWidth() is still 0, so these values only become meaningful when
        // onLayout recomputes them.
        computeLayout();

        attributes.recycle();

    }

    // Attributes are read by their index in the ColumnRingView styleable
    private void readAttributes() {
        attributes.getDimension(2, DensityUtils.dpToPx(context, 15));

        attributes.getDimension(5, DensityUtils.dpToPx(context, 15));

        attributes.getDimension(3, DensityUtils.dpToPx(context, 15));

        attributes.getDimension(4, DensityUtils.dpToPx(context, 15));

        strokeWidth = attributes.getDimension(6, DensityUtils.dpToPx(context, 10));

        textSize = attributes.getDimension(8,DensityUtils.dpToPx(context,13));

        trackColor = attributes.getColor(0, context.getResources().getColor(R.color.color_fff7ec));

        textColor = attributes.getColor(7, context.getResources().getColor(R.color.color_2A2A2A));

        progressColor = attributes.getColor(1, context.getResources().getColor(R.color.color_ffb048));

        // Both offsets are fixed at 5 dp rather than read from attributes.
        labelOffset = DensityUtils.dpToPx(context, 5);
        arcInset = DensityUtils.dpToPx(context, 5);
    }

    private void createBuffer() {
        // Sized from the current view size, and at least 1x1 because createBitmap rejects zero
        // dimensions.
        buffer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas();
        bufferCanvas.setBitmap(buffer);
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    private void computeLayout() {
        xPoint = 0f;
        viewWidth = getWidth();
        // Each ring gets a seventh of the width, and its radius is that column less arcInset: a
        // width of 700 with a 15 px inset gives 100 px columns and a radius of 85.
        scaleLineX = viewWidth / 7f;
        radius = scaleLineX - arcInset;
        yPoint = radius + textSize + labelOffset + strokeWidth;
        yLength = radius + textSize + labelOffset + strokeWidth;
        LogHelper.debug(ColumnRingView.class, "xPoint = " + xPoint + " ; yPoint = " + yPoint + " ; xLength = " + viewWidth + " ; yLength = " + yLength + " ; scaleLineX = " + scaleLineX + " ; mRadius = " + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bufferCanvas = canvas;
        bufferCanvas.drawColor(Color.WHITE);
        drawArcs(bufferCanvas);
        drawLabels(bufferCanvas);
        Paint paint = new Paint();
        canvas.drawBitmap(buffer, 0, 0, paint);
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < arcData.size(); i++) {
            String label = arcData.get(i).getDate();
            // Text is centre-aligned, so x is the label's midpoint; the baseline sits below the
            // arcs at radius + labelOffset + strokeWidth.
            canvas.drawText(label, scaleLineX * i + radius / 2f, radius + labelOffset + strokeWidth, textPaint);
        }
    }

    private void drawArcs(Canvas canvas) {
        for (int i = 0; i < arcData.size(); i++) {
            // The oval for column i starts strokeWidth in from the column's left edge and the top.
            // Using the numbers above with strokeWidth 30 and i = 1, (int)(2.5 × 15) is 37, so the
            // rect is left 130, top 30, right 178, bottom 70.
            RectF rectF = new RectF(scaleLineX * i + strokeWidth, strokeWidth, scaleLineX * i + radius + strokeWidth - ((int) (2.5 * arcInset)), radius - arcInset);
            // The sweep is the share of a full turn: data 30 with maxValue 120 gives 90 degrees,
            // so setMaxValue needs a non-zero value before drawing.
            float sweepAngle = (float) arcData.get(i).getData() * 1f / (float) maxValue * 360f;
            // The track is a full 360 degree ring, drawn first so the progress arc lies over it;
            // the progress arc starts at the top (-90) and sweeps clockwise.
            canvas.drawArc(rectF, sweepAngle, 360, false, trackPaint);
            canvas.drawArc(rectF, -90, sweepAngle, false, progressPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();
        createBuffer();
    }

    public void setArcData(List<ValueBean> arcData) {
        this.arcData.clear();
        // Null or empty input leaves the list cleared, and nothing is redrawn until refresh is
        // called.
        if (arcData != null && arcData.size() > 0) {
            this.arcData.addAll(arcData);
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Holds one ring's value (data), its label (date) and a time field that appears in toString.
     */
    public static class ValueBean {
        private int data;
        private int time;
        private String date;

        public void setData(int data) {
            this.data = data;
        }

        public void setTime(int time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "ValueBean{" + "data=" + data + ", time=" + time + ", date='" + date + '\'' + '}';
        }

        public int getData() {
            return data;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
