/*
 * Checks whether a service with the given class name appears among the running services that
 * ActivityManager reports.
 */
package com.welravex.app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {
    /**
     * Service是否在运行
     */
    public static boolean isServiceRunning(Context cxt, String className) {
        boolean flag = false;
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // The Integer.MAX_VALUE limit keeps the list from being cut short. A null manager or
            // list yields false, and only the class name is compared.
            List<ActivityManager.RunningServiceInfo> runingServiceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (runingServiceList != null) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runingServiceList) {
                    String serviceClassName = runningServiceInfo.service.getClassName();
                    if (className.equals(serviceClassName)) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }
}
