/*
 * Button that paints a rounded progress bar under its text, its width in proportion to progress
 * between minProgress and maxProgress, until it completes. It starts on the gradient
 * completeDrawable background; setProgress switches to the plain idleDrawable and redraws. onDraw
 * sets completed and restores completeDrawable once progress reaches maxProgress, after which
 * setProgress has no effect.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;

/**
 *  描述：带进度条提示的Button
 */

public class ProgressButton extends AppCompatButton {
    private int maxProgress;
    private int minProgress;
    private int progress;
    private boolean completed;
    private float cornerRadius;
    private GradientDrawable idleDrawable;
    private GradientDrawable completeDrawable;
    private GradientDrawable progressDrawable;
    private float inset;

    {
        cornerRadius = 0;
        inset = 0;
        maxProgress = 100;
        minProgress = 0;
    }

    public ProgressButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(context, attributeSet);
    }

    /**
     * Attributes are read by index, and the finally block recycles the array even if a read
     * throws. Corner radii are applied after the reads so they use the styled values.
     */
    private void applyAttributes(Context context, AttributeSet attributeSet) {
        idleDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        completeDrawable = new GradientDrawable();
        int defaultIdleStart = ContextCompat.getColor(context, R.color.color_FFAE00);
        int defaultIdleEnd = ContextCompat.getColor(context, R.color.color_FF7D14);
        int defaultCompleteDrawable = ContextCompat.getColor(context, R.color.color_FF7D14);
        int defaultProgressDrawable = ContextCompat.getColor(context, R.color.color_e0e0e0);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.ProgressButton);
        try {
            inset = attributes.getDimension(8, inset);
            cornerRadius = attributes.getDimension(2, cornerRadius);
            int drawableIdleStart = attributes.getColor(1, defaultIdleStart);
            int drawableIdleEnd = attributes.getColor(0, defaultIdleEnd);
            completeDrawable.setShape(GradientDrawable.RECTANGLE);
            completeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            completeDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            completeDrawable.setColors(new int[]{drawableIdleStart, drawableIdleEnd});
            int drawableIdleBackground = attributes.getColor(6, defaultProgressDrawable);
            idleDrawable.setColor(drawableIdleBackground);
            int drawableProgressStroke = attributes.getColor(9, defaultCompleteDrawable);
            int drawableProgressBackground = attributes.getColor(7, defaultCompleteDrawable);
            // Both bar colors fall back to the same color, so the bar is flat unless styled.
            progressDrawable.setColors(new int[]{drawableProgressStroke, drawableProgressBackground});
            progress = attributes.getInteger(5, progress);
            minProgress = attributes.getInteger(4, minProgress);
            maxProgress = attributes.getInteger(3, maxProgress);
        } finally {
            attributes.recycle();
        }
        completeDrawable.setCornerRadius(cornerRadius);
        idleDrawable.setCornerRadius(cornerRadius);
        // The bar is inset on every side, so its radius shrinks by the inset to follow the outer
        // corners.
        progressDrawable.setCornerRadius(cornerRadius - inset);

        // completed starts false and the bar appears only after the first setProgress.
        setBackgroundDrawable(completeDrawable);
        completed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // progress equal to minProgress draws nothing, and minProgress == maxProgress can never
        // pass this check, so the division below never has a zero divisor.
        if ((progress > minProgress) && (progress <= maxProgress) && !completed) {
            // Example: width 400, min 0, max 100, progress 25 gives 100 px; a bar narrower than
            // two corner radii is widened to 2 * cornerRadius so both rounded ends fit.
            float progressWidth = getMeasuredWidth() * ((float) (progress - minProgress) / (maxProgress - minProgress));
            progressWidth = progressWidth < cornerRadius * 2.0f ? cornerRadius * 2 : progressWidth;
            progressDrawable.setBounds((int) inset, (int) inset, (int) (progressWidth - inset), getMeasuredHeight() - (int) inset);

            progressDrawable.draw(canvas);
            // Once reached, completed stays true, so this block and setProgress are skipped from
            // then on.
            if (progress == maxProgress) {
                setBackgroundDrawable(completeDrawable);
                completed = true;
            }
        }
        // Text is drawn after the bar so it stays on top.
        super.onDraw(canvas);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * Ignored once completed; otherwise the idle background replaces the current one before the
     * redraw.
     */
    public void setProgress(int progress) {
        if (!completed) {
            this.progress = progress;
            setBackgroundDrawable(idleDrawable);
            invalidate();
        }
    }

    public ProgressButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyAttributes(context, attributeSet);
    }
}
