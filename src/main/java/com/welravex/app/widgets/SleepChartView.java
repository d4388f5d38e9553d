/*
 * Draws a white sleep chart covering the twelve hours from 21:00 to 09:00, with a baseline,
 * two-hourly time labels, a full-height coloured bar per sleep segment, and a touch tooltip naming
 * the segment and clock time under the finger. The three-argument constructor reads styled
 * attributes once. Each onLayout pass recomputes the chart geometry and rebuilds every Paint.
 * onDraw then uses both, so drawing relies on a layout pass having already run. Segment times are
 * "HH:mm" strings, turned into x positions as minutes since 21:00 times pixelsPerMinute, and
 * durations are minutes scaled the same way.
 */
package com.welravex.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepChartView extends View {

    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    private float labelTextSize;
    private int labelColor;

    private int gridColor;

    private int lightSleepColor;
    private int deepSleepColor;
    private int awakeColor;

    private float labelGap;

    private Paint lightSleepPaint;
    private Paint deepSleepPaint;
    private Paint awakePaint;

    private Paint gridPaint;

    private Paint labelPaint;

    private Paint cursorPaint;

    private TextPaint tooltipPaint;

    /**
     * Spaced two hours apart; timeToX puts 21:00 at chartLeft and 09:00 at chartLeft + chartWidth,
     * since (540 + 180) minutes times chartWidth / 720 equals chartWidth.
     */
    private String[] timeLabels = {"21:00", "23:00", "01:00", "03:00", "05:00", "07:00"
            , "09:00"};

    /**
     * 图表的左位置
     */
    private float chartLeft;

    /**
     * 图表的底部位置
     */
    private float chartBottom;

    /**
     * 图表的宽
     */
    private float chartWidth;

    /**
     * 图表的高
     */
    private float chartHeight;
    /**
     * Set in computeLayout as chartWidth spread over 720 minutes; shared by label, bar and tooltip
     * math.
     */
    private float pixelsPerMinute;

    /**
     * Grows through setValue and empties only through clear; drawing and hit testing walk it in
     * list order.
     */
    private List<SleepSegment> segments = new ArrayList<>();
    /**
     * Written on every touch event by onTouchEvent and read by drawTooltip on the next draw.
     */
    private float touchX;
    private boolean touching;

    public SleepChartView(Context context) {
        this(context, null);
    }

    /**
     * Valid only between the constructor and readAttributes, which recycles it, so it must not be
     * read later.
     */
    private TypedArray styledAttributes;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order matters: bars paint over the baseline and the tooltip and cursor paint over
        // the bars.
        canvas.drawColor(Color.WHITE);
        drawGrid(canvas);
        drawTimeLabels(canvas);
        drawSegments(canvas);
        drawTooltip(canvas);
    }

    private void drawGrid(Canvas canvas) {
        float lineLeftX = chartLeft;
        float lineY = chartBottom;
        float lineRightX = chartLeft + chartWidth;
        canvas.drawLine(lineLeftX, lineY, lineRightX, lineY, gridPaint);
    }

    private void drawTimeLabels(Canvas canvas) {
        for (int i = 0; i < timeLabels.length; i++) {
            String label = timeLabels[i];
            float labelAx = timeToX(label);

            // The y sits half of paddingTop plus labelGap below the baseline, and labelPaint is
            // centre-aligned, so each label centres on its time's x.
            canvas.drawText(timeLabels[i], labelAx, chartBottom + (paddingTop / 2) + labelGap,
                    labelPaint);
        }
    }

    /**
     * Minutes since 21:00: hour 21 or later subtracts 1260 (23:30 gives 1410 - 1260 = 150), hour
     * before 9 or exactly 09:00 adds 180 (01:00 gives 240), and 09:01–20:59 give 0, i.e.
     * chartLeft. A string without ':' throws from the array access, and non-numeric parts throw
     * NumberFormatException.
     */
    private float timeToX(String time) {
        String[] list = time.split(":");
        float hour = Float.parseFloat(list[0]);
        float minute = Float.parseFloat(list[1]);
        float offsetX;
        if (hour >= 21) {
            offsetX = (hour * 60 + minute) - (float) (21 * 60);
        } else if (hour < 9 || (hour == 9 && minute == 0)) {
            // 180 is the number of minutes from 21:00 to midnight.
            offsetX = (hour * 60 + minute) + (float) (3 * 60);
        } else {
            offsetX = 0;
        }
        offsetX *= pixelsPerMinute;
        return chartLeft + offsetX;
    }

    private void drawSegments(Canvas canvas) {
        if (segments != null && segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                SleepSegment segment = segments.get(i);
                // Bar width in pixels; with pixelsPerMinute 1, a segment at 22:00 lasting 90
                // minutes spans x 60 to 150.
                float end = segment.getSleepDuration() * pixelsPerMinute;
                float x = timeToX(segment.getTime());
                RectF rect = new RectF(x, chartBottom - chartHeight, x + end, chartBottom);
                // Type 2 draws deep, type 0 awake, and any other value light.
                if (segment.getSleepType() == 2) {
                    canvas.drawRect(rect, deepSleepPaint);
                } else if (segment.getSleepType() == 0) {
                    canvas.drawRect(rect, awakePaint);
                } else {
                    canvas.drawRect(rect, lightSleepPaint);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry must be computed before the paints are built, and both are redone on every
        // layout pass.
        computeLayout();
        initPaints();
    }

    /**
     * Indices are positions in StyleableAttrs.SleepChartView, with 10dp as the fallback size. Every
     * constructor calls this through the three-argument one.
     */
    private void readAttributes() {
        paddingBottom = styledAttributes.getDimension(10
                , DensityUtils.dpToPx(getContext(), 10.0F));
        paddingTop = styledAttributes.getDimension(0,
                DensityUtils.dpToPx(getContext(), 10.0F));
        paddingLeft = styledAttributes.getDimension(2,
                DensityUtils.dpToPx(getContext(), 10.0F));
        paddingRight = styledAttributes.getDimension(4,
                DensityUtils.dpToPx(getContext(), 10.0F));

        labelTextSize =
                styledAttributes.getDimension(8, DensityUtils.dpToPx(getContext(), 10.0F));
        labelColor = styledAttributes.getColor(7,
                getContext().getResources().getColor(R.color.color_888888));

        gridColor = styledAttributes.getColor(9,
                getContext().getResources().getColor(R.color.color_E5E9F0));

        lightSleepColor = styledAttributes.getColor(3,
                getContext().getResources().getColor(R.color.color_7E9AFF));
        deepSleepColor = styledAttributes.getColor(1,
                getContext().getResources().getColor(R.color.color_1400FF));
        awakeColor =
                styledAttributes.getColor(11, getContext().getResources().getColor(R.color.color_E961ED));

        // Fixed at 5dp; no attribute controls it.
        labelGap = DensityUtils.dpToPx(getContext(), 5.0F);

        // Recycles the TypedArray; no further reads of styledAttributes may follow.
        styledAttributes.recycle();
    }

    private void computeLayout() {
        chartLeft = paddingLeft;
        // Leaves room below the baseline for the labels. Example: height 300, paddingTop 20,
        // labelGap 10 gives 300 - 20 - 10 - 10 = 260.
        chartBottom = getHeight() - paddingTop - ((paddingTop) / 2) - labelGap;
        chartWidth = getWidth() - paddingLeft - paddingRight;
        // Computed independently of chartBottom, so bar tops sit at chartBottom - chartHeight;
        // with paddingBottom 20 in the example above, chartHeight is 260 and the top is 0.
        chartHeight = getHeight() - paddingBottom - paddingTop;
        // Twelve hours of 60 minutes: a chartWidth of 720 gives exactly 1 pixel per minute.
        pixelsPerMinute = chartWidth / 12 / 60;
    }

    private void initPaints() {
        lightSleepPaint = new Paint();
        lightSleepPaint.setStyle(Paint.Style.FILL);
        lightSleepPaint.setAntiAlias(true);
        lightSleepPaint.setDither(true);
        lightSleepPaint.setColor(lightSleepColor);

        deepSleepPaint = new Paint();
        deepSleepPaint.setStyle(Paint.Style.FILL);
        deepSleepPaint.setAntiAlias(true);
        deepSleepPaint.setDither(true);
        deepSleepPaint.setColor(deepSleepColor);

        awakePaint = new Paint();
        awakePaint.setStyle(Paint.Style.FILL);
        awakePaint.setAntiAlias(true);
        awakePaint.setDither(true);
        awakePaint.setColor(awakeColor);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.0F));
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setColor(gridColor);

        labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setColor(labelColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setDither(true);
        cursorPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.0F));
        cursorPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(),
                R.color.color_323232));
        // Dashes of 5 pixels drawn, 5 pixels skipped, starting at phase 0.
        cursorPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));


        tooltipPaint = new TextPaint();
        tooltipPaint.setAntiAlias(true);
        tooltipPaint.setDither(true);
        tooltipPaint.setTextSize(DensityUtils.dpToPx(getContext(), 12.0F));
        tooltipPaint.setTypeface(Typeface.DEFAULT_BOLD);
        tooltipPaint.setTextAlign(Paint.Align.CENTER);
        tooltipPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(),
                R.color.color_323232));
    }


    /**
     * Records x for every event; down and move show the tooltip, up and cancel hide it. Returning
     * true keeps the whole gesture coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Appends rather than replaces, so callers must call clear first to swap data; a null list
     * makes addAll throw NullPointerException.
     */
    public void setValue(List<SleepSegment> segments) {
        this.segments.addAll(segments);
        invalidate();
    }

    /**
     * Draws only while touching and when sleepLabelAt finds a segment under touchX; the text sits
     * 10dp below the bar tops and the dashed cursor runs from the baseline up to 13dp below them.
     */
    private void drawTooltip(Canvas canvas) {
        if (touching && segments.size() > 0) {
            String sleepLabel = sleepLabelAt(touchX);

            if (!TextUtils.isEmpty(sleepLabel)) {
                // Turns touchX back into a clock time. The position gives minutes since 21:00.
                // At or right of chartWidth / 2, 180 is subtracted to get minutes past midnight.
                // Left of it, 1260 is added and hours of 24 or more wrap.
                // Example with ppm 1, chartLeft 0: touchX 600 gives 420, so 07:00;
                // touchX 120 gives 1380, so 23:00.
                float minutes = (touchX - chartLeft) / pixelsPerMinute;
                if (touchX >= chartWidth / 2) {
                    minutes -= 180;
                } else if (touchX < chartWidth / 2) {
                    minutes += 21 * 60;
                }
                // Truncating casts: minutes 425.7 gives hour 7, and the remainder below gives 5,
                // shown as 07:05.
                int hourses = (int) (minutes / 60);
                if (hourses >= 24) {
                    hourses -= 24;
                }
                int second = (int) (minutes % 60);

                sleepLabel =
                        sleepLabel + " " + String.format(Locale.ENGLISH,
                                "%02d", hourses) + ":" + String.format(Locale.ENGLISH,
                                "%02d", second);

                canvas.drawText(sleepLabel, touchX,
                        chartBottom - chartHeight + DensityUtils.dpToPx(getContext(), 10.0F)
                        , tooltipPaint);

                canvas.drawLine(touchX, chartBottom, touchX, chartBottom - chartHeight +
                                DensityUtils.dpToPx(getContext(), 13.0F),
                        cursorPaint);
            }
        }
    }

    /**
     * Repeats the timeToX mapping, except that 09:01–20:59 map to -1 minute. Returns the label of
     * the first segment whose span [x, x + width) contains pressX. Type 2 is deep, 1 is light and
     * any other value is awake. Returns an empty string when no span matches, so drawTooltip draws
     * nothing.
     */
    private String sleepLabelAt(float pressX) {
        for (int i = 0; i < segments.size(); i++) {
            SleepSegment segment = segments.get(i);
            String value = segment.getTime();
            String[] list = value.split(":");
            float end = segment.getSleepDuration() * pixelsPerMinute;
            float hour = Float.parseFloat(list[0]);
            float minute = Float.parseFloat(list[1]);
            float offsetX;
            if (hour >= 21) {
                offsetX = (hour * 60 + minute) - (float) (21 * 60);
            } else if (hour < 9 || (hour == 9 && minute == 0)) {
                offsetX = (hour * 60 + minute) + (float) (3 * 60);
            } else if (hour >= 9 && hour < 21) {
                offsetX = -1;
            } else {
                offsetX = 0;
            }
            offsetX *= pixelsPerMinute;

            float x = chartLeft + offsetX;
            if (pressX >= x && pressX < x + end) {
                if (segment.getSleepType() == 2) {
                    return getContext().getString(R.string.string_deep_sleep);
                } else if (segment.getSleepType() == 1) {
                    return getContext().getString(R.string.string_light_sleep);
                }
                return getContext().getString(R.string.string_awake);
            }
        }
        return "";
    }

    public void clear() {
        // Removes all segments and redraws, leaving only the baseline and labels.
        segments.clear();
        invalidate();
    }

    public SleepChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here; the attributes obtained are consumed and recycled at once
        // by readAttributes.
        styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.SleepChartView);
        readAttributes();
    }

    /**
     * Holds one bar: start time as "HH:mm", a type code and a duration in minutes. time must be
     * set before drawing, since a null time makes split throw.
     */
    public static class SleepSegment {
        private String time;
        private int sleepType;
        private int sleepDuration;

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public int getSleepType() {
            return sleepType;
        }

        public int getSleepDuration() {
            return sleepDuration;
        }

        public void setSleepType(int sleepType) {
            this.sleepType = sleepType;
        }

        public void setSleepDuration(int sleepDuration) {
            this.sleepDuration = sleepDuration;
        }

        @Override
        public String toString() {
            return "ValueBean{" +
                    "time='" + time + '\'' +
                    ", sleepType=" + sleepType +
                    ", sleepDuration=" + sleepDuration +
                    '}';
        }
    }
}
