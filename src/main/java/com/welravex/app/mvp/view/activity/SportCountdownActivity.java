/*
 * Shows a full-screen 3, 2, 1, GO countdown, then opens NewSportActivity and closes itself.
 * initData builds the label's fade animation once. initPage then starts a one-second RxJava
 * interval whose ticks, delivered on the main thread, replay that animation and change the text.
 * onDestroy disposes the interval, so no tick runs after the screen is gone. While the countdown
 * runs, the back key is held back from the base class.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SportCountdownActivity extends BaseActivity {
    /**
     * Built in initData and replayed on every tick; it must exist before the first tick, which
     * fires with no delay.
     */
    private AnimationSet countDownAnimation;
    private TextView countDownText;
    /**
     * Handle for the running interval; onDestroy disposes it and sets it back to null.
     */
    private Disposable countDownSubscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, SportCountdownActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar screenUtil = ImmersionBar.with(this);
        screenUtil.statusBarDarkFont(true);
        screenUtil.init();
    }


    @Override
    protected Presenter createPresenter() {
        // No presenter is needed, since the screen only runs a local timer.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_count_down;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void initData() {
        countDownText = findViewById(R.id.count_down);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        // Scaling from 1 to 1 on both axes leaves the size unchanged, so the only visible effect
        // of the set is the alpha fade from 0.1 to 1.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, 100.0f, 200.0f);
        countDownAnimation = new AnimationSet(true);
        countDownAnimation.addAnimation(scaleAnimation);
        countDownAnimation.addAnimation(alphaAnimation);
        // The set's duration applies to both children: 500 ms, half of each one-second tick.
        countDownAnimation.setDuration(500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initPage never subscribed.
        if (countDownSubscription != null) {
            countDownSubscription.dispose();
            countDownSubscription = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the back key from reaching the base
            // class handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Emits 0 to 4, the first value at once and then one per second; observeOn moves each tick
        // to the main thread so it can touch the view.
        countDownSubscription = Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    // aLong 0 gives leftTime 4 and text "3", 1 gives "2", 2 gives "1", and 3 gives
                    // leftTime 1, which takes the GO branch.
                    long leftTime = 4 - aLong;
                    countDownText.startAnimation(countDownAnimation);
                    if (leftTime == 1) {
                        countDownText.setText("GO");
                        //设置震动提示用户
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(500);
                        }
                        NewSportActivity.start(context);
                        // Finishing leads to onDestroy, whose dispose stops the last tick (value
                        // 4) if it has not run yet.
                        finish();
                    } else {
                        countDownText.setText(String.valueOf(3 - aLong));
                    }
                })
                .doOnComplete(() -> {
                })
                .subscribe();
    }


}
