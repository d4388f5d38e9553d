/*
 * Builds a custom alert dialog from the view_alertdialog layout with an optional title, message
 * and up to two buttons. Calls must run in order: the constructor, then build(), which inflates
 * the views and creates the Dialog, then the setters, then show(). Every setter and styling method
 * uses views or the dialog that build() creates, so calling one before build() meets null fields.
 * Setters only fill in text and record flags. show() reads those flags once to decide which parts
 * become visible and which button backgrounds to use, so setter order does not matter.
 */
package com.welravex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravex.app.R;

/**
 * 自定义dialog
 */
public class AlertDialogBuilder {

    /**
     * Held from construction and used by build() to inflate the layout and create the Dialog.
     */
    private Context context;
    private Dialog dialog;
    private LinearLayout layout;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private ImageView dividerLine;
    private Display display;
    /**
     * These flags are set only by the setters and read only in applyVisibility(), so a part stays
     * hidden unless its setter ran before show().
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * Caches the default display so build() can size the dialog from the screen width.
     */
    public AlertDialogBuilder(Context context) {

        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Visibility is applied here rather than in each setter, so it reflects every setter called so
     * far, whatever their order.
     */
    public void show() {
        applyVisibility();
        dialog.show();
    }

    /**
     * 应用显示，运行时调用
     */
    private void applyVisibility() {
        // With neither a title nor a message, the title view shows a default text so the dialog is
        // never blank.
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        // With no button set, a single default button appears that only dismisses, so the dialog
        // can always be closed by a button.
        if (!hasPositive && !hasNegative) {
            // 默认提示
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // With both buttons, each gets a one-sided background selector and the divider between
        // them is shown.
        if (hasPositive && hasNegative) {
            // 双按钮
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_left_selector);
            dividerLine.setVisibility(View.VISIBLE);
        }

        // A lone button, positive or negative, uses the single selector that spans the full width.
        if (hasPositive && !hasNegative) {
            // 正面按钮
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!hasPositive && hasNegative) {
            // 反面按钮
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * 设置标题
     */
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty string is replaced by a placeholder title; any other value, including null, is
        // passed to setText as is.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 设置内容文本
     */
    public AlertDialogBuilder setMessage(String msg) {
        hasMessage = true;
        // Same rule as setTitle: an empty message becomes placeholder text.
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }

        return this;
    }

    /**
     * 此方法需在build之后调用 否则会报空指针异常
     */
    public AlertDialogBuilder setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置positive按钮信息
     */
    public AlertDialogBuilder setPositiveButton(String text,
                                                final View.OnClickListener listener) {
        // The wrapper calls the caller's listener before dismissing, so the listener still sees
        // the dialog open; listener must be non-null because it is invoked without a check.
        hasPositive = true;

        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setAllCaps(false);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 设置negative按钮信息
     */
    public AlertDialogBuilder setNegativeButton(String text,
                                                final View.OnClickListener listener) {
        // Mirrors setPositiveButton: empty text falls back to a default label and the click runs
        // the listener, then dismisses.
        hasNegative = true;

        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setAllCaps(false);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Needs build() first, as dialog is null before then.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 调用创建dialog
     */
    public AlertDialogBuilder build() {

        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        layout = view.findViewById(R.id.lLayout_bg);
        // The title starts INVISIBLE, keeping its space, while the message, buttons and divider
        // start GONE; applyVisibility() later reveals the parts that were set.
        titleView = view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.INVISIBLE);
        messageView = view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerLine = view.findViewById(R.id.img_line);
        dividerLine.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background layout below is then sized to 85% of the display width with wrap-content
        // height, e.g. 1080 px wide gives (int)(1080 * 0.85) = 918 px.
        dialog.setContentView(view);
        // 调整dialog背景大小
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Hides the title, divider and positive button and pads the message 20 px above and below.
     * show() may make some of them visible again: e.g. with no title and no message it shows the
     * title, and with no button set it shows the positive button. With only a message and a
     * negative button set, the title and positive button stay hidden.
     */
    public AlertDialogBuilder compactMessage() {
        dividerLine.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        messageView.setPadding(0, +20, 0, +20);
        return this;
    }

    /**
     * Left-aligns the message text, for long or multi-line messages.
     */
    public AlertDialogBuilder alignMessageLeft() {
        messageView.setGravity(Gravity.LEFT);
        return this;
    }

    /**
     * Returns null until build() has run.
     */
    public Dialog getDialog() {
        return dialog;
    }
}
