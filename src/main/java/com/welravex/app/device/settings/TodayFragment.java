/*
 * Runs the home screen for the current day: it shows the band's connection and sync state and
 * today's steps, sleep, heart rate, blood pressure, oxygen, temperature and newest sport record.
 * initData resets the cards and asks the presenter to load each kind of data for today's date. The
 * show methods apply incoming data only when its timestamp matches today. Sync is started by
 * posting events on EventBus, and onMessageEvent follows the progress events, arming a 60-second
 * timeout on start and reloading every card on final success. onResume repeats the reset and
 * reload when the day changes, using todayDateString as shared state.
 */
package com.welravex.app.device.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.immersionbar.ImmersionBar;
import app.ble.BleConnectionManager;
import app.band.connect.AutoConnector;
import app.band.connect.HealthSyncManager;
import app.ble.data.BloodData;
import app.ble.data.HeartData;
import app.ble.data.HeartDetailData;
import app.ble.data.OxygenData;
import app.ble.data.SleepData;
import app.ble.data.SleepDetailData;
import app.ble.data.SportDetailData;
import app.ble.data.StepData;
import app.ble.data.TemperatureData;
import app.ble.data.TemperatureDetailData;
import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataFragment;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.event.KeyValue;
import com.welravex.app.contract.NotifyCommandView;
import com.welravex.app.contract.ThemeDataView;
import com.welravex.app.presenter.SettingPresenter;
import com.welravex.app.util.BitmapUtils;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.ImageLoader;
import com.welravex.app.util.LogHelper;
import com.welravex.app.mvp.view.activity.BloodDetailActivity;
import com.welravex.app.mvp.view.activity.HeartDetailActivity;
import com.welravex.app.mvp.view.activity.MainActivity;
import com.welravex.app.mvp.view.activity.NewQRCodeActivity;
import com.welravex.app.mvp.view.activity.NewSportHistoryListActivity;
import com.welravex.app.mvp.view.activity.OxygenDetailActivity;
import com.welravex.app.mvp.view.activity.ScanDeviceActivity;
import com.welravex.app.mvp.view.activity.SleepDetailActivity;
import com.welravex.app.mvp.view.activity.SportCountdownActivity;
import com.welravex.app.mvp.view.activity.StepDetailActivity;
import com.welravex.app.mvp.view.activity.UserCenterActivity;
import com.welravex.app.widgets.CircleProgressView;
import com.welravex.app.widgets.ColumnProgressView;
import com.welravex.app.widgets.NewSleepChartView;
import com.welravex.app.widgets.PolylineView;
import com.welravex.app.widgets.SleepChartView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The presenter is a SettingPresenter typed as NotifyCommandView. Click, connection, bind, profile
 * and sync callbacks come in through overrides of the base fragment, and each override calls super
 * first.
 */
public class TodayFragment extends BaseBluetoothDataFragment<NotifyCommandView> implements ThemeDataView {

    /*页面View*/
    private ImageView userIconView;
    private TextView userNameText;
    private TextView userDescText;
    private TextView connectStateText;
    private TextView sleepDateText;
    private TextView heartDateText;
    private TextView bloodDateText;
    private TextView tempDateText;
    private TextView sleepHourText;
    private TextView sleepMinuteText;
    private TextView heartText;
    private TextView bloodText;
    private TextView tempText;
    private TextView deepSleepHourText;
    private TextView deepSleepMinuteText;
    private TextView lightSleepHourText;
    private TextView lightSleepMinuteText;
    private TextView awakeHourText;
    private TextView awakeMinuteText;
    private TextView oxygenDateText;
    private TextView oxygenText;
    /**
     * Enabled when connected or when no device is bound, so a tap either starts a manual sync or
     * begins the bind flow. It is disabled while connecting, while disconnected and during a sync.
     */
    private LinearLayout connectStateLayout;
    /**
     * Pull-to-refresh is enabled only in the connected state of updateConnectState and after a
     * successful sync, so a pull always targets a live link.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircleProgressView stepProgressView;
    /**
     * Only resetTodayViews touches this chart, to hide it. showSleepData draws into
     * newSleepChartView instead.
     */
    private SleepChartView sleepChartView;
    private NewSleepChartView newSleepChartView;
    private LinearLayout noDataLayout;
    private LinearLayout noDataHeartLayout;
    private LinearLayout noDataTempLayout;
    private PolylineView heartChartView;
    private ColumnProgressView sbpProgressView;
    private ColumnProgressView dbpProgressView;
    private ColumnProgressView oxygenProgressView;
    private PolylineView tempChartView;
    private ConstraintLayout stepLayout;
    private ConstraintLayout sleepLayout;
    private ConstraintLayout heartLayout;
    private ConstraintLayout bloodLayout;
    private ConstraintLayout oxygenLayout;
    private ConstraintLayout tempLayout;

    private ImageView sportItemIcon;
    private ImageView sportStartIcon;
    private ImageView sportMoreIcon;

    private TextView sportFontText;
    /**
     * Besides displaying the record time, this text is read back by onSportData to decide whether
     * a new record is newer than the one shown.
     */
    private TextView sportDateText;
    private TextView sportDistanceText;
    private TextView sportDurationText;
    private TextView sportCalorieText;
    private TextView sportStartText;
    private TextView sportMoreText;
    private ConstraintLayout sportLayout;
    /**
     * Hidden in initPage and again whenever a sport record is shown.
     */
    private View spaceView;

    private ConstraintLayout deepSleepTitleLayout;//深睡
    private ConstraintLayout lightSleepTitleLayout;//浅睡
    private ConstraintLayout awakeSleepTitleLayout;//清醒

    /**
     * Written only by resetTodayViews. onResume compares it with the current formatted date to
     * detect a day change.
     */
    private String todayDateString;

    /**
     * All four dialogs are kept in fields so onDestroyView can dismiss them. Each button handler
     * dismisses its dialog and clears the field.
     */
    private AlertDialogBuilder bluetoothDialog;
    private AlertDialogBuilder gpsDialog;
    private AlertDialogBuilder sportLocationDialog;
    private AlertDialogBuilder locationDialog;

    /** 处理同步超时任务 */
    private Handler handler = new Handler();
    /**
     * Runs when no final success event arrives within the delay set on sync start. It restores the
     * connection text and sets the BLE link to low-power priority.
     */
    private Runnable syncTimeoutTask = () -> {
        // The status text falls back to the plain connection state rather than a failure message.
        // The swipe spinner is not touched here.
        updateConnectState();
        BleConnectionManager.getInstance().requestLowPowerPriority();
    };

