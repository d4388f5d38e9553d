/*
 * Press-and-hold button view that draws an image with a circular progress arc filling clockwise
 * from the top while a finger stays down. A press posts message 1 to an inner Handler, which calls
 * onRecordStart and starts a 0 to 360 degree animator lasting the configured record time. Each
 * frame stores the angle in sweepAngle and redraws. Reaching 360 reports state 1 and resets the
 * arc. Releasing or cancelling early removes a pending start, reports state 0 and posts message 2,
 * which shrinks the arc back to zero over 200 ms.
 */
package com.welravex.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.welravex.app.R;
import com.welravex.app.StyleableAttrs;

import java.lang.ref.WeakReference;

/**
 * 圆角进度 动画效果
 */
public class NewRoundAnimationView extends AppCompatImageView {

    //半径大小
    private int radius;

    //中心点x坐标
    private int centerX;

    //中心点y坐标
    private int centerY;

    //弧形线框 包裹原始图片
    private RectF arcRect;

    //录制状态监听
    private RecordListener recordListener;

    //圆环底部背景颜色
    private int bgColor;

    //进度条颜色
    private int arcColor;

    //进度条弧长
    private float sweepAngle;


    /**
     * Fills a circle of the given radius at the centre with bgColor, which loadAttributes fixes to
     * transparent.
     */
    private Paint bgPaint;
    /**
     * Draws the progress arc while sweepAngle is above zero. idlePaint has the same settings and
     * draws the zero-length arc at rest.
     */
    private Paint arcPaint;

    private Paint idlePaint;

    /**
     * Serves only as the paint for drawing the bitmaps.
     */
    private Paint textPaint;


    //长按时动画播放
    private ValueAnimator animator;

    /**
     * Both images are placed using the idle image's size, so an active image of a different size
     * is not centred.
     */
    Bitmap idleBitmap = null;
    Bitmap activeBitmap = null;
    int bitmapWidth = 0;
    int bitmapHeight = 0;

    //用于判断超出点击时间
    private AnimationHandler handler = new AnimationHandler(this);


