/*
 * Replacement for the calendar view library (com.haibin.calendarview is not served): months that
 * page sideways within a range of days, one MonthView each, of the class that the layout names in
 * the attribute month_view. It keeps the selected day and reports a selection or a tap out of the
 * range. The one-letter methods are the names the app's code calls.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Constructor;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        /** isClick is true when the user tapped the day, false when paging or scrolling chose it. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final ViewPager pager;
    private final Constructor<? extends MonthView> monthView;
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private int minKey = 19000101;
    private int maxKey = 20991231;
    private int selectedKey = todayKey();
    private OnCalendarSelectListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[]{getResources().getIdentifier("month_view", "attr", context.getPackageName())});
        String name = array.getString(0);
        array.recycle();
        try {
            monthView = Class.forName(name).asSubclass(MonthView.class).getConstructor(Context.class);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("month_view names no MonthView: " + name, e);
        }
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return months(maxKey) - months(minKey) + 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                MonthView view;
                try {
                    view = monthView.newInstance(getContext());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                int month = months(minKey) + position;
                view.setMonth(CalendarView.this, month / 12, month % 12 + 1);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int month = months(minKey) + position;
                if (months(selectedKey) != month) {
                    // paging to another month selects its first day in the range
                    selectedKey = Math.max(minKey, (month / 12) * 10000 + (month % 12 + 1) * 100 + 1);
                }
                if (listener != null) {
                    listener.onCalendarSelect(calendar(selectedKey), false);
                }
            }
        });
    }

    /** Months since year 0 of a day's key (yyyyMMdd). */
    private static int months(int key) {
        return key / 10000 * 12 + key / 100 % 100 - 1;
    }

    private Calendar calendar(int key) {
        return new Calendar(key / 10000, key / 100 % 100, key % 100, key == todayKey(), inRange(key));
    }

    int todayKey() {
        return getCurYear() * 10000 + getCurMonth() * 100 + getCurDay();
    }

    int selectedKey() {
        return selectedKey;
    }

    boolean inRange(int key) {
        return key >= minKey && key <= maxKey;
    }

    void onDayClick(Calendar day) {
        if (!inRange(day.key())) {
            if (listener != null) {
                listener.onCalendarOutOfRange(day);
            }
            return;
        }
        selectedKey = day.key();
        for (int n = 0; n < pager.getChildCount(); n++) {
            pager.getChildAt(n).invalidate();
        }
        if (listener != null) {
            listener.onCalendarSelect(day, true);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Selects the day and pages to its month. */
    public void a(int year, int month, int day, boolean smoothScroll) {
        selectedKey = year * 10000 + month * 100 + day;
        pager.setCurrentItem(months(selectedKey) - months(minKey), smoothScroll);
    }

    /** Sets the range of days that can be shown and chosen, and pages back to the selected day. */
    public void a(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        int selected = selectedKey;
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        // the pages are numbered anew; the pager may select another month on the way
        pager.getAdapter().notifyDataSetChanged();
        selectedKey = selected;
        pager.setCurrentItem(months(selected) - months(minKey), false);
    }
}