    /**
     * 更新连接状态
     */
    private void updateConnectState(){
        // A null context is treated the same as no bound device, so the text shows the bind prompt
        // instead of throwing.
        boolean isBind = context != null && (boolean) SpHelper.get(context, "bind_device", false);
        if(isBind){
            // 2 为已连接状态
            if(BleConnectionManager.getInstance().getState() == 2){
                connectStateText.setText(getString(R.string.string_connected));
                swipeRefreshLayout.setEnabled(true);
                connectStateLayout.setEnabled(true);
            }else {
                // Not connected but bound: the label depends only on whether the Bluetooth adapter
                // is on. In both cases refresh and the status tap are disabled until a connection
                // is made.
                if(AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                    connectStateText.setText(getString(R.string.string_connecting));
                    swipeRefreshLayout.setEnabled(false);
                    connectStateLayout.setEnabled(false);
                }else {
                    connectStateText.setText(getString(R.string.string_disconnected));
                    swipeRefreshLayout.setEnabled(false);
                    connectStateLayout.setEnabled(false);
                }
            }
        }else{
            // Unbound: refresh stays off, but the status layout stays clickable so onViewClick can
            // run the Bluetooth, location and permission checks of the bind path.
            connectStateText.setText(getString(R.string.bind_device));
            swipeRefreshLayout.setEnabled(false);
            connectStateLayout.setEnabled(true);
        }
    }


    /**
     * 清空临时数据
     */
    private void resetTodayViews() {
        // Storing the date here is what lets onResume detect a day change. Only the sleep, heart
        // and temperature date labels and the step, sleep and heart cards are cleared. The blood
        // and oxygen cards keep whatever they last showed.
        todayDateString = DateUtils.formatDate(new Date());
        sleepDateText.setText(todayDateString);
        heartDateText.setText(todayDateString);
        tempDateText.setText(todayDateString);

        // Texts are passed as calorie, distance, step, the same order showStepData uses.
        // setProgress takes steps, calories and distance in that order.
        stepProgressView.setTexts("0", "0", "0");
        stepProgressView.setProgress(0, 0, 0);

        sleepHourText.setText("--");
        sleepMinuteText.setText("--");

        deepSleepTitleLayout.setVisibility(View.GONE);
        awakeSleepTitleLayout.setVisibility(View.GONE);
        lightSleepTitleLayout.setVisibility(View.GONE);
        // The sleep card stays in its no-data state until showSleepData receives a non-empty
        // detail list for today.
        noDataLayout.setVisibility(View.VISIBLE);
        sleepChartView.setVisibility(View.GONE);
        newSleepChartView.setVisibility(View.GONE);

        noDataHeartLayout.setVisibility(View.VISIBLE);
        heartChartView.setVisibility(View.GONE);
    }

