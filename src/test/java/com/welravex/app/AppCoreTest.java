package com.welravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import app.band.util.SpHelper;
import app.ble.BandRig;
import app.ble.data.StepData;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.AlarmPlayer;
import com.welravex.app.common.ModelCache;
import com.welravex.app.common.NotificationAppStore;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.CameraActivity;
import com.welravex.app.mvp.view.activity.FindPhoneActivity;
import com.welravex.app.mvp.view.activity.OnePixelActivity;
import com.welravex.app.mvp.view.service.JobHandlerService;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.notification.NotificationReceiver;
import com.welravex.app.util.ComponentInitializer;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.keepalive.KeepAliveHelper;
import com.welravex.ble.db.BleDataStore;
import com.welravex.stubs.server.AppServer;
import com.welravex.stubs.start.AppStart;
import com.welravex.stubs.start.ShadowCameraView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The app core from its start: the Application from the manifest, the band and the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    private static AppServer server;

    private WelraVexApp app;
    private BandRig rig;
    private final List<String> events = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(new File("stubs/data/server"));
        server.start();
    }

    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
        ModelCache.getInstance().setModel(null);
        rig = new BandRig();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event.getKey());
    }

    /** The host's part: a service the app asked for is created and started. */
    private <T extends Service> T started(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                services.add(controller);
                return controller.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The host's part: the activity the app started last is created and shown. */
    private <T extends android.app.Activity> ActivityController<T> shown(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the app until the event has been posted (the server answers on its own threads). */
    private void await(String key) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events.contains(key)) {
            assertTrue(key + " never came; got " + events, System.currentTimeMillis() < deadline);
            rig.run(100);
        }
    }

    /**
     * A band bound before: the service starts a second after the app, links to it by itself and
     * syncs.
     */
    private WelraVexService startBound() {
        SpHelper.put(app, "bind_device", true);
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        rig.run(1100);
        WelraVexService service = started(WelraVexService.class);
        await("response_connect_success");
        await("receive_data_success"); // the first sync is over: the link is idle
        return service;
    }

    /** The dates (yy-MM-dd) of the history requests 0A/A0 of one sub-type the band got. */
    private List<String> historyRequests(int type) {
        List<String> dates = new ArrayList<>();
        for (byte[] frame : rig.band.getCommands()) {
            if (frame[8] == 0x0A && frame[10] == (byte) 0xA0 && frame[13] == type) {
                dates.add(frame[14] + "-" + frame[15] + "-" + frame[16]);
            }
        }
        return dates;
    }

    private BleDataStore store() {
        return ComponentInitializer.getInstance().getBleDataStore();
    }

    @Test
    public void startUpSetsUpTheCoreLogsToAFileOnlyWithStorageAccessAndReportsOnlyAfterConsent() throws Exception {
        assertEquals(0, store().getStepDataDao().count());
        rig.run(1100);
        started(WelraVexService.class);
        started(NotificationReceiver.class);
        File logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "welraVexLog");
        LogHelper.info("start", "no storage access");
        assertFalse(logs.exists());

        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.initLogsIfPermitted();
        LogHelper.info("start", "storage access granted");
        String log = "";
        for (long end = System.currentTimeMillis() + 5000; !log.contains("granted") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            File[] files = logs.listFiles();
            log = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
        }
        assertTrue(log, log.contains("|I|start|storage access granted"));
        assertFalse(log.contains("no storage access"));

        int[] unread = {-1};
        IUnreadCountCallback count = new IUnreadCountCallback() {
            public void onSuccess(int c) {
                unread[0] = c;
            }

            public void onError(int code, String message) {
                unread[0] = -2;
            }
        };
        FeedbackAPI.getFeedbackUnreadCount(count);
        assertEquals(-2, unread[0]);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // the next start, after the privacy policy was accepted
        SpHelper.put(app, "init_privacy_policy", true);
        WelraVexApp next = new WelraVexApp();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        FeedbackAPI.getFeedbackUnreadCount(count);
        assertEquals(0, unread[0]);
        assertNotEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void bandLinkServiceBindsParsesIntoTheStoresAndReconnects() {
        startBound();
        assertTrue(rig.commands().toString(), rig.commands().contains("04/44"));
        assertEquals("WV-B1", SpHelper.get(app, "deviceName", ""));
        await("receive_battery");
        assertEquals(86, SpHelper.get(app, "battery", 0));
        await("receive_device_version");
        assertEquals("V1.4.2", SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_VERSION", ""));
        await("receive_modelBean");
        await("receive_firmware_last_version");
        await("receive_change_raise_hand");
        await("receive_response_blood_data");
        await("receive_response_temperature_data");
        assertEquals(97, store().getOxygenDataDao().loadAll().get(0).getOxygen());
        assertEquals(118, store().getBloodDataDao().loadAll().get(0).getCurrentSbp());
        assertEquals(36.5, store().getTemperatureDataDao().loadAll().get(0).getTemperature(), 0.001);

        rig.band.switchOff();
        rig.run(500);
        assertTrue(events.contains("response_connect_fail"));
        rig.band.switchOn();
        rig.run(5000);
        assertEquals(BluetoothProfile.STATE_CONNECTED, rig.ble.getState());
    }

    @Test
    public void weekSyncAsksForTheMissingDaysAndReportsEachKind() {
        startBound();
        int done = events.indexOf("receive_data_success");
        for (String kind : new String[]{"step", "sleep", "heart"}) {
            int at = events.indexOf("receive_" + kind + "_data_success");
            assertTrue(kind + " in " + events, at >= 0 && at < done);
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int stepsToday = -1;
        for (StepData day : store().getStepDataDao().loadAll()) {
            if (day.getTimestamp() == today.getTimeInMillis() / 1000) {
                stepsToday = day.getTotalStep();
            }
        }
        assertEquals(8830, stepsToday);
        assertEquals(7, historyRequests(2).size()); // today and 6 days back
        assertEquals(Arrays.asList(day(1), day(2), day(3), day(4), day(5), day(6), day(7)), historyRequests(1)); // sleep by the night before

        rig.band.getCommands().clear();
        events.clear();
        EventBus.getDefault().post(new KeyValue("auto_syn_ble_data"));
        await("receive_data_success");
        // later syncs look 2 days back; yesterday's steps are stored, today's are asked again
        assertEquals(Arrays.asList(day(0), day(2)), historyRequests(2));
    }

    private static String day(int back) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -back);
        return (day.get(Calendar.YEAR) - 2000) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void findPhoneRingsUntilStopped() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowSettings.setCanDrawOverlays(true);
        startBound();
        rig.band.pressFindPhone();
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; ) {
            rig.run(100);
        }
        assertTrue(AlarmPlayer.getInstance().isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(AlarmPlayer.getInstance().isPlaying());

        // the screens open FindPhoneActivity on receive_find_phone: stopping there stops the ring
        ActivityController<FindPhoneActivity> find = Robolectric.buildActivity(FindPhoneActivity.class).setup();
        assertTrue(AlarmPlayer.getInstance().isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertFalse(AlarmPlayer.getInstance().isPlaying());
        assertTrue(find.get().isFinishing());
    }

    @Test
    public void findPhoneRecreatedWhileRingingStillOffersItsStopButton() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.buildActivity(FindPhoneActivity.class).setup().recreate(); // a rotation
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(AlarmPlayer.getInstance().isPlaying());
    }

    @Test
    @Config(shadows = ShadowCameraView.class, instrumentedPackages = "com.otaliastudios.cameraview")
    public void cameraRemoteTakesAPhotoOnTheShutterAndClosingLeavesCameraMode() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        startBound();
        rig.ble.enterCameraMode(); // the settings screen puts the band in camera mode
        rig.run(500);
        ActivityController<CameraActivity> camera = shown(CameraActivity.class);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        rig.band.pressCameraShutter();
        File photos = new File(app.getExternalFilesDir(null), "welraVex/photo");
        for (long end = System.currentTimeMillis() + 5000; gallery.size() == 0 && System.currentTimeMillis() < end; rig.run(50)) {
        }
        assertEquals(1, ShadowCameraView.pictures);
        assertArrayEquals(ShadowCameraView.JPEG, gallery.toByteArray());
        assertEquals(1, photos.list().length);

        camera.get().onBackPressed();
        camera.pause().stop().destroy();
        rig.run(500);
        assertTrue(rig.commands().contains("04/48"));
        rig.band.pressCameraShutter();
        rig.run(500);
        assertEquals(1, ShadowCameraView.pictures);
    }

    /** Records the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class ShadowEndCall extends ShadowTelecomManager {
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowEndCall.class)
    public void notificationsOfChosenAppsAndSwitchedOnCallsAndSmsGoToTheBandWhoseRejectEndsTheCall() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_SMS);
        startBound();
        NotificationReceiver receiver = started(NotificationReceiver.class);
        NotificationAppStore.getInstance().setAppOpen("com.example.chat", true);
        for (String app : new String[]{"com.example.chat", "com.example.other"}) {
            Notification notification = new Notification.Builder(this.app, "chat").setTicker(app + ": lunch?").build();
            receiver.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, notification,
                    Process.myUserHandle(), null, System.currentTimeMillis()));
        }
        rig.run(500);
        assertEquals("com.example.chat: lunch?", rig.band.getNotification());

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{AppStart.pdu("5550100", "hi")}).putExtra("format", "3gpp");
        app.sendBroadcast(ringing);
        app.sendBroadcast(sms);
        rig.run(500);
        assertEquals("com.example.chat: lunch?", rig.band.getNotification());
        SpHelper.put(app, "tb_call_notify", true);
        SpHelper.put(app, "tb_sms_notify", true);
        app.sendBroadcast(sms);
        rig.run(500);
        assertEquals("5550100: hi", rig.band.getNotification());
        app.sendBroadcast(ringing);
        rig.run(500);
        assertEquals(app.getString(R.string.unknown) + ":5550100", rig.band.getNotification());
        rig.band.pressRejectCall();
        rig.run(500);
        assertEquals(1, ShadowEndCall.ended);
    }

    @Test
    public void onePixelShowsWhileTheScreenIsOffAndTheJobServiceRestartsTheLinkService() {
        rig.run(1100);
        started(WelraVexService.class);
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        rig.run(100);
        ActivityController<OnePixelActivity> pixel = shown(OnePixelActivity.class);
        assertFalse(pixel.get().isFinishing());
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        rig.run(100);
        assertTrue(pixel.get().isFinishing());

        KeepAliveHelper.start(pixel.get(), "keep alive");
        JobHandlerService jobs = started(JobHandlerService.class);
        assertEquals(100, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        while (shadowOf(app).getNextStartedService() != null) {
            // the start command's own restart
        }
        jobs.onStartJob(null);
        started(WelraVexService.class);
    }
}
