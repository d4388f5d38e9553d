/*
 * Custom view that draws three concentric progress rings, each a full-circle track under a
 * gradient arc that starts at the top and runs clockwise, plus three centred text lines. The
 * constructor reads colours and widths from styled attributes and builds the paints; onLayout then
 * derives centre, radii, bounding rectangles and sweep gradients from the current size, all of
 * which onDraw needs. setProgress animates each ring from its current value to a new one, each
 * animation frame storing the value and invalidating the view.
 */
package com.welravex.app.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;
import com.welravex.app.util.DensityUtils;

//三个环形进度条，进度前端绘制小圆点，中间绘制三行文字
//不重写测量，直接使用父布局给出的尺寸
public class CircleProgressView extends View {
    //外层需要的参数
    private float outerRadius, outerArcWidth, outerTrackWidth;
    private int outerColor0, outerColor1, outerTrackColor;
    private Paint outerArcPaint, outerTrackPaint, outerDotPaint;
    //中层需要的参数
    private float middleRadius, middleArcWidth, middleTrackWidth;
    private int middleColor0, middleColor1, middleTrackColor;
    private Paint middleArcPaint, middleTrackPaint, middleDotPaint;
    //内层需要的参数
    private float innerRadius, innerArcWidth, innerTrackWidth;
    private int innerColor0, innerColor1, innerTrackColor;
    private Paint innerArcPaint, innerTrackPaint, innerDotPaint;
    //文字相关参数
    private TextPaint valueTextPaint, labelTextPaint;
    private int valueTextColor, labelTextColor;
    private float valueTextSize, labelTextSize;
    //公共参数
    private float centerX, centerY;
    private SweepGradient outerSweep, middleSweep, innerSweep;
    /**
     * readAttributes rewrites these stops to {colour0, colour1, colour0}; repeating the first stop
     * at the end lets the sweep wrap back to its starting colour without a hard edge at 360°.
     */
    private int[] outerGradientColors = {Color.GREEN, Color.YELLOW, Color.YELLOW};
    private int[] middleGradientColors = {Color.GREEN, Color.YELLOW, Color.YELLOW};
    private int[] innerGradientColors = {Color.GREEN, Color.YELLOW, Color.YELLOW};//保存传进来的渐变色数组

    /**
     * Space between rings, set to 5 dp in readAttributes and also reused as the vertical step
     * between text lines.
     */
    private float ringGap;
    /**
     * Milliseconds for each ring's animation.
     */
    private long animDuration = 1500;

    //进度条动画
    private ValueAnimator outerAnimator, middleAnimator, innerAnimator;
    /**
     * Progress as a fraction of a full circle: 1.0 is a whole ring, so 0.25 sweeps 90°.
     */
    private float outerProgress, middleProgress, innerProgress;
    private RectF outerArcRect, outerTrackRect;
    private RectF middleArcRect, middleTrackRect;
    private RectF innerArcRect, innerTrackRect;
    private String topText = "0", bottomText = "0", centerText = "0";

