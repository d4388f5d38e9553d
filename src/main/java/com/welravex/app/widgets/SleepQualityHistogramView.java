/*
 * Draws a horizontal bar split into four equal coloured quarters with rounded ends, plus a
 * downward triangle marker above it. The marker's x is currentCount / maxCount of the measured
 * width. onMeasure fixes width and quarterWidth and derives a height from the dp sizes. onDraw
 * paints the bar and the marker from those values. setCurrentCount clamps the value and triggers a
 * redraw.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welravex.app.R;

public class SleepQualityHistogramView extends View {
    /**
     * 总高
     */
    private int height = 200;
    /**
     * 总宽
     */
    private int width = 1000;

    private Paint firstSegmentPaint;
    private Paint secondSegmentPaint;
    private Paint thirdSegmentPaint;
    private Paint fourthSegmentPaint;
    private Paint markerPaint;
    private Paint writePaint;

    /**
     * Divisor for the marker position; with the default currentCount of 50 the marker sits at
     * mid-width.
     */
    private float maxCount = 100;

    private float currentCount = 50;

    /**
     * Set in onMeasure from the integer width / 4, so a width of 1001 gives 250.
     */
    private float quarterWidth;

    /**
     * 三角形的底边宽度
     */
    private int markerWidth = dpToPx(10);

    /**
     * 三角形的高度
     */
    private int markerHeight = dpToPx(8);

    /**
     * 圆点的宽度
     */
    private int circleDiameter = dpToPx(20);

    /**
     * 标签的描述和圆点的距离
     */
    private int labelSpacing = 30;

    /**
     * 底部高度
     */
    private int bottomSpacing = dpToPx(10);
    /**
     * Reused across draws and reset each time to avoid allocating in onDraw.
     */
    private Path path;
    private float ratio;

    public SleepQualityHistogramView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initPaints();
        path = new Path();
    }

    /**
     * The bar starts markerHeight below paddingTop so the triangle fits above it. Circles of
     * diameter circleDiameter round the ends, and the first and last rectangles start and end at
     * those circle centres.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制第一的包括的圆
        canvas.drawCircle(circleDiameter / 2 + getPaddingLeft(),
                getPaddingTop() + markerHeight + circleDiameter / 2, circleDiameter / 2,
                firstSegmentPaint);
        //绘制第一个填充
        canvas.drawRect(circleDiameter / 2 + getPaddingLeft(), getPaddingTop() + markerHeight,
                quarterWidth, getPaddingTop() + markerHeight + circleDiameter,
                firstSegmentPaint);

        //绘制第二个填充
        canvas.drawRect(quarterWidth, getPaddingTop() + markerHeight, quarterWidth * 2,
                getPaddingTop() + markerHeight + circleDiameter,
                secondSegmentPaint);
        //绘制第三个填充
        canvas.drawRect(quarterWidth * 2, getPaddingTop() + markerHeight, quarterWidth * 3,
                getPaddingTop() + markerHeight + circleDiameter,
                thirdSegmentPaint);
        //绘制第四个填充
        canvas.drawRect(quarterWidth * 3, getPaddingTop() + markerHeight,
                quarterWidth * 4 - circleDiameter / 2,
                getPaddingTop() + markerHeight + circleDiameter,
                fourthSegmentPaint);

        //绘制第四个圆点
        canvas.drawCircle(quarterWidth * 4 - circleDiameter / 2,
                getPaddingTop() + markerHeight + circleDiameter / 2, circleDiameter / 2,
                fourthSegmentPaint);

        //当前游标
        ratio = currentCount / maxCount;
        path.reset();
        // Triangle base spans markerWidth at paddingTop, tip pointing down by markerHeight.
        // Example: width 1000, ratio 0.5, markerWidth 30 gives a base from 485 to 515 and a tip at
        // x 500.
        path.moveTo(width * ratio - markerWidth / 2, getPaddingTop());
        path.lineTo(width * ratio + markerWidth / 2, getPaddingTop());
        path.lineTo(width * ratio, markerHeight + getPaddingTop());
        path.close();
        canvas.drawPath(path, markerPaint);
    }

    /**
     * Width is always taken from the spec size. Height is computed from the dp sizes, spacing and
     * padding, except when the height spec is EXACTLY. Example at density 2 with no padding: 40 +
     * 16 + 30 + 20 = 106.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        height = circleDiameter + markerHeight + labelSpacing + bottomSpacing + getPaddingTop() +
                getPaddingBottom();
        width = widthSpecSize;

        int section = width / 210;
        quarterWidth = width / 4;

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, height);
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    public SleepQualityHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SleepQualityHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rounds half away from zero: 10dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
     */
    private int dpToPx(int value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + (value >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Values above maxCount store maxCount - 5 (120 gives 95), negatives keep the previous value,
     * and 0 to maxCount are stored as given. A redraw is requested in every case.
     */
    public void setCurrentCount(float currentCount) {
        if (currentCount > maxCount) {
            this.currentCount = maxCount - 5;
        } else if (!(currentCount < 0)) {
            this.currentCount = currentCount;
        }
        invalidate();
    }

    private void initPaints() {
        firstSegmentPaint = new Paint();
        firstSegmentPaint.setStyle(Paint.Style.FILL);
        firstSegmentPaint.setAntiAlias(true);
        firstSegmentPaint.setDither(true);
        firstSegmentPaint.setColor(getContext().getResources().getColor(R.color.color_F5B87F));

        secondSegmentPaint = new Paint();
        secondSegmentPaint.setStyle(Paint.Style.FILL);
        secondSegmentPaint.setAntiAlias(true);
        secondSegmentPaint.setDither(true);
        secondSegmentPaint.setColor(getContext().getResources().getColor(R.color.color_95D6D8));

        thirdSegmentPaint = new Paint();
        thirdSegmentPaint.setStyle(Paint.Style.FILL);
        thirdSegmentPaint.setAntiAlias(true);
        thirdSegmentPaint.setDither(true);
        thirdSegmentPaint.setColor(getContext().getResources().getColor(R.color.color_F8E275));

        fourthSegmentPaint = new Paint();
        fourthSegmentPaint.setStyle(Paint.Style.FILL);
        fourthSegmentPaint.setAntiAlias(true);
        fourthSegmentPaint.setDither(true);
        fourthSegmentPaint.setColor(getContext().getResources().getColor(R.color.color_F2909D));

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        markerPaint.setColor(getContext().getResources().getColor(R.color.color_A1CAC6));

        writePaint = new Paint();
        writePaint.setStyle(Paint.Style.FILL);
        writePaint.setAntiAlias(true);
        writePaint.setDither(true);
        writePaint.setColor(getContext().getResources().getColor(R.color.color_write));
    }
}
