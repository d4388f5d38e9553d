/*
 * Draws a circular dial of 64 short radial ticks in light grey, then redraws the first progress
 * percent of them in the progress colour. The canvas turns about a centre point between ticks.
 * onLayout records the width, which drawing uses for both the x and the y of that centre.
 * setProgress stores a percentage and requests a redraw.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welravex.app.R;
import com.welravex.app.util.DensityUtils;

public class DashBoardView extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private int viewWidth;
    private Context context;
    /**
     * Gap in pixels, not dp, between the view edge and the start of each tick.
     */
    private int tickInset = 5;
    private int progress;

    public DashBoardView(Context context) {
        this(context, null);
        this.context = context;
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public DashBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // context must be assigned before initPaints, which resolves dimensions and colours
        // through it.
        initPaints();

    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setDither(true);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_e0e0e0));

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setDither(true);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.color_FFAE00));
    }

    // 64 ticks, rotated 5.625 degrees each around the view's centre
    private void drawTicks(Canvas canvas) {
        // 64 × 5.625 is exactly 360, so the accumulated rotations return the canvas to its
        // starting angle and drawProgress starts again at the first tick.
        for (int i = 0; i < 64; i++) {
            canvas.drawLine(viewWidth / 2 - tickInset, tickInset
                    , viewWidth / 2 - tickInset, tickInset + 4 + 30
                    , trackPaint);
            canvas.rotate(5.625f, viewWidth / 2, viewWidth / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTicks(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
    }

    private void drawProgress(Canvas canvas) {
        // Progress maps to a truncated tick count: 50 gives 32 ticks and 99 gives 63; values above
        // 100 give more than 64, which wraps past the first tick.
        int arc = (int)(progress*1.0f / 100f * 64f);
        for (int i = 0; i < arc; i++) {
            canvas.drawLine(viewWidth / 2 - tickInset, tickInset
                    , viewWidth / 2 - tickInset, tickInset + 4 + 30
                    , progressPaint);
            canvas.rotate(5.625f, viewWidth / 2, viewWidth / 2);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
