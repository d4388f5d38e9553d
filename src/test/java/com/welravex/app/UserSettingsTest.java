package com.welravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.BandRig;
import app.ble.data.AlarmClockData;

import com.contrarywind.view.WheelView;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.AboutActivity;
import com.welravex.app.mvp.view.activity.AddAlarmClockActivity;
import com.welravex.app.mvp.view.activity.AlarmClockReminderActivity;
import com.welravex.app.mvp.view.activity.GoalSettingActivity;
import com.welravex.app.mvp.view.activity.ReminderSettingActivity;
import com.welravex.app.mvp.view.activity.RepeatActivity;
import com.welravex.app.mvp.view.activity.UserCenterActivity;
import com.welravex.app.mvp.view.activity.WebActivity;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.app.widgets.SwitchButton;
import com.welravex.ble.db.AlarmClockDataDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Profile, goal, about and web pages, reminders, alarms and repeat days, from the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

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

    /** The host's part: the activity the app (or the screen given) started last is created and shown. */
    private <T extends Activity> T shown(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity> T shown(Class<T> type) {
        return shown(type, shadowOf(app).getNextStartedActivity());
    }

    /** The screen that opens the one under test (TodayFragment's or DeviceSettingsFragment's activity). */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); rig.run(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drags the wheel up by dy pixels (down when negative), stops and lets go. */
    private void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 500 - dy, 0));
        rig.run(500);
    }

    /** Picks the first (dy < 0) or the last item in the picker shown and confirms. */
    private void pick(float dy) {
        Dialog picker = ShadowDialog.getLatestDialog();
        drag(find(picker.getWindow().getDecorView(), WheelView.class), dy);
        clickText(picker.getWindow().getDecorView(), app.getString(R.string.sure));
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The payload of the last frame sid/id the band got. */
    private byte[] lastPayload(String key) {
        byte[] last = null;
        for (byte[] frame : rig.band.getCommands()) {
            if (String.format("%02X/%02X", frame[8], frame[10]).equals(key)) {
                last = Arrays.copyOfRange(frame, 13, frame.length);
            }
        }
        return last;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private AlarmClockDataDao alarmDao() {
        return ComponentInitializer.getInstance().getBleDataStore().getAlarmClockDataDao();
    }

    @Test
    public void profileSavesEachValueSendsTheProfileToTheLinkedBandAndRefusesAnEmptyName() {
        rig.connect();
        UserCenterActivity.start(host());
        UserCenterActivity screen = shown(UserCenterActivity.class);
        assertEquals("170 cm", text(screen, R.id.user_center_height_tv));

        screen.findViewById(R.id.user_center_height_layout).performClick();
        pick(100_000);
        rig.run(500);
        assertEquals(250, SpHelper.get(app, "height", 0));
        assertEquals("250 cm", text(screen, R.id.user_center_height_tv));
        int age = DateUtils.getYear(System.currentTimeMillis() / 1000) - 1990;
        assertArrayEquals(bytes(1, age, 250, 60, 0x10, 0x27, 0, 0), lastPayload("02/23"));

        screen.findViewById(R.id.user_center_sex_layout).performClick();
        pick(100_000);
        screen.findViewById(R.id.user_center_goal_setting_layout).performClick();
        pick(-100_000);
        rig.run(500);
        assertEquals(false, SpHelper.get(app, "sex", true));
        assertEquals(5000, SpHelper.get(app, "step_goal", 0));
        assertEquals(175, SpHelper.get(app, "calorie_goal", 0));
        assertEquals(2, SpHelper.get(app, "distance_goal", 0));
        assertTrue(events.contains("receive_change_step_goal"));
        assertArrayEquals(bytes(0, age, 250, 60, 0x88, 0x13, 0, 0), lastPayload("02/23"));

        screen.findViewById(R.id.user_center_blood_group_layout).performClick();
        pick(-100_000);
        assertEquals("A", SpHelper.get(app, "blood_group", ""));

        screen.findViewById(R.id.user_center_user_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("");
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(app.getString(R.string.username_is_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("none", SpHelper.get(app, "username", "none"));
        screen.findViewById(R.id.user_center_user_name_layout).performClick();
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("Ann");
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("Ann", SpHelper.get(app, "username", ""));
        assertEquals("Ann", text(screen, R.id.user_center_user_name_tv));
        assertTrue(events.contains("receive_change_user_name"));
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedSavedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        UserCenterActivity.start(host());
        UserCenterActivity screen = shown(UserCenterActivity.class);
        screen.findViewById(R.id.iv_user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_tv_2).performClick();
        rig.run(100);

        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        File picture = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        String icon = (String) SpHelper.get(app, "userIcon", "");
        assertTrue(icon, new File(icon).isFile());
        assertTrue(events.contains("receive_change_user_icon"));
    }

    @Test
    public void goalPickedOnTheWheelIsSavedWithTheCalorieAndDistanceGoals() {
        GoalSettingActivity screen = Robolectric.buildActivity(GoalSettingActivity.class).setup().get();
        drag(find(screen.findViewById(R.id.goal_setting_wheelView), WheelView.class), 100_000);
        screen.findViewById(R.id.toolbar_share).performClick();
        assertEquals(50000, SpHelper.get(app, "step_goal", 0));
        assertEquals(1300, SpHelper.get(app, "calorie_goal", 0));
        assertEquals(29, SpHelper.get(app, "distance_goal", 0));
        assertTrue(events.contains("receive_change_step_goal"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementAndThePrivacyPages() {
        UserCenterActivity.start(host());
        shown(UserCenterActivity.class).findViewById(R.id.user_center_about_layout).performClick();
        AboutActivity about = shown(AboutActivity.class);
        assertEquals("1.4.6_20220513", text(about, R.id.app_version));
        TextView links = about.findViewById(R.id.about_privacy_policy_desc);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);

        spans[0].onClick(links);
        WebActivity agreement = shown(WebActivity.class);
        assertEquals(app.getString(R.string.service_agreement), text(agreement, R.id.toolbar_title));
        assertEquals("https://www.vendor.example/app/Agreement_EN.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        spans[1].onClick(links);
        WebActivity privacy = shown(WebActivity.class);
        assertEquals(app.getString(R.string.privacy_policy), text(privacy, R.id.toolbar_title));
        assertEquals("https://www.vendor.example/app/Privacy_EN.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void sedentaryReminderShowsTheSavedValuesAndSendsItsFrameWithTheRepeatDayBits() {
        SpHelper.put(app, "SIT_REPEAT_WEEK", "1000001");
        SpHelper.put(app, "SIT_START_TIME", 9);
        SpHelper.put(app, "SIT_STOP_TIME", 18);
        rig.connect();
        ReminderSettingActivity.start(host(), 0);
        ReminderSettingActivity screen = shown(ReminderSettingActivity.class);
        SwitchButton open = screen.findViewById(R.id.open_switch);
        assertFalse(open.isChecked());
        assertEquals("Mon Sun ", text(screen, R.id.repeat_setting_content));
        assertEquals(9, ((WheelView) screen.findViewById(R.id.start_wheelView)).getCurrentItem());
        assertEquals(18, ((WheelView) screen.findViewById(R.id.end_wheelView)).getCurrentItem());

        open.performClick();
        drag(screen.findViewById(R.id.time_wheelView), -100_000);
        screen.findViewById(R.id.toolbar_share).performClick();
        rig.run(500);
        assertArrayEquals(bytes(1, 9, 18, 0x41, 30, 0, 100, 0), lastPayload("02/25"));
        assertEquals(true, SpHelper.get(app, "SIT_SWITCH", false));
        assertEquals(30, SpHelper.get(app, "SIT_TIME", 0));
        assertTrue(events.contains("receive_change_sit_sedentary"));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachOtherReminderKindSendsItsOwnCommand() {
        rig.connect();
        Object[][] kinds = {
                {1, "02/28", bytes(0, 0, 0, 0, 0, 0, 60, 0), "receive_change_water"},
                {2, "09/92", bytes(0, 0, 0, 0, 0, 10), "receive_change_heart_detection"},
                {3, "06/65", bytes(3), "receive_change_reminder_mode"},
                {4, "06/64", bytes(0, 0, 0, 0, 0), "receive_change_disturb_mode"},
        };
        for (Object[] kind : kinds) {
            ReminderSettingActivity.start(host(), (int) kind[0]);
            shown(ReminderSettingActivity.class).findViewById(R.id.toolbar_share).performClick();
            rig.run(500);
            assertArrayEquals((String) kind[1], (byte[]) kind[2], lastPayload((String) kind[1]));
            assertTrue(events.contains((String) kind[3]));
        }
    }

    @Test
    public void reminderDoneWhileTheBandIsNotLinkedOnlyAsksToConnect() {
        ReminderSettingActivity.start(host(), 4);
        ReminderSettingActivity screen = shown(ReminderSettingActivity.class);
        ((SwitchButton) screen.findViewById(R.id.open_switch)).performClick();
        screen.findViewById(R.id.toolbar_share).performClick();
        assertEquals(app.getString(R.string.please_connect_device_first), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(false, SpHelper.get(app, "NO_SWITCH", false));
        assertNull(lastPayload("06/64"));
    }

    @Test
    public void alarmAddedWithItsRepeatDaysThenSwitchedOffAndDeletedReachesTheDatabaseAndTheBand() {
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        rig.connect();
        AlarmClockReminderActivity.start(host());
        AlarmClockReminderActivity list = shown(AlarmClockReminderActivity.class);
        rig.run(200);

        list.findViewById(R.id.alarm_clock_reminder_no_alarm_layout).performClick();
        Intent toAdd = shadowOf(app).getNextStartedActivity();
        AddAlarmClockActivity add = shown(AddAlarmClockActivity.class, toAdd);
        drag(add.findViewById(R.id.start_wheelView), 100_000);
        drag(add.findViewById(R.id.end_wheelView), -100_000);

        add.findViewById(R.id.repeat_setting_layout).performClick();
        Intent toRepeat = shadowOf(app).getNextStartedActivity();
        RepeatActivity repeat = shown(RepeatActivity.class, toRepeat);
        RecyclerView days = repeat.findViewById(R.id.recyclerView);
        days.getChildAt(0).performClick();
        days.getChildAt(6).performClick();
        repeat.findViewById(R.id.toolbar_share).performClick();
        assertEquals(Arrays.asList("1", "0", "0", "0", "0", "0", "1"),
                shadowOf(repeat).getResultIntent().getStringArrayListExtra("data"));
        shadowOf(add).receiveResult(toRepeat, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals("Mon Sun ", text(add, R.id.repeat_setting_content));

        add.findViewById(R.id.toolbar_share).performClick();
        until(add::isFinishing);
        AlarmClockData saved = alarmDao().loadAll().get(0);
        assertEquals("23:00", saved.getTime());
        assertEquals("1000001", saved.getCycle());
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        byte[] five = new byte[25];
        System.arraycopy(bytes(23, 0, 0x41, 1, 1), 0, five, 0, 5);
        until(() -> Arrays.equals(five, lastPayload("02/21")));
        assertTrue(events.contains("receive_change_alarm_clock"));

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rig.run(100);
        assertEquals("Mon Sun ", ((TextView) rows.getChildAt(0).findViewById(R.id.alarm_clock_reminder_item_content)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.alarm_clock_reminder_item_switch).performClick();
        until(() -> "0".equals(alarmDao().loadAll().get(0).getType()));
        five[4] = 0;
        until(() -> Arrays.equals(five, lastPayload("02/21")));

        View row = rows.getChildAt(0);
        float x = rows.getWidth() - 10;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] moves = {0, -20, -40, -70, -80};
        for (int i = 0; i < moves.length; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x + moves[i], y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x - 80, y, 0));
        rig.run(300);
        assertEquals(row.findViewById(R.id.txt_delete).getWidth(), row.getScrollX());
        row.findViewById(R.id.txt_delete).performClick();
        until(() -> alarmDao().count() == 0);
        until(() -> Arrays.equals(new byte[25], lastPayload("02/21")));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void anEditedAlarmReplacesItselfInTheListAndOnTheBand() {
        String mac = rig.band.getDevice().getAddress();
        alarmDao().insert(new AlarmClockData(null, mac, "user", "0", "07:00", "1", "0000000", "", "0"));
        alarmDao().insert(new AlarmClockData(null, mac, "user", "0", "08:30", "1", "0000000", "", "0"));
        SpHelper.put(app, "mac", mac);
        rig.connect();
        AlarmClockReminderActivity.start(host());
        AlarmClockReminderActivity list = shown(AlarmClockReminderActivity.class);
        rig.run(200);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        Intent toEdit = shadowOf(app).getNextStartedActivity();
        AddAlarmClockActivity edit = shown(AddAlarmClockActivity.class, toEdit);
        assertEquals(app.getString(R.string.edit_alarm_clock), text(edit, R.id.toolbar_title));
        assertEquals(30, ((WheelView) edit.findViewById(R.id.end_wheelView)).getCurrentItem());
        drag(edit.findViewById(R.id.start_wheelView), 100_000);
        edit.findViewById(R.id.toolbar_share).performClick();
        until(edit::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        rig.run(500);
        byte[] five = new byte[25];
        System.arraycopy(bytes(7, 0, 0, 1, 1, 23, 30, 0, 1, 1), 0, five, 0, 10);
        assertArrayEquals(five, lastPayload("02/21"));
        assertEquals("23:30", alarmDao().loadAll().get(1).getTime());
        assertEquals(2, alarmDao().count());
    }

    @Test
    public void aFifthAlarmMayBeAddedButNotASixth() {
        String mac = rig.band.getDevice().getAddress();
        for (int i = 0; i < 5; i++) {
            alarmDao().insert(new AlarmClockData(null, mac, "user", "0", "07:0" + i, "1", "0000000", "", "0"));
        }
        SpHelper.put(app, "mac", mac);
        AlarmClockReminderActivity.start(host());
        AlarmClockReminderActivity list = shown(AlarmClockReminderActivity.class);
        rig.run(200);
        list.findViewById(R.id.alarm_clock_reminder_no_alarm_layout).performClick();
        assertEquals(app.getString(R.string.save_last_to_five), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        alarmDao().delete(alarmDao().loadAll().get(4));
        AlarmClockReminderActivity.start(host());
        AlarmClockReminderActivity four = shown(AlarmClockReminderActivity.class);
        rig.run(200);
        four.findViewById(R.id.alarm_clock_reminder_no_alarm_layout).performClick();
        assertEquals(AddAlarmClockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
