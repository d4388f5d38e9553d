/*
 * Shows a non-cancelable alert, drawn over other apps where allowed, and plays an alarm until the
 * user taps cancel, which stops the alarm and closes the activity. The dialog and the alarm are
 * created only if no alarm is already playing, and onDestroy stops and dismisses them if they
 * still exist.
 */
package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.welravex.app.R;
import com.welravex.app.common.AlarmPlayer;
import com.welravex.app.dialog.AlertDialogBuilder;

public class FindPhoneActivity extends Activity {

    private AlertDialogBuilder findPhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If an alarm is already playing, no second dialog or alarm is started.
        if (!AlarmPlayer.getInstance().isPlaying() && findPhoneDialog == null) {
            findPhoneDialog = new AlertDialogBuilder(this);
            findPhoneDialog.build();
            findPhoneDialog.setMessage(getString(R.string.string_find_my_find));
            findPhoneDialog.compactMessage();
            findPhoneDialog.setNegativeButton(getString(R.string.cancel), v -> {
                AlarmPlayer.getInstance().stopAlarm();
                finish();
                findPhoneDialog.dismiss();
                findPhoneDialog = null;
            });
            Dialog dialog = findPhoneDialog.getDialog();
            if (dialog != null) {
                if (dialog.getWindow() != null) {
                    // The window type depends on the API level: 26 and up use the application
                    // overlay type and 24 to 25 the system alert type, both only with overlay
                    // permission, while older versions use the toast type without a check.
                    int currentApiVersion = Build.VERSION.SDK_INT;
                    if (currentApiVersion >= Build.VERSION_CODES.O) {
                        if (Settings.canDrawOverlays(this)) {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        }
                    } else if (currentApiVersion >= Build.VERSION_CODES.N){
                        if (Settings.canDrawOverlays(this)) {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                    } else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                }
            }
            findPhoneDialog.setCancelable(false);
            findPhoneDialog.show();
            AlarmPlayer.getInstance().startAlarm();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (findPhoneDialog != null) {
            AlarmPlayer.getInstance().stopAlarm();
            findPhoneDialog.dismiss();
            findPhoneDialog = null;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FindPhoneActivity.class);
        // The new-task flag lets callers without an activity context, such as a service, launch
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
