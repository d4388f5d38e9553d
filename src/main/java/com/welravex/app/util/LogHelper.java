/*
 * Forwards log messages to Logger under a tag, and only while Logger.isEnabled() is true.
 * Overloads take either a tag string or a class whose simple name becomes the tag. The
 * single-argument error uses the fixed tag "LogUtil". The caller still builds the message string
 * even when logging is off.
 */
package com.welravex.app.util;

import app.band.util.Logger;

/**
 * 包装Logger，仅在日志开启时输出
 */
public class LogHelper {

    public static void verbose(String TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG).verbose(message);
        }
    }

    public static void debug(String TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG).debug(message);
        }
    }

    public static void info(String TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG).info(message);
        }
    }

    public static void warn(String TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG).warn(message);
        }
    }

    public static void error(String TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG).error(message);
        }
    }

    /**
     * The class overloads call getSimpleName only after the enabled check, so no tag is derived
     * while logging is off.
     */
    public static void verbose(Class TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG.getSimpleName()).verbose(message);
        }
    }

    public static void debug(Class TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG.getSimpleName()).debug(message);
        }
    }

    public static void info(Class TAG, String message) {
        if (Logger.isEnabled()) {
            Logger.tag(TAG.getSimpleName()).info(message);
        }
    }

    public static void error(String message) {
        if (Logger.isEnabled()) {
            Logger.tag("LogUtil").error(message);
        }
    }
}
