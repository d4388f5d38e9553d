/*
 * Calendar month view that draws day markers as circles of circleRadius centered at (x + q / 2, y
 * + p / 2), using a paint given a solid-style BlurMaskFilter, and picks the day-number text paint
 * by selection and scheme state.
 */
package com.welravex.app.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 *  描述：简单自定义模式布局
 */

public class SimpleMonthView extends MonthView {

    private int circleRadius;

    public SimpleMonthView(Context context) {
        super(context);
        // BlurMaskFilter is not applied under hardware acceleration on many Android versions, so
        // the view draws through a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, i);
        i.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2, y + p / 2, circleRadius, this.i);
        return false;
    }

    @Override
    protected void h() {
        // Integer math: with q 100 and p 80, 80 / 5 = 16, times 2 gives 32.
        circleRadius = Math.min(q, p) / 5 * 2;
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void b(int x, int y) {

    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + q / 2, y + p / 2, circleRadius, h);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        float top = r + y;
        // Selection wins over scheme; in each other branch m() is checked before n(), so l is used
        // whenever m() holds.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.b()), cx, top, k);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.b()), cx, top, calendar.m() ? l : calendar.n() ? j : c);
        } else {
            canvas.drawText(String.valueOf(calendar.b()), cx, top, calendar.m() ? l : calendar.n() ? b : c);
        }
    }
}
