/*
 * Draws a filled line chart with dashed guide lines, a right-hand column of value labels and
 * evenly spaced x labels, and lets a finger drag pick one point to show its value. Clock-time data
 * enters through setValue, and its "H:MM" labels map across 24*60 minutes. Numeric data enters
 * through setCalorieValue, setSpeed or setClimbValue, which go via setType to set the y range, x
 * range and x labels from the data. Both paths end in setBaseValue, which posts a task that
 * recomputes the scales from the current view size and rebuilds the pixel points. onSizeChanged
 * also refreshes the scales. onDraw turns the points into fill and line paths and, while a touch
 * is active, calls drawSelection to add the marker.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class LChartView extends View {
    private static final String TAG = LChartView.class.getSimpleName();
    private List<? extends TimeValue> values;  //数据

    /**
     * Pixel coordinates built by initPoints. They hold one more entry than values because a
     * leading point at the chart's left edge comes first, so point k matches value k - 1. That is
     * why drawSelection reads values.get(selectedIndex - 1) and draws nothing at index 0.
     */
    private List<ChartPoint> points = new ArrayList<>();  //坐标点
    /**
     * Scratch copy of points, refilled on every drawSelection call.
     */
    private List<ChartPoint> displayPoints;  //坐标点

    private Path fillPath; //填充曲线
    private Path linePath;  //线
    private Path indicatorPath; //指示标注,包括虚线和实线,用在drawSelection()触屏事件中

    private Path midLinePath; //中间层虚线
    private Path bottomLinePath; //底下虚线
    private Path topLinePath; //顶上虚线

    private Paint fillPaint;
    private Paint linePaint;

    private Paint textPaint;
    private Paint markerPaint;
    private Paint circlePaint;
    private Paint labelPaint;

    private Paint midGuidePaint; //中间层虚线
    private Paint bottomGuidePaint; //底下虚线
    private Paint valueTextPaint; //文字画笔
    private Paint indicatorPaint; //指示标注画笔,包括虚线和实线, drawSelection()

    /**
     * Fixed to 30 px in initPaint, not read from attributes. It is the top used for the right-hand
     * max and mid value labels.
     */
    private float labelOffsetY;
    private float topPadding;
    private float bottomPadding;
    /**
     * Replaced in initPaint by the measured width of "135" in labelPaint. It reserves the
     * right-hand label column, together with labelGap and rightMargin.
     */
    private float labelWidth = 100;
    private float labelHeight;
    private float textHeight;
    private int gradientStartColor;
    private int gradientEndColor;
    private int lineColor;
    /**
     * These defaults are overwritten by initDimens with dp-based pixel sizes before any drawing.
     */
    private float leftMargin=100;
    private float rightMargin = 100;
    private float labelGap = 30;
    /**
     * Subtracted from chartHeight and also used as the gap from the view bottom to the baseline of
     * the x labels and unit text.
     */
    private float bottomMargin;  // 用于计算高度的

    /**
     * Chooses how a label becomes an x position (timeToX for 0, valueToX otherwise) and how the
     * right-hand labels and selection text are formatted.
     */
    private int chartType =0; //0 睡眠 1卡音 2配速 3爬升
    /**
     * Index into points, not values. Index 0 is the leading point that has no datum.
     */
    private int selectedIndex;  //手指触摸选中的点
    /**
     * Holds the x of the last snapped point during a drag, so each move is measured from the
     * selected point and not from where the finger first landed.
     */
    private float touchX = 0;
    private float maxValue = 200; //最大值y轴值
    private float minValue = 0;  //最小值y部轴值
    /**
     * valueRange is computed here from the defaults (200). setType recomputes it from its data and
     * setValue sets it back to the defaults.
     */
    private float valueRange = maxValue - minValue;//值范围
    /**
     * The x span in data units: 1440 minutes for clock time, or a speed-derived span set by
     * setType. updateScales divides chartWidth by it to get scaleX.
     */
    private float timeRange = 24 * 60;
    /**
     * The labels are spaced evenly across chartWidth whatever the data holds. For clock time, five
     * labels mark 6-hour steps over the 1440-minute span.
     */
    private String[] xLabels = {"00:00", "06:00", "12:00", "18:00", "24:00"};
    private float chartHeight;
    private float chartWidth;
    /**
     * Pixels per y-value unit, equal to chartHeight / valueRange.
     */
    private float scaleY;
    private float scaleX;
    /**
     * Set on any touch handled with data present and cleared on up or cancel. onDraw draws the
     * selection marker only while it is true.
     */
    private boolean touching = false;
    private float viewWidth;
    private float viewHeight;

    /**
     * 数据点类, 输入数据时,使用label表示x轴,value来表示值
     */
    public static class TimeValue {
        /**
         * Holds "H:MM" for clock-time data. For types 1-3 it holds the numeric x value as text.
         */
        String label;
        float value;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * setCalorie also writes value and setSpeed also writes label. That is how the chart uses
     * calorie for y and speed for x without copying fields.
     */
    public static class DataPoint extends TimeValue {
        float calorie;
        float speed;

        public void setCalorie(float calorie) {
            this.value = calorie;
            this.calorie = calorie;
        }

        public float getCalorie() {
            return calorie;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.label = String.valueOf(speed);
            this.speed = speed;
        }
    }

    /**
     * Margins are converted to pixels first, then attributes are read and paints built. Nothing is
     * plotted until a data setter is called.
     */
    public LChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
        initPaint(context, attrs);
    }

    /**
     * The list is kept by reference and never cleared here. Scaling and point building are posted
     * so they run after a layout pass has set viewWidth and viewHeight. On a null or empty list no
     * points are rebuilt, and onDraw draws only the x labels.
     */
    private void setBaseValue(List<? extends TimeValue> values) {
        this.values = values;
        selectedIndex = 0;
        if (null == values || values.size() == 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                updateScales();
                // The posted task builds from the field and not from the argument. If two setters
                // run before it executes, both tasks rebuild from the latest list, and clearing
                // here keeps the second run from appending to the first.
                points.clear();
                initPoints(LChartView.this.values);
                invalidate();
            }
        });
    }

    /**
     * Type 1 plots calorie (y) against speed (x) from the DataPoint setters.
     */
    public void setCalorieValue(List<DataPoint> values) {
        setType(values, 1);
    }

    /**
     * Type 2 uses the same calorie and speed fields. Only the formatting of the right-hand labels
     * and the selection text differs.
     */
    public void setSpeed(List<DataPoint> values) {
        setType(values, 2);
    }

    /**
     * Type 3 differs from type 1 only in the unit string of the selection text.
     */
    public void setClimbValue(List<DataPoint> values) {
        setType(values, 3);
    }

    /**
     * Drops the previous list and clears the points before storing the new one. The caller's list
     * is not cleared, so passing the same instance again draws it again.
     */
    public void setValue(List<? extends TimeValue> values) {
        LogHelper.info(TAG, "setValue: 设置值-----------------");
        // Clock-time data: back to type 0 and its default ranges, whatever a typed setter set.
        this.chartType = 0;
        this.maxValue = 200;
        this.minValue = 0;
        valueRange = maxValue - minValue;
        timeRange = 24 * 60;
        xLabels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};
        if (null != this.values) {
            this.values = null;
        }
        // Clearing now means an onDraw that runs before the posted rebuild returns after the x
        // labels and shows no stale curve.
        if (null != this.points) {
            this.points.clear();
        }
        setBaseValue(values);
    }

    /**
     * Returns a new single-item sample list (calorie 300, speed 0.5). The view's state is
     * untouched.
     */
    public List<DataPoint> getCalorieValue() {
        List<DataPoint> tempData = new ArrayList<>();
        DataPoint dataPoint = new DataPoint();
        dataPoint.setCalorie(300.0f);
        dataPoint.setSpeed(.5f);
        tempData.add(dataPoint);
        return tempData;
    }

    /**
     * Builds a clock-time sample list: "0:0" at 100, then "1:01", "2:02", "3:03", "13:10" and
     * "24:00" at 110. The loop builds each label as i + ":0" + i. Nothing here changes the view.
     */
    public List<TimeValue> getValue() {
        List<TimeValue> tempData = new ArrayList<>();

        float val = 100;
        TimeValue sleepRecord = new TimeValue();
        sleepRecord.setValue(val);
        sleepRecord.setLabel("0:0");
        tempData.add(sleepRecord);
        for (int i = 1; i < 4; i++) {
            TimeValue record = new TimeValue();
            record.setValue(110);
            String time = "" + i;
            time = time + (":0" + i);
            record.setLabel(time);
            LogHelper.debug(TAG, "getValue: time=" + record.getLabel() + "  value=" + record.getValue());
            tempData.add(record);
        }


        val = 110;
        TimeValue sleepRecord2 = new TimeValue();
        sleepRecord2.setValue(val);
        sleepRecord2.setLabel("13:10");
        LogHelper.debug(TAG, "getValue: time=" + sleepRecord2.getLabel() + "  value=" + sleepRecord2.getValue());
        tempData.add(sleepRecord2);

        TimeValue sleepRecord3 = new TimeValue();
        sleepRecord3.setValue(val);
        sleepRecord3.setLabel("24:00");
        LogHelper.debug(TAG, "getValue: time=" + sleepRecord3.getLabel() + "  value=" + sleepRecord3.getValue());
        tempData.add(sleepRecord3);

        return tempData;
    }

    /**
     * Reads the styled attributes by index, with each default used when an attribute is absent. If
     * reading throws, the locals keep whatever was read so far (0 for the rest), and the array is
     * still recycled in finally.
     */
    private void initPaint(Context context, AttributeSet attrs) {
        LogHelper.debug(TAG, "initPaint: 00");
        int labelTextSize = 0;
        int textColor = 0;
        int textSize = 0;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.LChartView, 0, 0);
        try {
            gradientStartColor = typedArray.getColor(6, 0xFFFCA82B);
            gradientEndColor = typedArray.getColor(5, 0x00FB2848);
            lineColor = typedArray.getColor(7, 0xFFFCA82B);
            labelOffsetY = 30;
            textColor = typedArray.getColor(3, Color.GRAY);
            textSize = typedArray.getInt(4, DensityUtils.dpToPx(context, 14));
            topPadding = typedArray.getInt(1, DensityUtils.dpToPx(context, 5));
            bottomPadding = typedArray.getInt(0, DensityUtils.dpToPx(context, 10));
            labelTextSize = typedArray.getInt(2, DensityUtils.dpToPx(context, 11));
        } catch (Exception e) {
            LogHelper.debug(TAG, "initPaint: 异常=" + e.getMessage());
        } finally {
            typedArray.recycle();
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(lineColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFCA82B);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(0xFF9369FF);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.BLACK);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setTextSize(labelTextSize);
        valueTextPaint.setColor(textColor);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);

        midGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midGuidePaint.setColor(Color.GRAY);
        midGuidePaint.setStrokeWidth(1);
        midGuidePaint.setStyle(Paint.Style.STROKE);
        // The top and mid guides use 20 px dashes with 20 px gaps. The bottom guide and the
        // selection indicator use finer 5/5 dashes.
        midGuidePaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 1));
        bottomGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomGuidePaint.setColor(Color.GRAY);
        bottomGuidePaint.setStrokeWidth(1);
        bottomGuidePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bottomGuidePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.BLACK);
        indicatorPaint.setStrokeWidth(1);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));


        // Paths are allocated once and reset on every draw, so onDraw allocates no new Path
        // objects.
        fillPath = new Path();
        linePath = new Path();


        indicatorPath = new Path();
        midLinePath = new Path();
        topLinePath = new Path();
        bottomLinePath = new Path();


        Rect rect = new Rect();

        // The height of the sample "135" in textPaint sets the top strip where the selection text
        // sits. The plot's top edge is textHeight + topPadding everywhere.
        textPaint.getTextBounds("135", 0, "135".length(), rect);
        textHeight = rect.height();

        labelPaint.getTextBounds("135", 0, "135".length(), rect);
        labelHeight = rect.height();
        labelWidth = rect.width();//标记的宽度
    }

    /**
     * Sets the y range from the min and max calorie. minValue is lowered only when the data goes
     * below zero, otherwise it is 0. A flat series gets a range of 2 so
     * scaleY is not divided by zero. The x range is max speed rounded up, and widened to a
     * multiple of 7 above 7. For example, max speed 9.2 gives ceil 10, then ceil(10/7)*7 = 14, so
     * there are 8 labels 0,2,...,14.
     */
    private void setType(List<DataPoint> values, int type) {
        this.chartType = type;
        if (null == values || values.size() == 0) {
            return;
        }
        float maxValue = values.get(0).getCalorie();
        float minValue = values.get(0).getCalorie();
        float maxSpeed = values.get(0).getSpeed();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getCalorie() < minValue) {
                minValue = values.get(i).getCalorie();
            } else if (values.get(i).getCalorie() > maxValue) {
                maxValue = values.get(i).getCalorie();
            }
            if (maxSpeed < values.get(i).getSpeed()) {
                maxSpeed = values.get(i).getSpeed();
            }
        }
        if (minValue < 0) {
            this.minValue = minValue;
        } else {
            this.minValue = 0;
        }
        this.maxValue = maxValue;

        if (maxValue == minValue) {
            // A flat series, for example every calorie at 50, gives min 0 and max 50. This check
            // only fires when the data has one value and it equals the min, such as all values 0,
            // which gives a range of 2.
            this.maxValue = maxValue + 2;
        }
        if (maxSpeed <= 0) {
            // A max speed of 0 becomes 1, so timeRange is not 0 when updateScales divides by it.
            maxSpeed = maxSpeed + 1;
        }
        valueRange = this.maxValue - this.minValue;
        timeRange = (float) Math.ceil(maxSpeed);
        if (timeRange > 7) {
            timeRange = (float) (Math.ceil(timeRange / 7) * 7);
        }

        // The x labels come from timeRange, passed in as the maxSpeed argument.
        xLabels = buildYLabels(values, timeRange);

        if (null != this.values) {
            this.values = null;
        }
        if (null != this.points) {
            this.points.clear();
        }
        setBaseValue(values);
    }

    /**
     * Converts "H:MM" to minutes, then to pixels. For "13:10", 790 minutes with chartWidth 720
     * gives scaleX 0.5 and x = leftMargin + 395. A label with no colon returns 0, the view's left
     * edge and not leftMargin. Non-numeric parts throw NumberFormatException.
     */
    private float timeToX(String timeStr) {
        if (!timeStr.contains(":")) {
            return 0;
        }
        String[] times = timeStr.split(":");
        int timeInt = Integer.valueOf(times[0]) * 60 + Integer.valueOf(times[1]);//转换为分钟
        return leftMargin + (timeInt * scaleX);
    }

    /**
     * Used for types 1-3, where the label holds the numeric x value set by setSpeed.
     */
    private float valueToX(String timeStr) {
        // With a label of "2.5" and a scaleX of 50, x = leftMargin + 125. A non-numeric label
        // throws NumberFormatException.
        float timeInt = Float.valueOf(timeStr);
        return leftMargin + (timeInt * scaleX);
    }

    /**
     * Label i sits at leftMargin + chartWidth / (n - 1) * i. With five labels and chartWidth 720
     * the step is 180, so "24:00" lands at the right end of the plot.
     */
    private void drawXLabels(Canvas canvas) {
        for (int i = 0; i < xLabels.length; i++) {
            float x = leftMargin + (chartWidth / (xLabels.length - 1)) * i;
            canvas.drawText(xLabels[i], x, viewHeight - bottomMargin, labelPaint);
        }
    }

    /**
     * The x labels are drawn even when there are no points, so an empty chart still shows its axis
     * text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 写文字
        drawXLabels(canvas);

        if (points.size() == 0) {
            return;
        }
        // The top edge of the plot area. Its bottom edge is chartY + chartHeight.
        float chartY = textHeight + topPadding;
        fillPath.reset();
        linePath.reset();
        indicatorPath.reset();
        //写虚线
        drawGuides(canvas);
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).getX();
            float y = points.get(i).getY();

            if (i == 0) {
                linePath.moveTo(x, y);

                // The fill starts on the baseline below the first point, follows the curve, then
                // drops to the baseline at the last point and closes. This gives the area under
                // the line for the gradient.
                fillPath.moveTo(x, chartHeight + chartY);
                fillPath.lineTo(x, y);
            } else if (i == points.size() - 1) {
                linePath.lineTo(x, y);

                fillPath.lineTo(x, y);
                fillPath.lineTo(x, chartHeight + chartY);
                fillPath.close();

                // Both paths are drawn only at the last point. Because initPoints adds a leading
                // point, any non-empty data gives at least two points and reaches this branch.
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(linePath, linePaint);
            } else {
                linePath.lineTo(x, y);
                fillPath.lineTo(x, y);
            }
        }

        if (touching) {
            drawSelection(canvas, chartY);
        }
    }


    /**
     * 功能: 设置虚线
     */
    private void drawGuides(Canvas canvas) {
        midLinePath.reset();
        bottomLinePath.reset();
        topLinePath.reset();
        // Half of the value range. It places the mid guide and the mid label.
        float value = (float) MathUtil.divide(maxValue - minValue, 2.0F, 2);//中间值
        // The y of the mid label. Labels use labelOffsetY as their top, while the guide lines use
        // textHeight + topPadding.
        float y = labelOffsetY + (scaleY * value);
        float topY = textHeight + topPadding;
        // Because scaleY is chartHeight / (maxValue - minValue), top + scaleY * half the range is
        // the vertical middle of the plot. Each line ends at viewWidth - labelGap - labelWidth -
        // rightMargin, which equals leftMargin + chartWidth.
        midLinePath.moveTo(leftMargin, textHeight + topPadding + (scaleY * value));
        midLinePath.lineTo(viewWidth - labelGap - labelWidth - rightMargin, textHeight + topPadding + (scaleY * value));
        bottomLinePath.moveTo(leftMargin, textHeight + topPadding + chartHeight);

        bottomLinePath.lineTo(viewWidth - labelGap - labelWidth - rightMargin, textHeight + topPadding + chartHeight);

        topLinePath.moveTo(leftMargin, topY);
        topLinePath.lineTo(viewWidth - labelGap - labelWidth - rightMargin, topY);

        canvas.drawPath(midLinePath, midGuidePaint);
        canvas.drawPath(bottomLinePath, bottomGuidePaint);
        canvas.drawPath(topLinePath, midGuidePaint);
        //右侧的字
        int i = chartType;
        if (i == 0) {
            canvas.drawText("" + CommonUtil.roundDecimal( maxValue - value,2), viewWidth - labelGap - labelWidth / 2, y + textHeight / 2, valueTextPaint);
            canvas.drawText("" + CommonUtil.roundDecimal( maxValue,2), viewWidth - labelGap - labelWidth / 2, labelOffsetY + textHeight / 2, valueTextPaint);
            canvas.drawText(getResources().getString(R.string.string_minute_unit), viewWidth - labelGap - labelWidth / 2, viewHeight - bottomMargin, valueTextPaint);
        } else if (i == 1 || i == 3) {
            if (i == 1) {
                canvas.drawText(getResources().getString(R.string.string_minute_unit), viewWidth - labelGap - labelWidth / 2, viewHeight - bottomMargin, valueTextPaint);
            }
            canvas.drawText(getResources().getString(R.string.string_minute_unit), viewWidth - labelGap - labelWidth / 2, viewHeight - bottomMargin, valueTextPaint);
            canvas.drawText("" + CommonUtil.roundDecimal( maxValue - value,2), viewWidth - labelGap - labelWidth / 2, y + textHeight / 2, valueTextPaint);
            canvas.drawText("" + CommonUtil.roundDecimal( maxValue,2), viewWidth - labelGap - labelWidth / 2, labelOffsetY + textHeight / 2, valueTextPaint);
            canvas.drawText(getResources().getString(R.string.string_minute_unit), viewWidth - labelGap - labelWidth / 2, viewHeight - bottomMargin, valueTextPaint);
        } else if (i == 2) {
            // For pace, each value is split by 60, the quotient marked with ' and the remainder
            // with ''. Both parts go through MathUtil.format.
            String maxSpeedStr =   MathUtil.format(maxValue / 60) + "'" + MathUtil.format(maxValue % 60) + "''";
            String avrSpeed = MathUtil.format( (maxValue - value) / 60) + "'" +   MathUtil.format((maxValue - value) % 60) + "''";

            canvas.drawText(avrSpeed, viewWidth - labelGap - labelWidth / 2, y + textHeight / 2, valueTextPaint);
            canvas.drawText(maxSpeedStr, viewWidth - labelGap - labelWidth / 2, labelOffsetY + textHeight / 2, valueTextPaint);
            canvas.drawText(getResources().getString(R.string.string_kilometer), viewWidth - labelGap - labelWidth / 2, viewHeight - bottomMargin, valueTextPaint);
        }
        LogHelper.debug(TAG, "onDraw: linePosY=" + value);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogHelper.debug(TAG, "onLayout: ---------");
    }

    /**
     * Only a wrap_content (AT_MOST) height is overridden, to half the width: a width of 1080 gives
     * 1080 x 540. Other modes keep the size from super.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取高和宽的模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //真实获取到的宽高，即xml中定义的值
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            //精确值或match_parent
            LogHelper.info(TAG, "onMeasure: 宽 EXACTLY : : "+width +" \n 高:  : "+height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //如果是wrap_content,高度设为宽度的一半
            LogHelper.info(TAG, "onMeasure: 宽 AT_MOST : : "+width +" \n 高:  : "+height);
            this.setMeasuredDimension(width, width/2);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            LogHelper.info(TAG, "onMeasure: 宽 UNSPECIFIED : : "+width +" \n 高:  : "+height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getHeight();
        viewWidth = getWidth();
        updateScales();

        LogHelper.debug(TAG, "onSizeChanged: "+chartWidth+" : "+scaleX+" : "+getWidth()+" : "+getHeight()+" : ");
    }

    private void updateScales() {
        // The plot height is what remains after the top text strip, both paddings, the label
        // height and the bottom margin. With 540 - 30 - 15 - 30 - 24 - 30 = 411 and a range of
        // 200, scaleY is about 2.06 px per unit.
        chartHeight = viewHeight - textHeight - topPadding - bottomPadding - labelHeight - bottomMargin;
        chartWidth = viewWidth - leftMargin - rightMargin - labelWidth - labelGap;
        scaleY = chartHeight / (valueRange);
        scaleX = chartWidth / timeRange;
    }

    /**
     * Converts the fixed dp margins to pixels. It runs in the constructor before initPaint.
     */
    private void initDimens() {
        leftMargin = DensityUtils.dpToPx(getContext(), 38);
        rightMargin = DensityUtils.dpToPx(getContext(), 25);
        labelGap = DensityUtils.dpToPx(getContext(), 8);
        bottomMargin = DensityUtils.dpToPx(getContext(), 10);
    }

    /**
     * Appends to points without clearing it, so callers clear first, as setBaseValue's task does.
     * The gradient runs from the plot top to its bottom, so the fill fades toward the baseline.
     */
    public void initPoints(List<? extends TimeValue> values) {
        float chartX = leftMargin;
        float chartY = textHeight + topPadding;
        LogHelper.debug(TAG, "initPointXY: ----------------------" + chartY);
        //填充
        Shader gradient = new LinearGradient(0, chartY, 0, chartY + chartHeight,
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);


        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                float x = chartX;
                // The leading point sits at the plot's left edge at the first value's height, so
                // the curve starts at the axis even when the first datum's x is further right.
                float y = chartHeight + chartY - (values.get(i).getValue() * scaleY) + (minValue * scaleY);
                points.add(new ChartPoint(x, y));
            }
            if ( chartType== 0) {
                float x = timeToX(values.get(i).getLabel());
                // y = plot bottom - (value - minValue) * scaleY. With chartHeight 400, chartY 45,
                // min 0 and scaleY 2, a value of 100 gives 445 - 200 = 245, the middle of the
                // plot.
                float y = chartHeight + chartY - (values.get(i).getValue() * scaleY) + (minValue * scaleY);
                points.add(new ChartPoint(x, y));

            } else if (chartType== 1) {
                // Types 1-3 differ only in x, which valueToX reads from the numeric label. A
                // chartType outside 0-3 adds only the leading point.
                float x = valueToX(values.get(i).getLabel());
                float y = chartHeight + chartY - (values.get(i).getValue() * scaleY) + (minValue * scaleY);
                points.add(new ChartPoint(x, y));

            } else if (chartType== 3) {
                float x = valueToX(values.get(i).getLabel());
                float y = chartHeight + chartY - (values.get(i).getValue() * scaleY) + (minValue * scaleY);
                points.add(new ChartPoint(x, y));

            } else if (chartType== 2) {
                float x = valueToX(values.get(i).getLabel());
                float y = chartHeight + chartY - (values.get(i).getValue() * scaleY) + (minValue * scaleY);
                points.add(new ChartPoint(x, y));

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the event goes to View's default handling and no selection state changes.
        if (values == null || values.size() < 1) {
            return super.onTouchEvent(event);
        }
        touching = true;
        float x = event.getX();//当前的触摸坐标

        // If the posted rebuild has not run yet, points can be empty. The event is consumed
        // without selecting anything.
        if (points.size()<=selectedIndex){
            return  true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, the touch snaps to the nearest point and touchX takes that point's x,
                // so later moves are measured from the selected point.
                touchX = x;
                selectedIndex = findNearestIndex(points, touchX);//定位的点
               if (selectedIndex<0){
                   selectedIndex=0;
               }
                touchX = points.get(selectedIndex).getX();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                // A move steps at most one point per event, and only when the drag from touchX
                // passes the gap to the neighbour. With points 40 px apart, a 50 px drag right
                // selects the next point and moves touchX by 40.
                float distanceX = x - touchX;//两个触摸点x之间的距离
                if (selectedIndex == 0 && distanceX < 0) {//滑动到最左
                    selectedIndex = 0;
                     } else if (selectedIndex == points.size() - 1 && distanceX > 0) {//滑动到最右
                    selectedIndex = points.size() - 1 - 1;
                  } else if (distanceX > 0) {   //向右滑动
                    float gap= (points.get(selectedIndex + 1).getX() - points.get(selectedIndex).getX());
                    if (distanceX > gap ){
                        selectedIndex += 1;
                        touchX = points.get(selectedIndex).getX();
                        LogHelper.info(TAG, "onTouchEvent: +++++++++"+selectedIndex+"++++++++++++++++++");
                        invalidate();
                    }

                } else if (distanceX < 0) {   //向左滑动

                float gap= (points.get(selectedIndex).getX() - points.get(selectedIndex - 1).getX());

                if (Math.abs(distanceX) >gap) {
                        selectedIndex -= 1;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        touchX = points.get(selectedIndex).getX();
                        LogHelper.debug(TAG, "onTouchEvent:---------"+selectedIndex+"---------------");
                        invalidate();
                  }
                }
                break;
            case MotionEvent.ACTION_UP:
             case   MotionEvent. ACTION_CANCEL:
                // Clearing touching makes the next onDraw skip drawSelection, which removes the
                // marker and text.
                touching = false;
                invalidate();
                break;

        }
        return true;
    }

    /**
     * 通过二分法查找最近x轴的点
     */
    private int findNearestIndex(List<ChartPoint> displayPoints, float x) {
        int start = 0;
        // With zero or one point the answer is 0. With two points the closer one wins, and a tie
        // goes to index 0.
        if (displayPoints == null || displayPoints.size() == 0 || displayPoints.size() == 1) {
            return 0;
        }
        if (displayPoints.size() == 2) {
            float abs1 = Math.abs(displayPoints.get(0).getX() - x);
            float abs2 = Math.abs(displayPoints.get(1).getX() - x);
            return abs1 > abs2 ? 1 : 0;
        }
        int end = displayPoints.size() - 1;
        // An x beyond either end returns that end's index directly.
        if (x > displayPoints.get(end).getX()) {
            return end;
        }
        if (x < displayPoints.get(start).getX()) {
            return start;
        }
        int middle = (start + end) / 2;
        while (displayPoints.get(middle).getX() != x) {
            if (displayPoints.get(middle).getX() > x) {
                end = middle - 1;
            } else if (displayPoints.get(middle).getX() < x) {
                start = start + 1;
            }
            // When the search range is empty, middle is compared with its neighbour on x's side
            // and the closer one is returned. With x at 105, middle at 100 and the next point at
            // 120, the distances are 5 and 15, so middle is kept.
            if (start > end) {
                System.out.println("找不到");
                if (displayPoints.get(middle).getX() < x) {
                    if (x - displayPoints.get(middle).getX() > displayPoints.get(middle + 1).getX() - x) {
                        middle = middle + 1;
                    }
                } else if (displayPoints.get(middle).getX() > x) {
                    if (displayPoints.get(middle).getX() - x > x - displayPoints.get(middle - 1).getX()) {
                        middle = middle - 1;
                    }
                }
                return middle;
            }
            middle = (start + end) / 2;
        }
        return middle;
    }

    private void drawSelection(Canvas canvas, float chartY) {
        if (displayPoints == null) {
            displayPoints = new ArrayList<>();
        }
        displayPoints.clear();
        displayPoints.addAll(points);
        // An index past the end is stepped back by one before it is used.
        if (selectedIndex >= displayPoints.size()) {
            selectedIndex -= 1;
        }
        StringBuilder sb = new StringBuilder();
        // Index 0 is the leading point with no datum, so the method returns early and draws
        // neither text nor marker. The text is centred at the top strip, at viewWidth / 2 on
        // baseline textHeight.
        if (chartType== 0) {
            if (selectedIndex == 0) {
                return;
            }
            sb.append("" + values.get(selectedIndex - 1).getValue());
            canvas.drawText(sb.toString(), viewWidth / 2, textHeight, textPaint);

        } else if (chartType== 1) {
            if (selectedIndex == 0) {
                return;
            }
            // The label is rounded to a whole number and followed by the minute unit, then the
            // calorie value and the kcal unit.
            sb.append(Math.round(Float.valueOf(values.get(selectedIndex - 1).getLabel())) + getResources().getString(R.string.string_minute_unit) + "  ").append(values.get(selectedIndex - 1).getValue() + getResources().getString(R.string.string_kcal));
            canvas.drawText(sb.toString(), viewWidth / 2, textHeight, textPaint);

        } else if (chartType== 2) {
            if (selectedIndex == 0) {
                return;
            }
            sb.append(values.get(selectedIndex - 1).getLabel() + getResources().getString(R.string.string_kilometer) + "  ").append(MathUtil.format(values.get(selectedIndex - 1).getValue() / 60)).append("'").append(MathUtil.format(values.get(selectedIndex - 1).getValue() % 60)).append("''");
            canvas.drawText(sb.toString(), viewWidth / 2, textHeight, textPaint);

        } else if (chartType== 3) {
            if (selectedIndex == 0) {
                return;
            }
            sb.append(Math. round(Float.valueOf(values.get(selectedIndex - 1).getLabel())) + getResources().getString(R.string.string_minute_unit) + "  ").append(values.get(selectedIndex - 1).getValue() + getResources().getString(R.string.string_mile));
            canvas.drawText(sb.toString(), viewWidth / 2, textHeight, textPaint);

        }

        // Marks the point with a radius-10 circle and a dashed line down to the plot bottom.
        // indicatorPath was reset in onDraw, so only this line is drawn.
        canvas.drawCircle(displayPoints.get(selectedIndex).getX(), displayPoints.get(selectedIndex).getY(), 10, circlePaint);

        indicatorPath.moveTo(displayPoints.get(selectedIndex).getX(), displayPoints.get(selectedIndex).getY());
        indicatorPath.lineTo(displayPoints.get(selectedIndex).getX(), chartY + chartHeight);

        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    class ChartPoint {

        public ChartPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        float x;
        float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Labels line up with drawXLabels spacing. For a span of 14 (> 7), there are 8 labels in steps
     * of ceil(14 / 7) = 2, giving 0..14. For a span of 5 with several values, there are 6 labels
     * "0".."5". For a single value, there are two labels printed as doubles, such as "0.0" and
     * "3.0".
     */
    private String[] buildYLabels(List<DataPoint> values, float maxSpeed) {
        String[] Y_LABELS;
        if (maxSpeed > 7) {
            Y_LABELS = new String[8];
            for (int i = 0; i < Y_LABELS.length; i++) {
                double v = i * (Math.ceil(maxSpeed / 7));
                Y_LABELS[i] = "" + (int) v;
            }
        } else {
            if (values.size() == 1) {
                Y_LABELS = new String[2];
                for (int i = 0; i < Y_LABELS.length; i++) {
                    double v = i * Math.ceil(maxSpeed);
                    Y_LABELS[i] = "" + v;
                }
            } else {
                Y_LABELS = new String[(int) Math.ceil(maxSpeed) + 1];
                for (int i = 0; i < Y_LABELS.length; i++) {
                    Y_LABELS[i] = "" + i;
                }
            }
        }
        return Y_LABELS;
    }
}
