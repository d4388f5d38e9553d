/*
 * Shows a splash screen and then decides where to go. Without stored privacy consent it opens the
 * privacy policy page after 2000 ms. With consent it goes home: to NewSportActivity when a saved
 * sport flag is set, and to MainActivity otherwise. There is no delay if this process has already
 * passed through the splash.
 */
package com.welravex.app.mvp.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import app.band.util.SpHelper;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the 2000 ms routing posts; onDestroy removes them so that no screen is launched after
     * this one is gone.
     */
    private Handler delayHandler = new Handler();

    private void goHomeDelayed() {
        delayHandler.postDelayed(() -> {
            // The flag is read when the delay ends, not when the post is made, so a value stored
            // during the wait is respected.
            boolean runningSave = (boolean) SpHelper.get(context, "sport_save_temporarity", false);
            if (runningSave) {
                NewSportActivity.start(context);
            } else {
                MainActivity.start(context);
            }
            finish();
        }, 2000);
    }

    private void goPrivacyPolicyDelayed() {
        delayHandler.postDelayed(() -> {
            PrivacyPolicyActivity.start(context);
            finish();
        }, 2000);
    }



    @Override
    public boolean isImmersionEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar bar = ImmersionBar.with(this);
        bar.hideBar(BarHide.FLAG_HIDE_BAR);
        bar.init();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initPage(Bundle bundle) {

        // When the app process already launched once and the user agreed, the splash delay is
        // skipped; without the stored consent the consent page shows again.
        boolean initPrivacy = (boolean) SpHelper.get(context,
                "init_privacy_policy", false);
        if (WelraVexApp.getInstance().isLaunched() && initPrivacy) {
            if ((boolean) SpHelper.get(context, "sport_save_temporarity", false)) {
                NewSportActivity.start(context);
            } else {
                MainActivity.start(context);
            }
            finish();
        } else {
            // Marked before the delay, so a later pass through this screen in the same process
            // skips the wait once consent is stored.
            WelraVexApp.getInstance().setLaunched(true);
            if (initPrivacy) {
                goHomeDelayed();
            } else {
                goPrivacyPolicyDelayed();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    /**
     * Left empty, so Back does nothing while the splash waits.
     */
    @Override
    public void onBackPressed() {

    }
}
