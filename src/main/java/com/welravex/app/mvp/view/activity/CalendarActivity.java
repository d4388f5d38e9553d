package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.util.LogHelper;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.Locale;

/**
 * desc : 日历界面
 */
public class CalendarActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    private CalendarView calendarView;
    private String date;

    /**
     * The date extra is expected as year-month-day joined by "-". 1010 must match the check in
     * BloodDetailActivity.onActivityResult.
     */
    public static void start(Activity activity, String date) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        intent.putExtra("date", date);
        activity.startActivityForResult(intent, 1010);
    }

    @Override
    protected void initData() {
        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (null != intent) {
            date = intent.getStringExtra("date");
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        LogHelper.debug(CalendarActivity.class, "date = " + date);
        // The month is 1-based here and becomes the array index month - 1 below.
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]);
        int day = Integer.parseInt(date.split("-")[2]);
        LogHelper.debug(CalendarActivity.class, "year = " + year + " ; month = " + month + " ; day = " + day);

        String monthStr;
        String[] montArray = getResources().getStringArray(R.array.month_array);
        // A month beyond the name array falls back to the first entry instead of indexing out of
        // range.
        if (month - 1 >= montArray.length) {
            monthStr = montArray[0];
        } else {
            monthStr = montArray[month - 1];
        }

        setToolbarTitle(getString(R.string.string_calendar_title, year, monthStr));
        calendarView.a(year, month, day, false);
        calendarView.a(1950, 1, 1
                , calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }

    @Override
    protected Presenter createPresenter() {

        return null;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        LogHelper.debug(CalendarActivity.class, "onCalendarSelect = " + isClick);

        String monthStr;
        String[] montArray = getResources().getStringArray(R.array.month_array);
        if (calendar.d() - 1 >= montArray.length) {
            monthStr = montArray[0];
        } else {
            monthStr = montArray[calendar.d() - 1];
        }

        setToolbarTitle(getString(R.string.string_calendar_title
                , calendar.j(), monthStr));
        // Only a user click returns a result and closes the page; other selections just update the
        // title.
        if (isClick) {
            // Month and day are zero-padded to two digits, so 3 and 5 become "03" and "05". The
            // year is not padded.
            String newDate = calendar.j()
                    + "-" + String.format(Locale.getDefault(), "%02d", calendar.d())
                    + "-" + String.format(Locale.getDefault(), "%02d", calendar.b());

            Intent intent = new Intent();
            intent.putExtra("date", newDate);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
