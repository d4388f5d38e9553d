package com.welravex.app.util;

import app.band.util.Logger;

import com.elvishew.xlog.XLog;

/**
 * 包装Logger，仅在日志开启时输出
 */
public class LogHelper {

    /**
     * Set by WelraVexApp.initLogger once xLog is set up with its logcat and file printers; from
     * then on every line goes through xLog, so it also reaches the log file.
     */
    private static volatile boolean xLogReady;

    public static void setXLogReady(boolean ready) {
        xLogReady = ready;
    }

    /**
     * Until then every overload goes through Logger, which drops each line while it is switched
     * off (Logger.setEnabled).
     */
    public static void verbose(String TAG, String message) {
        if (xLogReady) XLog.tag(TAG).v(message); else Logger.verbose(TAG, message);
    }

    public static void debug(String TAG, String message) {
        if (xLogReady) XLog.tag(TAG).d(message); else Logger.debug(TAG, message);
    }

    public static void info(String TAG, String message) {
        if (xLogReady) XLog.tag(TAG).i(message); else Logger.info(TAG, message);
    }

    public static void warn(String TAG, String message) {
        // Logger has no warn level, so warnings go out at info level
        if (xLogReady) XLog.tag(TAG).w(message); else Logger.info(TAG, message);
    }

    public static void error(String TAG, String message) {
        if (xLogReady) XLog.tag(TAG).e(message); else Logger.error(TAG, message);
    }

    /**
     * Class overloads tag with the simple name, so classes with the same simple name in different
     * packages share one tag.
     */
    public static void verbose(Class TAG, String message) {
        verbose(TAG.getSimpleName(), message);
    }

    public static void debug(Class TAG, String message) {
        debug(TAG.getSimpleName(), message);
    }

    public static void info(Class TAG, String message) {
        info(TAG.getSimpleName(), message);
    }

    /**
     * Untagged errors always go under the fixed tag "LogUtil".
     */
    public static void error(String message) {
        error("LogUtil", message);
    }
}
