package com.welravex.app.util;

import android.content.Context;

import app.band.util.SpHelper;

/**
 * The account the health rows belong to (their "mid"). The app has no login: the user is the
 * phone's bind id, the address it binds the band with ("bind_device_address").
 */
public class AccountUtils {

    public static String getUserId(Context context) {
        return (String) SpHelper.get(context, "bind_device_address", "");
    }
}
