/*
 * THE START (host, not a test): starts the app on Robolectric as a phone would. The Application
 * comes from the manifest, the first screen from the manifest's MAIN/LAUNCHER filter; the band
 * stand-in is switched on and the server replacement runs with api_base_url pointed at it. It then
 * runs what the app starts (activities, services), and for each screen prints the texts it shows
 * and writes a PNG of it under target/start/. Steps on the command line are what a phone's screen
 * and the band would give: tap:<view id name or text>, back, pick:<path>, launch, allow,
 * band:findphone|camera|reject, wait:<ms>. As a phone does, it hands results back to the screen
 * that asked, answers permission requests through the activity, plays the system's pages and apps
 * (settings, picker, camera) when allowed, calls Retrofit back on the main thread, gives the DFU
 * library the phone's root folder and CameraView a camera, and destroys services that stop. It
 * draws the screen while the phone's time runs, ends the calls the app ends, prints the address a
 * WebView loaded, and at the end keeps the phone's shared storage in target/start/storage/.
 * The user's gestures (scroll:, drag:, swipe:, pull:, hold:, tap:<name>@<x>,<y>) reach the window
 * as the touch screen's events, with the phone's time running between them; the phone's GPS,
 * calls, SMS, other apps' notifications and installs, the band's radio, the camera's QR codes and
 * the screen switched off have steps too. README "The start" gives the command and lists every
 * step.
 */
