/*
 * Shows step totals for one selected day, a histogram over that day's calendar week and a ring
 * chart over the seven days ending on it. refresh drives each load: it resets the labels to
 * placeholders, rebuilds both date lists from selectedDate, and asks the presenter for the week
 * records, the seven-day list and the single day. The replies come back through the HealthDataView
 * callbacks. showStepRecords fills the histogram, showStepDataList fills the ring, and
 * showStepData fills the labels. The toolbar's share button opens CalendarActivity, and a date
 * returned in onActivityResult replaces selectedDate and calls refresh again. Taps on labels and
 * charts show tip texts.
 */
package com.welravex.app.mvp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.data.StepData;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.HealthDataView;
import com.welravex.app.contract.TextCommandView;
import com.welravex.app.presenter.ModelPresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.TipUtil;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnRingView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 运动步骤 - 步数详情。
 */
public class StepDetailActivity extends BaseBluetoothDataActivity<TextCommandView> implements HealthDataView {
    private TextView dateText;
    private ConstraintLayout titleLayout;
    private TextView stepText;
    private TextView goalText;
    private TextView kmText;
    private TextView calorieText;
    private TextView timeText;
    private ColumnHistogramView histogramView;
    private ColumnRingView weekRingView;

    /**
     * Kept in yyyy-MM-dd form because dateFormat parses it and the lists compare formatted strings
     * against it.
     */
    private String selectedDate; // 查看哪一天的数据
    /**
     * Filled in Calendar.SUNDAY to SATURDAY order; refresh sends its first and last entries as the
     * week range, and each entry's index is the histogram column.
     */
    private List<String> weekDates = new ArrayList<>(); // 按周，每一天
    /**
     * Oldest first and ending on selectedDate; each entry's index is the ring chart slot.
     */
    private List<String> sevenDayDates = new ArrayList<>(); // 以选择日期往前7天
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private void refresh() {
        resetViews();
        fillWeekDates(selectedDate);
        fillSevenDayDates(selectedDate);
        // All three loads are skipped when there is no presenter, and a range load is skipped when
        // a date list is empty because parsing failed.
        if (presenter != null) {
            // 请求本周的数据
            if (weekDates.size() > 0) {
                presenter.loadStepRecords(weekDates.get(0), weekDates.get(weekDates.size() - 1));
            }

            // 请求连续7天的数据
            if (sevenDayDates.size() > 0) {
                presenter.loadStepDataList(sevenDayDates.get(0), sevenDayDates.get(sevenDayDates.size() - 1));
            }

            presenter.loadStepData(selectedDate);
        }
    }