    private Context context;
    /**
     * Readable only between obtainStyledAttributes and recycle in the constructor, so
     * readAttributes cannot be called again later.
     */
    private TypedArray attributes;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    //读取在attrs中的attr属性值（按StyleableAttrs.CircleProgressView中的下标）
    private void readAttributes() {
        //读取外层的相关属性
        outerColor1 = attributes.getColor(3, Color.BLUE);
        // The numeric indexes must match the attribute order in StyleableAttrs.CircleProgressView;
        // a missing colour falls back to blue and a missing dimension to 15 dp.
        outerColor0 = attributes.getColor(2, Color.BLUE);
        outerTrackColor = attributes.getColor(0, Color.BLUE);
        outerArcWidth = attributes.getDimension(4, DensityUtils.dpToPx(context, 15));
        outerTrackWidth = attributes.getDimension(1, DensityUtils.dpToPx(context, 15));

        //读取中层的相关属性
        middleColor1 = attributes.getColor(8, Color.BLUE);
        middleColor0 = attributes.getColor(7, Color.BLUE);
        middleTrackColor = attributes.getColor(5, Color.BLUE);
        middleArcWidth = attributes.getDimension(9, DensityUtils.dpToPx(context, 15));
        middleTrackWidth = attributes.getDimension(6, DensityUtils.dpToPx(context, 15));

        //读取内层的相关属性
        innerColor1 = attributes.getColor(17, Color.BLUE);
        innerColor0 = attributes.getColor(16, Color.BLUE);
        innerTrackColor = attributes.getColor(14, Color.BLUE);
        innerArcWidth = attributes.getDimension(18, DensityUtils.dpToPx(context, 15));
        innerTrackWidth = attributes.getDimension(15, DensityUtils.dpToPx(context, 15));

        //读取文字的相关属性
        valueTextColor = attributes.getColor(10, Color.BLUE);
        valueTextSize = attributes.getDimension(11, DensityUtils.dpToPx(context, 15));
        labelTextColor = attributes.getColor(12, Color.BLUE);
        labelTextSize = attributes.getDimension(13, DensityUtils.dpToPx(context, 15));

        ringGap = DensityUtils.dpToPx(context, 5);
        //==============================处理渐变色==============================
        outerGradientColors[1] = outerColor1;
        outerGradientColors[2] = outerGradientColors[0] = outerColor0;

        middleGradientColors[1] = middleColor1;
        middleGradientColors[2] = middleGradientColors[0] = middleColor0;

        innerGradientColors[1] = innerColor1;
        innerGradientColors[2] = innerGradientColors[0] = innerColor0;
    }

    //初始化画笔
    private void initPaints() {
        //初始化外层进度弧，轨道和前端装饰所需的画笔
        outerArcPaint = new Paint();
        // Round caps give each arc rounded ends; the arc colour comes from the sweep shader set in
        // computeLayout, not from setColor.
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setStrokeWidth(outerArcWidth);
        outerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setStrokeCap(Paint.Cap.ROUND);

        outerTrackPaint = new Paint();
        outerTrackPaint.setAntiAlias(true);
        outerTrackPaint.setStrokeWidth(outerTrackWidth);
        outerTrackPaint.setStyle(Paint.Style.STROKE);
        outerTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        outerTrackPaint.setColor(outerTrackColor);
        //初始化前端装饰所需的画笔
        outerDotPaint = new Paint();
        // The leading dot is a filled white circle, independent of the ring colours.
        outerDotPaint.setColor(Color.WHITE);
        outerDotPaint.setStyle(Paint.Style.FILL);

        //初始化中层进度弧，轨道和前端装饰所需的画笔
        middleArcPaint = new Paint();
        middleArcPaint.setAntiAlias(true);
        middleArcPaint.setStrokeWidth(middleArcWidth);
        middleArcPaint.setStyle(Paint.Style.STROKE);
        middleArcPaint.setStrokeCap(Paint.Cap.ROUND);

        middleTrackPaint = new Paint();
        middleTrackPaint.setAntiAlias(true);
        middleTrackPaint.setStrokeWidth(middleTrackWidth);
        middleTrackPaint.setStyle(Paint.Style.STROKE);
        middleTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        middleTrackPaint.setColor(middleTrackColor);
        //初始化前端装饰所需的画笔
        middleDotPaint = new Paint();
        middleDotPaint.setColor(Color.WHITE);
        middleDotPaint.setStyle(Paint.Style.FILL);

        //初始化内层进度弧，轨道和前端装饰所需的画笔
        innerArcPaint = new Paint();
        innerArcPaint.setAntiAlias(true);
        innerArcPaint.setStrokeWidth(innerArcWidth);
        innerArcPaint.setStyle(Paint.Style.STROKE);
        innerArcPaint.setStrokeCap(Paint.Cap.ROUND);

        innerTrackPaint = new Paint();
        innerTrackPaint.setAntiAlias(true);
        innerTrackPaint.setStrokeWidth(innerTrackWidth);
        innerTrackPaint.setStyle(Paint.Style.STROKE);
        innerTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        innerTrackPaint.setColor(innerTrackColor);
        //初始化前端装饰所需的画笔
        innerDotPaint = new Paint();
        innerDotPaint.setColor(Color.WHITE);
        innerDotPaint.setStyle(Paint.Style.FILL);


        //文字画笔
        valueTextPaint = new TextPaint();
        valueTextPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
        valueTextPaint.setDither(true);//防抖动
        valueTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        valueTextPaint.setTextSize(valueTextSize);
        // Centre alignment makes drawText's x the middle of the string, so every text line is
        // centred on centerX.
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        valueTextPaint.setColor(valueTextColor);


        labelTextPaint = new TextPaint();
        labelTextPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
        labelTextPaint.setDither(true);//防抖动
        labelTextPaint.setTextSize(labelTextSize);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
        labelTextPaint.setColor(labelTextColor);
    }

