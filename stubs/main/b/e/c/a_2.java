/*
 * Plain stand-in for the crash-reporting SDK the app starts under the obfuscated name b.e.c.a_2
 * (the SDK itself cannot be had). a(icon, channel, appId) starts it: each uncaught exception is
 * then written to files/crash/ before it goes on to the handler that was there before; a() starts
 * it again with the values given last, as the app does after a configuration change.
 */
package b.e.c;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class a_2 {

    private static a_2 instance;

    private final Context context;
    private int icon;
    private String channel;
    private String appId;
    private boolean handlerInstalled;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** Starts reporting for the app id, published on the channel, notices using the icon. */
    public synchronized void a(int icon, String channel, String appId) {
        this.icon = icon;
        this.channel = channel;
        this.appId = appId;
        if (!handlerInstalled) {
            handlerInstalled = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                writeReport(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
    }

    /** Starts reporting again with the values given last; nothing before the first start. */
    public synchronized void a() {
        if (appId != null) {
            a(icon, channel, appId);
        }
    }

    private void writeReport(Thread thread, Throwable error) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File report = new File(dir, System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(report))) {
            out.println("app " + appId + " channel " + channel + " thread " + thread.getName());
            error.printStackTrace(out);
        } catch (IOException e) {
            // the report is lost; the previous handler still gets the error
        }
    }
}
