/*
 * Shows the About screen: the toolbar title, a fixed version string, and a privacy text to which
 * two colored, tappable links are appended, each opening WebActivity with its own number. initData
 * finds the two text views, and initPage, which uses them, fills them in. The screen has no
 * presenter.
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

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private TextView privacyText;

    @Override
    protected void initData() {
        // initPage writes to both views, so they must be looked up before it runs.
        versionText = findViewById(R.id.app_version);
        privacyText = findViewById(R.id.about_privacy_policy_desc);
    }

    /**
     * Plain launcher that adds no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.about));
        versionText.setText("1.4.6_20220513");

        SpannableString service_agreement = new SpannableString(getString(R.string.privacy_policy_Service_agreement));
        // A tap on this span opens WebActivity with 2, while the link built below passes 1.
        service_agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 2);
            }
        }, 0, service_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击文本范围
        // Covers the same full range as the clickable span, so the whole phrase shows in
        // color_ED3131.
        service_agreement.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ED3131)), 0
                , service_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps any text the layout already set, so the links follow it, joined by the
        // string_and text.
        privacyText.append(service_agreement);
        privacyText.append(getString(R.string.string_and));

        SpannableString click_agreement = new SpannableString(getString(R.string.privacy_policy_click_desc));
        click_agreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(context, 1);
            }
        }, 0, click_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击文本范围
        click_agreement.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ED3131)), 0
                , click_agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.append(click_agreement);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected Presenter createPresenter() {
        // Returns null, so this screen has no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}
