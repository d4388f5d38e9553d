/*
 * Reports whether Build.MANUFACTURER matches a given maker name, compared case-insensitively, so
 * code can branch on device brand.
 */
package com.welravex.app.util;

import android.os.Build;

public class DeviceUtil {

    /**
     * 判断机型
     *
     * @return 是否是OPPO
     */
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) ? true : false;
    }

    /**
     * 判断机型
     *
     * @return 是否是索尼
     */
    public static boolean isSony() {
        return "Sony".equalsIgnoreCase(Build.MANUFACTURER) ? true : false;
    }
}
