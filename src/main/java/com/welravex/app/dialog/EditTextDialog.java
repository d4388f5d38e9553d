/*
 * Shows a centred dialog with a title, an edit field and cancel and confirm buttons. Everything is
 * inflated and wired in the constructor, so setContent and setDialogTitle work right after
 * construction, even before show(). Confirm passes the field's current text to the listener, and
 * both buttons then dismiss the dialog.
 */
package com.welravex.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welravex.app.R;
import com.welravex.app.util.DensityUtils;

public class EditTextDialog extends Dialog implements View.OnClickListener {

    private OnConfirmListener listener;

    private EditText editText;

    private TextView titleView;

    private Button cancelButton;

    private Button confirmButton;

    public interface OnConfirmListener {
        void onConfirm(String value);
    }

    public EditTextDialog(Activity context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        // The no-title feature must be requested before setContentView below, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(getContext(), R.layout.dialog_edittext, null);
        editText = root.findViewById(R.id.dialog_edt);
        cancelButton = root.findViewById(R.id.dialog_cancel);
        confirmButton = root.findViewById(R.id.dialog_sure);
        titleView = root.findViewById(R.id.dialog_title);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        Window window = getWindow();
        // Without a window the styling and sizing below are skipped; the content and click
        // handlers set above still apply.
        if (window == null) return;
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(null);
        window.setWindowAnimations(R.style.picker_view_slide_anim);
        window.setDimAmount(0.5f);

        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is 80% of the screen, e.g. a 1080 px screen gives (int)(1080 * 0.8f) = 864 px.
        wl.width = (int) (DensityUtils.getScreenWidth(context) * 0.8f);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }

    public Dialog setContent(String str) {
        editText.setText(str);
        return this;
    }

    public Dialog setDialogTitle(String title) {
        titleView.setText(title);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reports the text; cancel, or any other view routed here, just
        // dismisses.
        if (v.getId() == R.id.dialog_sure) {
            if (listener != null)
                listener.onConfirm(editText.getText().toString());
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
