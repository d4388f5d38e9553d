/*
 * Draws a horizontal bar, either a two-colour gradient or four equal colour segments, with a
 * vertical indicator at the current value and optional evenly spaced text labels. Styled
 * attributes are read once in the constructor and then used to build the paints. onMeasure fixes
 * the height from the bar height, padding and label space, and derives the pixels-per-unit ratio
 * from the width. onLayout allocates an offscreen bitmap, and onDraw fills white before drawing
 * the bars, indicator and labels in that order. setValue and setValueAndMax update the state and
 * request a redraw.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnProgressView extends View {

    private TypedArray attributes;
    private Context mContext;
    /**
     * Current value in the same units as maxValue; it is not clamped, so values below 0 or above
     * maxValue put the indicator partly or wholly outside the bar.
     */
    private int value = 0;
    private int viewHeight;
    private int viewWidth;

    private float barMaxHeight;
    private float barWidth;
    private int indicatorColor;
    private float gradientRadius;
    private float indicatorWidth;
    private float indicatorRadius;
    private boolean useGradient;
    /**
     * barColors feeds the four segment paints, while gradientColors takes only the first two of
     * the same colours.
     */
    private int[] barColors = new int[4];
    private int[] gradientColors = new int[2];
    /**
     * Value that maps to the full width; it stays 250 until setValueAndMax replaces it.
     */
    private int maxValue = 250;
    /**
     * Horizontal pixels per value unit, set in onMeasure and setValueAndMax; it is 0 until one of
     * them runs.
     */
    private float pixelsPerUnit;

    /**
     * Picks the label array in readAttributes: 1 selects the sleep quality labels, and any other
     * value selects the heart description labels.
     */
    private int dataType = 1;

    private Paint gradientPaint;
    private Paint indicatorPaint;
    private Paint firstBarPaint;
    private Paint secondBarPaint;
    private Paint thirdBarPaint;
    private Paint fourthBarPaint;

    private Bitmap buffer = null;
    private Canvas bufferCanvas = null;

    private Paint labelPaint;
    private float labelMargin;
    private int labelColor;
    private float labelTextSize;
    private boolean showLabels;
    private List<String> labels = new ArrayList<>();

    public ColumnProgressView(Context context) {
        this(context, null);
    }

    public ColumnProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // The typed array must be read before the recycle below, and readAttributes must run
        // before initPaints because the paints take their colours from the fields it sets.
        attributes = mContext.obtainStyledAttributes(attrs, StyleableAttrs.ColumnProgressView);
        readAttributes();
        initPaints();
        checkSize();

        // After this call the attributes field must not be read again.
        attributes.recycle();
    }

    // Attributes are read by their index in the ColumnProgressView styleable
    private void readAttributes() {
        barWidth = attributes.getDimension(10, DensityUtils.dpToPx(mContext, 12));
        gradientRadius = attributes.getDimension(11, DensityUtils.dpToPx(mContext, 10));
        useGradient = attributes.getBoolean(0, true);

        indicatorRadius = attributes.getDimension(4, DensityUtils.dpToPx(mContext, 4));
        indicatorWidth = attributes.getDimension(5, DensityUtils.dpToPx(mContext, 4));
        barMaxHeight = attributes.getDimension(3, DensityUtils.dpToPx(mContext, 36));
        indicatorColor = attributes.getColor(2, ContextCompat.getColor(mContext, R.color.color_write));
        dataType = attributes.getInteger(12, 1);

        int color1 = attributes.getColor(6, ContextCompat.getColor(mContext, R.color.color_FF7C7C));
        int color2 = attributes.getColor(7, ContextCompat.getColor(mContext, R.color.color_FFDD4E));
        int color3 = attributes.getColor(8, ContextCompat.getColor(mContext, R.color.color_5DB7FF));
        int color4 = attributes.getColor(9, ContextCompat.getColor(mContext, R.color.color_75DA97));

        showLabels = attributes.getBoolean(1, false);
        // Label colour, size and margin are fixed values, not styleable attributes.
        labelColor = ContextCompat.getColor(mContext, R.color.color_323232);
        labelTextSize = DensityUtils.dpToPx(mContext, 10);
        labelMargin = DensityUtils.dpToPx(mContext, 5);

        barColors[0] = color1;
        barColors[1] = color2;
        barColors[2] = color3;
        barColors[3] = color4;

        gradientColors[0] = color1;
        gradientColors[1] = color2;

        if(dataType==1) {
            labels.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.sleep_quality_label)));
        }else{
            labels.addAll(Arrays.asList(mContext.getResources().getStringArray(R.array.heart_desc_array)));
        }
    }

    private void createBuffer() {
        // createBitmap rejects zero dimensions, so a view that has not been measured still gets a
        // 1x1 bitmap.
        buffer = Bitmap.createBitmap(Math.max(1, viewWidth), Math.max(1, viewHeight), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas();
        bufferCanvas.setBitmap(buffer);
    }

    private void initPaints() {
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setShadowLayer(6, 0, 0, ContextCompat.getColor(mContext, R.color.color_CCCCCC));

        firstBarPaint = new Paint();
        firstBarPaint.setStyle(Paint.Style.FILL);
        firstBarPaint.setAntiAlias(true);
        firstBarPaint.setDither(true);
        firstBarPaint.setColor(barColors[0]);

        secondBarPaint = new Paint();
        secondBarPaint.setStyle(Paint.Style.FILL);
        secondBarPaint.setAntiAlias(true);
        secondBarPaint.setDither(true);
        secondBarPaint.setColor(barColors[1]);

        thirdBarPaint = new Paint();
        thirdBarPaint.setStyle(Paint.Style.FILL);
        thirdBarPaint.setAntiAlias(true);
        thirdBarPaint.setDither(true);
        thirdBarPaint.setColor(barColors[2]);

        fourthBarPaint = new Paint();
        fourthBarPaint.setStyle(Paint.Style.FILL);
        fourthBarPaint.setAntiAlias(true);
        fourthBarPaint.setDither(true);
        fourthBarPaint.setColor(barColors[3]);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);
    }

    private void checkSize() {
        getHeight();
        getWidth();
        getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bufferCanvas = canvas;
        // Filling white clears the frame first; the bars are drawn before the indicator so the
        // indicator lies on top of them, and the labels come last.
        bufferCanvas.drawColor(Color.WHITE);
        if (showLabels) {
            drawBars(bufferCanvas);
            drawIndicator(bufferCanvas);
            drawLabels(bufferCanvas);
        } else {
            drawBars(bufferCanvas);
            drawIndicator(bufferCanvas);
        }
        Paint paint = new Paint();
        canvas.drawBitmap(buffer, 0, 0, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new bitmap sized to the measured width and height is allocated on every layout pass.
        createBuffer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, whatever its mode, and the height ignores its
        // spec. For example, a 100 px bar height, no padding and labels with a 15 px margin and 30
        // px text give a height of 145.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        viewHeight = (int) barMaxHeight
                + getPaddingTop() + getPaddingBottom()
                + (int) (showLabels ? labelMargin + labelTextSize : 0f);
        viewWidth = width;
        // This maps a value to an x position. A width of 500 and a max of 250 give 2 px per unit,
        // so a value of 100 sits at x = 200. The ratio is also recomputed when setValueAndMax
        // changes maxValue.
        pixelsPerUnit = ((float) viewWidth / (float) maxValue);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void drawBars(Canvas canvas) {
        if (useGradient) {
            // The bar is centred vertically: with viewHeight 145 (integer half 72) and barWidth
            // 12, it spans y 66 to 78.
            RectF rect = new RectF(0f, viewHeight / 2 - barWidth / 2f, (float) viewWidth, viewHeight / 2 + barWidth / 2f);
            // The gradient runs from the first to the second colour across the full width and is
            // clamped beyond it.
            Shader shader = new LinearGradient(0f, 0f, (float) viewWidth, 0f, gradientColors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            canvas.drawRoundRect(rect, gradientRadius, gradientRadius, gradientPaint);
        } else {
            // In segmented mode a circle of radius barWidth/2 at each end rounds the caps, and the
            // end rects stop at those circle centres.
            canvas.drawCircle(barWidth / 2f, (float) (viewHeight / 2), barWidth / 2f, firstBarPaint);
            canvas.drawRect(barWidth - barWidth / 2f, viewHeight / 2 - barWidth / 2f, viewWidth / 4, viewHeight / 2 + barWidth / 2f,firstBarPaint);
            // Segment boundaries are integer quarters of the width: a width of 402 gives 100, 200
            // and 300, so the last segment also takes the 2 px remainder.
            canvas.drawRect(viewWidth / 4,viewHeight / 2 - barWidth / 2f, viewWidth / 4*2, viewHeight / 2 + barWidth / 2f, secondBarPaint);
            canvas.drawRect(viewWidth / 4 *2,viewHeight / 2 - barWidth / 2f, viewWidth / 4*3, viewHeight / 2 + barWidth / 2f, thirdBarPaint);
            canvas.drawRect(viewWidth / 4 *3,viewHeight / 2 - barWidth / 2f, viewWidth - barWidth / 2f, viewHeight / 2 + barWidth / 2f, fourthBarPaint);
            canvas.drawCircle((float) viewWidth - barWidth / 2f, (float) (viewHeight / 2), barWidth / 2f, fourthBarPaint);
        }

    }

    private void drawIndicator(Canvas canvas) {
        // Shadow layers on shapes need software rendering under hardware acceleration, so the
        // whole view is switched to a software layer before the shadowed indicator is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The indicator is centred on value × pixelsPerUnit and runs the padded height: with 1.6
        // px per unit, value 50 and width 4, it spans x 78 to 82.
        float indicatorXStart = (float) value * pixelsPerUnit - (indicatorWidth / 2f);
        float indicatorXEnd = (float) value * pixelsPerUnit + (indicatorWidth / 2f);
        RectF indicatorRect = new RectF(indicatorXStart, getPaddingTop(), indicatorXEnd, viewHeight - getPaddingBottom());
        canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
    }

    private void drawLabels(Canvas canvas) {
        // Labels sit in equal slots of width / count, each inset by the text size. A width of 400
        // with 4 labels and 30 px text starts them at x 30, 130, 230 and 330, on a baseline
        // labelMargin above the bottom edge. An empty list draws nothing.
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i)
                    , ((float)viewWidth * 1.0f / (float)labels.size()) * (float)i + labelTextSize
                    , (float) (viewHeight) - labelMargin
                    , labelPaint);
        }
    }

    /**
     * The new max changes the pixel-per-unit ratio immediately, using the last measured width.
     */
    public void setValueAndMax(int value, int maxValue) {
        this.value = value;
        this.maxValue = maxValue;
        // Before the first measure viewWidth is 0, so the ratio stays 0 until onMeasure recomputes
        // it from this maxValue.
        pixelsPerUnit = ((float) viewWidth / (float) maxValue);
        invalidate();
    }

    public void setValue(int value) {
        // Only the value changes; the existing pixelsPerUnit is reused.
        this.value = value;
        invalidate();
    }
}
