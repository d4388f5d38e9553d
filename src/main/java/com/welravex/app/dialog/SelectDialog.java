/*
 * Shows a full-width dialog at the bottom of the screen with two option rows and a cancel row.
 * Views are inflated and wired in onCreate, which runs on the first show(), not in the
 * constructor. A tap on either option calls the matching listener method, and every tap dismisses
 * the dialog.
 */
package com.welravex.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welravex.app.R;

public class SelectDialog extends Dialog implements View.OnClickListener {

    private TextView tv1, tv2, tvCancel;

    private OnSelectListener listener;

    /**
     * Each method is called for one of the two option rows, before the dialog dismisses.
     */
    public interface OnSelectListener {
        void onFirstClick();

        void onSecondClick();
    }

    /**
     * Only the listener is stored here; the view is built in onCreate.
     */
    public SelectDialog(Activity context, OnSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The cancel row matches neither id, so it only dismisses; a null listener also just
        // dismisses.
        if (v.getId() == R.id.select_dialog_tv_1) {
            if (listener != null) listener.onFirstClick();
        } else if (v.getId() == R.id.select_dialog_tv_2) {
            if (listener != null) listener.onSecondClick();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which must follow it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(getContext(), R.layout.dialog_select, null);
        setContentView(root);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        tv1 = root.findViewById(R.id.select_dialog_tv_1);
        tv2 = root.findViewById(R.id.select_dialog_tv_2);
        tvCancel = root.findViewById(R.id.select_dialog_tv_cancel);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        Window window = getWindow();
        // Without a window the dialog keeps its default placement and size; the clicks are already
        // wired.
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        window.setWindowAnimations(R.style.picker_view_slide_anim);
        window.setDimAmount(0.5f);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width plus bottom gravity makes the dialog span the screen at its bottom edge.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
    }


}
