package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welravex.app.R;
import com.welravex.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The night of the Today card: one block per sleep segment, side by side in their order, each as
 * wide as its share of the night and as high as its stage (deep lowest and tallest, awake
 * highest and shortest), with the start time of the first segment and the end of the night under
 * the blocks.
 */
public class NewSleepChartView extends View {

    private final List<SleepSegment> segments = new ArrayList<>();
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewSleepChartView(Context context) {
        this(context, null);
    }

    public NewSleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.color_888888));
        labelPaint.setTextSize(DensityUtils.dpToPx(context, 11));
    }

    /** Replaces the segments shown. */
    public void setValue(List<SleepSegment> list) {
        segments.clear();
        segments.addAll(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (SleepSegment segment : segments) {
            total += segment.duration;
        }
        if (total <= 0) {
            return;
        }
        float labelHeight = labelPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getPaddingTop() + chartHeight;
        float x = getPaddingLeft();
        int minutes = 0;
        for (SleepSegment segment : segments) {
            float right = x + width * segment.duration / total;
            int colour;
            float top;
            if (segment.sleepType == 0) {
                colour = R.color.color_E961ED;
                top = bottom - chartHeight / 3;
            } else if (segment.sleepType == 1) {
                colour = R.color.color_7E9AFF;
                top = bottom - chartHeight * 2 / 3;
            } else {
                colour = R.color.color_1400FF;
                top = getPaddingTop();
            }
            blockPaint.setColor(ContextCompat.getColor(getContext(), colour));
            canvas.drawRect(x, top, right, bottom, blockPaint);
            x = right;
            minutes += segment.duration;
        }
        String start = segments.get(0).startTime;
        if (start != null && start.contains(":")) {
            String[] parts = start.split(":");
            int end = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) + minutes) % (24 * 60);
            String endTime = String.format("%02d:%02d", end / 60, end % 60);
            canvas.drawText(start, getPaddingLeft(), getHeight() - getPaddingBottom(), labelPaint);
            canvas.drawText(endTime, getWidth() - getPaddingRight() - labelPaint.measureText(endTime),
                    getHeight() - getPaddingBottom(), labelPaint);
        }
    }

    /** One stretch of one sleep stage: minutes long, type 0 awake, 1 light, else deep, from "HH:mm". */
    public static class SleepSegment {
        private int duration;
        private int sleepType;
        private String startTime;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setSleepType(int sleepType) {
            this.sleepType = sleepType;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return startTime + " " + sleepType + " " + duration + "min";
        }
    }
}
