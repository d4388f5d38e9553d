package com.welravex.app.util;

import android.content.Context;

import com.welravex.app.R;
import com.welravex.app.dialog.AlertDialogBuilder;

/**
 * Explanations shown when an info icon is tapped.
 */
public class TipUtil {

    /**
     * Shows tip in a dialog titled "Tip" that the OK button closes.
     */
    public static void showTip(Context context, String tip) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context).build();
        dialog.setTitle(context.getString(R.string.string_tip));
        dialog.setMessage(tip);
        dialog.setPositiveButton(context.getString(R.string.sure), v -> {
        });
        dialog.show();
    }
}
