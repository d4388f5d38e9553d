/*
 * Creates a new alarm or edits an existing one and saves it through the presenter. start passes an
 * optional alarm under "alarmClock", and handleIntent keeps it. initPage fills two wheels with
 * zero-padded hours and minutes, preselects the alarm's time or the current time, and loads the
 * repeat days. The wheels and the result from RepeatActivity keep selectedHour, selectedMinute and
 * repeatDays current. The toolbar's done button builds or updates the alarm and calls addAlarm,
 * and showAlarmSaved hands the alarm back to the caller and closes the screen.
 */
package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.ble.data.AlarmClockData;
import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.contract.AlarmListView;
import com.welravex.app.contract.AlarmView;
import com.welravex.app.presenter.SportPresenter;
import com.welravex.app.util.AccountUtils;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.FormatUtil;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddAlarmClockActivity extends BaseActivity<AlarmView> implements AlarmListView {


    private WheelView startWheel;
    private WheelView endWheel;
    /**
     * Index into hours, which equals the hour itself because hours holds "00" to "23" in order.
     * selectedMinute works the same way over minutes.
     */
    private int selectedHour;
    private int selectedMinute;
    private TextView repeatText;

    /**
     * Null when adding a new alarm; set by handleIntent when the caller passes an alarm to edit.
     */
    private AlarmClockData alarmClock;

    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    /**
     * Repeat-day entries that are passed to and from RepeatActivity and joined into the alarm's
     * cycle string.
     */
    private ArrayList<String> repeatDays = new ArrayList<>();

    /**
     * A null alarm adds no extra, which puts the screen in add mode. The caller receives the saved
     * alarm in onActivityResult under requestCode.
     */
    public static void start(Activity context, AlarmClockData alarmClockData, int requestCode) {
        Intent intent = new Intent(context, AddAlarmClockActivity.class);
        if (alarmClockData != null) {
            intent.putExtra("alarmClock", alarmClockData);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        startWheel = findViewById(R.id.start_wheelView);
        endWheel = findViewById(R.id.end_wheelView);
        repeatText = findViewById(R.id.repeat_setting_content);
        // The toolbar action becomes a done icon, and tapping it reaches onShareClick.
        shareView.setImageResource(R.mipmap.ic_done);
        findViewById(R.id.repeat_setting_layout).setOnClickListener(this);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        // Any state other than 2 is handled as not connected: nothing is saved and a toast asks
        // the user to connect first.
        if (BleConnectionManager.getInstance().getState() == 2) {
            if (alarmClock == null) {
                alarmClock = new AlarmClockData();
                alarmClock.setRemind("0");
                // Time is built from the wheel indices, so indices 7 and 5 give "07:05".
                alarmClock.setTime(hours.get(selectedHour) + ":" + minutes.get(selectedMinute));
                alarmClock.setCycle(FormatUtil.join(repeatDays));
                // Reads the stored "mac" preference, with an empty string when none is stored.
                alarmClock.setMac((String) SpHelper.get(context, "mac", ""));
                alarmClock.setMid(AccountUtils.getUserId(context));
                alarmClock.setType("1");
                // alarmTime is today's formatted date, a space, and then the same HH:mm text as
                // time.
                alarmClock.setAlarmTime(DateUtils.formatDate(new Date()) + " " + hours.get(selectedHour) + ":" + minutes.get(selectedMinute));
                alarmClock.setUpload("0");
            } else {
                // Editing keeps every other field of the passed alarm and refreshes only
                // alarmTime, cycle and time.
                alarmClock.setAlarmTime(DateUtils.formatDate(new Date()) + " " + hours.get(selectedHour) + ":" + minutes.get(selectedMinute));
                alarmClock.setCycle(FormatUtil.join(repeatDays));
                alarmClock.setTime(hours.get(selectedHour) + ":" + minutes.get(selectedMinute));
            }
            if (presenter != null) {
                // Success comes back through showAlarmSaved below, which returns the result and
                // closes the screen.
                presenter.addAlarm(alarmClock);
            }
        } else {
            Toast.makeText(context, R.string.please_connect_device_first, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code that onClickView uses for RepeatActivity.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> arrayList = data.getStringArrayListExtra("data");
            // An empty or missing list keeps the previous repeat days.
            if (arrayList != null && arrayList.size() > 0) {
                this.repeatDays.clear();
                this.repeatDays.addAll(arrayList);
                repeatText.setText(FormatUtil.formatRepeatDays(context, repeatDays));
            }

        }

    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        if (v.getId() == R.id.repeat_setting_layout) {
            RepeatActivity.start(this, repeatDays, 1001);
        }
    }


    @Override
    public void showAlarmSaveFailed() {
        Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAlarmsLoadFailed() {

    }

    @Override
    public void showAlarmDeleteFailed() {

    }

    @Override
    protected AlarmView createPresenter() {
        return new SportPresenter(this);
    }

    @Override
    public void showAlarms(List<AlarmClockData> beans) {

    }

    @Override
    public void showAlarmDeleted(AlarmClockData bean) {

    }

    @Override
    public void showAlarmSaved(AlarmClockData bean) {
        Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        // Returns the alarmClock field, not bean, so the caller gets the object built or edited in
        // onShareClick.
        intent.putExtra("alarmClock", alarmClock);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            // Only a non-null extra replaces alarmClock; without one the screen stays in add mode.
            AlarmClockData data = (AlarmClockData) intent.getSerializableExtra("alarmClock");
            if (data != null) {
                alarmClock = data;
            }
        }

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Entries are zero-padded so that "07" from an alarm's time string matches index 7 below.
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.getDefault(), "%02d", i));
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format(Locale.getDefault(), "%02d", i));
        }
        if (alarmClock != null) {
            setToolbarTitle(getString(R.string.edit_alarm_clock));
            String time = alarmClock.getTime();
            // Splits "HH:mm", so "07:30" gives indices 7 and 30. indexOf matches only the
            // two-digit forms built above.
            selectedHour = hours.indexOf(time.split(":")[0]);
            selectedMinute = minutes.indexOf(time.split(":")[1]);
            repeatDays = FormatUtil.toCharList(alarmClock.getCycle());
        } else {
            setToolbarTitle(getString(R.string.add_alarm_clock));
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY runs from 0 to 23 and MINUTE from 0 to 59, the same ranges as the list
            // indices, so they serve directly as selections.
            selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectedMinute = calendar.get(Calendar.MINUTE);
            // A new alarm starts from an empty cycle string.
            repeatDays = FormatUtil.toCharList("");
        }


        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = ContextCompat.getColor(context, R.color.color_808080);
        // Text sizes are given in dp and converted to pixels for the wheel style.
        style.textSize = DensityUtils.dpToPx(context, 9f);
        style.selectedTextColor = ContextCompat.getColor(context, R.color.color_323232);
        style.selectedTextSize = DensityUtils.dpToPx(context, 10f);


        this.startWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        this.startWheel.setWheelData(hours);
        this.startWheel.setSelection(selectedHour);
        this.startWheel.setStyle(style);
        this.startWheel.setSkin(WheelView.Skin.None);
        // Each scroll stores the new index, which onShareClick reads back through hours and
        // minutes.
        this.startWheel.setOnWheelItemSelectedListener((position, o) -> selectedHour = position);

        this.endWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        this.endWheel.setWheelData(minutes);
        this.endWheel.setSelection(selectedMinute);
        this.endWheel.setStyle(style);
        this.endWheel.setSkin(WheelView.Skin.None);
        this.endWheel.setOnWheelItemSelectedListener((position, o) -> selectedMinute = position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_alarm_clock;
    }

    @Override
    public boolean isShareVisible() {
        // Shows the done action that saves the alarm.
        return true;
    }


}
