package com.welravex.app.util.keepalive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.welravex.app.R;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.mvp.view.service.JobHandlerService;

/**
 * Keeps the band link running in the background: starts JobHandlerService, which restarts the
 * core services and schedules itself, and asks the user to exempt the app from battery
 * optimisation while it is not.
 */
public class KeepAliveHelper {

    /**
     * @param title the question shown when the app is still battery-optimised
     */
    public static void start(Activity activity, String title) {
        Intent service = new Intent(activity, JobHandlerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(service);
        } else {
            activity.startService(service);
        }

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && power != null
                && !power.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity).build();
            dialog.setTitle(title);
            dialog.setPositiveButton(activity.getString(R.string.sure),
                    v -> activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)));
            dialog.setNegativeButton(activity.getString(R.string.cancel), v -> {
            });
            dialog.show();
        }
    }
}
