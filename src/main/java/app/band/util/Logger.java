package app.band.util;

import android.util.Log;

import com.elvishew.xlog.printer.Printer;

/**
 * The log: each line goes to android.util.Log and, once the app has given it one (init), to the
 * printer of its log file. SdkConfigurator.setDebug switches it.
 */
public class Logger {

    private static volatile boolean enabled = true;
    private static volatile Printer filePrinter;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void init(boolean enabled, Printer filePrinter) {
        Logger.enabled = enabled;
        Logger.filePrinter = filePrinter;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void verbose(String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public void debug(String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public void info(String msg) {
        print(Log.INFO, tag, msg);
    }

    public void warn(String msg) {
        print(Log.WARN, tag, msg);
    }

    public void error(String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (enabled) {
            Log.println(level, tag, String.valueOf(msg));
            Printer printer = filePrinter;
            if (printer != null) {
                printer.println(level, tag, String.valueOf(msg));
            }
        }
    }
}
