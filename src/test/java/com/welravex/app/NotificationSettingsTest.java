package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.NotificationListActivity;
import com.welravex.app.mvp.view.activity.NotificationOtherAppListActivity;
import com.welravex.app.mvp.view.activity.PermissionActivity;
import com.welravex.app.notification.NotificationReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification screens and the permissions page, opened as the device tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private WelraVexApp app;
    private BandRig rig;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        rig = new BandRig();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event.getKey());
    }

    /** The host's part: the user allows the app's notification listener in the system settings. */
    private void allowListener() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationReceiver.class).flattenToString());
    }

    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The host's part: the band linked and the listener service the app started. */
    private NotificationReceiver linkedReceiver() {
        rig.run(1100);
        Intent intent;
        while (!(intent = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(NotificationReceiver.class.getName())) {
        }
        rig.connect();
        return Robolectric.buildService(NotificationReceiver.class, intent).create().get();
    }

    private void post(NotificationReceiver receiver, String app) {
        Notification notification = new Notification.Builder(this.app, "chat").setTicker(app + ": hi").build();
        receiver.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        rig.run(500);
    }

    /** The host's part: an app the user installed (or the system's, by the flags). */
    private void install(String name, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The host's part: the user answers the runtime permission request the screen made last. */
    private String[] answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
        }
        // as the platform's dispatch does before the callback, so that the next request is not refused
        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        return request.requestedPermissions;
    }

    @Test
    public void aSourceTurnedOnIsForwardedToTheBandAndOneTurnedOffIsNot() {
        allowListener();
        NotificationListActivity screen = open(NotificationListActivity.class);
        for (int id : new int[]{R.id.notification_qq_switch, R.id.notification_weChat_switch, R.id.notification_weChat_switch}) {
            screen.findViewById(id).performClick();
        }
        assertEquals(R.mipmap.ic_switch_on, image(screen.findViewById(R.id.notification_qq_switch)));
        assertEquals(R.mipmap.ic_switch_off, image(screen.findViewById(R.id.notification_weChat_switch)));

        NotificationReceiver receiver = linkedReceiver();
        post(receiver, "com.tencent.mobileqq");
        post(receiver, "com.tencent.mm");
        assertEquals("com.tencent.mobileqq: hi", rig.band.getNotification());
    }

    @Test
    public void withoutListenerAccessASwitchLeadsToTheSettingsAndTheReturnIsPosted() {
        NotificationListActivity screen = open(NotificationListActivity.class);
        View twitter = screen.findViewById(R.id.notification_twitter_switch);
        twitter.performClick();
        assertFalse((boolean) SpHelper.get(app, "tb_twitter_notify", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());

        allowListener();
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("open_notification"), events);
        twitter.performClick();
        assertTrue((boolean) SpHelper.get(app, "tb_twitter_notify", false));
    }

    @Test
    public void callsNeedConsentAndThePermissionsWhichAreRecheckedOnEachVisit() {
        NotificationListActivity screen = open(NotificationListActivity.class);
        View calls = screen.findViewById(R.id.notification_call_switch);
        calls.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertNull(shadowOf(screen).getLastRequestedPermission());

        calls.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(Arrays.asList(answer(screen, true)).contains(Manifest.permission.ANSWER_PHONE_CALLS));
        assertEquals(R.mipmap.ic_switch_on, image(calls));
        assertTrue((boolean) SpHelper.get(app, "tb_call_notify", false));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        screen = open(NotificationListActivity.class);
        assertEquals(R.mipmap.ic_switch_off, image(screen.findViewById(R.id.notification_call_switch)));
        assertFalse((boolean) SpHelper.get(app, "tb_call_notify", true));
    }

    @Test
    public void otherInstalledAppsAreListedAndOneSwitchedOnIsForwarded() {
        allowListener();
        install("com.example.chat", "Chat", 0);
        install("com.example.news", "News", 0);
        install("com.whatsapp", "WhatsApp", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        open(NotificationListActivity.class).findViewById(R.id.notification_other_layout).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NotificationOtherAppListActivity screen = Robolectric.buildActivity(NotificationOtherAppListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_other_app_list_recyclerView);
        for (long end = System.currentTimeMillis() + 5000; list.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        View chat = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.adapter_notification_item_name)).getText().toString());
            if (names.get(i).equals("Chat")) {
                chat = row;
            }
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Chat", "News")));
        assertFalse(names.contains("WhatsApp") || names.contains("System"));
        chat.performClick();
        assertEquals(R.mipmap.ic_switch_on, image(chat.findViewById(R.id.adapter_notification_item_switch)));

        NotificationReceiver receiver = linkedReceiver();
        post(receiver, "com.example.chat");
        post(receiver, "com.example.news");
        assertEquals("com.example.chat: hi", rig.band.getNotification());
    }

    /** The rows' titles: "" for the select-all row. */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.permission_recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.adapter_permission_item_title);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void thePermissionsPageAsksForTheTickedGroupsInTurnAndEmptiesWhenAllAreGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        PermissionActivity screen = open(PermissionActivity.class);
        assertEquals(Arrays.asList("", "Storage (optional)", "SMS (optional)", "Calls (optional)", "Contacts (optional)"), rows(screen));
        RecyclerView list = screen.findViewById(R.id.permission_recyclerView);
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.permission_agree).performClick();

        ShadowActivity.IntentForResult allFiles = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(screen).receiveResult(allFiles.intent, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.READ_SMS, answer(screen, true)[0]);
        assertEquals(Manifest.permission.READ_CALL_LOG, answer(screen, false)[0]);
        assertEquals(Manifest.permission.READ_CONTACTS, answer(screen, true)[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", "Calls (optional)"), rows(screen));

        screen.findViewById(R.id.permission_agree).performClick();
        answer(screen, true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.permission_no_data).getVisibility());
        assertFalse(screen.findViewById(R.id.permission_agree).isEnabled());
        assertTrue(events.contains("permission_manager_no_permission"));
    }

    @Test
    public void agreeWithNothingTickedClosesThePage() {
        PermissionActivity screen = open(PermissionActivity.class);
        screen.findViewById(R.id.permission_agree).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }
}