    public NewRoundAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // loadAttributes must run first, because initPaints reads bgColor, arcColor and radius,
        // which stay zero until it sets them.
        loadAttributes(context, attrs);
        //初始化画笔
        initPaints();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    //设置录制监听事件
    public void setOnRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 背景圆盘画笔

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        // 圆弧进度画笔

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8.0f);


        idlePaint = new Paint();
        idlePaint.setAntiAlias(true);
        idlePaint.setColor(arcColor);
        idlePaint.setStrokeCap(Paint.Cap.ROUND);
        idlePaint.setStyle(Paint.Style.STROKE);
        idlePaint.setStrokeWidth(8.0f);

        // 文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(radius/2);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Reads styleable values by index: 2 and 5 give the idle and active image resources, 1 the
     * animation duration in ms (default 2000), and 4 the arc color (default white). It decodes
     * both images and builds the animator and arcRect that later methods use.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        int idleButton;
        int activeButton;
        float density;
        int recordTime;
        float lineWidth;
        Resources.Theme theme = context.getTheme();
        //拿到自定义 attrs
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, StyleableAttrs.RoundAnimationView, 0, 0);
        //按钮图片 默认 ic_sport_start
        idleButton = typedArray.getResourceId(2,R.mipmap.ic_sport_start);
        activeButton = typedArray.getResourceId(5,R.mipmap.ic_sport_start);
        recordTime = typedArray.getInteger(1, 2000);
        idleBitmap = BitmapFactory.decodeResource(context.getResources(),idleButton);
        activeBitmap = BitmapFactory.decodeResource(context.getResources(),activeButton);
        bitmapWidth = idleBitmap.getWidth();
        bitmapHeight = idleBitmap.getHeight();
        lineWidth =typedArray.getDimension(6, 1.0f);
        //进度条背景颜色
        bgColor =Color.TRANSPARENT;
        //默认进度条颜色
        arcColor = typedArray.getColor(4, Color.WHITE);
        // After recycling, radius is set to half of 50 dp in pixels, truncated: a density of 3
        // gives (int) 150 / 2 = 75.
        typedArray.recycle();
        //获取屏幕密度
        density = context.getResources().getDisplayMetrics().density;
        // 获取圆的半径
        this.radius = (int) (50 * density) / 2;
        //设置属性动画播放时间分别为0° 到360°录制的时间
        animator = ValueAnimator.ofFloat(0.0f, 360.0f);
        // The full turn lasts the record time, so with the default 2000 ms the circle fills once
        // per two-second hold.
        animator.setDuration(recordTime);
        //new出一个矩形
        arcRect = new RectF();
    }

    /**
     * Runs from the handler on message 1. It starts the sweep and attaches listeners that copy the
     * angle into sweepAngle and detect a full turn.
     */
    private void startAnimation() {
        if (animator == null) return;
        //开始播放动画
        animator.start();
        //添加动画更新监听
        animator.addUpdateListener(animation -> {
            //从0° 到360°不断刷新
            sweepAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        //添加动画监听 适配器模式
        animator.addListener(new AnimatorListenerAdapter() {
            //添加动画播放结束监听
            @Override
            public void onAnimationEnd(Animator animation) {
                //当 动画进度 大于等于360° 表示进度条到一圈了 然后停止
                if (sweepAngle >= 360.0f) {
                    // Only a completed turn reports state 1. cancel() in onTouchEvent also ends
                    // the animator and triggers onAnimationEnd, but sweepAngle is then below 360.
                    if (NewRoundAnimationView.this.recordListener != null) {
                        NewRoundAnimationView.this.recordListener.onRecordStateChanged(1);
                    }
                    //动画弧度则为0 刷新ui
                    sweepAngle = 0.0f;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, bgPaint);
        // Any positive angle shows the active image and an arc from 12 o'clock (-90 degrees)
        // running clockwise by sweepAngle. Zero shows the idle image.
        if(sweepAngle>0.0f){
            // Centring uses integer halves: a view 100 px wide and an image 60 px wide give left =
            // 50 - 30 = 20.
            canvas.drawBitmap(activeBitmap,
                    centerX - bitmapWidth/2,
                    centerY - bitmapHeight/2,
                    textPaint);
            canvas.drawArc(arcRect, -90.0f,
                    sweepAngle, false, arcPaint);
        }else{
            canvas.drawBitmap(idleBitmap,
                    centerX - bitmapWidth/2,
                    centerY - bitmapHeight/2,
                    textPaint);
            canvas.drawArc(arcRect, 0.0f,
                    0, false, idlePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //拿到控件中心点x y坐标
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        //计算矩形弧形四点坐标 width*1.0f/2
        //包裹View 左 上 右 下 四个点
        arcRect.left = centerX - bitmapWidth*1.0f/2 + 7;
        arcRect.top = centerY - bitmapHeight*1.0f/2 + 7;
        arcRect.right = centerX + bitmapWidth*1.0f/2 - 7;
        arcRect.bottom = centerY + bitmapHeight*1.0f/2 - 7;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving the later move, up and cancel
        // events of a gesture.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sweepAngle = 0;
                // The start is posted rather than run directly. A release that arrives before the
                // handler runs it still finds message 1 queued.
                handler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Acts only if a start is pending or the sweep is running, so releasing after a
                // full turn reports nothing more.
                if (handler.hasMessages(1) || animator.isRunning()) {
                    if (handler.hasMessages(1))
                        handler.removeMessages(1);
                    if (NewRoundAnimationView.this.recordListener != null) {
                        NewRoundAnimationView.this.recordListener.onRecordStateChanged(0);
                    }
                    handler.sendEmptyMessage(2);
                }
                animator.cancel();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that built the view,
     * so messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class AnimationHandler extends Handler {
        private WeakReference<NewRoundAnimationView> viewRef;

        public AnimationHandler(NewRoundAnimationView viewRef) {
            this.viewRef = new WeakReference<>(viewRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (viewRef == null || viewRef.get() == null) {
                return;
            }

            NewRoundAnimationView mNewRoundAnimationView = viewRef.get();
            switch (msg.what) {
                case 1:
                    if (mNewRoundAnimationView.recordListener != null) {
                        mNewRoundAnimationView.recordListener.onRecordStart();
                    }
                    startAnimation();
                    break;
                case 2:
                    // A separate 200 ms animator runs from the current angle down to 0. Once
                    // sweepAngle reaches 0, onDraw shows the idle image again.
                    ValueAnimator animator = ValueAnimator.ofFloat(NewRoundAnimationView.this.sweepAngle, 0.0f);
                    animator.setDuration(200);
                    animator.start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            NewRoundAnimationView.this.sweepAngle = (float) animation.getAnimatedValue();
                            invalidate();
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    }

    //录制状态回调
    public static abstract class RecordListener {

        public abstract void onRecordStart();

        /**
         * state is 1 when the sweep completes a full turn and 0 when the press ends early.
         */
        public abstract void onRecordStateChanged(int state);
    }
}