    /**
     * 加载用户信息
     */
    private void loadUserProfile() {
        // The stored name falls back to the generic user string when no name has been saved.
        String userName=(String)SpHelper.get(context, "username", getString(R.string.string_sport_user));
        userNameText.setText(userName);
        userDescText.setText(getString(R.string.string_sport_first_user));
        String bitmapString=(String)SpHelper.get(context, "userIcon", "");
        // Any exception while decoding or loading the stored icon string falls back to the default
        // icon, as does an empty string. onUserIconChanged repeats the same logic.
        if(!TextUtils.isEmpty(bitmapString)){
          try {
              ImageLoader.getInstance(context).load(BitmapUtils.loadBitmap(bitmapString), userIconView);
          }catch (Exception exception){userIconView.setImageResource(R.mipmap.ic_user_icon_default);}

        } else {
            userIconView.setImageResource(R.mipmap.ic_user_icon_default);

        }

    }

    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    /**
     * 关闭弹窗
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending post, so neither the sync timeout nor the one-second
        // status refresh can run against destroyed views.
        handler.removeCallbacksAndMessages(null);
        // Dialogs are dismissed before their fields are cleared, so none stays attached to a
        // window whose fragment view is gone.
        if(bluetoothDialog != null){
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        }
        if(gpsDialog != null){
            gpsDialog.dismiss();
            gpsDialog = null;
        }
        if(sportLocationDialog != null){
            sportLocationDialog.dismiss();
            sportLocationDialog = null;
        }
        if(locationDialog != null){
            locationDialog.dismiss();
            locationDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_today;
    }

    @Override
    protected NotifyCommandView createPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    protected void initData() {
        // 初始更新连接状态
        updateConnectState();

        // 加载默认
        resetTodayViews();
        // 加载当天数据
        if (presenter != null) {
            // One date string is shared by all loads, so every card is asked about the same day
            // even if the call runs across midnight.
            String dateString = DateUtils.formatDate(new Date());
            presenter.loadStepData(dateString);
            presenter.loadSleepData(dateString);
            presenter.loadHeartData(dateString);
            presenter.loadOxygenData(dateString);
            presenter.loadTemperatureData(dateString);
            presenter.loadBloodData(dateString);
            presenter.loadSportRecords();
        }
    }

    @Override
    protected void initView() {
        LogHelper.debug(TodayFragment.class, "initPrepare");

        // Only the profile header is filled here. All health data comes through initData.
        loadUserProfile();

    }

    @Override
    protected void onInvisible() {
        LogHelper.debug(TodayFragment.class, "onInvisible");
    }

    @Override
    public void onStepGoalChanged() {
        super.onStepGoalChanged();
        if(presenter != null) {
            // Reloading today's steps makes showStepData recompute the ring ratios against the
            // newly stored goal.
            presenter.loadStepData(DateUtils.formatDate(new Date()));
        }
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
        LogHelper.info(TodayFragment.class.getSimpleName(), "onResponseConnectFail");
        updateConnectState();
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        LogHelper.info(TodayFragment.class.getSimpleName(), "onResponseConnectSuccess");
        // updateConnectState runs right after and sets the final text from the bind flag and the
        // manager state, so this assignment is only the first value shown.
        connectStateText.setText(getString(R.string.string_connected));
        updateConnectState();
    }

    @Override
    public void onConnecting() {
        super.onConnecting();
        LogHelper.info(TodayFragment.class.getSimpleName(), "onResponseConnecting");
        // Only the text changes here. The enabled states of refresh and the status layout are left
        // to updateConnectState.
        connectStateText.setText(getString(R.string.string_connecting));
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        userIconView =  rootView.findViewById(R.id.today_user_icon);
        userNameText =  rootView.findViewById(R.id.today_user_name);
        userDescText =  rootView.findViewById(R.id.today_user_desc);
        connectStateText =  rootView.findViewById(R.id.today_connect_state_tv);
        connectStateLayout =  rootView.findViewById(R.id.today_connect_state_layout);
        stepProgressView =  rootView.findViewById(R.id.today_step_circleProgressView);
        swipeRefreshLayout =  rootView.findViewById(R.id.today_swipeRefreshLayout);
        NestedScrollView mScrollView =  rootView.findViewById(R.id.today_scrollView);

        spaceView = rootView.findViewById(R.id.today_space);
        sportLayout = rootView.findViewById(R.id.item_sport_layout);
        sportFontText = rootView.findViewById(R.id.item_sport_font);
        sportDateText = rootView.findViewById(R.id.item_sport_date);
        sportDistanceText = rootView.findViewById(R.id.today_sport_distance_tv);
        sportDurationText = rootView.findViewById(R.id.today_sport_duration_tv);
        sportCalorieText = rootView.findViewById(R.id.today_sport_calorie_tv);
        sportStartIcon = rootView.findViewById(R.id.today_sport_start_iv);
        sportMoreIcon = rootView.findViewById(R.id.today_sport_more_iv);
        sportItemIcon= rootView.findViewById(R.id.item_sport_iv);
        sportStartText = rootView.findViewById(R.id.today_sport_start_tv);
        sportMoreText = rootView.findViewById(R.id.today_sport_more_tv);

        sleepDateText =  rootView.findViewById(R.id.item_sleep_date);
        heartDateText =  rootView.findViewById(R.id.item_heart_date);
        bloodDateText =  rootView.findViewById(R.id.today_blood_title_item_date);
        oxygenDateText =  rootView.findViewById(R.id.item_oxygen_date);
        tempDateText =  rootView.findViewById(R.id.item_temp_date);

        sleepHourText =  rootView.findViewById(R.id.item_sleep_hour);
        sleepMinuteText =  rootView.findViewById(R.id.item_sleep_minute);
        heartText = rootView.findViewById(R.id.item_heart);

        bloodText =  rootView.findViewById(R.id.today_blood_title_item_blood);
        oxygenText =  rootView.findViewById(R.id.item_oxygen);
        tempText =  rootView.findViewById(R.id.item_temp);
        TextView sleepGoalText =  rootView.findViewById(R.id.item_sleep_goal);
        noDataLayout =  rootView.findViewById(R.id.no_data_layout);
        sleepChartView =  rootView.findViewById(R.id.today_sleep_chart_view);
        newSleepChartView =  rootView.findViewById(R.id.today_sleep_new_chart_view);

        noDataHeartLayout = rootView.findViewById(R.id.no_data_heart_layout);
        heartChartView = rootView.findViewById(R.id.item_heart_view);

        sbpProgressView =  rootView.findViewById(R.id.today_blood_title_sbp_progress_view);
        dbpProgressView =  rootView.findViewById(R.id.today_blood_title_dbp_progress_view);
        oxygenProgressView =  rootView.findViewById(R.id.item_oxygen_view);
        tempChartView =  rootView.findViewById(R.id.item_temp_view);

        stepLayout =  rootView.findViewById(R.id.today_step_layout);
        sleepLayout =  rootView.findViewById(R.id.today_sleep_layout);
        heartLayout =  rootView.findViewById(R.id.today_heart_layout);
        bloodLayout =  rootView.findViewById(R.id.today_blood_layout);
        oxygenLayout =  rootView.findViewById(R.id.today_oxygen_layout);
        tempLayout =  rootView.findViewById(R.id.today_temp_layout);

        noDataTempLayout = rootView.findViewById(R.id.no_data_temp_layout);

        deepSleepTitleLayout = rootView.findViewById(R.id.detail_sleep_title_deep);
        deepSleepHourText = rootView.findViewById(R.id.detail_item_sleep_deep_sleep_hour_tv);
        deepSleepMinuteText = rootView.findViewById(R.id.detail_item_sleep_deep_sleep_minute_tv);

        lightSleepTitleLayout = rootView.findViewById(R.id.detail_sleep_title_light);
        lightSleepHourText = rootView.findViewById(R.id.detail_item_sleep_light_sleep_hour_tv);
        lightSleepMinuteText = rootView.findViewById(R.id.detail_item_sleep_light_sleep_minute_tv);

        awakeSleepTitleLayout = rootView.findViewById(R.id.detail_sleep_title_awake);
        awakeHourText = rootView.findViewById(R.id.detail_item_sleep_awake_hour_tv);
        awakeMinuteText = rootView.findViewById(R.id.detail_item_sleep_awake_minute_tv);

        // 顶部控件下移状态栏高度
        ViewGroup.MarginLayoutParams userIconLayoutParams = (ViewGroup.MarginLayoutParams) userIconView.getLayoutParams();
        // The top margin adds the status bar height to a 10dp gap, so the header clears that
        // offset.
        userIconLayoutParams.topMargin = ImmersionBar.getStatusBarHeight(this) + DensityUtils.dpToPx(context, 10.0f);
        userIconLayoutParams.leftMargin = DensityUtils.dpToPx(context, 10.0f);
        userIconView.setLayoutParams(userIconLayoutParams);

        // The name uses the same offset as the icon, so both stay on one line below the status
        // bar.
        ViewGroup.MarginLayoutParams userNameLayoutParams = (ViewGroup.MarginLayoutParams) userNameText.getLayoutParams();
        userNameLayoutParams.topMargin = ImmersionBar.getStatusBarHeight(this) + DensityUtils.dpToPx(context, 10.0f);
        userNameLayoutParams.leftMargin = DensityUtils.dpToPx(context, 10.0f);
        userNameText.setLayoutParams(userNameLayoutParams);

        ViewGroup.MarginLayoutParams connectLayoutParams = (ViewGroup.MarginLayoutParams) connectStateLayout.getLayoutParams();
        // The status layout sits 15dp below the status bar instead of 10dp, and keeps its left
        // margin from the layout.
        connectLayoutParams.topMargin = ImmersionBar.getStatusBarHeight(this) + DensityUtils.dpToPx(context, 15.0f);
        connectStateLayout.setLayoutParams(connectLayoutParams);

        // These cards start hidden. The blood, oxygen and temperature show methods make them
        // visible only when data for today arrives.
        bloodLayout.setVisibility(View.GONE);
        oxygenLayout.setVisibility(View.GONE);

        spaceView.setVisibility(View.GONE);
        tempLayout.setVisibility(View.GONE);

        // The fragment itself is the click listener. onViewClick switches on these view ids, and
        // the temperature card gets no listener.
        connectStateLayout.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userDescText.setOnClickListener(this);
        sportStartIcon.setOnClickListener(this);
        sportMoreIcon.setOnClickListener(this);
        stepLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        heartLayout.setOnClickListener(this);
        bloodLayout.setOnClickListener(this);
        oxygenLayout.setOnClickListener(this);

        // Two guards stop a second sync: a pending timeout and a sync already running, each with
        // its own message. Otherwise the start event sets the status text and arms the timeout in
        // onMessageEvent, and the second event asks for the band sync. The spinner is cleared only
        // by the final success event.
        swipeRefreshLayout.setOnRefreshListener(() -> {

            if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                showMessage(getString(R.string.is_sya_data_wait_tip));
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if(HealthSyncManager.getInstance(context).isSyncing()) {
                showMessage(getString(R.string.is_sya_dial_wait_tip));
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // 开始同步数据
            EventBus.getDefault().post(new KeyValue("receive_step_data_start"));
            EventBus.getDefault().post(new KeyValue("auto_syn_ble_data"));
            swipeRefreshLayout.setRefreshing(true);

        });

        // The bundled font is applied to the two sport buttons for every language except Japanese.
        if (!CommonUtil.getLanguageCode().equals("ja")) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VarietyShow.ttf");
            sportStartText.setTypeface(typeface);
            sportMoreText.setTypeface(typeface);
        }

        // Chinese and Japanese keep the layout text size. All other languages use 13.
        if (!CommonUtil.getLanguageCode().equals("zh") && !CommonUtil.getLanguageCode().equals("ja")) {
            sportMoreText.setTextSize(13);
            sportStartText.setTextSize(13);
        }
    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        // The bind prompt is set first, then updateConnectState picks the real label from the
        // stored bind flag and the connection state.
        connectStateText.setText(getString(R.string.bind_device));
        updateConnectState();
    }

    @Override
    public void onUserIconChanged() {
        super.onUserIconChanged();
        String bitmapString = (String) SpHelper.get(context, "userIcon", "");
        if (!TextUtils.isEmpty(bitmapString)) {
            try {
                ImageLoader.getInstance(context).load(BitmapUtils.loadBitmap(bitmapString), userIconView);
            } catch (Exception exception) {
                userIconView.setImageResource(R.mipmap.ic_user_icon_default);
            }
        } else {
            userIconView.setImageResource(R.mipmap.ic_user_icon_default);
        }
    }

    @Override
    public void onUserNameChanged() {
        super.onUserNameChanged();
        // The same preference key and default as loadUserProfile, so a cleared name shows the
        // generic user string again.
        userNameText.setText((String) SpHelper.get(context, "username", getString(R.string.string_sport_user)));
    }

    /**
     * 处理同步过程中的事件
     * @param keyValue
     */
    @Override
    public void onMessageEvent(KeyValue keyValue) {
        // Sync progress arrives as a sequence of keys. The start key arms the timeout, the five
        // numbered success keys show steps 1 to 5 and keep the status layout disabled, and the
        // final key cancels the timeout and reloads. The text and layout are null-checked because
        // events may arrive before initPage has bound the views.
        super.onMessageEvent(keyValue);
        if (keyValue != null) {
            String key = keyValue.getKey();
            if (key.equals("receive_step_data_start")) {
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.is_syn_data));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
                // Every start event posts another timeout. removeCallbacks in the final branch
                // removes all pending posts of this Runnable, so repeated starts are cancelled
                // together.
                handler.postDelayed(syncTimeoutTask, 60000L);
            } else if (key.equals("receive_step_data_success")) {
                if (connectStateText != null) {
                    // The number fills the progress string's format argument. For example, 1 after
                    // steps, 2 after sleep, 3 after heart rate.
                    connectStateText.setText(getString(R.string.is_syn_ing_data, 1));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
            } else if (key.equals("receive_sleep_data_success")) {
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.is_syn_ing_data, 2));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
            } else if (key.equals("receive_heart_data_success")) {
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.is_syn_ing_data, 3));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
            } else if (key.equals("receive_four_data_success")) {
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.is_syn_ing_data, 4));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
            } else if (key.equals("receive_five_data_success")) {
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.is_syn_ing_data, 5));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(false);
                }
            } else if (key.equals("receive_data_success")) {
                handler.removeCallbacks(syncTimeoutTask);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                if (connectStateText != null) {
                    connectStateText.setText(getString(R.string.syn_data_success));
                }
                if (connectStateLayout != null) {
                    connectStateLayout.setEnabled(true);
                }
                // The success text stays up for one second before updateConnectState replaces it
                // with the connection label.
                handler.postDelayed(() -> updateConnectState(), 1000L);
                if (presenter != null) {
                    // Every card is reloaded for today's date so the freshly synced records
                    // replace what was shown.
                    String dateString = DateUtils.formatDate(new Date());
                    presenter.loadStepData(dateString);
                    presenter.loadSleepData(dateString);
                    presenter.loadHeartData(dateString);
                    presenter.loadOxygenData(dateString);
                    presenter.loadTemperatureData(dateString);
                    presenter.loadSportRecords();
                    presenter.loadBloodData(dateString);
                }
            }
        }
    }

    @Override
    @SuppressLint({"CheckResult", "NonConstantResourceId"})
    public void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.go_to_bind_device:
                // Tapping the bind button while connected asks the manager to disconnect. In any
                // other state it opens the device scan screen.
                if(BleConnectionManager.getInstance().getState() == 2){
                    BleConnectionManager.getInstance().requestDisconnect();
                }else{
                    ScanDeviceActivity.start(getActivity());
                }
                break;

            case R.id.today_blood_layout:
                BloodDetailActivity.start(getActivity());
                break;

            case R.id.today_heart_layout:
                HeartDetailActivity.start(getActivity());
                break;

            case R.id.today_oxygen_layout:
                OxygenDetailActivity.start(getActivity());
                break;
            case R.id.today_step_layout:
                StepDetailActivity.start(getActivity());
                break;

            case R.id.today_sleep_layout:
                SleepDetailActivity.start(getActivity());
                break;
            case R.id.today_connect_state_layout:
                // Bound: this is a manual sync with the same two guards and events as
                // pull-to-refresh. Unbound: the checks run in order, first Bluetooth on, then
                // location services on, then location permission, then camera and storage access,
                // and the flow ends by opening NewQRCodeActivity.
                boolean isBind=(boolean) SpHelper.get(context, "bind_device", false);
                if(isBind){
                    if(HealthSyncManager.getInstance(context).isTimeoutEnabled()){
                        showMessage(getString(R.string.is_sya_data_wait_tip));
                        return;
                    }
                    if(HealthSyncManager.getInstance(context).isSyncing()) {
                        showMessage(getString(R.string.is_sya_dial_wait_tip));
                        return;
                    }
                    EventBus.getDefault().post(new KeyValue("receive_step_data_start"));

                    EventBus.getDefault().post(new KeyValue("auto_syn_ble_data"));/*同步数据*/
                }else{
                    if(!AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
                        showBluetoothDisabledDialog();
                    }else {
                        boolean locationState = CommonUtil.isLocationEnabled(context);
                        if(!locationState) {
                            showGpsDisabledDialog();
                            return;
                        }
                        // PermissionHelper needs a host activity, so the flow stops quietly when
                        // the fragment is detached.
                        if(getActivity() == null)return;
                        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                        int permissionCheck2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                        // The explanation dialog appears only when both fine and coarse location
                        // are denied. Either one being granted skips straight to the camera and
                        // storage step.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                            // Any earlier instance is dismissed first, so repeated taps never
                            // stack two dialogs on one field.
                            if(locationDialog != null){
                                locationDialog.dismiss();
                                locationDialog = null;
                            }
                            locationDialog = new AlertDialogBuilder(context);
                            locationDialog.build();
                            locationDialog.setTitle(getString(R.string.string_tip));
                            locationDialog.setMessage(getString(R.string.string_location_permission_allow_description_bluetooth));
                            locationDialog.setPositiveButton(getString(R.string.go_to), v -> {
                                // On Android 11 and later, storage comes from all-files access
                                // rather than WRITE_EXTERNAL_STORAGE. If that access is still
                                // missing after the grant, the system settings page opens with
                                // request code 101, and onActivityResult continues the flow from
                                // there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    String[] perms = new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                    };
                                    PermissionHelper.getInstance().requestPermissions(getActivity(), () -> {
                                        if (Environment.isExternalStorageManager()) {
                                            NewQRCodeActivity.start(context);
                                        } else {
                                            PermissionHelper.getInstance().requestAllFilesAccess(TodayFragment.this, 101);
                                        }
                                    }, perms);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // Android 10 still uses WRITE_EXTERNAL_STORAGE and adds
                                    // background location, which exists from that version on.
                                    String[] perms = new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION
                                    };
                                    PermissionHelper.getInstance().requestPermissions(getActivity(), () -> NewQRCodeActivity.start(context), perms);
                                } else {
                                    // Before Android 10 the list has no background location, since
                                    // that permission does not exist there.
                                    String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                    PermissionHelper.getInstance().requestPermissions(getActivity(), () -> NewQRCodeActivity.start(context), perms);
                                }
                                // The dialog is closed right after the request is issued. The
                                // permission callbacks continue without it.
                                locationDialog.dismiss();
                                locationDialog = null;
                            });
                            locationDialog.setNegativeButton(getString(R.string.cancel), v -> {
                                locationDialog.dismiss();
                                locationDialog = null;
                            });
                            locationDialog.setCancelable(false);
                            locationDialog.show();
                        } else {
                            // Location is already granted. On Android 11 and later the QR screen
                            // opens directly when all-files access is present. Otherwise camera is
                            // requested first, then all-files access through code 101 if still
                            // missing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Environment.isExternalStorageManager()) {
                                    NewQRCodeActivity.start(context);
                                } else {
                                    PermissionHelper.getInstance().requestPermissions(getActivity(), () -> {
                                        if (Environment.isExternalStorageManager()) {
                                            NewQRCodeActivity.start(context);
                                        } else {
                                            PermissionHelper.getInstance().requestAllFilesAccess(TodayFragment.this, 101);
                                        }
                                    }, new String[]{Manifest.permission.CAMERA});
                                }
                            } else {
                                // Below Android 11 the storage read and write permissions are
                                // requested together with camera.
                                PermissionHelper.getInstance().requestPermissions(getActivity(), () -> NewQRCodeActivity.start(context), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                            }
                        }
                    }
                }
                break;
            case R.id.today_user_name:
            case R.id.today_user_icon:
            case R.id.today_user_desc:
                UserCenterActivity.start(context);
                break;

            case R.id.today_sport_start_iv:
                // Starting a workout follows the same rule as binding: the explanation dialog
                // appears only if neither location permission is granted. The permission list
                // grows with the Android version, with ACTIVITY_RECOGNITION added from Android 10.
                if(getActivity() == null)return;
                int permissionCheck4 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                int permissionCheck5 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheck4 != PackageManager.PERMISSION_GRANTED && permissionCheck5 != PackageManager.PERMISSION_GRANTED) {
                    if(sportLocationDialog != null){
                        sportLocationDialog.dismiss();
                        sportLocationDialog = null;
                    }
                    sportLocationDialog = new AlertDialogBuilder(context);
                    sportLocationDialog.build();
                    sportLocationDialog.setTitle(getString(R.string.string_tip));
                    sportLocationDialog.setMessage(getString(R.string.string_location_permission_allow_description));
                    sportLocationDialog.setPositiveButton(getString(R.string.go_to), v -> {
                        String[] perms;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            perms = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION};
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION};
                        } else {
                            perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        }
                        requestSportPermissions(perms);
                        sportLocationDialog.dismiss();
                        sportLocationDialog = null;
                    });
                    sportLocationDialog.setNegativeButton(getString(R.string.cancel), v -> {
                        sportLocationDialog.dismiss();
                        sportLocationDialog = null;
                    });
                    sportLocationDialog.setCancelable(false);
                    sportLocationDialog.show();
                } else {
                    String[] perms;
                    // Location is already held, so only the version-specific remainder is
                    // requested. Android 11 and later need only ACTIVITY_RECOGNITION here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        perms = new String[]{Manifest.permission.ACTIVITY_RECOGNITION};
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION};
                    } else {
                        perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    }
                    requestSportPermissions(perms);
                }
                break;

            case R.id.today_sport_more_iv:
                // The history screen opens with no permission checks.
                NewSportHistoryListActivity.start(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Only hides the card. A later showTemperatureData for today makes it visible again.
     */
    public void hideTemperatureLayout() {
        tempLayout.setVisibility(View.GONE);
    }

    /**
     * 显示步数
     * @param stepData
     */
    @Override
    public void showStepData(StepData stepData) {
        // Each show method repeats this rule: today's formatted date is parsed back with DateUtils
        // and compared for exact equality with the record's timestamp.
        long dateValue = stepData.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        // Data is applied only when its date equals the start of today in seconds. Any other
        // day, including yesterday's data arriving late, is ignored and leaves the reset values in
        // place.
        if (dateValue == today) {
            // Goals default to 10000 steps, 300 calories and 5 distance units when none are
            // stored.
            int stepGoal =(int)SpHelper.get(context, "step_goal", 10000);
            int calorieGoal = (int)SpHelper.get(context, "calorie_goal", 300);
            int kmGoal = (int)SpHelper.get(context, "distance_goal", 5);
            // The 1.0f factor forces float division. For example, 5000 steps against 10000 gives
            // 0.5, where integer division would give 0. The calorie and distance ratios work the
            // same way: 150 of 300 gives 0.5, and 2.5 of 5 gives 0.5.
            float stepRatio = stepData.getTotalStep() * 1.0f / stepGoal;
            double calorieRatio = stepData.getTotalCalorie() / Double.valueOf(calorieGoal);
            double km = stepData.getTotalDistance();
            double kmRatio = km / (Double.valueOf(kmGoal));//目标里程
            // Calorie and distance are shown rounded to one decimal place, while the ratios use
            // the unrounded values.
            String calorie = String.valueOf(CommonUtil.roundDecimal(stepData.getTotalCalorie(), 1));
            String step = String.valueOf(stepData.getTotalStep());
            String distance = String.valueOf(CommonUtil.roundDecimal(stepData.getTotalDistance(), 1));
            stepProgressView.setTexts(calorie, distance, step);
            stepProgressView.setProgress(stepRatio, (float) calorieRatio, (float) kmRatio);
        }
    }

    /**
     * 显示睡眠
     * @param sleepData
     */
    @Override
    public void showSleepData(SleepData sleepData) {
        long dateValue = sleepData.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        if (dateValue == today) {
            int totalSleep = sleepData.getTotalSleepDuration();
            // The first two colon-separated fields of the formatted duration are taken as hours
            // and minutes. parseInt drops leading zeros, so "07" displays as 7.
            String[] timeSplit = DateUtils.formatDuration(totalSleep).split(":");
            sleepHourText.setText(String.valueOf(Integer.parseInt(timeSplit[0])));
            sleepMinuteText.setText(String.valueOf(Integer.parseInt(timeSplit[1])));

            // A null or empty detail list puts the card back into its no-data state while still
            // showing the total above.
            List<SleepDetailData> mList = sleepData.getSleepDetails();
            if (mList != null && mList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                newSleepChartView.setVisibility(View.VISIBLE);
                deepSleepTitleLayout.setVisibility(View.VISIBLE);
                lightSleepTitleLayout.setVisibility(View.VISIBLE);
                awakeSleepTitleLayout.setVisibility(View.VISIBLE);
                int deepSleep = 0, lightSleep = 0, awakeSleep = 0;
                NewSleepChartView.SleepSegment sleepSegment;
                List<NewSleepChartView.SleepSegment> sleepSegmentList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++){
                    SleepDetailData sleepDetailData = mList.get(i);
                    sleepSegment = new NewSleepChartView.SleepSegment();
                    // The cast applies before the division, so the chart gets whole units of a
                    // sixtieth of the raw duration. For example, 1800 becomes 30.
                    sleepSegment.setDuration((int) sleepDetailData.getSleepDuration() / 60);
                    sleepSegment.setSleepType(sleepDetailData.getSleepBeginMode());
                    sleepSegment.setStartTime(DateUtils.format(sleepDetailData.getBeginTime(), "HH:mm"));
                    sleepSegmentList.add(sleepSegment);
                    // Mode 0 counts as awake, mode 1 as light, and every other mode value,
                    // including unexpected ones, as deep sleep.
                    if (sleepDetailData.getSleepBeginMode() == 0) {
                        awakeSleep += sleepDetailData.getSleepDuration();
                    } else if (sleepDetailData.getSleepBeginMode() == 1){
                        lightSleep += sleepDetailData.getSleepDuration();

                    } else {
                        deepSleep += sleepDetailData.getSleepDuration();
                    }
                }
                if (sleepSegmentList.size() > 0) {
                    newSleepChartView.setValue(sleepSegmentList);
                    String mAwakeSleep, mLightSleep, mDeepSleep;
                    // Each phase total goes through the same formatting and split as the overall
                    // total, so the same field layout applies.
                    mAwakeSleep = DateUtils.formatDuration(awakeSleep);
                    String[] awake = mAwakeSleep.split(":");
                    awakeHourText.setText(String.valueOf(Integer.parseInt(awake[0])));
                    awakeMinuteText.setText(String.valueOf(Integer.parseInt(awake[1])));
                    mLightSleep = DateUtils.formatDuration(lightSleep);
                    String[] light = mLightSleep.split(":");
                    lightSleepHourText.setText(String.valueOf(Integer.parseInt(light[0])));
                    lightSleepMinuteText.setText(String.valueOf(Integer.parseInt(light[1])));
                    mDeepSleep = DateUtils.formatDuration(deepSleep);
                    String[] deep = mDeepSleep.split(":");
                    deepSleepHourText.setText(String.valueOf(Integer.parseInt(deep[0])));
                    deepSleepMinuteText.setText(String.valueOf(Integer.parseInt(deep[1])));
                }
                LogHelper.debug(TodayFragment.class, "mList = " + sleepSegmentList.toString());
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                newSleepChartView.setVisibility(View.GONE);
                deepSleepTitleLayout.setVisibility(View.GONE);
                lightSleepTitleLayout.setVisibility(View.GONE);
                awakeSleepTitleLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 显示心率数据
     * @param heartRateDataDaily
     */
    @Override
    public void showHeartData(HeartData heartRateDataDaily) {
        long dateValue = heartRateDataDaily.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        if (dateValue == today) {
            // The chart and value are shown as soon as today's record arrives, even with an empty
            // detail list, which draws an empty chart.
            noDataHeartLayout.setVisibility(View.GONE);
            heartChartView.setVisibility(View.VISIBLE);
            heartDateText.setText(DateUtils.formatDate(new Date()));
            heartText.setText(String.valueOf(heartRateDataDaily.getHeartRate()));

            List<HeartDetailData> lists = heartRateDataDaily.getHeartDetails();
            if (lists.size() > 0) {
                // Sorts details by time, newest first.
                Collections.sort(lists, (heartDetailData, t1) -> (int) (t1.getTimestamp() - heartDetailData.getTimestamp()));
            }
            LogHelper.debug(TodayFragment.class.getSimpleName(), "onResponseHeartData = " + heartRateDataDaily.toString());

            int max = 0;
            List<PolylineView.DataPoint> mHeartPointList = new ArrayList<>();

            if (lists.size() > 0) {
                // The list was sorted newest first, so walking it backwards adds points in
                // chronological order, oldest to newest.
                for (int position = lists.size() - 1; position >= 0; position --) {
                    HeartDetailData heartDetailData = lists.get(position);
                    // The chart ceiling is the highest per-detail maximum plus 30. For example, a
                    // peak of 120 gives 150, and an empty list gives 30.
                    if (heartDetailData.getMaxHeart() > max) {
                        max = heartDetailData.getMaxHeart();
                    }
                    String hours = DateUtils.format(heartDetailData.getTimestamp(), "HH");
                    String minutes = DateUtils.format(heartDetailData.getTimestamp(), "mm");
                    PolylineView.DataPoint polylinePoint = new PolylineView.DataPoint();
                    polylinePoint.setValue(heartDetailData.getHeart() + "");
                    // Each point's time is its minute of the day. For example, 13:45 becomes 13 *
                    // 60 + 45 = 825.
                    polylinePoint.setTime(Integer.parseInt(hours) * 60 + Integer.parseInt(minutes));
                    mHeartPointList.add(polylinePoint);
                }
            }
            heartChartView.setData(mHeartPointList, max + 30);
        }
    }

    /**
     * 显示血压
     * @param bloodPressureData
     */
    @Override
    public void showBloodData(BloodData bloodPressureData) {
        long dateValue = bloodPressureData.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        if (dateValue == today) {
            // The card is revealed only by a record for today, because initPage hid it.
            bloodLayout.setVisibility(View.VISIBLE);
            bloodDateText.setText(DateUtils.formatDate(new Date()));

            // The text shows systolic over diastolic, for example "120/80", and each column view
            // gets its own value.
            String bloodPressureString = bloodPressureData.getCurrentSbp() + "/" + bloodPressureData.getCurrentDbp();
            bloodText.setText(bloodPressureString);
            sbpProgressView.setValue(bloodPressureData.getCurrentSbp());
            dbpProgressView.setValue(bloodPressureData.getCurrentDbp());
        }
    }

    /**
     * 显示血氧
     * @param oxygenData
     */
    @Override
    public void showOxygenData(OxygenData oxygenData) {
        long dateValue = oxygenData.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        if (dateValue == today) {
            oxygenLayout.setVisibility(View.VISIBLE);
            oxygenDateText.setText(DateUtils.formatDate(new Date()));
            oxygenText.setText(String.valueOf(oxygenData.getOxygen()));
            // Oxygen is drawn against a fixed maximum of 100, so a reading of 98 fills 98 of 100.
            oxygenProgressView.setValueAndMax(oxygenData.getOxygen(), 100);
        }
    }


    /**
     * 显示体温
     * @param temperatureData
     */
    @Override
    public void showTemperatureData(TemperatureData temperatureData) {
        super.showTemperatureData(temperatureData);
        // The date label is refreshed before the day check, so it reads today even when the record
        // is for another day.
        tempDateText.setText(DateUtils.formatDate(new Date()));
        long dateValue = temperatureData.getTimestamp();
        long today = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        if (dateValue == today){
            tempLayout.setVisibility(View.VISIBLE);
            tempChartView.setVisibility(View.VISIBLE);
            noDataTempLayout.setVisibility(View.GONE);

            tempText.setText(String.valueOf(temperatureData.getTemperature()));
            List<TemperatureDetailData> mList = temperatureData.getTemperatureDetails();
            TemperatureDetailData temperatureDetailData;
            List<PolylineView.DataPoint> temptraturePointList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++){
                // Points are added only when the day's overall temperature is at least 28. Below
                // that, the chart receives an empty list while the value text still shows the
                // reading.
                if (temperatureData.getTemperature() >= 28) {
                    temperatureDetailData = mList.get(i);
                    String hours = DateUtils.format(temperatureDetailData.getTimestamp(), "HH");
                    String minutes = DateUtils.format(temperatureDetailData.getTimestamp(), "mm");
                    String seconds = DateUtils.format(temperatureDetailData.getTimestamp(), "ss");
                    PolylineView.DataPoint polylinePoint = new PolylineView.DataPoint();
                    polylinePoint.setValue(temperatureDetailData.getTemperature() + "");
                    // The x value is the minute of the day, the same as the heart chart. The chart
                    // ceiling is fixed at 42.0.
                    polylinePoint.setTime(Integer.parseInt(hours) * 60 + Integer.parseInt(minutes));
                    temptraturePointList.add(polylinePoint);
                }
            }
            tempChartView.setData(temptraturePointList, 42.0F);
        } else {
            noDataTempLayout.setVisibility(View.VISIBLE);
            tempChartView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null todayDateString also counts as a change, because equals returns false for null,
        // so the first resume before any reset runs the full reload.
        String newTodayDateString = DateUtils.formatDate(new Date());
        if (!newTodayDateString.equals(todayDateString)) {
            // 重置 UI 并重新获取数据
            resetTodayViews();

            if (presenter != null) {
                presenter.loadStepData(newTodayDateString);
                presenter.loadSleepData(newTodayDateString);
                presenter.loadHeartData(newTodayDateString);
                presenter.loadOxygenData(newTodayDateString);
                presenter.loadTemperatureData(newTodayDateString);
                presenter.loadSportRecords();
                presenter.loadBloodData(newTodayDateString);

            }
            // After a day change with a live connection, a sync starts automatically, posting the
            // same two events as a manual sync.
            if(BleConnectionManager.getInstance().getState() == 2){
                EventBus.getDefault().post(new KeyValue("receive_step_data_start"));
                EventBus.getDefault().post(new KeyValue("auto_syn_ble_data"));/*同步数据*/
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are only logged. The index walks both arrays together, assuming they have the
        // same length.
        for(int i = 0; i < permissions.length;i ++) {
            LogHelper.info(TodayFragment.class.getSimpleName(), "onRequestPermissionsResult = " + permissions[i] + " ; " + grantResults[i]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从所有文件访问权限设置页返回
        if(requestCode == 101){
            // Code 101 comes from the QR flow and code 102 from the sport flow. Each continues
            // only on Android 11 and later, and only if all-files access was actually granted,
            // after asking the app to start logging.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(Environment.isExternalStorageManager()){
                    WelraVexApp.getInstance().initLogsIfPermitted();
                    NewQRCodeActivity.start(context);
                }
            }
        } else if(requestCode == 102){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(Environment.isExternalStorageManager()){
                    WelraVexApp.getInstance().initLogsIfPermitted();
                    SportCountdownActivity.start(getActivity());
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the status update away from a fragment not attached to an activity, where
        // getString would fail.
        if(isVisibleToUser && isAdded()){
            updateConnectState();
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Light status bar icons are used, matching the dark header the content is drawn under.
        immersionBar.statusBarDarkFont(false);
        immersionBar.init();
    }

    @Override
    public void onSportData(SportDetailData sportDetailData) {
        // 仅显示比当前显示更晚的运动记录
        boolean showRecord = true;
        // The shown record is replaced only when the new one is at least as recent. If the card is
        // hidden, or its date text is empty, "-" or "--", any record is shown.
        if(sportLayout.getVisibility() == View.VISIBLE){
            String dateString = sportDateText.getText().toString();
            if(!TextUtils.isEmpty(dateString)){
                if(!"-".equals(dateString) && !"--".equals(dateString)){
                    // The displayed text is parsed with the exact pattern used to write it below,
                    // so the comparison runs on the same value that was stored.
                    long lastDate = DateUtils.parse(dateString, "yyyy-MM-dd a HH:mm:ss");
                    if(sportDetailData.getSportTimes() >= lastDate){
                        showRecord = true;
                    }else{
                        showRecord = false;
                    }
                }
            }
        }
        if(showRecord) {
            sportLayout.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.GONE);

            String[] sports = getResources().getStringArray(R.array.sport_detail_type);
            String title = "";
            // Types outside the array bounds, negative or too large, take the first title. The
            // icon switch below falls back to the steps icon in the same case.
            if (sportDetailData.getSportType() <= sports.length - 1 && sportDetailData.getSportType() >=0 ) {
                title = sports[sportDetailData.getSportType()];
            } else {
                title = sports[0];
            }
            sportFontText.setText(title);
            sportDateText.setText(DateUtils.format(sportDetailData.getSportTimes(), "yyyy-MM-dd a HH:mm:ss"));
            // The raw distance is divided by 1000 and rounded to two places. For example, 3500
            // becomes 3.5.
            double distance = sportDetailData.getDistance() / 1000.0;
            sportDistanceText.setText(String.valueOf(CommonUtil.roundDecimal(distance, 2)));
            sportDurationText.setText(DateUtils.formatDuration(sportDetailData.getDuration()));
            sportCalorieText.setText(String.valueOf(CommonUtil.roundDecimal(sportDetailData.getCalorie(), 2)));
            // Only the listed type codes have their own icons. Every other code, including ones
            // that have a title in the array, shows the steps icon.
            switch (sportDetailData.getSportType()) {
                case 0://步行
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_walk);
                    break;
                case 1://跑步
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_outdoor_run);
                    break;
                case 2://跑步机
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_indoor_run);
                    break;
                case 3://登山
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_climb);
                    break;
                case 10://- 户外单车
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_outdoor_cycle);
                    break;
                case 13://- 瑜伽
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_yoga);
                    break;
                case 17://- 游泳
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_swim);
                    break;
                case 19:
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_indoor_cycle);
                    break;
                case 21:
                    sportItemIcon.setImageResource(R.mipmap.ic_sport_free_train);
                    break;
                default:
                    sportItemIcon.setImageResource(R.mipmap.ic_steps);
                    break;
            }
        }
    }

    @Override
    public void showRecords(List<SportDetailData> sportList) {
        // Only the first element is passed on, and the method returns at once. A null or empty
        // list leaves the card unchanged, and the date rule in onSportData still applies.
        super.showRecords(sportList);
        if(sportList != null){
            for(int i =0; i< sportList.size();i ++){
                if(i >= 0){
                    onSportData(sportList.get(0));
                    return;
                }
            }
        }
    }

    /**
     * 显示蓝牙未开启提示弹窗
     */
    private void showBluetoothDisabledDialog(){
        // A new dialog is built on each call and stored in the field, so onDestroyView can dismiss
        // it.
        bluetoothDialog = new AlertDialogBuilder(context);
        bluetoothDialog.build();
        bluetoothDialog.setTitle(getString(R.string.string_tip));
        bluetoothDialog.setMessage(getString(R.string.string_bluetooth_is_not_open_tip));
        bluetoothDialog.setPositiveButton(getString(R.string.sure), view -> {
            // The positive button opens the system Bluetooth settings, and the user must return
            // and tap again.
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        });
        bluetoothDialog.setNegativeButton(getString(R.string.cancel), view -> {
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        });
        bluetoothDialog.setCancelable(false);
        bluetoothDialog.show();
    }

    /**
     * 显示地理位置未开启提示弹窗
     */
    private void showGpsDisabledDialog(){
        gpsDialog = new AlertDialogBuilder(context);
        gpsDialog.build();
        gpsDialog.setTitle(getString(R.string.string_open_gps_tip));
        gpsDialog.setMessage(getString(R.string.string_open_gps_message));
        gpsDialog.setPositiveButton(getString(R.string.sure), view -> {
            // The positive button opens the system location source settings to enable location
            // services.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        gpsDialog.setNegativeButton(getString(R.string.cancel), view -> {
            gpsDialog.dismiss();
            gpsDialog = null;
        });
        gpsDialog.setCancelable(false);
        gpsDialog.show();
    }

    /**
     * 动态请求权限
     * @param perms
     */
    private void requestSportPermissions(String[] perms){
        // Runs once the listed permissions are granted. When the stored background-notify flag is
        // false, a dialog shows first. Its positive button switches MainActivity to its last tab
        // without starting a workout. Its negative button goes on to the countdown, asking for
        // ACTIVITY_RECOGNITION on Android 10 and later and for all-files access with code 102 on
        // Android 11 and later when missing.
        PermissionHelper.getInstance().requestPermissions(getActivity(), () -> {
            boolean backgroundNotify = (boolean)SpHelper.get(context, "tb_background_notify", false);
            if(!backgroundNotify){
                // This dialog is a local AlertDialog, not a field, so onDestroyView does not
                // dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(getString(R.string.string_tip))
                        .setMessage(getString(R.string.sport_background_tip_message))
                        .setPositiveButton(getText(R.string.go_to),
                                (dialog, which) -> {
                                    if(getActivity() != null){
                                        if(getActivity() instanceof MainActivity){
                                            ((MainActivity)getActivity()).selectLastTab();
                                        }
                                    }
                                    dialog.dismiss();
                                })
                        .setNegativeButton(getText(R.string.i_know),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if(getActivity() != null){
                                            PermissionHelper.getInstance().requestPermissions(getActivity(), () -> {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                    if (Environment.isExternalStorageManager()) {
                                                        SportCountdownActivity.start(getActivity());
                                                    } else {
                                                        PermissionHelper.getInstance().requestAllFilesAccess(TodayFragment.this, 102);
                                                    }
                                                }else {
                                                    SportCountdownActivity.start(getActivity());
                                                }
                                            }, new String[]{Manifest.permission.ACTIVITY_RECOGNITION});
                                        }else{
                                            SportCountdownActivity.start(getActivity());
                                        }
                                    }else{
                                        SportCountdownActivity.start(getActivity());
                                    }
                                });
                builder.create().show();
            }else{
                // With the flag set, the countdown starts at once, with no further prompts.
                SportCountdownActivity.start(context);
            }
        }, perms);
    }

}
