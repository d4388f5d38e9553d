/*
 * THE START (host, not a test): starts the app on Robolectric as a phone would. The Application
 * comes from the manifest, the first screen from the manifest's MAIN/LAUNCHER filter; the band
 * stand-in is switched on and the server replacement runs with api_base_url pointed at it. It then
 * runs what the app starts (activities, services), and for each screen prints the texts it shows
 * and writes a PNG of it under target/start/. Steps on the command line are what a phone's screen
 * and the band would give: tap:<view id name or text>, back, allow, band:findphone|camera|reject,
 * wait:<ms>.
 * README "The start" gives the command.
 */
package com.welravex.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.stubs.server.AppServer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("start.steps", String.join(" ", args));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The activities as the phone stacks them, the top last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The services running, one of each class, as on a phone. */
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final File out = new File("target/start");
    private Application app;
    private BandRig rig;
    private int shots;
    private String lastToast;
    /** What the app last asked of the system: a permission request, or a settings page. */
    private ShadowActivity.PermissionsRequest answered;
    private Intent outside;

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File("stubs/data/server"));
        server.start();
        app = RuntimeEnvironment.getApplication();
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
        rig = new BandRig();
        // the phone's sounds play
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(type)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        out.mkdirs();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("start: " + app.getClass().getName() + ", launcher " + launcher.getComponent().getClassName());
        open(launcher);
        run(3000);
        String steps = System.getProperty("start.steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            System.out.println("step: " + step);
            step(step);
            run(step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : 1500);
        }
        server.stop();
    }

    private void step(String step) {
        Activity top = screens.get(screens.size() - 1).get();
        if (step.equals("back")) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("tap:")) {
            // the view on the screen with that id name, else with that text (a tab, a button)
            String name = step.substring(4);
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            List<View> roots = new ArrayList<>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            roots.add(top.getWindow().getDecorView());
            View view = null;
            for (View root : roots) {
                view = view != null ? view : find(root, id, name.replace('_', ' '));
            }
            // a touch goes to the nearest clickable view around the one touched
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view == null) {
                System.out.println("  no view " + name + " on the screen");
            } else {
                view.performClick();
            }
        } else if (step.equals("allow")) {
            // the phone's user allows what the system shows: the permission request, else the
            // settings page (all-files access, drawing over other apps) the app opened last
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            } else if (outside != null) {
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(outside.getAction())) {
                    ShadowSettings.setCanDrawOverlays(true);
                } else {
                    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                }
                shadowOf(top).receiveResult(outside, Activity.RESULT_OK, null);
                outside = null;
            }
        } else if (step.startsWith("band:")) {
            String button = step.substring(5);
            if (button.equals("findphone")) {
                rig.band.pressFindPhone();
            } else if (button.equals("camera")) {
                rig.band.pressCameraShutter();
            } else {
                rig.band.pressRejectCall();
            }
        }
    }

    /** Runs the phone for ms, starting what the app asks for, and shows the top screen. */
    private void run(long ms) throws Exception {
        long start = System.currentTimeMillis();
        for (long done = 0; done < ms; done += 250) {
            rig.run(250);
            follow();
            // the phone's clock keeps pace with the real one, which the app's timers and the
            // server run on
            Thread.sleep(Math.max(0, start + done + 250 - System.currentTimeMillis()));
        }
        show();
    }

    private void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(type)) {
                System.out.println("service: " + type.getSimpleName());
                services.put(type, Robolectric.buildService(type, intent).create());
            }
            services.get(type).withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing() || screen.get().isDestroyed()) {
                screens.remove(i);
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
                if (i == screens.size() && i > 0) {
                    screens.get(i - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("outside the app: " + intent);
            outside = intent;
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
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
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            texts.add("[toast] " + toast);
            lastToast = toast;
        }
        String name = String.format("%02d-%s.png", ++shots, top.getClass().getSimpleName());
        System.out.println("screen " + name + ": " + texts);
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static View find(View view, int id, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> texts) {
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
}