    private void resetViews() {
        // Clears values from the previously shown day, so a day with no data keeps "--" instead of
        // stale numbers.
        dateText.setText(selectedDate);
        stepText.setText("--");
        kmText.setText(getString(R.string.string_step_km, "--"));
        calorieText.setText(getString(R.string.string_step_calorie, "--"));
        timeText.setText(getString(R.string.string_step_time, "--"));
        // The goal comes from SharedPreferences under "step_goal", 10000 when unset; the ring
        // chart uses the same value as its maximum.
        goalText.setText(getString(R.string.string_step_goal, (Integer) SpHelper.get(this, "step_goal", 10000)));
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, StepDetailActivity.class);
        context.startActivity(starter);
    }

    private void fillSevenDayDates(String date) {
        if (sevenDayDates.size() > 0) {
            sevenDayDates.clear();
        }

        // A new Calendar is parsed on each pass, so every entry is offset from the selected date
        // itself. With i from 6 to 0 the list runs from six days before up to the day itself. A
        // negative day of month, such as 3 minus 6, is rolled back into the previous month by the
        // lenient Calendar.
        for (int i = 6; i >= 0; i--) {
            try {
                Calendar instance = Calendar.getInstance();
                instance.setTime(dateFormat.parse(date));
                instance.set(Calendar.DATE, instance.get(Calendar.DATE) - i);

                String sevenDayDate = dateFormat.format(instance.getTime());
                LogHelper.verbose(getClass(), "sevenDayDate = " + sevenDayDate);
                sevenDayDates.add(sevenDayDate);
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure on the first pass leaves the list empty, which makes refresh
                // skip the seven-day load.
                break;
            }
        }
    }

    private void fillWeekDates(String date) {
        if (weekDates.size() > 0) {
            weekDates.clear();
        }

        // Setting DAY_OF_WEEK on a calendar holding the parsed date moves it to that weekday
        // within the same calendar week. This runs for each constant from SUNDAY (1) to SATURDAY
        // (7), giving seven entries.
        for (int i = Calendar.SUNDAY; i < Calendar.SATURDAY + 1; i++) {
            try {
                Calendar instance = Calendar.getInstance(Locale.CHINA);
                instance.setTime(Objects.requireNonNull(dateFormat.parse(date)));
                instance.set(Calendar.DAY_OF_WEEK, i);

                String weekDate = dateFormat.format(instance.getTime());
                LogHelper.verbose(getClass(), "weekDate = " + weekDate);
                weekDates.add(weekDate);
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        ImmersionBar screenUtil = ImmersionBar.with(this);
        screenUtil.statusBarColor(R.color.color_write);
        screenUtil.statusBarDarkFont(true);
        screenUtil.fitsSystemWindows(true);
        screenUtil.init();
    }

    @Override
    protected void initData() {
        dateText = findViewById(R.id.item_step_date);
        stepText = findViewById(R.id.item_step);
        goalText = findViewById(R.id.item_step_goal);
        kmText = findViewById(R.id.item_step_km_tv);
        calorieText = findViewById(R.id.item_step_cal_tv);
        timeText = findViewById(R.id.item_step_time_tv);
        histogramView = findViewById(R.id.detail_step_histogram_view);
        titleLayout = findViewById(R.id.item_step_title_layout);
        weekRingView = findViewById(R.id.detail_step_week_columnRingView);

        titleLayout.setBackgroundColor(Color.WHITE);

        // The share slot is reused as a history button; onShareClick opens the calendar instead of
        // sharing.
        shareView.setImageResource(R.mipmap.running_icon_history);

        findViewById(R.id.item_step_unit).setOnClickListener(this);
        findViewById(R.id.item_step).setOnClickListener(this);
        findViewById(R.id.item_step_goal).setOnClickListener(this);
        findViewById(R.id.item_step_km_iv).setOnClickListener(this);
        findViewById(R.id.item_step_km_tv).setOnClickListener(this);
        findViewById(R.id.item_step_time_tv).setOnClickListener(this);
        findViewById(R.id.item_step_time_iv).setOnClickListener(this);
        findViewById(R.id.item_step_cal_iv).setOnClickListener(this);
        findViewById(R.id.item_step_cal_tv).setOnClickListener(this);
        findViewById(R.id.detail_step_histogram_view).setOnClickListener(this);
        findViewById(R.id.detail_step_week_layout).setOnClickListener(this);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();

        // Passes the current day to the calendar screen.
        CalendarActivity.start(this, selectedDate);
    }

    @Override
    public void showStepDataList(List<StepData> bands) {
        super.showStepDataList(bands);

        List<ColumnRingView.ValueBean> valueBeans = new ArrayList<>();
        // Builds exactly one entry per seven-day date, in list order, whatever bands holds. For
        // each date, the first band whose formatted day matches gives the step count; a missing
        // day gets 0. The MM/dd label and slot index stay in place, so a gap shows as an empty
        // slot rather than shifting later days.
        for (int i = 0; i < sevenDayDates.size(); i++) {
            String sevenDayDate = sevenDayDates.get(i);
            boolean valueBean = false;
            if (bands != null && bands.size() > 0) {
                for (int j = 0; j < bands.size(); j++) {
                    StepData band = bands.get(j);
                    String dateStr = DateUtils.format(band.getTimestamp(), "yyyy-MM-dd");
                    if (dateStr.equals(sevenDayDate)) {
                        ColumnRingView.ValueBean valueBean1 = new ColumnRingView.ValueBean();
                        valueBean1.setData(band.getTotalStep());
                        valueBean1.setTime(i);
                        valueBean1.setDate(DateUtils.format(band.getTimestamp(), "MM/dd"));
                        valueBeans.add(valueBean1);

                        valueBean = true;
                        break;
                    }
                }
            }

            if (!valueBean) {
                ColumnRingView.ValueBean valueBean1 = new ColumnRingView.ValueBean();
                valueBean1.setData(0);
                valueBean1.setTime(i);
                valueBean1.setDate(DateUtils.format(DateUtils.parseDate(sevenDayDate), "MM/dd"));
                valueBeans.add(valueBean1);
            }
        }
        weekRingView.setArcData(valueBeans);
        // The ring is scaled against the step goal, so a day at 10000 steps with the default goal
        // fills its ring.
        weekRingView.setMaxValue((Integer) SpHelper.get(StepDetailActivity.this, "step_goal", 10000));
        weekRingView.refresh();
    }

    @Override
    public void showStepRecords(List<StepData> records) {
        LogHelper.verbose(StepDetailActivity.class, "onResponseThisWeekStepData = " + records.toString());
        List<ColumnHistogramView.ValueBean> valueBeans = new ArrayList<>();
        int max = 0;
        // Only weekdays whose record has a positive step total get a bar. Its time is the
        // weekday's index in weekDates, so a missing day leaves a gap rather than moving later
        // bars left.
        if (records.size() > 0) {
            for (int i = 0; i < weekDates.size(); i++) {
                String weekDate = weekDates.get(i);
                for (int j = 0; j < records.size(); j++) {
                    StepData record = records.get(j);
                    String dateStr = DateUtils.format(record.getTimestamp(), "yyyy-MM-dd");
                    if (dateStr.equals(weekDate)) {
                        if (record.getTotalStep() > 0) {
                            ColumnHistogramView.ValueBean valueBean = new ColumnHistogramView.ValueBean();

                            // The bar height is derived from distance, not steps: a total distance
                            // of 2.0 gives (2.0 * 15 + 0.5) * 2 = 61.
                            int data = (int) Math.round((record.getTotalDistance() * 15.0 + 0.5) * 2.0);
                            if (data > max) {
                                // Tracks the tallest bar to scale the chart; with no bars it stays
                                // 0.
                                max = data;
                            }
                            valueBean.setData(data);

                            int time = i;
                            valueBean.setTime(time);
                            valueBeans.add(valueBean);
                        }
                        break;
                    }
                }
            }
        }

        histogramView.setFirstHistogramData(valueBeans);
        histogramView.setMaxValue(max);
        histogramView.clearCanvas();
    }

    @Override
    public void showNoStepData() {
        // Adds nothing to the base handling, so the labels keep the "--" placeholders set by
        // resetViews.
        super.showNoStepData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Responds only to request 1010 with OK and a non-empty "date" extra; other results leave
        // the shown day unchanged.
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("date"))) {
            selectedDate = data.getStringExtra("date");
            refresh();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        super.onClick(view);

        // Six distance, time and calorie views share one tip, and the step count and its unit
        // share another.
        switch (view.getId()) {
            case R.id.item_step:
            case R.id.item_step_unit:
                TipUtil.showTip(this, getString(R.string.string_current_step));
                break;
            case R.id.item_step_goal:
                TipUtil.showTip(this, getString(R.string.string_step_goal_tip));
                break;
            case R.id.item_step_cal_iv:
            case R.id.item_step_km_tv:
            case R.id.item_step_time_iv:
            case R.id.item_step_time_tv:
            case R.id.item_step_km_iv:
            case R.id.item_step_cal_tv:
                TipUtil.showTip(this, getString(R.string.string_step_calorie_tip));
                break;
            case R.id.detail_step_histogram_view:
                // 活动图表提示
                TipUtil.showTip(this, getString(R.string.string_step_activity_tip));
                break;
            case R.id.detail_step_week_layout:
                TipUtil.showTip(this, getString(R.string.string_step_week_tip));
                break;
            default:
                break;
        }
    }

    @Override
    protected TextCommandView createPresenter() {
        return new ModelPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_step_detail;
    }

    @Override
    public boolean isImmersionEnabled() {
        return true;
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        titleView.setText(R.string.string_step);
        // Starts on today; refresh then loads today's week and the seven days ending today.
        selectedDate = DateUtils.formatDate(new Date());
        refresh();
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public void showStepData(StepData bean) {
        super.showStepData(bean);

        // Only a record timed at the start of the selected date updates the labels, so a reply for
        // another day, such as one arriving after the date changed, is ignored.
        if (bean.getTimestamp() == DateUtils.parseDate(selectedDate)) {
            stepText.setText(String.valueOf(bean.getTotalStep()));
            kmText.setText(getString(R.string.string_step_km, String.valueOf(CommonUtil.roundDecimal(bean.getTotalDistance(), 1))));
            calorieText.setText(getString(R.string.string_step_calorie, String.valueOf(CommonUtil.roundDecimal(bean.getTotalCalorie(), 1))));
            // The time label is the rounded distance times 15, rounded to a whole number, using
            // the same factor as the histogram bars.
            timeText.setText(getString(R.string.string_step_time, String.valueOf(Math.round(CommonUtil.roundDecimal(bean.getTotalDistance(), 1) * 15.0))));
        }
    }
}