    //根据读取到的属性初始化布局相关的变量
    private void computeLayout() {
        //为了设置居中
        centerX = getWidth() / 2;
        // The centre uses integer division, so a 401 px width gives centerX 200. The outer radius
        // below is half the shorter side minus both paddings on that axis: a 400 x 600 view with
        // 10 px padding all round gives 200 - 10 - 10 = 180.
        centerY = getHeight() / 2;
        //为了应对padding值的改变
        //==============================计算外层的圆的半径==============================
        if (getWidth() < getHeight())
            outerRadius = getWidth() * 1.0f / 2 - getPaddingLeft() - getPaddingRight();
        else
            outerRadius = getHeight() * 1.0f / 2 - getPaddingTop() - getPaddingBottom();

        //==============================计算中层的圆的半径==============================
        middleRadius = outerRadius - outerArcWidth;
        // With a 30 px outer arc width and a 10 px ringGap, middleRadius becomes 180 - 30 - 10 =
        // 140; the inner radius steps in from the middle ring's arc width by the same rule.
        // Strokes are centred on their radius, so half of each width lies on either side of it.
        middleRadius = middleRadius - ringGap;

        //==============================计算内层的圆的半径==============================
        innerRadius = middleRadius - middleArcWidth;
        innerRadius = innerRadius - ringGap;

        //==============================初始化外层的进度弧和轨道的绘制范围==============================
        outerArcRect = new RectF();
        // Arc and track share the same square bounds, so each track lies directly under its arc.
        outerArcRect.left = centerX - outerRadius;
        outerArcRect.top = centerY - outerRadius;
        outerArcRect.right = centerX + outerRadius;
        outerArcRect.bottom = centerY + outerRadius;

        //设置外层轨道的绘制范围
        outerTrackRect = new RectF();
        outerTrackRect.left = centerX - outerRadius;
        outerTrackRect.top = centerY - outerRadius;
        outerTrackRect.right = centerX + outerRadius;
        outerTrackRect.bottom = centerY + outerRadius;
        //==============================初始化中层的进度弧和轨道的绘制范围==============================
        //设置中层进度弧的绘制范围
        middleArcRect = new RectF();
        middleArcRect.left = centerX - middleRadius;
        middleArcRect.top = centerY - middleRadius;
        middleArcRect.right = centerX + middleRadius;
        middleArcRect.bottom = centerY + middleRadius;
        //设置中层轨道的绘制范围
        middleTrackRect = new RectF();
        middleTrackRect.left = centerX - middleRadius;
        middleTrackRect.top = centerY - middleRadius;
        middleTrackRect.right = centerX + middleRadius;
        middleTrackRect.bottom = centerY + middleRadius;
        //==============================初始化内层的进度弧和轨道的绘制范围==============================
        //设置内层进度弧的绘制范围
        innerArcRect = new RectF();
        innerArcRect.left = centerX - innerRadius;
        innerArcRect.top = centerY - innerRadius;
        innerArcRect.right = centerX + innerRadius;
        innerArcRect.bottom = centerY + innerRadius;

        //设置内层轨道的绘制范围
        innerTrackRect = new RectF();
        innerTrackRect.left = centerX - innerRadius;
        innerTrackRect.top = centerY - innerRadius;
        innerTrackRect.right = centerX + innerRadius;
        innerTrackRect.bottom = centerY + innerRadius;
        //==============================设置外，中，内层三个进度弧的渐变=============================
        //新建渐变色对象，对外层，中层，内层的渐变色进行设置
        outerSweep = new SweepGradient(centerX, centerY, outerGradientColors, null);//创建环形渐变对象，渐变色值使用创建时定义的变量值
        // The gradients are centred on the view centre and rebuilt on every layout, because they
        // depend on centerX and centerY.
        outerArcPaint.setShader(outerSweep);//将渐变效果设置到画笔

        middleSweep = new SweepGradient(centerX, centerY, middleGradientColors, null);//创建环形渐变对象，渐变色值使用创建时定义的变量值
        middleArcPaint.setShader(middleSweep);

        innerSweep = new SweepGradient(centerX, centerY, innerGradientColors, null);//创建环形渐变对象，渐变色值使用创建时定义的变量值
        innerArcPaint.setShader(innerSweep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制第一行
        canvas.drawText(topText, centerX, centerY - ringGap * 2 - DensityUtils.dpToPx(context, 15) - ringGap, valueTextPaint);
        canvas.drawText(context.getString(R.string.string_heat_consumption), centerX, centerY - ringGap * 2 - DensityUtils.dpToPx(context, 15) * 1.0f / 2, labelTextPaint);

        //绘制第二行
        valueTextPaint.setTextSize(DensityUtils.dpToPx(context, 15));
        canvas.drawText(centerText, centerX, centerY, valueTextPaint);
        canvas.drawText(context.getString(R.string.string_step_unit), centerX, centerY + ringGap + DensityUtils.dpToPx(context, 15) * 1.0f / 2, labelTextPaint);
        valueTextPaint.setTextSize(valueTextSize);

        //绘制第三行
        canvas.drawText(bottomText, centerX, centerY + ringGap + DensityUtils.dpToPx(context, 15) + ringGap * 2, valueTextPaint);
        canvas.drawText(context.getString(R.string.string_kilometer), centerX, centerY + ringGap + DensityUtils.dpToPx(context, 15) + ringGap * 4, labelTextPaint);

        //旋转画布，使圆环从顶部开始绘制
        canvas.save();
        // Rotating 270° about the centre moves angle 0 from 3 o'clock to 12 o'clock, so every arc
        // below starts at the top and sweeps clockwise; the sweep shaders turn with the canvas.
        canvas.rotate(270, centerX, centerY);

        //在画布上画进度背景
        canvas.drawArc(outerTrackRect, 0, 360, false, outerTrackPaint);

        canvas.drawArc(middleTrackRect, 0, 360, false, middleTrackPaint);

        canvas.drawArc(innerTrackRect, 0, 360, false, innerTrackPaint);

        //在画布上画进度,第一个参数为绘制范围，第二个参数表示圆弧起始角度，第三个参数为扫过的角度，false表示是否有扇形的两边
        canvas.drawArc(outerArcRect, 0, outerProgress * 360, false, outerArcPaint);//画进度圆弧
        canvas.drawArc(middleArcRect, 0, middleProgress * 360, false, middleArcPaint);
        canvas.drawArc(innerArcRect, 0, innerProgress * 360, false, innerArcPaint);
        //如果进度没达到最大值，那么我们就绘制前端的小点
        if (outerProgress * 360 < 360 && outerProgress * 360 > 0) {
            double deltaX0 = centerX + outerRadius * (Math.cos((outerProgress * 360) * Math.PI / 180));
            double deltaY0 = centerY + outerRadius * (Math.sin((outerProgress * 360) * Math.PI / 180));
            canvas.drawCircle((float) deltaX0, (float) deltaY0, outerArcWidth / 2 - 5, outerDotPaint);//设置小圆点的圆心位置，画在进度的最前端
        }
        if (middleProgress * 360 < 360 && middleProgress * 360 > 0) {
            double deltaX1 = centerX + middleRadius * (Math.cos((middleProgress * 360) * Math.PI / 180));
            double deltaY1 = centerY + middleRadius * (Math.sin((middleProgress * 360) * Math.PI / 180));
            canvas.drawCircle((float) deltaX1, (float) deltaY1, middleArcWidth / 2 - 5, middleDotPaint);//设置小圆点的圆心位置，画在进度的最前端
        }
        if (innerProgress * 360 < 360 && innerProgress * 360 > 0) {
            double deltaX2 = centerX + innerRadius * (Math.cos((innerProgress * 360) * Math.PI / 180));
            double deltaY2 = centerY + innerRadius * (Math.sin((innerProgress * 360) * Math.PI / 180));
            canvas.drawCircle((float) deltaX2, (float) deltaY2, innerArcWidth / 2 - 5, innerDotPaint);//设置小圆点的圆心位置，画在进度的最前端
        }
        // Restores the unrotated canvas, so any later drawing on it is not turned.
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass, not only when changed is true; computeLayout must have run
        // before onDraw, since it creates the rectangles and shaders onDraw uses.
        super.onLayout(changed, left, top, right, bottom);
        //在布局发生变化之后，重新计算布局参数
        computeLayout();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: readAttributes fills in the colours and widths that initPaints copies
        // into the paints, and both must run before attributes.recycle.
        this.context = context;
        //获取xml中自定义的属性，并初始化
        attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.CircleProgressView);
        //读取相关属性
        readAttributes();
        //初始化相关画笔
        initPaints();
        //初始化动画工具
        outerAnimator = new ValueAnimator();
        // These placeholder animators let the first animate call cancel without a null check.
        middleAnimator = new ValueAnimator();
        innerAnimator = new ValueAnimator();
        //回收资源
        attributes.recycle();
    }

