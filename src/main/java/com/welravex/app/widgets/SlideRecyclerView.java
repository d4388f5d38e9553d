/*
 * A RecyclerView whose rows can be dragged left to reveal their second child, with only one row
 * open at a time. On down, onInterceptTouchEvent picks the touched row and records how far it may
 * open. On move, it claims the gesture if it is horizontal by velocity or distance. onTouchEvent
 * then scrolls the row with the finger and, on release, animates it fully open or closed through
 * Scroller, which computeScroll applies each frame. Row lookup casts the layout manager to
 * LinearLayoutManager.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SlideRecyclerView extends RecyclerView {

    /**
     * 滑动判定的最小距离
     */
    private int touchSlop;

    /**
     * Row under the latest down; kept after the gesture so a later touch can close it.
     */
    private ViewGroup swipeItem;

    /**
     * 触摸的位置
     */
    private int swipePosition;

    /**
     * lastX moves on every drag event so each step scrolls by the finger's change since the
     * previous one.
     */
    private float downX, downY, lastX;

    /**
     * Width of the row's second child, or -1 when the row does not have exactly two children,
     * which disables dragging and settling.
     */
    private int maxScroll;

    private Scroller scroller;
    private VelocityTracker velocityTracker;

    /**
     * Reused by pointToPosition so hit tests do not allocate.
     */
    private Rect childRect;

    /**
     * Set when onInterceptTouchEvent claims a horizontal gesture; cleared on release.
     */
    private boolean isSwiping;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * Obtains a tracker lazily, so every call site can feed events without checking for null.
     */
    private void addVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * After recycle the tracker must not be used, so the field is nulled and the next addVelocity
     * obtains a new one.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each step moves the row to the Scroller position and invalidates
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            swipeItem.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        addVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stops a running settle animation so the new gesture starts from the row's
                    // current offset.
                    scroller.abortAnimation();
                }
                downX = lastX = x;
                downY = y;
                swipePosition = pointToPosition(x, y);
                if (swipePosition != NO_POSITION) {
                    ViewGroup tempView = swipeItem;
                    swipeItem =
                            (ViewGroup) getChildAt(swipePosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
                    // Snaps a different, still-open row shut without animation.
                    if (tempView != null && swipeItem != tempView && tempView.getScrollX() != 0) {
                        tempView.scrollTo(0, 0);
                    }
                    // 仅当item有两个子View时，以第二个子View的宽度作为最大滑动距离
                    if (swipeItem.getChildCount() == 2) {
                        maxScroll = swipeItem.getChildAt(1).getWidth();
                    } else {
                        maxScroll = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                // Velocity is in pixels per second. An x velocity of -900 with a y velocity of 200
                // exceeds 600 and is mostly horizontal, so the gesture is claimed.
                if (Math.abs(xVelocity) > 600 && (Math.abs(xVelocity) > Math.abs(yVelocity))) {
                    isSwiping = true;
                    return true;
                }
                // With touchSlop 16, moving 20 pixels sideways and 5 down also claims the gesture.
                if (Math.abs(x - downX) >= touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    isSwiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a claimed swipe or a hit row, any open row is closed and the event gets normal
        // RecyclerView handling.
        if (!isSwiping || swipePosition == NO_POSITION) {
            closeSwipeItem();
            releaseVelocityTracker();
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        addVelocity(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (maxScroll != -1) {
                    int scrollX = swipeItem.getScrollX();
                    velocityTracker.computeCurrentVelocity(1000);
                    // A left fling below -600 opens and a right fling of 600 or more closes.
                    // Otherwise the row opens if at least half revealed. Example: maxScroll 200,
                    // scrollX 120 opens over 80 pixels in 80 ms, since duration equals distance.
                    if (velocityTracker.getXVelocity() < -600) {
                        scroller.startScroll(scrollX, 0, maxScroll - scrollX, 0,
                                Math.abs(maxScroll - scrollX));
                    } else if (velocityTracker.getXVelocity() >= 600) {
                        scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                    } else {
                        if (scrollX >= maxScroll / 2) {
                            scroller.startScroll(scrollX, 0, maxScroll - scrollX, 0,
                                    Math.abs(maxScroll - scrollX));
                        } else {
                            scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
                        }
                    }
                    invalidate();
                }
                // Resets per-gesture state; swipeItem stays set so closeSwipeItem can still reach
                // the open row.
                maxScroll = -1;
                isSwiping = false;
                swipePosition = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                if (maxScroll != -1) {
                    // dx is positive when the finger moves left, which scrolls content left to
                    // reveal the second child.
                    float dx = lastX - x;
                    // Steps that would leave the range (0, maxScroll] are dropped, not clamped:
                    // scrollX 190 plus dx 20 exceeds 200 and is skipped.
                    if (swipeItem.getScrollX() + dx <= maxScroll &&
                            swipeItem.getScrollX() + dx > 0) {
                        swipeItem.scrollBy((int) dx, 0);
                    }
                    lastX = x;
                }
                break;
        }
        return true;
    }


    /**
     * Returns NO_POSITION when there is no layout manager or no visible child contains the point.
     * Children are tested last to first, so the one drawn on top wins, and a hit returns first
     * visible position plus child index.
     */
    public int pointToPosition(int x, int y) {
        if (getLayoutManager() == null) return NO_POSITION;
        int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        Rect frame = childRect;
        if (frame == null) {
            childRect = new Rect();
            frame = childRect;
        }
        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return firstPosition + i;
                }
            }
        }
        return NO_POSITION;
    }

    /**
     * 关闭打开的Item
     */
    public void closeSwipeItem() {
        // Jumps the row closed at once, without the Scroller animation.
        if (swipeItem != null && swipeItem.getScrollX() != 0) {
            swipeItem.scrollTo(0, 0);
        }
    }
}
