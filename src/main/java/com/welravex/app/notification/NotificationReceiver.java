package com.welravex.app.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.ble.BleConnectionManager;
import app.band.util.SpHelper;
import app.band.util.TextConverter;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.common.NotificationAppStore;
import com.welravex.app.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A notification listener that forwards selected apps' notification text to the band, one type
 * byte followed by UTF-16LE text, with repeat suppression.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationReceiver extends NotificationListenerService {
    private static final String TAG = NotificationReceiver.class.getSimpleName();
    private StatusBarNotification lastNotification;
    private String lastText;
    private long lastPostTime;
    private Context appContext;

    private void showForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("NotificationListenerService_Channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), "NotificationListenerService_Channel").build();
                // Notification id 23 is also used by JobHandlerService; each service calls
                // startForeground with its own channel.
                startForeground(23, notification);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.verbose(TAG, "onCreate");
        appContext = WelraVexApp.getInstance().getApplicationContext();
        showForegroundNotification();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.verbose(TAG, "onDestroy");
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.getPackageName() == null) {
            return;
        }

        Notification notification = sbn.getNotification();
        if (notification == null) {
            return;
        }
        // Any package whose name contains ".music" is dropped before the per-app checks.
        if (sbn.getPackageName().contains(".music")) {
            return;
        }

        // SMS from com.android.mms is skipped here because CallAndSmsReceive already sends SMS, so
        // they would arrive twice.
        if (sbn.getPackageName().equals("com.miui.securitycenter") || sbn.getPackageName().equals(getPackageName()) || sbn.getPackageName().equals("com.android.mms")) {
            return;
        }

        // Every per-app toggle defaults to off, so each app stays silent until the user turns it
        // on.
        if (!(boolean) SpHelper.get(appContext, "tb_qq_notify", false) && "com.tencent.mobileqq".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_weChat_notify", false) && "com.tencent.mm".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_messenger_notify", false) && ("com.facebook.orca".equals(sbn.getPackageName()) || "com.google.android.apps.messaging".equals(sbn.getPackageName()))) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_facebook_notify", false) && "com.facebook.katana".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_twitter_notify", false) && "com.twitter.android".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_whats_notify", false) && "com.whatsapp".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_instagram_notify", false) && "com.instagram.android".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_line_notify", false) && "jp.naver.line.android".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_linkin_notify", false) && "com.linkedin.android".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_skype_notify", false) && "com.skype.raider".equals(sbn.getPackageName())) {
            return;
        }
        if (!(boolean) SpHelper.get(appContext, "tb_viber_notify", false) && "com.viber.voip".equals(sbn.getPackageName())) {
            return;
        }

        // A package passes if it is in the user's open-apps list or is one of the built-in apps
        // named below, which were already gated by their own toggles above.
        if (!NotificationAppStore.getInstance().getOpenApps().contains(sbn.getPackageName()) &&
                !"com.tencent.mobileqq".equals(sbn.getPackageName()) &&//qq
                !"com.tencent.mm".equals(sbn.getPackageName()) &&//微信
                !"com.facebook.orca".equals(sbn.getPackageName()) &&//facebook messenger
                !"com.facebook.katana".equals(sbn.getPackageName()) &&//facebook
                !"com.twitter.android".equals(sbn.getPackageName()) && //Twitter
                !"com.whatsapp".equals(sbn.getPackageName()) && //watsapp
                !"com.instagram.android".equals(sbn.getPackageName()) && //Instagram
                !"jp.naver.line.android".equals(sbn.getPackageName()) && //LINE
                !"com.linkedin.android".equals(sbn.getPackageName()) && //Linkedin
                !"com.skype.raider".equals(sbn.getPackageName()) && //Skype
                !"com.viber.voip".equals(sbn.getPackageName())) //Viber
            return;

        String packageName = sbn.getPackageName();

        if (packageName == null) {
            return;
        }
        LogHelper.debug(NotificationReceiver.class.getSimpleName(), "新消息,app包名 : " + packageName);
        String tickerText = "";
        // These packages get their text from extras or RemoteViews instead of tickerText. Two of
        // them, cloudmusic and softbank mail, are reached only through the open-apps list.
        if (packageName.equals("com.linkedin.android") || packageName.equals("com.viber.voip")
                || packageName.equals("com.netease.cloudmusic") || packageName.equals("jp.softbank.mb.mail")
                || packageName.equals("com.whatsapp")) {
            tickerText = extractNotificationText(sbn);
        } else {
            if (notification.tickerText != null && !TextUtils.isEmpty(notification.tickerText)) {
                tickerText = notification.tickerText.toString();
            }
        }

        if (TextUtils.isEmpty(tickerText)) {
            return;
        }
        // Duplicate suppression compares against the last sent text and package only; QQ and
        // WeChat are exempt and always forwarded.
        if (lastNotification != null &&
                lastText.equals(tickerText) && lastNotification.getPackageName().equals(packageName)
                && !packageName.equals("com.tencent.mobileqq") && !packageName.equals("com.tencent.mm")) {
            // LinkedIn repeats are dropped no matter how much time has passed; other apps drop a
            // repeat only within 1000 ms and refresh the timestamp when they do.
            if (packageName.equals("com.linkedin.android")) {
                LogHelper.debug(NotificationReceiver.class.getSimpleName(), "同一条消息 = " + tickerText);
                lastNotification = sbn;
                lastText = tickerText;
                lastPostTime = System.currentTimeMillis();
                return;
            } else {
                if ((System.currentTimeMillis() - lastPostTime) <= 1000) {
                    LogHelper.debug(NotificationReceiver.class.getSimpleName(), "同一条消息 = " + tickerText);
                    lastNotification = sbn;
                    lastText = tickerText;
                    lastPostTime = System.currentTimeMillis();
                    return;
                }
            }
        }

        // Truncation happens before conversion, so the limit of 64 chars plus "..." applies to the
        // raw text.
        if (tickerText.length() > 64) {
            tickerText = tickerText.substring(0, 64) + "...";
        }
        tickerText = TextConverter.convert(tickerText);
        // This path always writes UTF-16LE with no byte-order mark, with no API-level split as in
        // CallAndSmsReceive.
        String charset = "UnicodeLittleUnmarked";
        byte[] data = null;
        try {
            data = tickerText.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        LogHelper.debug(NotificationReceiver.class.getSimpleName(), "处理后的tickerText = " + tickerText);
        byte[] sendData = new byte[data.length + 1];

        // The type byte tells the band which icon to show; any app not listed here gets 0x0A.
        if ("com.android.mms".equals(packageName) || "cn.nubia.mms".equals(packageName) || "cn.nubia.mms".equals(packageName)) {
            sendData[0] = 0x01;
        } else if ("com.android.incallui".equals(packageName) || "com.android.dialer".equals(packageName)) {
            sendData[0] = 0x00;
        } else if ("com.tencent.mobileqq".equals(packageName)) {
            sendData[0] = 0x02;
        } else if ("com.tencent.mm".equals(packageName)) {
            sendData[0] = 0x03;
        } else if ("com.facebook.katana".equals(packageName)) {
            sendData[0] = 0x04;
        } else if ("com.google.android.apps.messaging".equals(packageName) || "com.facebook.orca".equals(packageName)) {
            sendData[0] = 0x05;
        } else if ("com.twitter.android".equals(packageName)) {
            sendData[0] = 0x06;
        } else if ("com.whatsapp".equals(packageName)) {
            sendData[0] = 0x07;
        } else if ("com.instagram.android".equals(packageName)) {
            sendData[0] = 0x08;
        } else if ("com.linkedin.android".equals(packageName)) {
            sendData[0] = 0x09;
        } else if ("jp.naver.line.android".equals(packageName)) {
            sendData[0] = 0x12;
        } else if ("com.skype.raider".equals(packageName)) {
            sendData[0] = 0x13;
        } else if ("com.viber.voip".equals(packageName)) {
            sendData[0] = 0x11;
        } else {
            sendData[0] = 0x0A;
        }

        System.arraycopy(data, 0, sendData, 1, data.length);

        BleConnectionManager.getInstance().pushNotification(sendData);
        // The dedupe state is updated only after a successful write path, so dropped or empty
        // notifications never change it.
        lastPostTime = System.currentTimeMillis();
        lastText = tickerText;
        lastNotification = sbn;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Flag value 1 is passed in place of the caller's flags; the lint suppression covers this
        // constant.
        return super.onStartCommand(intent, 1, startId);
    }

    private String extractNotificationText(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        String tickerText = "";
        // Reads the mActions list of the RemoteViews by reflection and keeps the value of the last
        // setText action; the result is empty if the fields are absent.
        if (packageName.equals("com.netease.cloudmusic")) {//网易云音乐：从 bigContentView 的 RemoteViews 动作中取文本
            RemoteViews bigView = notification.bigContentView;
            if (bigView != null) {
                ArrayList actions = null;
                try {
                    Class<?> clsRemoteViews = Class.forName(RemoteViews.class.getName());
                    Field field = null;
                    for (Field field1 : clsRemoteViews.getDeclaredFields()) {
                        if (field1.getName().equals("mActions")) {
                            field = field1;
                            break;
                        }
                    }
                    if (field != null) {
                        field.setAccessible(true);
                        actions = (ArrayList) field.get(bigView);
                        if (actions != null) {
                            for (Object obj : actions) {
                                Field actionTypeField = null;
                                Field actionValueField = null;
                                Object value = null;
                                String methodName = "";
                                for (Field field1 : obj.getClass().getDeclaredFields()) {
                                    field1.setAccessible(true);
                                    if (field1.getName().equals("value")) {
                                        actionValueField = field1;
                                        value = actionValueField.get(obj);
                                    } else if (field1.getName().equals("methodName")) {
                                        actionTypeField = field1;
                                        methodName = (String) actionTypeField.get(obj);
                                    }
                                }
                                if (!"setText".equals(methodName) || value == null) continue;
                                tickerText = value.toString();
                            }
                        }
                    }
                } catch (ClassNotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            LogHelper.debug(TAG, "ticketText " + tickerText);
        } else if (packageName.equals("com.linkedin.android") || packageName.equals("com.viber.voip") || packageName.equals("jp.softbank.mb.mail") || packageName.equals("com.whatsapp")) {
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            String bigText = notification.extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            String text = bigText == null ? notification.extras.getString(Notification.EXTRA_TEXT) : null;
            CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            // The last line of an inbox-style notification, taken to be the newest message, wins
            // over EXTRA_TEXT.
            if (lines != null && lines.length > 0) {
                tickerText = lines[lines.length - 1].toString();
            } else {
                if (bigText != null) {
                    tickerText = bigText;
                } else if (text != null) {
                    tickerText = text;
                }
            }

            // Viber and WhatsApp get the sender title prepended, for example "Ann : hi".
            if (packageName.equals("com.viber.voip") || packageName.equals("com.whatsapp")) {
                if ( title!= null && !TextUtils.isEmpty(title)) {
                    tickerText = title + " : " + tickerText;
                }
            }
        }
        return tickerText;
    }
}
