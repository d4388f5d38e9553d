/*
 * Replays a recorded route from a PathTrail segment by segment. setPath stores the trail's
 * segments and total length and starts a ValueAnimator whose value is the interpolated fraction 0
 * to 1. Each update turns that fraction into a distance, and updatePath cuts the segment holding
 * it into fullPath. onDraw strokes every earlier segment whole plus the partial one, each in its
 * own color and shader. Animation end or touch movement calls finishAnimation, which notifies the
 * AnimEndListener once.
 */
package com.welravex.app.widgets;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.welravex.app.util.PathTrail;

import java.util.ArrayList;

public class RecordPathView extends View {
    private Paint strokePaint;
    private Paint pointPaint;
    private Path fullPath;
    private Path sourcePath;
    private float[] startPos;
    private float[] endPos;
    /**
     * Fraction of the route reached, 0 to 1, written by the animator.
     */
    private float progress = 0;
    private PathMeasure partialMeasure;
    private float[] currentPos;
    private long animDuration;
    /**
     * Whole route length from the trail; updatePath multiplies it by progress to get the distance
     * reached.
     */
    private float totalTime;
    private PathMeasure fullMeasure;
    private ArrayList<PathTrail.PathSegment> segments;
    /**
     * Index of the segment being drawn; earlier ones are drawn whole. It keeps its previous value
     * when updatePath finds no segment past the distance.
     */
    private int currentSegment;
    float downX, downY;    //按下的点坐标
    private AnimEndListener endListener;
    /**
     * setPath does not clear this, so the listener fires at most once per view.
     */
    private boolean endNotified;

    public RecordPathView(Context context) {
        super(context);
        startPos = new float[2];
        endPos = new float[2];
        currentPos = new float[2];
        initPaints();
    }

    /**
     * Adds up segment lengths to the first running total past the reached distance, then copies
     * that segment's first (length - overshoot) into fullPath. Example: lengths 100 and 50,
     * totalTime 150, progress 0.8: distance 120, total 150 > 120 at index 1, overshoot 30, so 20
     * of segment 1. At progress 1 no total exceeds 150, start stays 0 and the last chosen segment
     * is copied whole.
     */
    private void updatePath() {
        float offset_time = totalTime * progress;
        final int pathSize = segments.size();
        float length = 0;
        float start = 0;
        for (int i = 0; i < pathSize; i++) {
            length += segments.get(i).getLength();
            if (length > offset_time) {
                currentSegment = i;
                start = length - offset_time;
                break;
            }
        }
        fullPath.reset();
        PathMeasure pathMeasure = new PathMeasure(segments.get(currentSegment).getPath(), false);
        pathMeasure.getSegment(0, segments.get(currentSegment).getLength() - start, fullPath, true);

        // Leaves currentPos at the tip of the partial path.
        partialMeasure = new PathMeasure(fullPath, false);
        partialMeasure.getPosTan(partialMeasure.getLength(), currentPos, null);
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        // Transparent until onDraw sets each segment's color.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10f);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);

        fullPath = new Path();
    }

    /**
     * Must run after setPath builds fullMeasure, which supplies the end value. FloatEvaluator
     * discards both end values, so progress runs 0 to 1 whatever the route length.
     */
    private void startAnimation() {
        ValueAnimator va = ValueAnimator.ofObject(
                new FloatEvaluator(),
                0,
                fullMeasure.getLength());
        va.setDuration(animDuration);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            updatePath();
            invalidate();
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setPath supplies at least one segment.
        if (null!= segments && segments.size() != 0) {
            if (currentSegment > 0) {
                // Each earlier segment is stroked whole, then a solid dot of radius 5 marks its
                // end point; the shader is cleared first so the dot takes the plain color.
                for (int i = 0; i < currentSegment; i++) {
                    PathTrail.PathSegment segment = segments.get(i);
                    strokePaint.setColor(segment.getColor());
                    strokePaint.setShader(segment.getShader());
                    strokePaint.setStrokeWidth(10f);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(segment.getPath(), strokePaint);
                    strokePaint.setShader(null);
                    strokePaint.setStrokeWidth(1);
                    strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(segment.getEndPoint().x, segment.getEndPoint().y, 5, strokePaint);
                }
            } else if (currentSegment == 0) {
                PathTrail.PathSegment segment = segments.get(0);
                strokePaint.setColor(segment.getColor());
                strokePaint.setShader(segment.getShader());
                strokePaint.setStrokeWidth(10f);
                strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(fullPath, strokePaint);
                strokePaint.setShader(null);
                strokePaint.setStrokeWidth(1);
                strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(segment.getEndPoint().x, segment.getEndPoint().y, 5, strokePaint);
            }
            // The paint was left in fill mode above, so stroke style is restored before drawing
            // the partial path in the current segment's style.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(segments.get(currentSegment).getColor());
            strokePaint.setShader(segments.get(currentSegment).getShader());
            strokePaint.setStrokeWidth(10f);
            canvas.drawPath(fullPath, strokePaint);
        }
    }

    /**
     * Returning the fraction itself makes the animated value a Float from 0 to 1; the start and
     * end values given to ofObject have no effect.
     */
    class FloatEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return fraction;
        }
    }

    public RecordPathView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        startPos = new float[2];
        endPos = new float[2];
        currentPos = new float[2];
        initPaints();
    }

    public RecordPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startPos = new float[2];
        endPos = new float[2];
        currentPos = new float[2];
        initPaints();
    }

    /**
     * After a down, any up, move or cancel at a different position calls finishAnimation; that
     * only notifies the listener and does not stop the animator. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:    //按下时传递的事件
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                float upX = event.getX();
                float upY = event.getY();
                if (Math.abs(upX - downX) > 0 || Math.abs(upY - downY) > 0) {
                    finishAnimation();
                }
                break;
        }
        return true;
    }

    public void setOnAnimEnd(AnimEndListener listener) {
        endListener = listener;
    }

    /**
     * A null trail is ignored. startPos and endPos come from the whole path, and the animation
     * starts only when there is at least one segment.
     */
    public void setPath(PathTrail trail) {
        if (trail == null) {
            return;
        }
        totalTime = trail.getTotalLength();
        animDuration = trail.getDuration();
        segments = trail.getSegments();
        sourcePath = trail.getPath();
        fullMeasure = new PathMeasure(sourcePath, false);
        fullMeasure.getPosTan(0, startPos, null);
        fullMeasure.getPosTan(fullMeasure.getLength(), endPos, null);
        if (segments != null && segments.size() != 0) {
            startAnimation();
        }
    }

    /**
     * The flag is set even with no listener, so a listener registered after this call is never
     * notified.
     */
    public void finishAnimation() {
        if (endListener != null && !endNotified) {
            endListener.onAnimEnd();
        }
        endNotified = true;
    }

    public interface AnimEndListener {
        void onAnimEnd();
    }
}
