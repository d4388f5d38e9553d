/*
 * Shows one settings screen for one of five band reminder kinds, chosen by the integer "type"
 * extra, and sends the chosen values to the band. The type drives everything: updateVisibility
 * hides the rows that kind does not use, initView loads its stored values from SpHelper and picks
 * the option lists, and initPage binds each still-visible wheel to its list and selection. Wheel
 * listeners, the switch and the repeat-day result only update fields. Nothing leaves the screen
 * until the done button (onShareClick) reads those fields, encodes a payload, saves the same
 * values under the kind's SpHelper keys and posts a KeyValue event.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.FormatUtil;
import com.welravex.app.widgets.SwitchButton;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The repeat row registers this activity as its click listener, so clicks on it are handled in
 * onClickView. The on/off switch reports to onCheckedChanged.
 */
public class ReminderSettingActivity extends BaseActivity implements SwitchButton.OnCheckedChangeListener {
    /**
     * These are whole rows that updateVisibility shows or hides per type. The label and wheel
     * fields below are hidden one by one where a row is only partly used.
     */
    private ConstraintLayout timeIntervalLayout;
    private ConstraintLayout repeatSettingLayout;
    private ConstraintLayout openLayout;
    private SwitchButton openSwitch;
    private TextView openText;
    private TextView tipText;
    private TextView repeatContentText;
    private TextView startLabel;
    private TextView stopLabel;
    private TextView timeLabel;
    private TextView intervalLabel;
    private WheelView startWheel;
    private WheelView stopWheel;
    private WheelView timeWheel;
    private WheelView intervalWheel;

    // 0 sedentary, 1 water, 2 heart rate detection, 3 reminder mode, 4 do not disturb
    private int reminderType;
    /**
     * Day flags in the form RepeatActivity edits, one "1" or "0" string per position. The capacity
     * of 7 is only a hint: for sedentary and water, initView replaces the list object with what
     * FormatUtil.toCharList builds from the stored string.
     */
    private ArrayList<String> repeatDays = new ArrayList<>(7);
    /**
     * This is the switch state. It is loaded from SpHelper in initView, changed by
     * onCheckedChanged, and written as the first payload byte on save.
     */
    private boolean enabled;
    /**
     * The stored hour and minute values are used only in initView, to find the matching entry in
     * timeList. On save, the times are parsed again from the selected wheel strings instead.
     */
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    /**
     * Like the times, sitDuration and frequency only serve in initView as lookup keys into
     * durationList and intervalList.
     */
    private int sitDuration;
    private int frequency;
    /**
     * These option lists are chosen per type in initView. For type 3, timeList holds the
     * reminder-mode labels from resources rather than times. Lists a type does not use stay null.
     */
    private List<String> timeList;
    private List<String> durationList;
    private List<String> intervalList;
    /**
     * Selected positions in the lists above, first set in initView from stored values and then by
     * the wheel listeners. onShareClick reads the list entries at these positions. For type 3,
     * only startIndex is used, as the mode choice.
     */
    private int startIndex;
    private int stopIndex;
    private int durationIndex;
    private int frequencyIndex;

