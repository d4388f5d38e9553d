/*
 * Full-screen consent page where the user accepts the service agreement and privacy policy.
 * initPage builds the description with two red, tappable phrases, and each one opens WebActivity
 * with a different number. Agreeing stores "init_privacy_policy" as true through SpHelper, opens
 * MainActivity and closes this page. Cancelling finishes the top activity in ActivityStack and
 * stores nothing.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.band.util.SpHelper;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.WelraVexApp;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

/**
 * 展示隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity {

    private TextView descText;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Hides both system bars; the setting takes effect when init is called.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        //全屏
        immersionBar.init();
    }

    @Override
    protected void initData() {
        descText = findViewById(R.id.privacy_policy_html_desc);
        findViewById(R.id.privacy_policy_cancel).setOnClickListener(this);
        findViewById(R.id.privacy_policy_sure).setOnClickListener(this);
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.privacy_policy_cancel:
                // Declining writes no flag, so consent is recorded on the agree path only.
                ActivityStack.getInstance().finishTopActivity();
                break;
            case R.id.privacy_policy_sure:
                // The flag is written before MainActivity starts and this page finishes.
                SpHelper.put(context, "init_privacy_policy", true);
                WelraVexApp.getInstance().initPrivacySdks();
                MainActivity.start(context);
                finish();
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        //初始化页面所需求的数据，子类实现
        descText.setText(getString(R.string.privacy_policy_agree_desc));
        // The service-agreement phrase is one clickable span over its whole length; tapping it
        // opens WebActivity with 2.
        SpannableString servicePolicyText = new SpannableString(getString(R.string.privacy_policy_Service_agreement));
        servicePolicyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 2);
            }
        }, 0, servicePolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The red colour span covers the same range as the click span, so the whole tappable
        // phrase is coloured.
        servicePolicyText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ED3131)), 0, servicePolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.append(servicePolicyText);

        // Joins the two phrases with the localized "and" string.
        descText.append(getString(R.string.string_and));
        SpannableString privacyPolicyText = new SpannableString(getString(R.string.privacy_policy_click_desc));
        privacyPolicyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The privacy-policy phrase opens WebActivity with 1.
                WebActivity.start(context, 1);
            }
        }, 0, privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ED3131)), 0, privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.append(privacyPolicyText);

        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public boolean isToolbarVisible() {
        // The toolbar stays hidden to match the full-screen page.
        return false;
    }
}
