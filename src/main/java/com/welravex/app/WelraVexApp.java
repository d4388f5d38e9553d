/*
 * Sets up the app process and watches its activities. attachBaseContext installs multidex, and
 * onCreate stores the static instance, starts file logging if storage access is granted and starts
 * two services one second later. onCreate also initializes BLE, the API client and other
 * components, then registers this class for activity callbacks. The feedback and reporting SDKs
 * start only after privacy consent. The activity callbacks keep ActivityStack in step, count
 * resumed activities other than OnePixelActivity, and reopen the camera when CameraActivity closes
 * while the switch flag is on. The memory callbacks pass trimming on to Glide.
 */
package com.welravex.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.band.util.DateUtils;
import app.band.util.LanguageUtil;
import app.band.util.Logger;
import app.band.util.SpHelper;
import app.ble.BleConnectionManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy2;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.elvishew.xlog.printer.file.writer.SimpleWriter;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.SwitchSettings;
import com.welravex.app.event.KeyValue;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.mvp.view.activity.CameraActivity;
import com.welravex.app.mvp.view.activity.OnePixelActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.notification.NotificationReceiver;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class WelraVexApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static WelraVexApp instance;
    /**
     * Goes up on resume and down on pause, so it counts activities between those two callbacks.
     * Example: MainActivity resumed gives 1, OnePixelActivity resumed leaves 1, MainActivity
     * paused gives 0.
     */
    private int visibleActivityCount;
    /**
     * Starts false and changes only through setDebugEnabled.
     */
    private boolean debugEnabled;
    /** Set by the first splash of this process; a later splash goes straight to the main screen. */
    private boolean launched;

    public static synchronized WelraVexApp getInstance() {
        return instance;
    }

    private void initFeedback() {
        // The key pair is chosen by LanguageUtil.getLanguage() each time this runs, so calling it
        // again after a configuration change can pick the other pair.
        if (LanguageUtil.getLanguage().equals("zh")) {
            FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY_ZH", "YOUR_FEEDBACK_APP_SECRET_ZH");
        } else {
            FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
        }
        FeedbackAPI.setTranslucent(true);
        FeedbackAPI.setBackIcon(R.mipmap.ic_back);
        FeedbackAPI.setHistoryTextSize(15.0F);
        // The 50 dp title bar height is converted to pixels for this device before it is passed
        // on.
        FeedbackAPI.setTitleBarHeight(DensityUtils.dpToPx(this, 50.0F));
    }

    private void initLogger() {
        LogConfiguration.Builder lcb = new LogConfiguration.Builder();
        // Integer.MIN_VALUE lies below every level, so no log call is filtered out.
        lcb.logLevel(Integer.MIN_VALUE);
        LogConfiguration lc = lcb.build();
        AndroidPrinter ls = new AndroidPrinter();
        File logFileDir;
        // From SDK 29 logs go under the public Documents directory; earlier versions use the root
        // of external storage. Both use a "welraVexLog" folder.
        if (Build.VERSION.SDK_INT >= 29) {
            logFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "welraVexLog");
        } else {
            logFileDir = new File(Environment.getExternalStorageDirectory(), "welraVexLog");
        }
        FilePrinter.Builder lfb = new FilePrinter.Builder(logFileDir.getPath());
        lfb.fileNameGenerator(new FileNameGenerator() {
            @Override
            public boolean isFileNameChangeable() {
                return false;
            }

            @Override
            public String generateFileName(int priority, long time) {
                // The millisecond timestamp is divided by 1000 before DateUtils.format, so every
                // entry from one day maps to the same file name.
                return DateUtils.format(time / 1000, "yyyy-MM-dd");
            }
        });
        lfb.backupStrategy(new BackupStrategy2() {
            @Override
            public boolean shouldBackup(File file) {
                // Because this always returns false, files are never backed up or rotated by size.
                // 2 * 1024 * 1024 below evaluates to 2097152.
                return false;
            }

            @Override
            public int getMaxBackupIndex() {
                return 2 * 1024 * 1024;
            }

            @Override
            public String getBackupFileName(String fileName, int limit) {
                return fileName;
            }
        });
        // Each line is written as "yyyy-MM-dd HH:mm:ss|level|tag|message", for example
        // "...|I|Ble|connected" for an info entry tagged Ble.
        lfb.flattener((time, priority, tag, log) -> DateUtils.format(time / 1000, "yyyy-MM-dd HH:mm:ss")
                + "|" + LogLevel.getShortLevelName(priority)
                + "|" + tag
                + "|" + log);
        lfb.writer(new SimpleWriter() {
            @Override
            public void onNewFileCreated(File file) {
                // super.onNewFileCreated(file) runs first, then this header with device and app
                // details is written at the top of each file this hook is given.
                super.onNewFileCreated(file);
                appendLog("\n"
                        + ">>>>>>>>>>>>>>>> File Header >>>>>>>>>>>>>>>>\n"
                        + "Device Manufacturer: " + Build.MANUFACTURER + "\n"
                        + "Device Model       : " + Build.MODEL + "\n"
                        + "Android Version    : " + Build.VERSION.RELEASE + "\n"
                        + "Android SDK        : " + Build.VERSION.SDK_INT + "\n"
                        + "App VersionName    : 1.4.6\n"
                        + "App VersionCode    : 61\n"
                        + "<<<<<<<<<<<<<<<< File Header <<<<<<<<<<<<<<<<\n"
                        + "\n");
            }
        });
        FilePrinter lf = lfb.build();
        // XLog prints to both logcat and the file, and Logger is given the same FilePrinter
        // instance, so both write into the same daily files.
        XLog.init(lc, ls, lf);
        Logger.init(true, lf);
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Public so it can run again once access has been granted. On SDK 30+ it needs all-files
     * access; below that it needs both read and write storage permission. Without them XLog is
     * never initialized here.
     */
    public void initLogsIfPermitted() {
        if (Build.VERSION.SDK_INT >= 30) {
            // Android 11+
            if (Environment.isExternalStorageManager()) {
                initLogger();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initLogger();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each created activity is added here and removed in onActivityDestroyed, so the stack
        // holds activities that are not yet destroyed.
        ActivityStack.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The match is by simple name only, so any class named OnePixelActivity in any package is
        // left out of the count.
        if (!activity.getClass().getSimpleName().equals(OnePixelActivity.class.getSimpleName())) {
            visibleActivityCount += 1;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!activity.getClass().getSimpleName().equals(OnePixelActivity.class.getSimpleName())) {
            visibleActivityCount -= 1;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is removed first, so hasActivities() below sees only the activities that
        // remain.
        ActivityStack.getInstance().removeActivity(activity);
        // Closing CameraActivity with the switch flag on brings the camera back: an
        // "open_camera" event if other activities remain, or CameraActivity started directly if
        // none do.
        if (activity.getClass().getName().equals(CameraActivity.class.getName())
                && SwitchSettings.getInstance().isEnabledFlag()) {
            if (ActivityStack.getInstance().hasActivities()) {
                EventBus.getDefault().post(new KeyValue("open_camera"));
            } else {
                CameraActivity.start(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The reporting SDK and feedback are set up again here only when the privacy flag checked
        // in onCreate is true.
        if ((boolean) SpHelper.get(this, "init_privacy_policy", false)) {
            b.e.c.a_2.a(this).a();

            initFeedback();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so components started later in this method can already reach
        // getInstance().
        instance = this;

        Context context = getApplicationContext();

        initLogsIfPermitted();

        // onCreate runs on the main thread, so this Handler posts there, and the services start
        // one second after the rest of setup. On O+ startForegroundService is used for both
        // intents.
        new Handler().postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, WelraVexService.class));
            } else {
                startService(new Intent(this, WelraVexService.class));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, NotificationReceiver.class));
            } else {
                startService(new Intent(this, NotificationReceiver.class));
            }
        }, 1000);

        BleConnectionManager.getInstance(context).init();

        ApiRetrofit.init(this);

        ComponentInitializer.init(context);

        // Registered after the setup above, so the lifecycle counters start from the activities
        // created after this point.
        registerActivityLifecycleCallbacks(this);

        // Feedback and reporting SDKs start only once the privacy policy has been accepted
        if ((boolean) SpHelper.get(context, "init_privacy_policy", false)) {
            initPrivacySdks();
        }
    }

    /** Starts feedback and crash reporting: at start once agreed, and on the consent page's Agree. */
    public void initPrivacySdks() {
        initFeedback();

        b.e.c.a_2.a(this).a(R.mipmap.ic_launcher, "release", "YOUR_REPORTING_APP_ID");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogHelper.info(WelraVexApp.class, "onLowMemory");
        // Frees Glide's in-memory cache when the system reports low memory.
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogHelper.info(WelraVexApp.class, "onTrimMemory level:" + level);
        // When the UI is hidden the whole memory cache is cleared; every level, including that
        // one, is then also passed to Glide's own trimming.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).onTrimMemory(level);
    }

    public int getVisibleActivityCount() {
        return visibleActivityCount;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isLaunched() {
        // Starts false and is cleared only by setLaunched(false) or a new process.
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }
}
