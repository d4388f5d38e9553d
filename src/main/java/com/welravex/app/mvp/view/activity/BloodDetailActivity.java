package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.ble.data.BloodData;
import app.ble.data.BloodDetailData;

import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.contract.ProfileCommandView;
import com.welravex.app.contract.ScheduleDataView;
import com.welravex.app.presenter.TrainPresenter;
import com.welravex.app.widgets.ColumnHistogramView;
import com.welravex.app.widgets.ColumnProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * desc   : 血压详情页
 */
public class BloodDetailActivity extends BaseBluetoothDataActivity<ProfileCommandView> implements ScheduleDataView {

    private ColumnHistogramView histogramView;
    private TextView dateView, bloodView;
    private ColumnProgressView sbpProgressView, dbpProgressView;
    private String date;

    /**
     * Resets the reading to "--" so a previous day's value never stays on screen until data for
     * the newly selected date arrives.
     */
    private void updateDisplay() {
        dateView.setText(date);
        bloodView.setText("--");
        sbpProgressView.setValue(0);
        dbpProgressView.setValue(0);
        histogramView.setFirstHistogramData(new ArrayList<>());
        histogramView.setxLable(new ArrayList<>());
        histogramView.clearCanvas();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, BloodDetailActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        histogramView = findViewById(R.id.detail_blood_histogram_view);
        dateView = findViewById(R.id.detail_blood_title_item_date);
        bloodView = findViewById(R.id.detail_blood_title_item_blood);

        sbpProgressView = findViewById(R.id.detail_blood_title_sbp_progress_view);
        dbpProgressView = findViewById(R.id.detail_blood_title_dbp_progress_view);

        // The share button is reused as a history entry; its click opens the calendar for the
        // currently shown date.
        shareView.setImageResource(R.mipmap.running_icon_history);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        CalendarActivity.start(this, date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 must match the request code used by CalendarActivity.start.
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing or empty date in the result keeps the current date and skips the
                    // reload.
                    if (!TextUtils.isEmpty(data.getStringExtra("date"))) {
                        date = data.getStringExtra("date");
                        updateDisplay();
                        if (null != presenter) {
                            presenter.loadBloodData(date);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected ProfileCommandView createPresenter() {
        return new TrainPresenter(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        titleView.setText(R.string.string_blood);
        // CalendarActivity splits this string on "-" into year, month and day, so the format must
        // keep that order.
        date = DateUtils.formatDate(new Date());
        updateDisplay();
        if (null != presenter) {
            presenter.loadBloodData(date);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_detail;
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    public void showBloodData(BloodData data) {
        super.showBloodData(data);
        long time = DateUtils.parseDate(date);
        // Exact equality with the parsed selected date is required, so a reply for any other day
        // leaves the view unchanged.
        if (data.getTimestamp() == time) { // 显示的日期与选择的日期一致时再显示数据
            String blood = "" + data.getCurrentSbp() + "/" + data.getCurrentDbp();
            bloodView.setText(blood);
            sbpProgressView.setValue(data.getCurrentSbp());
            dbpProgressView.setValue(data.getCurrentDbp());

            List<BloodDetailData> detailDataList = data.getBloodDetails();
            if (detailDataList != null && detailDataList.size() > 0) { // 有数据的情况显示血压曲折图

                List<ColumnHistogramView.ValueBean> listData = new ArrayList<>();
                List<String> xLabel = new ArrayList<>();
                // Only indices 0 to 6 are read, so the chart shows at most seven columns. A list
                // of three items gives three columns, and the extra indices are skipped.
                int last = 6;
                for (int i = 0; i < last + 1; i++) {
                    if (i > detailDataList.size() - 1)
                        continue;
                    BloodDetailData dItem = detailDataList.get(i);

                    ColumnHistogramView.ValueBean temp = new ColumnHistogramView.ValueBean();
                    temp.setData(dItem.getSbp());
                    // The column position is the list index, not the reading's time; the time is
                    // carried only by the label.
                    temp.setTime(i);
                    listData.add(temp);
                    xLabel.add(DateUtils.format(dItem.getTimestamp(), "HH:mm"));
                }
                histogramView.setFirstHistogramData(listData);
                histogramView.setxLable(xLabel);
                // Adds 10 of headroom above the peak, so a maximum of 140 gives a scale of 150. A
                // maximum of 0 falls back to a fixed scale of 250.
                histogramView.setMaxValue(data.getMaxSbp() == 0 ? 250 : (data.getMaxSbp() + 10));
                histogramView.clearCanvas();
            } else { // 无数据时情况柱状图
                histogramView.setxLable(new ArrayList<>());
                histogramView.clearCanvas();
            }
        }
    }
}
