/*
 * Shows one day's blood-oxygen reading for the selected date as a headline value, a progress bar
 * and a histogram of up to seven detail samples. initPage sets the date to today and asks the
 * presenter to load it. onShareClick (the history icon) lets the user pick another date, which comes back through
 * onActivityResult and triggers a new load. Each load first resets the headline to "--" via
 * refreshDisplay. showOxygenData then fills the views only when the delivered record's timestamp
 * equals the parsed selectedDate.
 */
package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.ble.data.OxygenData;
import app.ble.data.OxygenDetailData;
import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.FeedbackCommandView;
import com.welravex.app.contract.ProfileDataView;
import com.welravex.app.presenter.AlarmPresenter;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OxygenDetailActivity extends BaseBluetoothDataActivity<FeedbackCommandView> implements ProfileDataView {

    private ColumnHistogramView histogramView;
    private TextView dateText;
    private TextView valueText;
    private ColumnProgressView progressView;

    private String selectedDate;

    /**
     * Shows the current date and resets the reading to "--", so the previous day's value is not
     * left on screen while the new day loads.
     */
    private void refreshDisplay() {
        dateText.setText(selectedDate);
        valueText.setText("--");
        progressView.setValue(0);
        histogramView.setFirstHistogramData(new ArrayList<>());
        histogramView.setxLable(new ArrayList<>());
        histogramView.clearCanvas();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OxygenDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        dateText = findViewById(R.id.detail_oxygen_title_item_date);
        valueText = findViewById(R.id.detail_oxygen_title_item);
        progressView = findViewById(R.id.detail_oxygen_title_progress_view);
        histogramView = findViewById(R.id.detail_oxygen_histogram_view);

        // Reuses the base class's shareView slot with the history icon.
        shareView.setImageResource(R.mipmap.running_icon_history);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        // Passes the current date so the calendar can open on it; the chosen date is read back in
        // onActivityResult.
        CalendarActivity.start(this, selectedDate);
    }

    @Override
    public void showNoOxygenData() {
        super.showNoOxygenData();
        // Empty labels plus clearCanvas make the histogram redraw without axis labels.
        histogramView.setxLable(new ArrayList<>());
        histogramView.clearCanvas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1010 that carries a non-empty "date" extra
        // changes the date. A cancel or an empty date keeps the current day and skips the reload.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("date"))) {
                selectedDate = data.getStringExtra("date");
                refreshDisplay();
                if (presenter != null) {
                    presenter.loadOxygenData(selectedDate);
                }
            }
        }
    }

    @Override
    protected FeedbackCommandView createPresenter() {
        return new AlarmPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oxygen_detail;
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        titleView.setText(R.string.string_oxygen);
        // Starts on today, formatted with DateUtils.formatDate, which is the string form that
        // showOxygenData later parses back to compare timestamps.
        selectedDate = DateUtils.formatDate(new Date());
        refreshDisplay();
        if (presenter != null) {
            presenter.loadOxygenData(selectedDate);
        }
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }



    @Override
    public void showOxygenData(OxygenData mOxygenData) {
        super.showOxygenData(mOxygenData);

        // A record for any other day fails this check and leaves the views untouched, for example
        // a late reply for a date the user has since left.
        if (mOxygenData.getTimestamp() == DateUtils.parseDate(selectedDate)) {
            valueText.setText(String.valueOf(mOxygenData.getOxygen()));
            progressView.setValue(mOxygenData.getOxygen());

            List<OxygenDetailData> dataList = mOxygenData.getOxygenDetails();


            if (dataList != null && dataList.size() > 0) {
                List<ColumnHistogramView.ValueBean> valueBeanList = new ArrayList<>();
                List<String> xLabel = new ArrayList<>();
                // At most seven columns are built. With 10 samples only indices 0–6 are used; with
                // 3 samples the guard on the next line skips indices 3–6. The column index is the
                // x position, and the sample time becomes its HH:mm label.
                for (int i = 0; i < 7; i++) {
                    if (i <= dataList.size() - 1) {
                        OxygenDetailData mStepDetailData = dataList.get(i);
                        ColumnHistogramView.ValueBean valueBean = new ColumnHistogramView.ValueBean();
                        valueBean.setData(mStepDetailData.getOxygen());
                        valueBean.setTime(i);
                        valueBeanList.add(valueBean);
                        xLabel.add(DateUtils.format(mStepDetailData.getTimestamp(), "HH:mm"));
                    }
                }
                histogramView.setFirstHistogramData(valueBeanList);
                histogramView.setxLable(xLabel);
                // The y axis is fixed at 100 for every day.
                histogramView.setMaxValue(100f);
            } else {
                histogramView.setxLable(new ArrayList<>());
            }

            // Redraws with whatever data and labels were set above.
            histogramView.clearCanvas();
        }
    }
}
