/*
 * Keeps the names of apps allowed to raise notifications as an in-memory list, mirrored to shared
 * preferences as a JSON string array. The single instance loads the saved array once when it is
 * first created. Each change made through setAppOpen writes the whole list back.
 */
package com.welravex.app.common;

import android.content.Context;
import android.text.TextUtils;

import app.band.util.SpHelper;

import com.welravex.app.WelraVexApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**通知应用缓存
 * <p>
 * 通知APP维护
 * </p>
 *
 */
public class NotificationAppStore {

    private static NotificationAppStore instance;

    /**
     * sp保存的key
     */
    private final static String NOTIFICATION_OPEN_APP = "notification_open_app";

    /**
     * Returned directly by getOpenApps, so changes made through that reference are not written to
     * preferences.
     */
    private List<String> openApps;
    private Context context;

    /**
     * Loads the saved app list, stored as a JSON array of strings, from shared preferences.
     * Reading the application context here requires WelraVexApp to already exist.
     */
    private NotificationAppStore() {
        openApps = new ArrayList<>();
        context = WelraVexApp.getInstance().getApplicationContext();
        // An empty stored value, which is the default, leaves the list empty without parsing.
        String opens = (String) SpHelper.get(context, NOTIFICATION_OPEN_APP, "");
        if (opens != null && !TextUtils.isEmpty(opens)) {
            List<String> lists = new Gson().fromJson(opens, new TypeToken<List<String>>(){}.getType());
            openApps.addAll(lists);
        }
    }

    public static NotificationAppStore getInstance() {

        if (instance == null) {
            synchronized (NotificationAppStore.class) {
                if (instance == null) {
                    instance = new NotificationAppStore();
                }
            }
        }

        return instance;
    }

    public List<String> getOpenApps() {
        return openApps;
    }

    /**
     * 设置应用是否属于允许提醒的应用
     */
    public void setAppOpen(String appName, boolean value) {
        if (value) {
            // When the name is already present, adding is skipped with no write, which keeps names
            // unique.
            if (!openApps.contains(appName)) {
                openApps.add(appName);
                SpHelper.put(context, NOTIFICATION_OPEN_APP, new Gson().toJson(openApps));
            }
        } else {
            // Removal writes the list even when the name was absent.
            openApps.remove(appName);
            SpHelper.put(context, NOTIFICATION_OPEN_APP, new Gson().toJson(openApps));
        }
    }

}
