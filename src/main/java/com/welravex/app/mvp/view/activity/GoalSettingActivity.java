/*
 * Lets the user pick a daily step goal from a wheel of 5000 to 50000 in steps of 1000. The done
 * action saves the step goal along with calorie and distance goals derived from it to SpHelper,
 * posts a change event on EventBus and closes.
 */
package com.welravex.app.mvp.view.activity;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.DensityUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 步数目标设置界面
 */
public class GoalSettingActivity extends BaseActivity {
    private WheelView wheelView;

    /**
     * Loaded from SpHelper in initPage, updated by the wheel listener, saved in onShareClick.
     */
    private int stepGoal;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goal_setting;
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    protected void initData() {
        wheelView = findViewById(R.id.goal_setting_wheelView);
        shareView.setImageResource(R.mipmap.ic_done);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        SpHelper.put(context, "step_goal", stepGoal);
        // Both goals scale linearly around 10000 steps: 20000 gives 300 + 250 = 550 calories and 5
        // + 6 = 11 distance; 5000 gives 300 - 125 = 175 and 5 - 3 = 2.
        int calorieGoal = 300 + Math.round(250 * (stepGoal * 1.0F / 10000F - 1.0F));
        SpHelper.put(context, "calorie_goal", calorieGoal);
        int distanceGoal = 5 + Math.round(6 * (stepGoal * 1.0F / 10000F - 1.0F));
        SpHelper.put(context, "distance_goal", distanceGoal);
        EventBus.getDefault().post(new KeyValue("receive_change_step_goal"));

        finish();
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.goal_setting));

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = ContextCompat.getColor(context, R.color.color_808080);
        style.textSize = DensityUtils.dpToPx(context, 9);
        style.selectedTextColor = ContextCompat.getColor(context, R.color.color_323232);
        style.selectedTextSize = DensityUtils.dpToPx(context, 10);

        // Defaults to 10000 when nothing has been stored.
        stepGoal = (int) SpHelper.get(context, "step_goal", 10000);

        List<String> data = new ArrayList<>();
        // Builds 46 entries, from 5000 to 50000.
        for (int i = 5000; i <= 50000; i += 1000) {
            data.add(String.valueOf(i));
        }

        wheelView.setWheelAdapter(new ArrayWheelAdapter(this)); // 文本数据源
        wheelView.setWheelData(data);
        // Maps the stored goal to its wheel position; for example, 10000 gives (10000 - 5000) /
        // 1000 = 5.
        wheelView.setSelection((stepGoal - 5000) / 1000);
        wheelView.setStyle(style);
        wheelView.setSkin(WheelView.Skin.Holo);
        // The goal is taken from the selected label text.
        wheelView.setOnWheelItemSelectedListener((position, o) -> stepGoal = Integer.parseInt(data.get(position)));
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }
}
