/*
 * Plain stand-in for the Alibaba feedback SDK (com.aliyun.ams:alicloud-android-feedback is not
 * served). It keeps what the app sets, counts the replies the feedback page announces through the
 * h5notify broadcast (d_2) as unread until the feedback screen is opened, and opens the phone's
 * mail app as the feedback screen.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.alibaba.sdk.android.feedback.xblink.f.b.d_2;

public class FeedbackAPI {

    /** The source id the feedback page's broadcasts carry. */
    public static final String SOURCE_ID = "feedback";

    private static Application application;
    private static d_2 notifications;
    private static int unreadCount;
    private static String userNick;

    public static synchronized void init(Application app, String key, String secret) {
        application = app;
        if (notifications == null) {
            notifications = new d_2(app, (sourceId, fromId, data) -> addUnread());
            notifications.addSource(SOURCE_ID);
        }
    }

    private static synchronized void addUnread() {
        unreadCount++;
    }

    // The feedback screen is the mail app, which the app cannot style: these take the settings and keep none.
    public static void setTranslucent(boolean value) {
    }

    public static void setBackIcon(int resId) {
    }

    public static void setHistoryTextSize(float size) {
    }

    public static void setTitleBarHeight(int height) {
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static synchronized void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(-1, "FeedbackAPI.init was not called");
        } else {
            callback.onSuccess(unreadCount);
        }
    }

    /**
     * Marks every reply read and opens a mail to write the feedback in, its subject naming the
     * user.
     */
    public static synchronized void openFeedbackActivity() {
        if (application == null) {
            throw new IllegalStateException("FeedbackAPI.init was not called");
        }
        unreadCount = 0;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + userNick);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
