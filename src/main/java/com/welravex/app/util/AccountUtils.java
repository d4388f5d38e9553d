package com.welravex.app.util;

import android.content.Context;
import android.text.TextUtils;

import app.band.util.SpHelper;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.UUID;

/**
 * Who the data belongs to: the user id stored in each health record's mid, and the phone's own
 * address that the band is bound to.
 */
public class AccountUtils {

    private static final String USER_ID = "user_id";

    /**
     * The app has no login, so the id is made once on first use and kept in preferences; every
     * later call returns the same value.
     */
    public static synchronized String getUserId(Context context) {
        String userId = (String) SpHelper.get(context, USER_ID, "");
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            SpHelper.put(context, USER_ID, userId);
        }
        return userId;
    }

    /**
     * The Wi-Fi MAC address as "AA:BB:CC:DD:EE:FF", or "" when the phone does not reveal it.
     */
    public static String getPhoneMac() throws SocketException {
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] address = wlan == null ? null : wlan.getHardwareAddress();
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
