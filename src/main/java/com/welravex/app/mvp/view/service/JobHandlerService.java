package com.welravex.app.mvp.view.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.notification.NotificationReceiver;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.ServiceUtil;

/**
 * Keeps WelraVexService and NotificationReceiver alive by restarting them from its start command
 * and from a job with id 100 that it reschedules itself.
 */
public final class JobHandlerService extends JobService {
    private JobScheduler jobScheduler;

    private void showForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("WelraVexService_Channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "WelraVexService_Channel").build();
            startForeground(23, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.verbose(JobHandlerService.class.getSimpleName(), "JobHandlerService onStartCommand");
        showForegroundNotification();
        startCoreServices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Job 100 is cancelled first so that each start replaces the pending job instead of
            // failing to add a duplicate.
            jobScheduler.cancel(100);
            JobInfo.Builder builder = new JobInfo.Builder(100, new ComponentName(getPackageName(), JobHandlerService.class.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, periodic jobs cannot run every 30 s, so this uses a one-shot
                // job with a 30 s delay and deadline, rescheduled on each start.
                builder.setMinimumLatency(30000);
                builder.setOverrideDeadline(30000);
                builder.setMinimumLatency(30000);
                builder.setBackoffCriteria(30000, 0);
            } else {
                builder.setPeriodic(30000);
                builder.setRequiresDeviceIdle(true);
            }
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A charging requirement applies on every API level, so the job does not run while the
            // phone is on battery.
            builder.setRequiresCharging(true);
            // A persisted job survives a reboot, but it needs the RECEIVE_BOOT_COMPLETED
            // permission.
            builder.setPersisted(true);
            jobScheduler.schedule(builder.build());
        }

        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!ServiceUtil.isServiceRunning(getApplicationContext(), "com.welravex.app.mvp.view.service.WelraVexService")) {
            startCoreServices();
        }
        // Returning false means the work finished synchronously and the job is not rescheduled by
        // the system.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (!ServiceUtil.isServiceRunning(getApplicationContext(), "com.welravex.app.mvp.view.service.WelraVexService")) {
            startCoreServices();
        }
        return false;
    }

    private void startCoreServices() {
        LogHelper.verbose(JobHandlerService.class.getSimpleName(), "startService");
        if (!ServiceUtil.isServiceRunning(JobHandlerService.this, WelraVexService.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on, starting from the background requires startForegroundService,
                // and the started service must then call startForeground.
                WelraVexApp.getInstance().startForegroundService(new Intent(JobHandlerService.this, WelraVexService.class));
            } else {
                WelraVexApp.getInstance().startService(new Intent(JobHandlerService.this, WelraVexService.class));
            }
        }

        if (!ServiceUtil.isServiceRunning(JobHandlerService.this, NotificationReceiver.class.getName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(JobHandlerService.this, NotificationReceiver.class));
            } else {
                startService(new Intent(JobHandlerService.this, NotificationReceiver.class));
            }
        }
    }
}