package com.welravex.stubs.start;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.band.util.HexUtils;
import app.band.util.SpHelper;
import app.ble.BandRig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.notification.NotificationReceiver;
import com.welravex.stubs.server.AppServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {ShadowArchiveInputStream.class, ShadowCameraView.class, AppStart.ShadowMediaScanner.class,
        AppStart.ShadowCallEnd.class},
        instrumentedPackages = {"no.nordicsemi.android.dfu.internal", "com.otaliastudios.cameraview"})
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("start.steps", String.join(" ", args));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The phone's media scanner, as far as the app reaches it: an intent for the camera app has
     * the file it names scanned (MediaStore.scanFile), which gives the file's media Uri in its
     * place; what is written to or read from that Uri is the file.
     */
    @Implements(ContentResolver.class)
    public static class ShadowMediaScanner extends ShadowContentResolver {
        private static int scanned;
        @RealObject
        ContentResolver resolver;

        @Implementation
        protected Bundle call(String authority, String method, String arg, Bundle extras) {
            if (!MediaStore.AUTHORITY.equals(authority) || !"scan_file".equals(method)) {
                return reflector(Resolver.class, resolver).call(authority, method, arg, extras);
            }
            File file = new File(arg);
            Uri media = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), ++scanned);
            registerOutputStreamSupplier(media, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            registerInputStreamSupplier(media, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, media);
            return out;
        }

        @ForType(ContentResolver.class)
        interface Resolver {
            @Direct
            Bundle call(String authority, String method, String arg, Bundle extras);
        }
    }

    /**
     * The phone's calls, as far as the app ends them: a call that the app ends (endCall) goes idle,
     * with the phone-state broadcast.
     */
    @Implements(TelecomManager.class)
    public static class ShadowCallEnd extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            if (caller == null) {
                return false;
            }
            System.out.println("  the phone ended the call from " + caller);
            call("idle", caller);
            return true;
        }
    }

    /** A screen or outside page started for a result, with the screen that asked for it. */
    private static final class Asked {
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Asked(Activity caller, Intent intent, int requestCode) {
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The activities as the phone stacks them, the top last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What the screens started for a result were asked for, by screen. */
    private final Map<Activity, Asked> asked = new HashMap<>();
    /** The services running, one of each class, as on a phone. */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final File out = new File("target/start");
    private Application app;
    private BandRig rig;
    private int shots;
    private int toasts;
    private int commands;
    /** The system's pages and other apps the app opened, the top last: what `allow` answers. */
    private final List<Asked> outside = new ArrayList<>();
    /** The file the phone's user picks in the next picker. */
    private File picked;
    /** The preview surfaces reported created. */
    private final Set<View> created = new HashSet<>();
    private int notifications;
    private Location fix;
    /** The number of the call that rings or is on, else null. */
    private static String caller;

    @BeforeClass
    public static void phone() {
        // the phone's VM: Retrofit hands its callbacks to the main thread, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/data/server"));
        server.start();
        app = RuntimeEnvironment.getApplication();
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
        rig = new BandRig();
        // view animations go on as the phone draws its screen (draw), to their end
        ShadowView.setUseRealViewAnimations(true);
        // the phone's sounds play
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(type)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        out.mkdirs();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("start: " + app.getClass().getName() + ", launcher " + launcher.getComponent().getClassName());
        open(launcher, -1);
        run(3000);
        String steps = System.getProperty("start.steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            System.out.println("step: " + step);
            if (screens.isEmpty() && step.matches("back|allow|(tap|scroll|drag|swipe|pull|hold|type|qr):.*")) {
                System.out.println("  no screen: the app has left");
            } else {
                step(step);
                // what the step started opens at once, as the phone's next frames show it
                follow();
            }
            run(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 1500);
        }
        server.stop();
        keep(Environment.getExternalStorageDirectory().toPath(), new File(out, "storage").toPath());
    }

    private void step(String step) throws Exception {
        Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        if (step.equals("back")) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("pick:")) {
            picked = new File(step.substring(5)).getAbsoluteFile();
        } else if (step.equals("launch")) {
            // the app's icon tapped: with no screen left the launcher activity opens anew in the
            // same phone, else the app's screens come back to the front
            if (top == null) {
                app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                screens.get(screens.size() - 1).pause().stop().restart().resume();
            }
        } else if (step.startsWith("tap:")) {
            // the view on the screen with that id name, else with that text (a tab, a button)
            String[] name = step.substring(4).split("@");
            View view = view(name[0], false);
            if (view != null && name.length > 1) {
                // a finger's tap at a point in dp inside the view
                String[] at = name[1].split(",");
                touch(view, 50, Float.parseFloat(at[0]) * dp(), Float.parseFloat(at[1]) * dp());
                return;
            }
            // a touch goes to the nearest clickable view around the one touched
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // as under a finger, a disabled view does nothing
            if (view != null && view.isEnabled()) {
                view.performClick();
            }
        } else if (step.equals("allow")) {
            // the phone's user allows what the system shows over the app: the page or app it opened
            // last (a permission request, a settings page, the picker, the camera)
            if (!outside.isEmpty()) {
                allow(outside.remove(outside.size() - 1));
            }
        } else if (step.startsWith("band:")) {
            String button = step.substring(5);
            if (button.equals("findphone")) {
                rig.band.pressFindPhone();
            } else if (button.equals("camera")) {
                rig.band.pressCameraShutter();
            } else if (button.equals("off")) {
                rig.band.switchOff();
            } else if (button.equals("on")) {
                rig.band.switchOn();
            } else {
                rig.band.pressRejectCall();
            }
        } else if (step.startsWith("scroll:")) {
            scroll(view(step.substring(7), true));
        } else if (step.matches("(drag|hold):.+=-?\\d+")) {
            String[] name = step.substring(5).split("=");
            View view = view(name[0], false);
            if (view != null && step.startsWith("hold:")) {
                touch(view, Long.parseLong(name[1]), view.getWidth() / 2f, view.getHeight() / 2f);
            } else if (view != null) {
                // a list's rows are its children; a wheel shows five
                boolean list = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
                drag(view, Integer.parseInt(name[1]) * (list ? ((ViewGroup) view).getChildAt(0).getHeight() : view.getHeight() / 5f), list);
            }
        } else if (step.startsWith("swipe:")) {
            // left over the row of the list that the view lies in
            View row = view(step.substring(6), false);
            while (row != null && row.getParent() instanceof View
                    && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row != null) {
                touch(row, 0, row.getWidth() * 0.9f, row.getHeight() / 2f, row.getWidth() * 0.1f, row.getHeight() / 2f);
            }
        } else if (step.startsWith("pull:")) {
            View view = view(step.substring(5), false);
            if (view != null) {
                touch(view, 250, view.getWidth() / 2f, view.getHeight() / 4f, view.getWidth() / 2f, view.getHeight() / 4f + 200 * dp());
            }
        } else if (step.startsWith("type:")) {
            // the keyboard commits the text in place of all that the field holds
            String[] name = step.substring(5).split("=", 2);
            View view = view(name[0], false);
            if (view instanceof TextView) {
                view.requestFocus();
                InputConnection input = view.onCreateInputConnection(new EditorInfo());
                input.setSelection(0, ((TextView) view).length());
                input.commitText(name[1].replace('_', ' '), 1);
            }
        } else if (step.startsWith("gps:")) {
            // a fix of the phone's GPS receiver, as the GPS provider gives it
            String[] at = step.substring(4).split(",");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(at[0]));
            location.setLongitude(Double.parseDouble(at[1]));
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            if (fix != null) {
                // the speed and bearing of the way from the fix before
                location.setSpeed(fix.distanceTo(location) * 1e9f / (location.getElapsedRealtimeNanos() - fix.getElapsedRealtimeNanos()));
                location.setBearing(fix.bearingTo(location));
            }
            fix = location;
            Bundle extras = new Bundle();
            extras.putInt("satellites", 9);
            location.setExtras(extras);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        } else if (step.startsWith("notify:")) {
            post(step.substring(7).split("=", 2));
        } else if (step.startsWith("call:")) {
            // the phone's call state, and its broadcast
            String[] call = step.substring(5).split("=", 2);
            call(call[0], call[1]);
        } else if (step.startsWith("screen:")) {
            // the phone's screen goes off (not interactive) or on, with the system's broadcast
            shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(step.equals("screen:on"));
        } else if (step.startsWith("sms:")) {
            String[] sms = step.substring(4).split("=", 2);
            app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                    .putExtra("pdus", new Object[]{pdu(sms[0], sms[1].replace('_', ' '))}).putExtra("format", "3gpp"));
        } else if (step.startsWith("install:")) {
            // another app the user installed
            String[] other = step.substring(8).split("=", 2);
            PackageInfo info = new PackageInfo();
            info.packageName = other[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = other[0];
            info.applicationInfo.nonLocalizedLabel = other[1].replace('_', ' ');
            shadowOf(app.getPackageManager()).installPackage(info);
        } else if (step.startsWith("qr:")) {
            qr(step.substring(3));
        }
    }

    /** The phone's call state and its broadcast. */
    private static void call(String state, String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(Arrays.asList("idle", "ringing", "offhook").indexOf(state), number);
        caller = state.equals("idle") ? null : number;
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state.toUpperCase(Locale.ROOT))
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /**
     * The system's page or the other app answers as the user allows it: a permission request
     * grants its permissions and ends through the activity's dispatchRequestPermissionsResult, a
     * settings page grants its access, the picker returns the picked file, the camera app writes
     * a picture to the intent's EXTRA_OUTPUT. The screen that asked gets the result.
     */
    private void allow(Asked page) throws IOException {
        String action = String.valueOf(page.intent.getAction());
        int code = Activity.RESULT_OK;
        Intent data = null;
        if (action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            String[] names = page.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(app).grantPermissions(names);
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_OPEN_DOCUMENT)) {
            code = picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            data = picked != null ? new Intent().setData(Uri.fromFile(picked)) : null;
        } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Uri uri = page.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap picture = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0x3C, 0x8D, 0xBC));
            try (OutputStream file = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                    : app.getContentResolver().openOutputStream(uri)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
            }
        } else {
            // a settings page gives no result
            code = Activity.RESULT_CANCELED;
            if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                ShadowSettings.setCanDrawOverlays(true);
            } else if (action.equals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)) {
                shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            } else if (action.equals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)) {
                Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                        new ComponentName(app, NotificationReceiver.class).flattenToString());
            }
        }
        answer(page, code, data);
    }

    /** Hands the result to the screen that asked, if it asked for one and is still there. */
    private void answer(Asked page, int code, Intent data) {
        if (page == null || page.requestCode < 0) {
            return;
        }
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == page.caller) {
                shadowOf(page.caller).receiveResult(page.intent, code, data);
            }
        }
    }

    /** Runs the phone for ms, starting what the app asks for, and shows the top screen. */
    private void run(long ms) throws Exception {
        long start = System.currentTimeMillis();
        for (long done = 0; done < ms; done += 250) {
            rig.run(250);
            follow();
            // the phone draws its screen: view animations go on to their end
            draw();
            // the phone's clock keeps pace with the real one, which the app's timers and the
            // server run on
            Thread.sleep(Math.max(0, start + done + 250 - System.currentTimeMillis()));
        }
        show();
        // what reached the band since the last step
        List<byte[]> frames = rig.band.getCommands();
        for (commands = Math.min(commands, frames.size()); commands < frames.size(); commands++) {
            System.out.println("  band got " + HexUtils.toHex(frames.get(commands)));
        }
    }

    private void follow() throws Exception {
        stopServices();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(type)) {
                System.out.println("service: " + type.getSimpleName());
                services.put(type, Robolectric.buildService(type, intent).create());
            }
            services.get(type).withIntent(intent).startCommand(0, services.size());
        }
        stopServices();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            open(started.intent, started.requestCode);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing() || screen.get().isDestroyed()) {
                screens.remove(i);
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
                // the result goes to the screen that asked, before it shows again
                answer(asked.remove(screen.get()), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).restart().resume();
                }
            }
        }
    }

    /**
     * A service that stopped itself or that the app stopped is destroyed; the next start of its
     * class creates a new one.
     */
    private void stopServices() throws Exception {
        List<Class<?>> stopped = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(Class.forName(intent.getComponent().getClassName()));
        }
        for (Map.Entry<Class<?>, ServiceController<?>> service : services.entrySet()) {
            if (shadowOf((Service) service.getValue().get()).isStoppedBySelf()) {
                stopped.add(service.getKey());
            }
        }
        for (Class<?> type : stopped) {
            ServiceController<?> service = services.remove(type);
            if (service != null) {
                System.out.println("service stopped: " + type.getSimpleName());
                service.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Activity caller = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("outside the app: " + intent);
            outside.add(new Asked(caller, intent, requestCode));
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        int mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        for (int i = 0; i < screens.size() && mode != ActivityInfo.LAUNCH_MULTIPLE; i++) {
            if (screens.get(i).get().getClass() == type) {
                while (screens.size() > i + 1) {
                    screens.remove(screens.size() - 1).pause().stop().destroy();
                }
                screens.get(i).newIntent(intent).restart().resume();
                return;
            }
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        System.out.println("activity: " + type.getSimpleName());
        screens.add(Robolectric.buildActivity(type, intent).setup());
        if (requestCode >= 0) {
            asked.put(screens.get(screens.size() - 1).get(), new Asked(caller, intent, requestCode));
        }
        if (screens.size() > 1) {
            screens.get(screens.size() - 2).stop();
        }
    }

    /** Prints the texts of the top screen and its dialogs and writes its picture. */
    private void show() throws IOException {
        if (screens.isEmpty()) {
            System.out.println("no screen: the app has left");
            return;
        }
        Activity top = screens.get(screens.size() - 1).get();
        View root = top.getWindow().getDecorView();
        // drawn first: drawing finishes what scrolls, and the texts are then those drawn
        Bitmap bitmap = draw();
        Canvas canvas = new Canvas(bitmap);
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                canvas.drawColor(0x80000000);
                canvas.save();
                canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
                texts.add("[dialog]");
                texts(view, texts);
            }
        }
        // every toast shown since the last screen
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            texts.add("[toast] " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        String name = String.format("%02d-%s.png", ++shots, top.getClass().getSimpleName());
        System.out.println("screen " + name + ": " + texts);
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /** Draws the top screen as the phone does a frame, and gives the picture; none with no screen. */
    private Bitmap draw() {
        if (screens.isEmpty()) {
            return null;
        }
        View root = screens.get(screens.size() - 1).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // the frame's time, which the phone's window sets before it draws
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(canvas);
        return bitmap;
    }

    /**
     * The view with that id, else that text or that class (a wheel): shown and in sight, or with
     * scrolled also out of sight, except on a page the pager keeps aside.
     */
    private static View find(View view, int id, String text, boolean scrolled) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : view;
        boolean aside = parent.canScrollHorizontally(1) || parent.canScrollHorizontally(-1);
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()) && (!scrolled || aside)) {
            return null;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                || view.getClass().getSimpleName().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text, scrolled);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof WebView && view.isShown()) {
            // Robolectric's WebView neither lays out (0 x 0) nor draws its page: the address it loaded
            texts.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // what is on the screen: shown, and not on a page the pager keeps aside
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The view with that id name, else that text (`_` for a space) or that class, in the dialogs
     * shown, then the top screen; with scrolled, out of sight in its scrolling parents too.
     */
    private View view(String name, boolean scrolled) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(screens.get(screens.size() - 1).get().getWindow().getDecorView());
        View view = null;
        for (View root : roots) {
            view = view != null ? view : find(root, id, name.replace('_', ' '), scrolled);
        }
        if (view == null) {
            System.out.println("  no view " + name + " on the screen");
        }
        return view;
    }

    private float dp() {
        return app.getResources().getDisplayMetrics().density;
    }

    /**
     * A finger on the screen: down on the view at the first point (px in the view), then through
     * the others a frame (16 ms) at a time, at most 20 dp a frame, resting there for rest ms, and
     * up. The window gets the events as from the touch screen; the phone's time runs between.
     */
    private void touch(View view, long rest, float... points) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + points[0];
        float y = at[1] + points[1];
        event(window, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 2; i < points.length; i += 2) {
            float dx = at[0] + points[i] - x;
            float dy = at[1] + points[i + 1] - y;
            int frames = (int) Math.max(1, Math.ceil(Math.hypot(dx, dy) / (20 * dp())));
            for (int frame = 1; frame <= frames; frame++) {
                rig.run(16);
                event(window, down, MotionEvent.ACTION_MOVE, x + dx * frame / frames, y + dy * frame / frames);
            }
            x += dx;
            y += dy;
        }
        rig.run(rest);
        if (rest > 0 && points.length > 2) {
            // the finger at rest: no fling
            event(window, down, MotionEvent.ACTION_MOVE, x, y);
        }
        event(window, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void event(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags the finger over the view by dy px (down if positive), in strokes within the part of it
     * in sight; a list does not count the touch slop, a wheel does.
     */
    private void drag(View view, float dy, boolean list) {
        // the part of the view in sight (px in the view)
        Rect seen = new Rect();
        int[] at = new int[2];
        view.getGlobalVisibleRect(seen);
        view.getLocationInWindow(at);
        seen.offset(-at[0], -at[1]);
        for (float left = dy; Math.abs(left) >= 1; ) {
            left -= stroke(view, seen, left, list);
        }
    }

    /**
     * One stroke over the part seen of the view (px in the view), by at most 0.8 of its height
     * (and first past the touch slop if the view does not count it), resting before the finger
     * lifts so that nothing flings; gives the stroke's length.
     */
    private float stroke(View view, Rect seen, float dy, boolean slop) {
        float stroke = Math.max(-0.8f * seen.height(), Math.min(dy, 0.8f * seen.height()));
        float from = stroke < 0 ? seen.bottom - 0.05f * seen.height() : seen.top + 0.05f * seen.height();
        float past = slop ? Math.signum(dy) * (ViewConfiguration.get(app).getScaledTouchSlop() + 1) : 0;
        touch(view, 250, seen.centerX(), from, seen.centerX(), from + past, seen.centerX(), from + past + stroke);
        return stroke;
    }

    /** Drags the view's scrolling parent until the view is wholly in sight there, or stays put. */
    private void scroll(View view) {
        for (int moved = -1, strokes = 0; view != null && moved != 0 && strokes < 20; strokes++) {
            View parent = view;
            do {
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            } while (parent != null && !parent.canScrollVertically(1) && !parent.canScrollVertically(-1));
            Rect seen = new Rect();
            if (parent == null || !parent.getGlobalVisibleRect(seen)) {
                return;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int top = at[1];
            int by = Math.max(Math.min(0, seen.bottom - top - view.getHeight()), seen.top - top);
            if (by == 0) {
                return;
            }
            parent.getLocationInWindow(at);
            seen.offset(-at[0], -at[1]);
            stroke(parent, seen, by, true);
            rig.run(100);
            view.getLocationInWindow(at);
            moved = at[1] - top;
        }
    }

    /** Copies the phone's storage (from) to the folder to, in place of what it held. */
    private static void keep(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        if (!Files.exists(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        System.out.println("storage: " + to);
    }

    /** Another app posts a notification: the system hands it to the listener the user allowed. */
    private void post(String[] posted) {
        ComponentName listener = new ComponentName(app, NotificationReceiver.class);
        String allowed = Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
        boolean granted = false;
        for (String one : allowed == null ? new String[0] : allowed.split(":")) {
            granted |= listener.equals(ComponentName.unflattenFromString(one));
        }
        if (!granted) {
            System.out.println("  no notification listener allowed");
            return;
        }
        if (!services.containsKey(NotificationReceiver.class)) {
            System.out.println("service: NotificationReceiver");
            services.put(NotificationReceiver.class, Robolectric.buildService(NotificationReceiver.class).create());
        }
        String text = posted[1].replace('_', ' ');
        Notification notification = new Notification.Builder(app, "start").setTicker(text).setContentText(text).build();
        ((NotificationListenerService) services.get(NotificationReceiver.class).get()).onNotificationPosted(
                new StatusBarNotification(posted[0], posted[0], ++notifications, null, 0, 0, notification,
                        Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** The SMS as the network delivers it: a GSM SMS-DELIVER PDU, the text in UCS-2. */
    public static byte[] pdu(String number, String text) {
        String digits = number.replace("+", "") + "F";
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length() - 1);
        pdu.write(number.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        Calendar now = Calendar.getInstance();
        for (int part : new int[]{now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0}) {
            pdu.write(part % 10 << 4 | part / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * The camera sees a QR code holding text: the screen's preview surface reports itself created
     * (once), and the camera that the screen opened gives a preview frame of the code.
     */
    private void qr(String text) throws Exception {
        View surface = surface(screens.get(screens.size() - 1).get().getWindow().getDecorView());
        Camera camera = null;
        if (surface != null && created.add(surface)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        // the camera the scanner around the surface holds
        for (View view = surface; camera == null && view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            for (Class<?> type = view.getClass(); type != View.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == Camera.class) {
                        field.setAccessible(true);
                        camera = camera != null ? camera : (Camera) field.get(view);
                    }
                }
            }
        }
        if (camera == null) {
            System.out.println("  no camera open");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = 16;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static View surface(View view) {
        View found = view instanceof SurfaceView ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = surface(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