    /**
     * Opens the screen for one reminder type. The value should be one of the cases handled below,
     * because a missing extra comes back as -1 and closes the screen.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ReminderSettingActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            // -1 is the fallback when no "type" extra was passed, and finish() is called then. Any
            // other value is kept, and a value outside 0..4 falls to the default branch of every
            // switch on it.
            reminderType = intent.getIntExtra("type", -1);
            if (reminderType == -1) {
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        // The toolbar's share button is reused as a done button. Its clicks arrive in
        // onShareClick, which performs the save.
        shareView.setImageResource(R.mipmap.ic_done);

        startWheel = findViewById(R.id.start_wheelView);
        stopWheel = findViewById(R.id.end_wheelView);
        timeWheel = findViewById(R.id.time_wheelView);
        intervalWheel = findViewById(R.id.interval_wheelView);

        startLabel = findViewById(R.id.start);
        stopLabel = findViewById(R.id.end);
        timeLabel = findViewById(R.id.time);
        intervalLabel = findViewById(R.id.interval);

        repeatContentText = findViewById(R.id.repeat_setting_content);
        openText = findViewById(R.id.open_tv);
        tipText = findViewById(R.id.tip_tv);

        timeIntervalLayout = findViewById(R.id.time_interval_layout);
        repeatSettingLayout = findViewById(R.id.repeat_setting_layout);
        openLayout = findViewById(R.id.open_layout);
        openSwitch = findViewById(R.id.open_switch);
        openSwitch.setOnCheckedChangeListener(this);

        repeatSettingLayout.setOnClickListener(this);

        // initPage binds data only to wheels that are VISIBLE, so the widgets hidden here also
        // decide which wheels get a list.
        updateVisibility();
    }

    /**
     * Each case hides the layouts and single widgets its reminder kind does not use. For example,
     * sedentary hides the interval wheel, and water and heart rate hide the duration wheel. The
     * tip text is made visible here only for sedentary. Types outside 0..4 leave the layout as
     * inflated.
     */
    private void updateVisibility() {
        switch (reminderType) {
            case 0:
                timeIntervalLayout.setVisibility(View.VISIBLE);
                repeatSettingLayout.setVisibility(View.VISIBLE);
                openLayout.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);

                intervalLabel.setVisibility(View.GONE);
                intervalWheel.setVisibility(View.GONE);
                break;
            case 1:
                timeIntervalLayout.setVisibility(View.VISIBLE);
                repeatSettingLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);