    /**
     * Only stores the strings; they appear at the next draw, for example one driven by a progress
     * animation.
     */
    public void setTexts(String top, String bottom, String center) {
        topText = top;
        bottomText = bottom;
        centerText = center;
    }

    //由于涉及到多层圆环，因此分别对三层的进度进行动画设置
    public void setProgress(float oldOuterProgess, float oldMiddleProgress, float oldInnerProgress) {
        // Each ring animates from its currently drawn value to the passed value over animDuration,
        // so calling again mid-animation continues from where the ring is.
        animateOuter(outerProgress, oldOuterProgess, animDuration);
        animateMiddle(middleProgress, oldMiddleProgress, animDuration);
        animateInner(innerProgress, oldInnerProgress, animDuration);
    }

    //为外层的进度提供动画变化
    private void animateOuter(float fromValue, float toValue, long duration) {
        // Cancelling the previous animator first stops it from writing outerProgress alongside the
        // new one; each update stores the value and invalidates to redraw.
        outerAnimator.cancel();
        outerAnimator = ValueAnimator.ofFloat(fromValue, toValue);
        outerAnimator.setDuration(duration);
        outerAnimator.addUpdateListener(animation -> {
            outerProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        outerAnimator.start();
    }

    //为内层的进度提供动画变化
    private void animateInner(float fromValue, float toValue, long duration) {
        // Same pattern as animateOuter, applied to innerProgress.
        innerAnimator.cancel();
        innerAnimator = ValueAnimator.ofFloat(fromValue, toValue);
        innerAnimator.setDuration(duration);
        innerAnimator.addUpdateListener(animation -> {
            innerProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        innerAnimator.start();
    }

    //为中层的进度提供动画变化
    private void animateMiddle(float fromValue, float toValue, long duration) {
        // Same pattern as animateOuter, applied to middleProgress.
        middleAnimator.cancel();
        middleAnimator = ValueAnimator.ofFloat(fromValue, toValue);
        middleAnimator.setDuration(duration);
        middleAnimator.addUpdateListener(animation -> {
            middleProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        middleAnimator.start();
    }
}
