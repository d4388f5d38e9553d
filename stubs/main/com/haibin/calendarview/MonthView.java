/*
 * Replacement for the calendar view library (com.haibin.calendarview is not served): the page of
 * one month, a grid of 6 weeks from Sunday to Saturday. It measures the cells, then draws each day
 * through the hooks a month view overrides, with the paints below, and reports a tapped day to its
 * CalendarView. The one-letter hooks and fields are the names the app's month view uses.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MonthView extends View {

    /** Text of a day of the month shown. */
    protected Paint b = text(0xFF323232);
    /** Text of a day of another month or out of the range. */
    protected Paint c = text(0xFFC4C4C4);
    /** The mark of a day with a scheme. */
    protected Paint h = fill(0xFF2C7AFF);
    /** The mark of the selected day. */
    protected Paint i = fill(0xFF2C7AFF);
    /** Text of a day with a scheme. */
    protected Paint j = text(0xFF2C7AFF);
    /** Text of the selected day. */
    protected Paint k = text(Color.WHITE);
    /** Text of today. */
    protected Paint l = text(0xFFED3131);
    /** Cell height and width, and the text baseline from a cell's top. */
    protected int p;
    protected int q;
    protected float r;

    private final List<Calendar> days = new ArrayList<>();
    private CalendarView calendarView;

    public MonthView(Context context) {
        super(context);
    }

    private Paint text(int color) {
        Paint paint = fill(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    private static Paint fill(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    /** Draws the selected day's mark; the return value asks for the scheme mark too. */
    protected abstract boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws a scheme's mark; this replacement keeps no schemes, so no day has one. */
    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws a day's text. */
    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Before the days are drawn; the cell sizes are known. */
    protected void h() {
    }

    /** Before each day is drawn, with its cell's corner. */
    protected void b(int x, int y) {
    }

    void setMonth(CalendarView calendarView, int year, int month) {
        this.calendarView = calendarView;
        days.clear();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        for (int n = 0; n < 42; n++) {
            int y = day.get(java.util.Calendar.YEAR);
            int m = day.get(java.util.Calendar.MONTH) + 1;
            int d = day.get(java.util.Calendar.DAY_OF_MONTH);
            int key = y * 10000 + m * 100 + d;
            days.add(new Calendar(y, m, d, key == calendarView.todayKey(), m == month && calendarView.inRange(key)));
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        q = width / 7;
        p = (int) (52 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = p / 2f - (metrics.ascent + metrics.descent) / 2;
        setMeasuredDimension(width, p * 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        h();
        for (int n = 0; n < days.size(); n++) {
            Calendar day = days.get(n);
            int x = n % 7 * q;
            int y = n / 7 * p;
            b(x, y);
            boolean selected = day.key() == calendarView.selectedKey();
            if (selected) {
                a(canvas, day, x, y, false);
            }
            a(canvas, day, x, y, false, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && q > 0 && p > 0) {
            int n = (int) (event.getY() / p) * 7 + (int) (event.getX() / q);
            if (n >= 0 && n < days.size()) {
                calendarView.onDayClick(days.get(n));
            }
            performClick();
        }
        return true;
    }
}
