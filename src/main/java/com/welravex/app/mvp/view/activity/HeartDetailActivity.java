/*
 * Shows one day's heart data: a heart-rate figure, a progress column and a histogram of at most
 * eight timed readings. initPage sets selectedDate to today, shows it with a "--" placeholder and
 * asks the presenter to load that date. Results come back through showHeartData or
 * showNoHeartData. The history icon opens CalendarActivity, and onActivityResult takes the chosen
 * date, resets the placeholder and loads again. selectedDate is the shared state: showHeartData
 * ignores any record whose timestamp does not equal DateUtils.parseDate(selectedDate).
 */
package com.welravex.app.mvp.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.TimeValue;
import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.SettingsDataView;
import com.welravex.app.contract.HeartRateCommandView;
import com.welravex.app.presenter.SettingsPresenter;
import com.welravex.app.util.TipUtil;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartDetailActivity extends BaseBluetoothDataActivity<HeartRateCommandView> implements SettingsDataView {
    private TextView dateText;
    private TextView heartText;
    private ColumnProgressView progressView;
    private ColumnHistogramView histogramView;

    private TextView progressDesc1;
    private TextView progressDesc2;
    private TextView progressDesc3;
    private TextView progressDesc4;
    private TextView progressDesc5;
    /**
     * Date string shown in dateText and passed to loadHeartData and CalendarActivity;
     * showHeartData also parses it to filter incoming records.
     */
    private String selectedDate;

    public static void start(Context context) {
        Intent starter = new Intent(context, HeartDetailActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        dateText = findViewById(R.id.item_heart_date);
        heartText = findViewById(R.id.item_heart);
        progressView = findViewById(R.id.detail_heart_title_progress_view);
        histogramView = findViewById(R.id.detail_heart_histogram_view);

        progressDesc1 = findViewById(R.id.detail_heart_title_progress_desc_1);
        progressDesc2 = findViewById(R.id.detail_heart_title_progress_desc_2);
        progressDesc3 = findViewById(R.id.detail_heart_title_progress_desc_3);
        progressDesc4 = findViewById(R.id.detail_heart_title_progress_desc_4);
        progressDesc5 = findViewById(R.id.detail_heart_title_progress_desc_5);
        // The share icon slot acts as a history button, so onShareClick opens the calendar rather
        // than sharing.
        shareView.setImageResource(R.mipmap.running_icon_history);
        // These three listeners lead to onClick, where each view shows an explanatory tip.
        findViewById(R.id.item_heart_unit).setOnClickListener(this);
        findViewById(R.id.item_heart).setOnClickListener(this);
        progressView.setOnClickListener(this);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        CalendarActivity.start(this, selectedDate);
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_detail;
    }

    @Override
    protected HeartRateCommandView createPresenter() {
        return new SettingsPresenter(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        titleView.setText(R.string.string_heart);
        // Fills at most five labels; a shorter array leaves the remaining labels as the layout set
        // them, and extra entries are ignored.
        String[] descs = getResources().getStringArray(com.welravex.app.R.array.heart_desc_array);
        if (descs.length > 0) {
            progressDesc1.setText(descs[0]);
        }
        if (descs.length > 1) {
            progressDesc2.setText(descs[1]);
        }
        if (descs.length > 2) {
            progressDesc3.setText(descs[2]);
        }
        if (descs.length > 3) {
            progressDesc4.setText(descs[3]);
        }
        if (descs.length > 4) {
            progressDesc5.setText(descs[4]);
        }
        // Defaults to today; this string must use the same format DateUtils.parseDate expects in
        // showHeartData, or no data will ever match.
        selectedDate = DateUtils.formatDate(new Date());
        showSelectedDate();
        if (presenter != null) {
            presenter.loadHeartData(selectedDate);
        }
    }

    @Override
    public void showNoHeartData() {
        super.showNoHeartData();
        // Clears the histogram data, labels and canvas and sets the progress column to 0;
        // heartText keeps the "--" set by showSelectedDate.
        histogramView.setFirstHistogramData(null);
        histogramView.setxLable(null);
        histogramView.clearCanvas();
        progressView.setValue(0);
    }

    private void showSelectedDate() {
        dateText.setText(selectedDate);
        // Placeholder until showHeartData delivers a record whose timestamp matches this date.
        heartText.setText("--");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 1010, RESULT_OK and a non-empty "date" extra changes the
        // date; a cancelled pick keeps the current day.
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("date"))) {
            selectedDate = data.getStringExtra("date");
            showSelectedDate();
            if (presenter != null) {
                presenter.loadHeartData(selectedDate);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.detail_heart_title_progress_view:
                TipUtil.showTip(this, getString(R.string.string_heart_progress_tip));
                break;
            case R.id.item_heart:
            case R.id.item_heart_unit:
                TipUtil.showTip(this, getString(R.string.string_heart_tip));
                break;
        }
    }

    @Override
    public void showHeartData(HeartData data) {
        super.showHeartData(data);
        // Exact equality: a record for another date is skipped, for example one that arrives after
        // the user has already picked a new day.
        if (data.getTimestamp() == DateUtils.parseDate(selectedDate)) {
            heartText.setText(String.valueOf(data.getHeartRate()));
            progressView.setValue(data.getHeartRate());
            List<HeartDetailData> details = data.getHeartDetails();

            // Bars are gathered across all detail records in list order, up to eight in total;
            // hisLength counts them and maxValue tracks the tallest.
            if (details != null && details.size() > 0) {
                List<ColumnHistogramView.ValueBean> beans = new ArrayList<>();
                List<String> labels = new ArrayList<>();
                int hisLength = 0, maxValue = 0;
                for (int i = 0; i < details.size(); i++) {
                    String hisData = details.get(i).getHeartDetails();
                    // Once eight bars are collected, the later detail records are not parsed at
                    // all.
                    if (hisLength >= 8) {
                        break;
                    }
                    if (!TextUtils.isEmpty(hisData)) {
                        List<TimeValue> lists = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(hisData);
                            for (int j = 0; j < jsonArray.length(); j++) {

                                TimeValue timeVale = new TimeValue();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // Each point is read from either the keys "time"/"value" (TimeValue as stored) or the
                                // long keys "timeStamp"/"heart"; a missing key leaves the
                                // TimeValue default.
                                if (jsonObject.has("time")) {
                                    timeVale.setTime(jsonObject.optLong("time"));
                                } else if (jsonObject.has("timeStamp")) {
                                    timeVale.setTime(jsonObject.optLong("timeStamp"));
                                }
                                if (jsonObject.has("value")) {
                                    timeVale.setValue(jsonObject.optInt("value"));
                                } else if (jsonObject.has("heart")) {
                                    timeVale.setValue(jsonObject.optInt("heart"));
                                }

                                lists.add(timeVale);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (lists.size() > 0) {
                            // Sorts newest first, so the bars taken from this record are its
                            // latest points; for example, times 100, 300, 200 become 300, 200,
                            // 100.
                            Collections.sort(lists, (o1, o2) -> (int) (o2.getTime() - o1.getTime()));
                            for (TimeValue item : lists) {
                                if (hisLength < 8) {
                                    ColumnHistogramView.ValueBean valueBean = new ColumnHistogramView.ValueBean();
                                    valueBean.setData(item.getValue());
                                    // The bar's x slot is the running index 0 to 7 across all
                                    // records, not the reading's time; the time only appears in
                                    // the matching label.
                                    valueBean.setTime(hisLength);
                                    beans.add(valueBean);

                                    // labels stays parallel to beans, with one HH:mm label for
                                    // each bar.
                                    String dateTime = DateUtils.format(item.getTime(), "HH:mm");
                                    labels.add(dateTime);
                                    hisLength += 1;
                                    if (maxValue < item.getValue()) {
                                        maxValue = item.getValue();
                                    }
                                }
                            }
                        }
                    }
                }
                histogramView.setFirstHistogramData(beans);
                histogramView.setxLable(labels);
                // If no bar was added, or all values were 0, the scale falls back to 250 so the
                // chart still has a non-zero maximum.
                histogramView.setMaxValue(maxValue == 0 ? 250.0F : maxValue);
            } else {
                // clear
                histogramView.setxLable(new ArrayList<>());
            }

            histogramView.clearCanvas();
        }
    }
}
