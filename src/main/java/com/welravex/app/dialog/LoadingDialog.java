/*
 * Shows a full-width, centred loading dialog with a tip text and a switch for whether it can be
 * dismissed. The message and cancel flag are kept in fields because the tip view exists only after
 * onCreate. Values set earlier are applied there, and values set later are applied at once.
 */
package com.welravex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welravex.app.R;

public class LoadingDialog extends Dialog {

    private String message;
    private TextView tipView;
    private boolean cancelable;

    /**
     * This code calls getWindow() without a null check, so the window must exist here.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
    }

    /**
     * Before onCreate, tipView is null, so the text is only stored and onCreate applies it.
     */
    public LoadingDialog setMessage(String message) {
        this.message = message;

        if (this.tipView != null) {
            this.tipView.setText(message);
        }

        return this;
    }

    /**
     * setContentView in onCreate triggers this before tipView is assigned, so the null check skips
     * that first call.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        if (this.tipView != null) {
            this.tipView.setText(this.message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        // Applies the stored flag on each creation. It defaults to false, so the dialog cannot be
        // cancelled unless setDismissible(true) was called.
        setCancelable(this.cancelable);
        setCanceledOnTouchOutside(this.cancelable);

        tipView = findViewById(R.id.dialog_loading_tip);

        // A null or empty message falls back to the please_wait string. Storing it in the field
        // keeps later onContentChanged calls showing the same text.
        if (TextUtils.isEmpty(message)) {
            message = getContext().getString(R.string.please_wait);
        }
        tipView.setText(message);
    }


    /**
     * Applies the flag at once and also stores it, because onCreate applies it again.
     */
    public LoadingDialog setDismissible(boolean cancelable) {
        this.cancelable = cancelable;
        setCancelable(this.cancelable);
        setCanceledOnTouchOutside(this.cancelable);
        return this;
    }
}
