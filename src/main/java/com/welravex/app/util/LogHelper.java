package com.welravex.app.util;

import app.band.util.Logger;

/**
 * 包装Logger，仅在日志开启时输出
 */
public class LogHelper {

    /**
     * Every overload goes through Logger, which drops each line while it is switched off
     * (Logger.setEnabled).
     */
    public static void verbose(String TAG, String message) {
        Logger.verbose(TAG, message);
    }

    public static void debug(String TAG, String message) {
        Logger.debug(TAG, message);
    }

    public static void info(String TAG, String message) {
        Logger.info(TAG, message);
    }

    public static void warn(String TAG, String message) {
        // Logger has no warn level, so warnings go out at info level
        Logger.info(TAG, message);
    }

    public static void error(String TAG, String message) {
        Logger.error(TAG, message);
    }

    /**
     * Class overloads tag with the simple name, so classes with the same simple name in different
     * packages share one tag.
     */
    public static void verbose(Class TAG, String message) {
        Logger.verbose(TAG.getSimpleName(), message);
    }

    public static void debug(Class TAG, String message) {
        Logger.debug(TAG.getSimpleName(), message);
    }

    public static void info(Class TAG, String message) {
        Logger.info(TAG.getSimpleName(), message);
    }

    /**
     * Untagged errors always go under the fixed tag "LogUtil".
     */
    public static void error(String message) {
        Logger.error("LogUtil", message);
    }
}
