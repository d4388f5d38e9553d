/*
 * Shows sleep figures for one selected day together with a seven-day chart. selectedDate starts as
 * today in initPage and can be replaced by a date returned to onActivityResult. Every change goes
 * through refreshData, which resets the headline texts, rebuilds the week and seven-day date
 * lists, and asks the presenter for data. The presenter answers through showSleepData for the
 * selected day, showSleepDataList for the seven days and showNoSleepData when the day has nothing;
 * each of these fills views bound in initData. Tapping the section headers, the progress view or
 * the stage rows shows an explanatory tip.
 */
package com.welravex.app.mvp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.data.SleepData;
import app.ble.data.SleepDetailData;
import app.band.util.DateUtils;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.ParamCommandView;
import com.welravex.app.contract.ReminderItemView;
import com.welravex.app.presenter.MessagePresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.TipUtil;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnProgressView;
import com.welravex.app.widgets.SleepChartView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepDetailActivity extends BaseBluetoothDataActivity<ParamCommandView> implements ReminderItemView {
    /**
     * Both date-list builders parse this with dateFormat (yyyy-MM-dd). A value that fails to parse
     * leaves both lists empty.
     */
    private String selectedDate;

    private SleepChartView sleepChartView;
    private ColumnProgressView progressView;
    private TextView hourText;
    private TextView minuteText;
    private TextView qualityText;
    private TextView deepHourText;
    private TextView deepMinuteText;
    private TextView lightHourText;
    private TextView lightMinuteText;
    private TextView awakeHourText;
    private TextView awakeMinuteText;
    private LinearLayout noDataLayout;
    private ConstraintLayout deepSleepLayout;
    private ConstraintLayout lightSleepLayout;
    private ConstraintLayout awakeLayout;
    private ColumnHistogramView weekHistogram;
    private TextView dateText;
    /**
     * The seven dates of the calendar week that holds selectedDate, rebuilt by fillWeekDates. Only
     * the first and last entries are sent to updateParam.
     */
    private List<String> weekDates = new ArrayList<>();
    /**
     * The seven days ending at selectedDate, oldest first. In showSleepDataList, index i is also
     * the x position of that day's bars.
     */
    private List<String> sevenDayDates = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Order matters: both date lists must be rebuilt before the presenter calls read their ends. A
     * parse failure leaves a list empty, and the size checks then skip that range request.
     * loadSleepData for the day itself is sent either way.
     */
    private void refreshData() {
        resetTexts();
        fillWeekDates(selectedDate);
        fillSevenDayDates(selectedDate);
        if (presenter != null) {
            if (weekDates.size() > 1) {
                presenter.updateParam(weekDates.get(0), weekDates.get(weekDates.size() - 1));
            }
            if (sevenDayDates.size() > 1) {
                presenter.loadSleepDataList(sevenDayDates.get(0), sevenDayDates.get(sevenDayDates.size() - 1));
            }
            presenter.loadSleepData(selectedDate);
        }
    }

    /**
     * Only the date and the total hour and minute are reset here. Quality, progress and the stage
     * rows keep their old values until a presenter callback overwrites them.
     */
    private void resetTexts() {
        dateText.setText(selectedDate);
        hourText.setText("--");
        minuteText.setText("--");
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SleepDetailActivity.class));
    }

    private void fillSevenDayDates(String currentDate) {
        if (sevenDayDates.size() > 0) {
            sevenDayDates.clear();
        }
        // Counting down from 6 puts the oldest day first and ends with currentDate itself, giving
        // seven entries.
        for (int i = 6; i >= 0; i--) {
            try {
                // A fresh Calendar is parsed on each pass, so every offset is measured from
                // currentDate, not from the previous entry.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(currentDate));
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The default Calendar is lenient, so a day number at or below zero rolls back
                // into the previous month. With currentDate on the 3rd, i = 6 sets day -3, which
                // resolves to three days before the previous month's last day: exactly six days
                // before the 3rd.
                calendar.set(Calendar.DAY_OF_MONTH, day - i);
                String sevenDayDate = dateFormat.format(calendar.getTime());
                LogHelper.verbose(getClass(), "sevenDayDate = " + sevenDayDate);
                sevenDayDates.add(sevenDayDate);
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void fillWeekDates(String currentDate) {
        if (weekDates.size() > 0) {
            weekDates.clear();
        }
        // i runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7). set(DAY_OF_WEEK) moves to that
        // weekday within the week that holds currentDate, as Calendar defines weeks for the
        // default locale. Which dates end up first and last therefore depends on that locale's
        // first day of week.
        for (int i = 1; i < 8; i++) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateFormat.parse(currentDate));
                calendar.set(Calendar.DAY_OF_WEEK, i);
                String weekDate = dateFormat.format(calendar.getTime());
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
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.color_write);
        bar.statusBarDarkFont(true);
        bar.fitsSystemWindows(true);
        bar.init();
    }

    @Override
    protected void initData() {
        weekHistogram = findViewById(R.id.detail_sleep_week_histogram_view);
        deepSleepLayout = findViewById(R.id.detail_sleep_title_deep);
        deepHourText = findViewById(R.id.detail_item_sleep_deep_sleep_hour_tv);
        deepMinuteText = findViewById(R.id.detail_item_sleep_deep_sleep_minute_tv);
        lightSleepLayout = findViewById(R.id.detail_sleep_title_light);
        lightHourText = findViewById(R.id.detail_item_sleep_light_sleep_hour_tv);
        lightMinuteText = findViewById(R.id.detail_item_sleep_light_sleep_minute_tv);
        awakeLayout = findViewById(R.id.detail_sleep_title_awake);
        awakeHourText = findViewById(R.id.detail_item_sleep_awake_hour_tv);
        awakeMinuteText = findViewById(R.id.detail_item_sleep_awake_minute_tv);
        dateText = findViewById(R.id.item_sleep_date);
        hourText = findViewById(R.id.item_sleep_hour);
        minuteText = findViewById(R.id.item_sleep_minute);
        TextView goalText = findViewById(R.id.item_sleep_goal);
        sleepChartView = findViewById(R.id.sleep_chart_view);
        noDataLayout = findViewById(R.id.no_data_layout);
        progressView = findViewById(R.id.item_sleep_progress_view);
        qualityText = findViewById(R.id.sleep_quality_number);
        // shareView shows a history icon here; tapping it runs onShareClick, which opens the
        // calendar.
        shareView.setImageResource(R.mipmap.running_icon_history);
        progressView.setValue(0);
        // For the Japanese language code the unit label beside the quality number is hidden; every
        // other code shows it.
        if (CommonUtil.getLanguageCode().equals("ja")) {
            findViewById(R.id.sleep_quality_number_unit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sleep_quality_number_unit).setVisibility(View.VISIBLE);
        }
        // These views send their clicks to this activity's onClick, which shows the matching tip.
        findViewById(R.id.sleep_all_title_layout)
                .setOnClickListener(this);
        findViewById(R.id.detail_sleep_week_layout)
                .setOnClickListener(this);
        deepSleepLayout.setOnClickListener(this);
        lightSleepLayout.setOnClickListener(this);
        awakeLayout.setOnClickListener(this);
        progressView.setOnClickListener(this);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        // Hands selectedDate to CalendarActivity. onActivityResult accepts a new date under
        // request code 1010 with a date extra.
        CalendarActivity.start(this, selectedDate);
    }

    @Override
    public void showSleepDataList(List<SleepData> sleepDataList) {
        super.showSleepDataList(sleepDataList);
        LogHelper.debug(SleepDetailActivity.class, "sleepDataList = " + sleepDataList.toString());
        // For each matched day, three series are built: the first holds deep sleep, the second
        // awake time, and the third light sleep. All three are tagged with the same day index i.
        List<ColumnHistogramView.ValueBean> firstHistogram = new ArrayList<>();
        List<ColumnHistogramView.ValueBean> secondHistogram = new ArrayList<>();
        List<ColumnHistogramView.ValueBean> thirdHistogram = new ArrayList<>();
        List<String> weekDays = new ArrayList<>();
        for (int i = 0; i < sevenDayDates.size(); i++) {
            String sevenDayDate = sevenDayDates.get(i);
            if (sleepDataList.size() > 0) {
                for (int j = 0; j < sleepDataList.size(); j++) {
                    SleepData sleepData = sleepDataList.get(j);
                    // A record matches a day when its timestamp, formatted as yyyy-MM-dd, equals
                    // that day's string. The break means only the first matching record is used.
                    String dateStamp = DateUtils.format(sleepData.getTimestamp(), "yyyy-MM-dd");
                    if (dateStamp.equals(sevenDayDate)) {
                        ColumnHistogramView.ValueBean deepValue = new ColumnHistogramView.ValueBean();
                        deepValue.setTime(i);
                        deepValue.setData(sleepData.getDeepSleepDuration());
                        firstHistogram.add(deepValue);
                        ColumnHistogramView.ValueBean awakeValue = new ColumnHistogramView.ValueBean();
                        awakeValue.setTime(i);
                        awakeValue.setData(sleepData.getAwakeDuration());
                        secondHistogram.add(awakeValue);
                        ColumnHistogramView.ValueBean lightValue = new ColumnHistogramView.ValueBean();
                        lightValue.setTime(i);
                        lightValue.setData(sleepData.getLightSleepDuration());
                        thirdHistogram.add(lightValue);
                        break;
                    }
                }
            }
            // Every day gets an MM/dd label, including days with no record, which simply have no
            // bars. For example, a list holding only the newest day gives three single-entry
            // series at index 6 and seven labels.
            weekDays.add(DateUtils.format(DateUtils.parseDate(sevenDayDate), "MM/dd"));
        }
        weekHistogram.setFirstHistogramData(firstHistogram);
        weekHistogram.setSecondHistogramData(secondHistogram);
        weekHistogram.setThirdHistogramData(thirdHistogram);
        weekHistogram.setxLable(weekDays);
        // 12 * 60 * 60 = 43200 sets the bar scale; showSleepData treats the same 43200 as 100
        // percent of the total.
        weekHistogram.setMaxValue(12 * 60 * 60);
        weekHistogram.clearCanvas();
    }

    @Override
    public void showNoSleepData() {
        super.showNoSleepData();
        LogHelper.verbose(SleepDetailActivity.class, "onResponseSleepEmptyData");
        // resetTexts already set the hour and minute texts to -- before each request, so only the
        // remaining day figures are cleared here.
        qualityText.setText("--");
        progressView.setValue(0);
        sleepChartView.clear();
        noDataLayout.setVisibility(View.VISIBLE);
        sleepChartView.setVisibility(View.GONE);
        deepSleepLayout.setVisibility(View.GONE);
        lightSleepLayout.setVisibility(View.GONE);
        awakeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1010 with RESULT_OK is handled. A missing or empty date extra leaves
        // selectedDate and the screen unchanged. The new value must parse as yyyy-MM-dd for the
        // date lists to fill.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("date"))) {
                selectedDate = data.getStringExtra("date");
                refreshData();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first. The three stage rows share one tip, and any
        // other id does nothing more.
        switch (v.getId()) {
            case R.id.sleep_all_title_layout:
                TipUtil.showTip(this, getString(R.string.string_sleep_tip));
                break;
            case R.id.detail_sleep_week_layout:
                TipUtil.showTip(this, getString(R.string.string_sleep_week_tip));
                break;
            case R.id.item_sleep_progress_view:
                TipUtil.showTip(this, getString(R.string.string_sleep_detail_tip));
                break;
            case R.id.detail_sleep_title_deep:
            case R.id.detail_sleep_title_light:
            case R.id.detail_sleep_title_awake:
                TipUtil.showTip(this, getString(R.string.string_deep_light_awake_sleep_tip));
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_detail;
    }

    @Override
    public boolean isImmersionEnabled() {
        return true;
    }

    @Override
    protected ParamCommandView createPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    protected void initPage(Bundle bundle) {
        setToolbarTitle(getString(R.string.string_sleep));
        // Starts on today. refreshData then sends the first requests and writes to dateText, so
        // initData must already have bound the views.
        selectedDate = DateUtils.formatDate(new Date());
        refreshData();
    }

    @Override
    public void showSleepData(SleepData sleepData) {
        super.showSleepData(sleepData);
        LogHelper.verbose(SleepDetailActivity.class.getSimpleName(), "SleepData = " + sleepData.toString());
        // Records for any other day are ignored, so a reply for a previously selected date does
        // not overwrite the current one.
        if (sleepData.getTimestamp() == DateUtils.parseDate(selectedDate)) {
            int totalSleepDuration = sleepData.getTotalSleepDuration();

            int totalSleepDurationValue = totalSleepDuration;
            // 43200 counts as 100 percent. A total of 28800 gives 28800 / 43200 * 100 = 66.67,
            // truncated to 66. Totals above 43200 give values over 100; for example, 50400 gives
            // 116.
            double totalSleepTimeDouble = 12 * 60 * 60 * 1.0f;
            double totalSleepOverDouble = totalSleepDurationValue * 1.0f / totalSleepTimeDouble * 100;
            int totalSleepTimePercent = (int) totalSleepOverDouble;
            progressView.setValueAndMax(totalSleepTimePercent, 100);
            qualityText.setText(String.valueOf(totalSleepTimePercent));
            String hourString = DateUtils.formatDuration(totalSleepDuration);
            // The formatted duration is split on ':' and the first two fields are each reparsed as
            // an int, which drops any leading zero, so 07 shows as 7. A string without two integer
            // fields would throw here.
            hourText.setText(String.valueOf(Integer.parseInt(hourString.split(":")[0])));
            minuteText.setText(String.valueOf(Integer.parseInt(hourString.split(":")[1])));

            List<SleepDetailData> sleepDetailDataList = sleepData.getSleepDetails();
            // A day with a total but no stage segments falls to the else branch. That branch shows
            // the no-data layout while the total and percent above stay filled.
            if (sleepDetailDataList != null && sleepDetailDataList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                sleepChartView.setVisibility(View.VISIBLE);
                deepSleepLayout.setVisibility(View.VISIBLE);
                lightSleepLayout.setVisibility(View.VISIBLE);
                awakeLayout.setVisibility(View.VISIBLE);
                List<SleepChartView.SleepSegment> dataList = new ArrayList<>();

                int awakeTime = 0;
                int lightSleepTime = 0;
                int deepSleepTime = 0;
                for (int i = 0; i < sleepDetailDataList.size(); i++) {
                    SleepDetailData sleepDetailData = sleepDetailDataList.get(i);
                    SleepChartView.SleepSegment sleepSegment = new SleepChartView.SleepSegment();
                    long duration = sleepDetailData.getSleepDuration();
                    // The cast applies before the division, so the long is narrowed to int and
                    // then divided with truncation: 150 gives 2 minutes.
                    int durationMin = (int) duration / 60;
                    sleepSegment.setSleepDuration(durationMin);
                    // The begin mode sets both the chart segment type and the tally below: 0
                    // counts as awake, 1 as light, and any other value as deep.
                    int beginMode = sleepDetailData.getSleepBeginMode();
                    sleepSegment.setSleepType(beginMode);
                    sleepSegment.setTime(DateUtils.format(sleepDetailData.getBeginTime(), "HH:mm"));
                    dataList.add(sleepSegment);

                    // duration
                    if (beginMode == 0) {
                        awakeTime += sleepDetailData.getSleepDuration();
                    } else if (beginMode == 1) {
                        lightSleepTime += sleepDetailData.getSleepDuration();
                    } else {
                        deepSleepTime += sleepDetailData.getSleepDuration();
                    }
                }

                sleepChartView.clear();

                if (dataList.size() > 0) {
                    sleepChartView.setValue(dataList);

                    // awake
                    String times = DateUtils.formatDuration(awakeTime);
                    // Each stage total is in the same unit as getSleepDuration and is split into
                    // hours and minutes the same way as the overall total.
                    awakeHourText.setText(String.valueOf(Integer.parseInt(times.split(":")[0])));
                    awakeMinuteText.setText(String.valueOf(Integer.parseInt(times.split(":")[1])));

                    // light
                    String lightTimes = DateUtils.formatDuration(lightSleepTime);
                    lightHourText.setText(String.valueOf(Integer.parseInt(lightTimes.split(":")[0])));
                    lightMinuteText.setText(String.valueOf(Integer.parseInt(lightTimes.split(":")[1])));

                    // deep
                    String deepTimes = DateUtils.formatDuration(deepSleepTime);
                    deepHourText.setText(String.valueOf(Integer.parseInt(deepTimes.split(":")[0])));
                    deepMinuteText.setText(String.valueOf(Integer.parseInt(deepTimes.split(":")[1])));
                }
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                sleepChartView.setVisibility(View.GONE);
                deepSleepLayout.setVisibility(View.GONE);
                lightSleepLayout.setVisibility(View.GONE);
                awakeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    public void showReminderItems(List<SleepData> dataList) {

    }

    @Override
    public void showItemsError() {
    }
}
