/*
 * Draws a chart of up to two line series, their dots and a column series over a time axis whose
 * scale depends on a day, week or month mode. Callers pass ValueBean lists through the setters.
 * Each bean's time picks the x slot and its value sets the height against maxValue. onLayout first
 * measures the plot rectangle in computeLayout and then builds the line paths from the current
 * data, so the drawn geometry depends on the view size; the line setters also rebuild the paths
 * and invalidate. onDraw paints the layers in a fixed order, from a white background up to the
 * line paths, and reads the origin, sizes and unitWidth that computeLayout left in fields.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnChartView extends View {

    /**
     * Value that maps to the full chartHeight for bars, dots, lines and grid labels. It must be
     * above zero before anything is drawn, because every y position divides by it.
     */
    private float maxValue;
    /**
     * Extra multiplier on bar heights only. At 1.0, a bar whose value equals maxValue reaches the
     * top of the plot area; dots and lines ignore it.
     */
    private float barScale = 1.0f;

    /**
     * One data point. time is the x slot index, multiplied by unitWidth to get a pixel offset, and
     * value is the y amount, scaled against maxValue.
     */
    public static class ValueBean{
        private int value;
        private int time;
        public void setValue(int data){
            this.value = data;
        }

        public int getTime() {
            return time;
        }

        @Override
        public String toString() {
            // Prints value under the label data.
            return "ValueBean{" +
                    "data=" + value +
                    ", time=" + time +
                    '}';
        }

        public int getValue() {
            return value;
        }

        public void setTime(int time){
            this.time = time;
        }
    }

    private int dotRadius;
    private int barColor;
    private int barWidth;
    private List<String> labels = new ArrayList<>();
    private int labelColor;
    private int axisColor;
    private int axisStrokeWidth;
    /**
     * Selects the x scale and the label set: 0 day, 1 week, 2 month. Any other value leaves labels
     * empty and leaves unitWidth as computeLayout last set it.
     */
    private int mode;
    private int guideColor;
    private int secondLineColor;
    private int firstLineColor;
    private int gridLineCount;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private float valueTextSize;
    private int lineStrokeWidth;
    private int gridColor;
    private int barBackgroundColor;
    private int barCornerRadius;
    private float highlightOffset;
    private float highlightWidth;
    private float axisTextSize;
    /**
     * Gap of 5 dp placed between the axis, the highlight strip and the label row.
     */
    private int spacing;
    private Paint labelPaint;

    /**
     * Bottom-left corner of the plot area in view pixels, where time 0 and value 0 meet; set by
     * computeLayout.
     */
    private float originX;
    private float originY;
    private float chartWidth;
    private float chartHeight;
    private Paint filledDotPaint;
    /**
     * Pixels per time slot, set per mode in computeLayout.
     */
    private float unitWidth;
    /**
     * Horizontal space reserved on each side that shows grid values; chartWidth loses one
     * labelOffset per enabled side.
     */
    private float labelOffset;

    Bitmap cacheBitmap = null;
    Canvas cacheCanvas = null;

    private Paint firstLinePaint;
    private Paint secondLinePaint;
    private Paint guidePaint;
    private Paint barPaint;
    private Paint gridPaint;
    private Path firstPath;
    private Path secondPath;
    private Paint barBackgroundPaint;
    private boolean showDots;
    private boolean showHistogram;
    private boolean showLabels;
    private boolean showLeftValues;
    private boolean showRightValues;
    private boolean showXAxis;
    private boolean showHighlight;
    private boolean showVerticalGrid;
    private boolean showBarBackground;
    private boolean hasFirstLine;
    private boolean hasSecondLine;
    /**
     * When true, points are joined by straight segments instead of cubic curves.
     */
    private boolean straightLine;

    private List<ValueBean> firstLineData = new ArrayList<ValueBean>();
    private List<ValueBean> secondLineData = new ArrayList<ValueBean>();
    private List<ValueBean> histogramData = new ArrayList<ValueBean>();
    private Paint hollowDotPaint;

    public ColumnChartView(Context context) {
        this(context,null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The paints read the color and size fields once here, so they take whatever values those
     * fields hold at construction. With mode at its default 0, the day labels are loaded.
     */
    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDimensions();
        updateLabels();
        initPaints();


    }

    private void initPaints() {

        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(guideColor);
        guidePaint.setDither(true);
        guidePaint.setStrokeWidth(lineStrokeWidth);

        secondLinePaint = new Paint();
        secondLinePaint.setStyle(Paint.Style.STROKE);
        secondLinePaint.setAntiAlias(true);
        secondLinePaint.setColor(secondLineColor);
        secondLinePaint.setDither(true);
        secondLinePaint.setStrokeWidth(lineStrokeWidth);

        firstLinePaint = new Paint();
        firstLinePaint.setStyle(Paint.Style.STROKE);
        firstLinePaint.setAntiAlias(true);
        firstLinePaint.setColor(firstLineColor);
        firstLinePaint.setDither(true);
        firstLinePaint.setStrokeWidth(lineStrokeWidth);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(barColor);

        barBackgroundPaint = new Paint();
        barBackgroundPaint.setAntiAlias(true);
        barBackgroundPaint.setColor(barBackgroundColor);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(gridColor);
        gridPaint.setDither(true);
        gridPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1f));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTextSize(valueTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(gridColor);

        // Dots take the line colors: filled discs for the first series, stroked rings for the
        // second.
        filledDotPaint = new Paint();
        filledDotPaint.setAntiAlias(true);
        filledDotPaint.setDither(true);
        filledDotPaint.setStrokeWidth(lineStrokeWidth);
        filledDotPaint.setStyle(Paint.Style.FILL);
        filledDotPaint.setColor(firstLineColor);

        hollowDotPaint = new Paint();
        hollowDotPaint.setAntiAlias(true);
        hollowDotPaint.setDither(true);
        hollowDotPaint.setStrokeWidth(lineStrokeWidth);
        hollowDotPaint.setStyle(Paint.Style.STROKE);
        hollowDotPaint.setColor(secondLineColor);


    }

    /**
     * Creates path objects only for enabled series, so a disabled series keeps a null path; onDraw
     * checks the same flags before drawing one. Paths use the geometry from the last
     * computeLayout. Before the first layout, originX, originY, unitWidth and chartHeight are all
     * 0, so every point lands at the view's top-left corner until onLayout rebuilds the paths.
     */
    private void buildPaths(){
        if (hasFirstLine) {
            firstPath = new Path();
        }
        if (hasSecondLine) {
            secondPath = new Path();
        }
        if (hasFirstLine) {
            buildCurvePath(firstLineData, firstPath);
            new PathMeasure(firstPath, false);
        }
        if (hasSecondLine) {
            buildCurvePath(secondLineData, secondPath);
            new PathMeasure(secondPath, false);
        }
    }

    // mode: 0 = day, 1 = week, 2 = month
    private void updateLabels() {
        // Clearing first makes a mode switch replace the previous label set instead of appending
        // to it.
        labels.clear();
        switch (mode) {
            case 0:
                labels.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.chart_view_day)));
                break;
            case 1:
                labels.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.chart_view_week)));
                break;
            case 2:
                labels.addAll(Arrays.asList(getContext().getResources().getStringArray(R.array.chart_view_month)));
                break;

        }
    }

    private void initDimensions() {
        spacing = DensityUtils.dpToPx(getContext(), 5f);
    }

    /**
     * The plot area loses height at the bottom for the highlight strip (highlightOffset plus
     * spacing) and for the label row (half of paddingBottom plus spacing) when each is shown. It
     * loses width by labelOffset per value column. Example: height 400, paddingTop 20,
     * paddingBottom 40 and both strips off gives originY 360 and chartHeight 340.
     */
    public void computeLayout(){
        originX = paddingLeft + (showLeftValues ? labelOffset : 0);
        originY = getHeight() - paddingBottom - (showHighlight ? highlightOffset + spacing : 0) - (showLabels ? paddingBottom / 2 + spacing : 0);
        chartWidth = getWidth() - paddingLeft - paddingRight - (showLeftValues ? labelOffset : 0) - (showRightValues ? labelOffset : 0);
        chartHeight = getHeight() - paddingTop - paddingBottom - (showHighlight ? highlightOffset + spacing : 0) - (showLabels ? paddingBottom / 2 + spacing : 0);
        // unitWidth divides the width by the number of gaps between the first and last slot: 60*24
        // for day, 6 for week times 0 to 6, and 30 for month times 0 to 30. In week mode at
        // chartWidth 600, time 3 lands 300 px right of originX.
        switch (mode) {
            case 0:
                unitWidth = chartWidth / (60 * 24);
                break;
            case 1:
                unitWidth = chartWidth / (6);
                break;
            case 2:
                unitWidth = chartWidth / (30);
                break;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        cacheCanvas = canvas;
        // Starts each frame from white, so nothing from an earlier frame shows through.
        cacheCanvas.drawColor(Color.WHITE);

         //x轴线
        if (showXAxis) {
            drawXAxis(cacheCanvas);
        }
         //x轴日期文字（周一、周二...）
        if (showLabels) {
            drawLabels(cacheCanvas);
        }
         //绘制内部虚线网格和两边的数字
        if (showLeftValues || showRightValues) {
            drawGridLines(cacheCanvas);
        }
        // Dots are drawn before the bars and lines, so those later layers paint over them where
        // they overlap.
        if (showDots) {
            drawFilledDots(cacheCanvas, firstLineData);
            drawHollowDots(cacheCanvas, secondLineData);
        }

         //绘制柱形图
        if (histogramData.size() > 0 && showHistogram) {
            drawBars(cacheCanvas, histogramData);
        }
        //绘制两条曲线
        if (hasFirstLine) {
            cacheCanvas.drawPath(firstPath, firstLinePaint);
        }

        if (hasSecondLine) {
            cacheCanvas.drawPath(secondPath, secondLinePaint);
        }

        Paint p = new Paint();
        // Relies on onLayout having created cacheBitmap before the first draw.
        canvas.drawBitmap(cacheBitmap,0,0,p);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,left,top,right,bottom);
        computeLayout();
        buildPaths();
        // createBitmap rejects a zero width or height, so each side is clamped to at least 1 px
        // for a view that has no size yet.
        cacheBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas();
        cacheCanvas.setBitmap(cacheBitmap);
    }

    /**
     * Null or empty input clears the series. In week or month mode, a single point is expanded
     * into 7 or 31 slots by inserting zero-valued beans into the caller's list itself. Inserting
     * at index i keeps time order: with the point at time 3 in week mode, slots 0, 1 and 2 go in
     * front of it and 4, 5 and 6 after it. In day mode count stays 0, so a lone point stays alone
     * and produces no line segment.
     */
    public void setFirstLineValue(List<ValueBean> list){
        firstLineData.clear();
        if(null != list && list.size() > 0){
            if(list.size() == 1){
                int time = list.get(0).getTime();
                // fill the remaining slots of a week or month with zero values
                int count = 0;
                if(mode == 1){
                    count = 7;
                }else if(mode == 2){
                    count = 31;
                }
                for (int i = 0; i < count;i++){
                    if(i != time){
                        ValueBean temp = new  ValueBean();
                        temp.setValue(0);
                        temp.setTime(i);
                        list.add(i,temp);
                    }
                }
            }
            firstLineData.addAll(list);
        }
        buildPaths();
        invalidate();
    }

    /**
     * Copies the beans into the bar list and clears it for null or empty input. It neither
     * rebuilds paths nor invalidates, so the new bars appear on the next redraw.
     */
    public void setHistogramData(List<ValueBean> list){
        histogramData.clear();
        if(null != list && list.size() > 0){
            histogramData.addAll(list);
        }
    }

    public void setMaxValue(float value){
        this.maxValue = value;
    }

    /**
     * Reloads labels and recomputes the x scale for the new mode. The line paths keep the
     * positions they were built with until a data setter or onLayout calls buildPaths again.
     */
    public void setMode(int mode){
        this.mode = mode;
        updateLabels();
        computeLayout();
        invalidate();
    }



    /**
     * Uses the same single-point zero filling as setFirstLineValue, but feeds the second series.
     */
    public void setSecondLineValue(List<ValueBean> list){
        secondLineData.clear();

        if(null != list && list.size() > 0){
            if(list.size() == 1){
                int time = list.get(0).getTime();
                // fill the remaining slots of a week or month with zero values
                int count = 0;
                if(mode == 1){
                    count = 7;
                }else if(mode == 2){
                    count = 31;
                }
                for (int i = 0; i < count;i++){
                    if(i != time){
                        ValueBean temp = new  ValueBean();
                        temp.setValue(0);
                        temp.setTime(i);
                        list.add(i,temp);
                    }
                }
            }
            secondLineData.addAll(list);
        }
        buildPaths();
        invalidate();
    }

    private void drawGridLines(Canvas canvas) {

        // The chart height above the axis is split into gridLineCount + 1 equal bands, so the
        // lines never sit on the axis or the top edge.
        float spacingY = chartHeight / (gridLineCount + 1);

         Path pathHorizontal = new Path();
         // Dashes are 3 px on and 3 px off, starting 1 px into the pattern; the vertical lines
         // share this effect.
         DashPathEffect dashPathEffectHorizontal = new DashPathEffect(new float[]{3, 3, 3, 3}, 1);
         for (int i = 1; i <= gridLineCount; i++) {
             if (showLeftValues) {
                 // Label i shows the value at its band, truncated to int: maxValue 100 with 3 grid
                 // lines gives 25, 50 and 75. The +10 moves the text baseline 10 px below its
                 // line.
                 canvas.drawText(String.valueOf((int)((maxValue * i) / (gridLineCount + 1))), paddingLeft, originY - i * spacingY + 10, labelPaint);
             }
             if (showRightValues) {
                 canvas.drawText(String.valueOf((int)((maxValue * i) / (gridLineCount + 1))), originX + chartWidth + labelOffset, originY - i * spacingY + 10, labelPaint);
             }

             pathHorizontal.moveTo(originX, originY - i * spacingY);
             pathHorizontal.lineTo(originX + chartWidth, originY - i * spacingY);
             gridPaint.setPathEffect(dashPathEffectHorizontal);
             canvas.drawPath(pathHorizontal, gridPaint);
         }

         // Three vertical lines split the width into quarters and run from the axis up to y 0, the
         // top of the view, not just to paddingTop.
         if (showVerticalGrid) {
             Path path = new Path();
             for (int i = 1; i < 4; i++) {
                 path.moveTo(originX + i * (chartWidth / 4), originY);
                 path.lineTo(originX + i * (chartWidth / 4), 0);
                 gridPaint.setPathEffect(dashPathEffectHorizontal);
                 canvas.drawPath(path, gridPaint);
             }
         }
    }

    private void drawXAxis(Canvas canvas) {
        Paint xLinePaint = new Paint();
        xLinePaint.setStyle(Paint.Style.STROKE);
        xLinePaint.setAntiAlias(true);
        xLinePaint.setDither(true);
        xLinePaint.setStrokeWidth(axisStrokeWidth);
        xLinePaint.setColor(axisColor);
        // The axis spans exactly the plot width at originY.
        canvas.drawLine(originX, originY, originX + chartWidth, originY, xLinePaint);
    }

    private void drawHollowDots(Canvas canvas, List<ValueBean> data) {
        if (null == data || data.size() <= 0) {
            return;
        }


        for (int i = 0; i < data.size(); i++) {
            ValueBean valueBean = data.get(i);
            // Rings sit at the same positions the second line path passes through.
            canvas.drawCircle(getXPosition(valueBean), getYPosition(valueBean), dotRadius, hollowDotPaint);
        }
    }

    private void drawFilledDots(Canvas canvas, List<ValueBean> data) {

        if (null == data || data.size() <= 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ValueBean valueBean = data.get(i);
            canvas.drawCircle(getXPosition(valueBean), getYPosition(valueBean), dotRadius, filledDotPaint);
        }
    }

    /**
     * Points are joined in list order, not sorted by time. Each curve segment puts both control
     * points at the horizontal midpoint, one at each endpoint's height, so the curve is flat at
     * every data point and stays between the two heights. A single point gives an empty path,
     * because moveTo only runs when a following point exists.
     */
    private void buildCurvePath(List<ValueBean> data,Path path) {
        path.reset();
        if (null == data || data.size() <= 0) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            ValueBean valueBean1 = data.get(i);
            float firstControlX = 0;
            float firstControlY = 0;
            float secondControlX = 0;
            float secondControlY = 0;
            float startX = getXPosition(valueBean1);
            float startY = getYPosition(valueBean1);
            if (i != data.size() - 1) {
                ValueBean valueBean2 = data.get(i + 1);
                firstControlX = (getXPosition(valueBean1) + getXPosition(valueBean2)) / 2;
                firstControlY = getYPosition(valueBean1);
                secondControlX = (getXPosition(valueBean1) + getXPosition(valueBean2)) / 2;
                secondControlY = getYPosition(valueBean2);

                if (i == 0) {
                    path.moveTo(startX, startY);
                }

                if(straightLine){
                    path.lineTo(getXPosition(valueBean2), getYPosition(valueBean2));
                }else{
                    path.cubicTo(firstControlX, firstControlY, secondControlX, secondControlY, getXPosition(valueBean2), getYPosition(valueBean2));
                }
            }
        }
    }


    private float getXPosition(ValueBean valueBean1) {
        // Linear map from slot to pixels. In month mode at chartWidth 300, unitWidth is 10, so
        // time 15 sits 150 px right of originX.
        return originX + valueBean1.getTime() * unitWidth;
    }
    /**
     * 绘制X轴下面的汉字
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {

        // The first and last labels are pinned to the plot edges. Inner labels are spaced per
        // mode: day steps 360 slots (chartWidth / 4), month steps 6 slots (chartWidth / 5), and
        // week steps one slot (chartWidth / 6). With five day labels, index 2 lands at the centre.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(labelColor);
        textPaint.setDither(true);
        textPaint.setTextSize(axisTextSize);

        for (int i = 0; i < labels.size(); ++i) {
            if(i == 0){
                canvas.drawText(labels.get(i), originX , originY + paddingBottom / 2 + spacing, textPaint);
            }else if(i == labels.size() - 1){
                canvas.drawText(labels.get(i), originX + chartWidth, originY + paddingBottom / 2 + spacing, textPaint);
            } else {
                if(mode == 0){

                    canvas.drawText(labels.get(i), originX + i * unitWidth * 60 * 6, originY + paddingBottom / 2 + spacing, textPaint);
                }else if(mode == 2){
                    canvas.drawText(labels.get(i), originX + i * unitWidth * 6, originY + paddingBottom / 2 + spacing, textPaint);
                }else{
                    canvas.drawText(labels.get(i), originX + i * unitWidth, originY + paddingBottom / 2 + spacing, textPaint);
                }
            }
        }
    }

    /**
     * 柱形图
      * @param canvas
     * @param barData
     */
        private void drawBars(Canvas canvas, List<ValueBean> barData) {

            //将坐标点转换成实际的位置点
        for (int i = 0; i < barData.size(); i++) {
            // The highlight strip under the axis marks only positive values. It spans from originY
            // + highlightOffset down by spacing.
            if(barData.get(i).getValue() > 0){
                if(showHighlight){
                    RectF highlightRect = new RectF(getXPosition(barData.get(i)) - highlightWidth / 2, originY + highlightOffset, getXPosition(barData.get(i)) - highlightWidth / 2 + highlightWidth, originY + highlightOffset + spacing);
                    canvas.drawRoundRect(highlightRect, barCornerRadius, barCornerRadius, barPaint);
                }

            }

            //绘制柱形图中的背景色的柱子
            if(showBarBackground){
                // The background column fills from the top of the view down to the axis behind
                // every bar, including zero-valued ones.
                RectF barBackgroundRect = new RectF(getXPosition(barData.get(i)) - barWidth / 2, 0, getXPosition(barData.get(i)) - barWidth / 2 + barWidth, originY);
                canvas.drawRoundRect(barBackgroundRect, barCornerRadius, barCornerRadius, barBackgroundPaint);
            }
            //绘制柱形图
            RectF barRect = new RectF(getXPosition(barData.get(i)) - barWidth / 2, originY  - barData.get(i).getValue() / maxValue * chartHeight * barScale, getXPosition(barData.get(i)) - barWidth / 2 + barWidth, originY );
            // Bar height is value / maxValue * chartHeight * barScale, so 30 / 60 * 200 * 1.0
            // gives a bar 100 px above originY. barWidth is an int, so barWidth / 2 truncates: a
            // width of 9 puts the left edge 4 px left of the point and the right edge 5 px right
            // of it.
            canvas.drawRoundRect(barRect, barCornerRadius, barCornerRadius, barPaint);

            }
        }

    private float getYPosition(ValueBean valueBean) {
        // Value 0 maps to the axis and maxValue to the top of the plot area. With maxValue 100,
        // chartHeight 200 and originY 300, value 50 gives y 200. Values above maxValue rise past
        // the plot area and negative values fall below the axis.
        float percentY = 1.0f * valueBean.getValue() / maxValue;
        return originY - (percentY * chartHeight);
    }
}
