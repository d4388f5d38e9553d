/*
 * Replacement for the wheel of Android-PickerView (com.contrarywind, not served): a vertical wheel
 * of text items, the one in the middle selected. A drag moves it, a fling runs on, and it settles
 * on the nearest item; the frames, the fling and the settle run as messages through the app's
 * app.wheel.WheelHandler (1000 redraw, 2000 a step of the scroll, 3000 settled).
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import app.wheel.WheelHandler;

import java.util.Collections;
import java.util.List;

public class WheelView extends View {

    public enum ACTION {
        FLING
    }

    /** Told the item the wheel settled on. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final WheelHandler handler = new WheelHandler(this);
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> items = Collections.emptyList();
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private boolean snapping;
    /** The item in the middle, in items: 2.5 is half way between the third and the fourth. */
    private float position;
    private int selected;
    protected int textColorOut = Color.GRAY;
    protected int textColorCenter = Color.BLACK;
    protected float textSizeOut;
    protected float textSizeCenter;
    protected int dividerColor = Color.TRANSPARENT;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSizeCenter = textSizeOut = 16 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                handler.removeMessages(2000);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(position + dy / itemHeight());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, (int) (position * itemHeight()), 0, (int) -vy, 0, 0,
                        cyclic ? Integer.MIN_VALUE / 2 : 0, cyclic ? Integer.MAX_VALUE / 2 : (int) (last() * itemHeight()));
                snapping = false;
                handler.sendEmptyMessage(2000);
                return true;
            }
        });
    }

    public void setItems(List<?> items) {
        this.items = items == null ? Collections.emptyList() : items;
        setCurrentItem(selected);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    /** Selects the item at index, or the nearest one when index lies outside the items. */
    public void setCurrentItem(int index) {
        selected = Math.max(0, Math.min(index, items.size() - 1));
        position = selected;
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    /** The text shown for the item at index. */
    protected String getItemText(int index) {
        return String.valueOf(items.get(index));
    }

    protected int getItemsCount() {
        return items.size();
    }

    private float itemHeight() {
        return textSizeCenter * 2.2f;
    }

    private int last() {
        return Math.max(0, getItemsCount() - 1);
    }

    private void scrollTo(float to) {
        position = cyclic ? to : Math.max(0, Math.min(to, last()));
        handler.sendEmptyMessage(1000);
    }

    /**
     * One step of a running scroll: the fling runs on, then the wheel snaps to the nearest item
     * and, once there, settles.
     */
    public void smoothScroll(ACTION action) {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY() / itemHeight());
            handler.sendEmptyMessageDelayed(2000, 16);
        } else if (!snapping) {
            snapping = true;
            float h = itemHeight();
            scroller.startScroll(0, (int) (position * h), 0, (int) ((Math.round(position) - position) * h), 150);
            handler.sendEmptyMessage(2000);
        } else {
            snapping = false;
            handler.sendEmptyMessage(3000);
        }
    }

    /** Settled: the item in the middle is the selected one, and the listener is told. */
    public void c() {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        selected = (Math.round(position) % count + count) % count;
        if (listener != null) {
            listener.onItemSelected(selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!gestures.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            snapping = false;
            handler.sendEmptyMessage(2000);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float h = itemHeight();
        float middle = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, middle - h / 2, getWidth(), middle - h / 2, paint);
        canvas.drawLine(0, middle + h / 2, getWidth(), middle + h / 2, paint);
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = cyclic && count > 0 ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = middle + (i - position) * h;
            boolean center = Math.abs(y - middle) < h / 2;
            paint.setColor(center ? textColorCenter : textColorOut);
            paint.setTextSize(center ? textSizeCenter : textSizeOut);
            canvas.drawText(getItemText(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
