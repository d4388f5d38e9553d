package com.welravex.app.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the list of apps whose notifications go to the band; checked when they do.
 */
public class NotificationPackBean {

    private String appName;
    private Drawable icon;
    private String packageName;
    private boolean checked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "NotificationPackBean{" + packageName + ", checked=" + checked + "}";
    }
}