                timeWheel.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
                break;
            case 2:
                timeIntervalLayout.setVisibility(View.VISIBLE);
                repeatSettingLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);

                timeWheel.setVisibility(View.GONE);
                timeLabel.setVisibility(View.GONE);
                break;
            case 3:
                timeIntervalLayout.setVisibility(View.GONE);
                repeatSettingLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.GONE);

                startLabel.setVisibility(View.GONE);
                stopLabel.setVisibility(View.GONE);
                stopWheel.setVisibility(View.GONE);
                break;
            case 4:
                timeIntervalLayout.setVisibility(View.GONE);
                repeatSettingLayout.setVisibility(View.GONE);

                openLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Saves on done. Nothing is sent or stored unless the connection state is 2; otherwise a toast
     * asks the user to connect and the screen stays open. After a send, a success toast is shown
     * and the screen finishes.
     */
    @Override
    protected void onShareClick() {
        super.onShareClick();
        // state 2: the device is connected
        if (BleConnectionManager.getInstance().getState() == 2) {
            // Types 0, 1, 2 and 4 share the time-window parsing below. Only type 3 takes the else
            // branch.
            if (reminderType == 0
                || reminderType == 1
                || reminderType == 2
                || reminderType == 4) {
                // Time entries are "HH:MM" strings split on the colon: "07:30" gives beginHour 7
                // and beginMinute 30. A null or empty list leaves every value at 0. Sedentary
                // ignores the minutes.
                int beginHour = 0;
                if (timeList != null && timeList.size() > 0) {
                    beginHour = Integer.parseInt(timeList.get(startIndex).split(":")[0]);
                }
                int beginMinute = 0;
                if (timeList != null && timeList.size() > 0) {
                    beginMinute = Integer.parseInt(timeList.get(startIndex).split(":")[1]);
                }
                int endHour = 0;
                if (timeList != null && timeList.size() > 0) {
                    endHour = Integer.parseInt(timeList.get(stopIndex).split(":")[0]);
                }
                int endMinute = 0;
                if (timeList != null && timeList.size() > 0) {
                    endMinute = Integer.parseInt(timeList.get(stopIndex).split(":")[1]);
                }
                // The joined day flags become one byte through binaryStringToByte for the
                // sedentary and water payloads. The same string is stored unchanged, so initView
                // can rebuild the list with toCharList.
                String repeatWeek = FormatUtil.join(repeatDays);

                // Duration and interval entries are plain numbers parsed from the selected entry.
                // For types other than sedentary, durationList stays null, so timeValue stays 0.
                int timeValue = 0;
                if (durationList != null && durationList.size() > 0) {
                    timeValue = Integer.parseInt(durationList.get(durationIndex));
                }

                int intervalValue = 0;
                if (intervalList != null && intervalList.size() > 0) {
                    intervalValue = Integer.parseInt(intervalList.get(frequencyIndex));
                }

                // Each case builds its own payload and stores the same values under its own
                // SpHelper key prefix, so initView can restore the selections. It then sends the
                // payload and posts a KeyValue event naming the change.
                switch (reminderType) {
                    // 久坐
                    case 0:
                        // Sedentary payload: switch, start hour, stop hour, repeat byte, then
                        // duration and interval as two bytes each, low byte first. For example,
                        // interval 100 gives bytes 100 and 0, and 300 gives 300 & 0xff = 44 and
                        // 300 >> 8 = 1.
                        byte[] sedentary = new byte[8];
                        sedentary[0] = (byte) (enabled ? 1 : 0);
                        sedentary[1] = (byte) beginHour;
                        sedentary[2] = (byte) endHour;
                        sedentary[3] = CommonUtil.binaryStringToByte(repeatWeek);
                        sedentary[4] = (byte) (timeValue & 0xff);
                        sedentary[5] = (byte) (timeValue >> 8);
                        sedentary[6] = (byte) (intervalValue & 0xff);
                        sedentary[7] = (byte) (intervalValue >> 8);

                        SpHelper.put(context, "SIT_SWITCH", enabled);
                        SpHelper.put(context, "SIT_REPEAT_WEEK", repeatWeek);
                        SpHelper.put(context, "SIT_START_TIME", beginHour);
                        SpHelper.put(context, "SIT_STOP_TIME", endHour);
                        SpHelper.put(context, "SIT_TIME", timeValue);
                        SpHelper.put(context, "SIT_STEP", intervalValue);

                        BleConnectionManager.getInstance().sendData((byte) 37, sedentary);
                        EventBus.getDefault().post(new KeyValue("receive_change_sit_sedentary"));
                        break;
                    case 1:
                        // Water also carries minutes, so the time window takes four bytes. The
                        // interval again goes low byte first: 60 gives bytes 60 and 0.
                        byte[] water = new byte[8];
                        water[0] = (byte) (enabled ? 1 : 0);
                        water[1] = (byte) beginHour;
                        water[2] = (byte) beginMinute;
                        water[3] = (byte) endHour;
                        water[4] = (byte) endMinute;
                        water[5] = CommonUtil.binaryStringToByte(repeatWeek);
                        water[6] = (byte) (intervalValue & 0xff);
                        water[7] = (byte) (intervalValue >> 8);

                        SpHelper.put(context, "DRINK_SWITCH", enabled);
                        SpHelper.put(context, "DRINK_REPEAT_WEEK", repeatWeek);
                        SpHelper.put(context, "DRINK_START_TIME", beginHour);
                        SpHelper.put(context, "DRINK_START_TIME_MIN", beginMinute);
                        SpHelper.put(context, "DRINK_STOP_TIME", endHour);
                        SpHelper.put(context, "DRINK_STOP_TIME_MIN", endMinute);
                        SpHelper.put(context, "DRINK_FREQUENCY", intervalValue);

                        BleConnectionManager.getInstance().sendData((byte) 40, water);
                        EventBus.getDefault().post(new KeyValue("receive_change_water"));
                        break;
                    case 2:
                        // Heart rate has no repeat byte and keeps the interval in a single byte.
                        // It goes out through sendCommand with two leading command bytes instead
                        // of sendData.
                        byte[] heart = new byte[6];
                        heart[0] = (byte) (enabled ? 1 : 0);
                        heart[1] = (byte) beginHour;
                        heart[2] = (byte) beginMinute;
                        heart[3] = (byte) endHour;
                        heart[4] = (byte) endMinute;
                        heart[5] = (byte) intervalValue;

                        SpHelper.put(context, "HEART_SWITCH", enabled);
                        SpHelper.put(context, "HEART_START_TIME", beginHour);
                        SpHelper.put(context, "HEART_START_TIME_MIN", beginMinute);
                        SpHelper.put(context, "HEART_STOP_TIME", endHour);
                        SpHelper.put(context, "HEART_STOP_TIME_MIN", endMinute);
                        SpHelper.put(context, "HEART_FREQUENCY", intervalValue);

                        BleConnectionManager.getInstance().sendCommand((byte) 9, (byte) -110, heart);
                        EventBus.getDefault().post(new KeyValue("receive_change_heart_detection"));
                        break;
                    case 4:
                        // Do not disturb sends only the switch and the start and stop times. It
                        // stores no repeat days and no interval.
                        byte[] quiet = new byte[5];
                        quiet[0] = (byte) (enabled ? 1 : 0);
                        quiet[1] = (byte) beginHour;
                        quiet[2] = (byte) beginMinute;
                        quiet[3] = (byte) endHour;
                        quiet[4] = (byte) endMinute;

                        SpHelper.put(context, "NO_SWITCH", enabled);
                        SpHelper.put(context, "NO_START_TIME", beginHour);
                        SpHelper.put(context, "NO_START_TIME_MIN", beginMinute);
                        SpHelper.put(context, "NO_STOP_TIME", endHour);
                        SpHelper.put(context, "NO_STOP_TIME_MIN", endMinute);

                        BleConnectionManager.getInstance().sendCommand((byte) 6, (byte) 100, quiet);
                        EventBus.getDefault().post(new KeyValue("receive_change_disturb_mode"));
                        break;
                }
            } else {
                // Reminder mode: wheel position 0 maps to mode 2 and any other position maps to
                // mode 3, the reverse of the lookup in initView. The same value goes to SpHelper
                // and is sent as the only payload byte.
                if (startIndex == 0) {
                    SpHelper.put(context, "ALARM_MODE", 2);
                    BleConnectionManager.getInstance().sendCommand((byte) 6, (byte) 101, new byte[]{2});
                } else {
                    SpHelper.put(context, "ALARM_MODE", 3);
                    BleConnectionManager.getInstance().sendCommand((byte) 6, (byte) 101, new byte[]{3});
                }

                EventBus.getDefault().post(new KeyValue("receive_change_reminder_mode"));
            }

            Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(context, R.string.please_connect_device_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result is accepted only for request 1001 with RESULT_OK. A null or empty list is
     * ignored, so the previous days and their summary text stay. Otherwise the days are replaced
     * in the same list object and the summary text is rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("data");
            if (list != null && list.size() > 0) {
                repeatDays.clear();
                repeatDays.addAll(list);
                repeatContentText.setText(FormatUtil.formatRepeatDays(context, repeatDays));
            }
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // Only the field changes here. The value reaches the band and SpHelper when onShareClick
        // runs.
        this.enabled = isChecked;
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        int viewId = v.getId();
        if (viewId == R.id.repeat_setting_layout) {
            // Request code 1001 must match the check in onActivityResult. The current list is
            // passed, so RepeatActivity starts from the days already chosen.
            RepeatActivity.start(ReminderSettingActivity.this, repeatDays, 1001);
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        WheelView.WheelViewStyle normalStyle = new WheelView.WheelViewStyle();
        normalStyle.textColor = ContextCompat.getColor(context, R.color.color_808080);
        normalStyle.textSize = DensityUtils.dpToPx(context, 9.0F);
        normalStyle.selectedTextColor = ContextCompat.getColor(context, R.color.color_323232);
        normalStyle.selectedTextSize = DensityUtils.dpToPx(context, 10.0F);

        initView();

        if (timeList != null && timeList.size() > 0 && startWheel.getVisibility() == View.VISIBLE) {
            startWheel.setWheelAdapter(new ArrayWheelAdapter(this));
            startWheel.setWheelData(timeList);
            startWheel.setSelection(startIndex);
            startWheel.setStyle(normalStyle);
            startWheel.setSkin(WheelView.Skin.None);
            // A selection change only updates the index field. Nothing is sent until onShareClick.
            startWheel.setOnWheelItemSelectedListener((position, o) -> startIndex = position);
        }

        if (timeList != null && timeList.size() > 0 && stopWheel.getVisibility() == View.VISIBLE) {
            stopWheel.setWheelAdapter(new ArrayWheelAdapter(this));
            stopWheel.setWheelData(timeList);
            stopWheel.setSelection(stopIndex);
            stopWheel.setStyle(normalStyle);
            stopWheel.setSkin(WheelView.Skin.None);
            stopWheel.setOnWheelItemSelectedListener((position, o) -> stopIndex = position);
        }

        if (durationList != null && durationList.size() > 0 && timeWheel.getVisibility() == View.VISIBLE) {
            timeWheel.setWheelAdapter(new ArrayWheelAdapter(this));
            timeWheel.setWheelData(durationList);
            timeWheel.setSelection(durationIndex);
            timeWheel.setStyle(normalStyle);
            timeWheel.setSkin(WheelView.Skin.None);
            timeWheel.setOnWheelItemSelectedListener((position, o) -> durationIndex = position);
        }

        if (intervalList != null && intervalList.size() > 0 && intervalWheel.getVisibility() == View.VISIBLE) {
            intervalWheel.setWheelAdapter(new ArrayWheelAdapter(this));
            intervalWheel.setWheelData(intervalList);
            intervalWheel.setSelection(frequencyIndex);
            intervalWheel.setStyle(normalStyle);
            intervalWheel.setSkin(WheelView.Skin.None);
            intervalWheel.setOnWheelItemSelectedListener((position, o) -> frequencyIndex = position);
        }
    }

    /**
     * Picks the option lists, texts and title for the type and reads its saved values from
     * SpHelper, with the defaults shown when nothing is stored. It then turns those values into
     * wheel positions by formatting them like the list entries and looking them up.
     */
    private void initView() {
        switch (reminderType) {
            case 0:
                timeList = CommonUtil.getTimeOptions(false);
                durationList = CommonUtil.getDegreeOptions();
                intervalList = CommonUtil.getHundredOptions();

                tipText.setText(getString(R.string.sedentary_reminder_tips));
                setToolbarTitle(getString(R.string.sedentary_reminder));

                enabled = (boolean) SpHelper.get(context, "SIT_SWITCH", false);
                // The stored repeat string written by onShareClick is turned back into a list by
                // toCharList. This replaces the field's list object, so later results from
                // RepeatActivity fill this new list.
                repeatDays = FormatUtil.toCharList((String) SpHelper.get(context, "SIT_REPEAT_WEEK", ""));
                startHour = (int) SpHelper.get(context, "SIT_START_TIME", 0);
                stopHour = (int) SpHelper.get(context, "SIT_STOP_TIME", 0);
                sitDuration = (int) SpHelper.get(context, "SIT_TIME", 60);
                frequency = (int) SpHelper.get(context, "SIT_STEP", 100);

                repeatContentText.setText(FormatUtil.formatRepeatDays(context, repeatDays));
                openSwitch.setChecked(enabled);

                // Sedentary times are hour-only, so a stored hour of 8 is looked up as "08:00".
                startIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", startHour) + ":00");
                stopIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", stopHour) + ":00");
                durationIndex = durationList.indexOf(String.valueOf(sitDuration));
                frequencyIndex = intervalList.indexOf(String.valueOf(frequency));
                break;
            case 1:
                timeList = CommonUtil.getTimeOptions(true);
                intervalList = CommonUtil.getThirtyStepOptions();

                intervalLabel.setText(getText(R.string.interval_of_minute));
                openText.setText(getText(R.string.water_reminder));
                setToolbarTitle(getString(R.string.water_reminder));

                enabled = (boolean) SpHelper.get(context, "DRINK_SWITCH", false);
                repeatDays = FormatUtil.toCharList((String) SpHelper.get(context, "DRINK_REPEAT_WEEK", ""));
                startHour = (int) SpHelper.get(context, "DRINK_START_TIME", 0);
                startMinute = (int) SpHelper.get(context, "DRINK_START_TIME_MIN", 0);
                stopHour = (int) SpHelper.get(context, "DRINK_STOP_TIME", 0);
                stopMinute = (int) SpHelper.get(context, "DRINK_STOP_TIME_MIN", 0);
                frequency = (int) SpHelper.get(context, "DRINK_FREQUENCY", 60);

                repeatContentText.setText(FormatUtil.formatRepeatDays(context, repeatDays));
                openSwitch.setChecked(enabled);
                // Water uses both hour and minute, so a stored 7 and 30 are looked up as "07:30".
                startIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", startHour) + ":" + String.format(Locale.getDefault(), "%02d", startMinute));
                stopIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", stopHour) + ":" + String.format(Locale.getDefault(), "%02d", stopMinute));
                frequencyIndex = intervalList.indexOf(String.valueOf(frequency));

                break;
            case 2:
                timeList = CommonUtil.getTimeOptions(true);
                intervalList = CommonUtil.getTenStepOptions();

                intervalLabel.setText(getText(R.string.interval_of_minute));
                openText.setText(getText(R.string.heart_detection));
                tipText.setText(getString(R.string.heart_rate_detection_tips));
                setToolbarTitle(getString(R.string.heart_detection));

                enabled = (boolean) SpHelper.get(context, "HEART_SWITCH", false);
                startHour = (int) SpHelper.get(context, "HEART_START_TIME", 0);
                startMinute = (int) SpHelper.get(context, "HEART_START_TIME_MIN", 0);
                stopHour = (int) SpHelper.get(context, "HEART_STOP_TIME", 0);
                stopMinute = (int) SpHelper.get(context, "HEART_STOP_TIME_MIN", 0);
                frequency = (int) SpHelper.get(context, "HEART_FREQUENCY", 10);

                openSwitch.setChecked(enabled);

                repeatContentText.setText(FormatUtil.formatRepeatDays(context, repeatDays));
                startIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", startHour) + ":" + String.format(Locale.getDefault(), "%02d", startMinute));
                stopIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", stopHour) + ":" + String.format(Locale.getDefault(), "%02d", stopMinute));
                frequencyIndex = intervalList.indexOf(String.valueOf(frequency));
                break;
            case 3:
                timeList = Arrays.asList(getResources().getStringArray(R.array.reminder_mode_array));

                setToolbarTitle(getString(R.string.reminder_mode));
                // A stored mode of 2 selects position 0. Any other value, including the default 3,
                // selects position 1, which matches the save mapping in onShareClick.
                int mode = (int) SpHelper.get(context, "ALARM_MODE", 3);
                if (mode == 2) {
                    startIndex = 0;
                } else {
                    startIndex = 1;
                }

                break;
            case 4:
                // Do not disturb has no duration or interval list. Those fields stay as they were,
                // so their wheels get no data in initPage.
                timeList = CommonUtil.getTimeOptions(true);

                openText.setText(getText(R.string.disturb_mode));
                tipText.setText(getString(R.string.quiet_mode_tips));
                setToolbarTitle(getString(R.string.disturb_mode));

                enabled = (boolean) SpHelper.get(context, "NO_SWITCH", false);
                startHour = (int) SpHelper.get(context, "NO_START_TIME", 0);
                startMinute = (int) SpHelper.get(context, "NO_START_TIME_MIN", 0);
                stopHour = (int) SpHelper.get(context, "NO_STOP_TIME", 0);
                stopMinute = (int) SpHelper.get(context, "NO_STOP_TIME_MIN", 0);

                openSwitch.setChecked(enabled);

                startIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", startHour) + ":" + String.format(Locale.getDefault(), "%02d", startMinute));
                stopIndex = timeList.indexOf(String.format(Locale.getDefault(), "%02d", stopHour) + ":" + String.format(Locale.getDefault(), "%02d", stopMinute));
                break;
            default:
                break;
        }
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter is used; loading and saving happen in this activity.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reminder_setting;
    }

    /**
     * Returning true shows the toolbar button that this screen uses as done.
     */
    @Override
    public boolean isShareVisible() {
        return true;
    }
}
