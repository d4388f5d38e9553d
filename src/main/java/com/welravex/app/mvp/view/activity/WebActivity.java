/*
 * Shows either the service agreement or the privacy policy in a WebView, choosing a Chinese or
 * English page by whether the current language ends in "zh". initData reads the page type from the
 * launch intent. initPage sets the toolbar title, installs a client that asks the user what to do
 * on SSL errors, enables JavaScript and loads the page. onDestroy releases the WebView.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.band.util.LanguageUtil;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

/**
 * Web页
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    /**
     * A value of 2 selects the agreement, and any other value selects the privacy policy; it is 1
     * when the extra is absent.
     */
    private int pageType;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected void initData() {
        webView = findViewById(R.id.web_view);

        Intent intent = getIntent();
        if (intent != null) {
            pageType = intent.getIntExtra("type", 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView was bound in initData, so it is non-null here once the page was built.
        webView.destroy();
    }

    /**
     * The type goes into the "type" extra that initData reads back.
     */
    public static void start(Context context, int type) {
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        String url = null;
        // Only 2 picks the agreement; 1, 0 or any other number falls through to the privacy
        // policy.
        if (pageType == 2) {
            setToolbarTitle(getString(R.string.service_agreement));
            // A language such as "zh" gets the Chinese page; every other language gets the English
            // one.
            if (LanguageUtil.getLanguage().endsWith("zh")) {
                url = "https://www.vendor.example/app/Agreement.html";
            } else {
                url = "https://www.vendor.example/app/Agreement_EN.html";
            }
        } else {
            setToolbarTitle(getString(R.string.privacy_policy));
            if (LanguageUtil.getLanguage().endsWith("zh")) {
                url = "https://www.vendor.example/app/Privacy.html";
            } else {
                url = "https://www.vendor.example/app/Privacy_EN.html";
            }
        }

        if (!TextUtils.isEmpty(url)) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);

                    // Starts from a generic message, replaced for the five recognized primary
                    // error codes; the shared explanation is then appended in every case.
                    String message = context.getString(R.string.web_error_ssl_other);
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_DATE_INVALID:
                            message = context.getString(R.string.web_error_ssl_date_invalid);
                            break;
                        case SslError.SSL_EXPIRED:
                            message = context.getString(R.string.web_error_ssl_expired);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = context.getString(R.string.web_error_ssl_idmismatch);
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = context.getString(R.string.web_error_ssl_notyetvalid);
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = context.getString(R.string.web_error_ssl_untrusted);
                            break;
                        default:
                            break;
                    }
                    message += context.getString(R.string.web_error_message);

                    builder.setTitle(context.getString(R.string.web_error_title));
                    builder.setMessage(message);

                    // Continue calls proceed, so the page keeps loading despite the certificate
                    // error.
                    builder.setPositiveButton(R.string.continues, (dialog, which) -> handler.proceed());

                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> handler.cancel());

                    // A cancel button press or a dismissal through the back key or an outside
                    // touch calls cancel, so each way out of the dialog resolves the pending
                    // handler.
                    builder.setOnCancelListener(dialog -> handler.cancel());

                    builder.create().show();
                }
            });

            // JavaScript is turned on before loadUrl so that it applies to the first page load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }

    }

}
