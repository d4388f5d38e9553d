package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.RemoteView;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.mvp.view.activity.NewQRCodeActivity;
import com.welravex.app.mvp.view.activity.QRCodeActivity;
import com.welravex.app.mvp.view.activity.ScanDeviceActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.app.qrcode.QrBitmapDecoder;
import com.welravex.app.qrcode.ZXingView;
import com.welravex.stubs.server.AppServer;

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
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Binding a band from the screens TodayFragment opens: the scan list and the two QR-code scanners, on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static AppServer server;

    private WelraVexApp app;
    private BandRig rig;
    private ServiceController<WelraVexService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(new File("stubs/data/server"));
        server.start();
    }

    /** The app started with no band bound, its link service running; location on, the permissions granted. */
    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
        rig = new BandRig();
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        rig.run(1100);
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(WelraVexService.class.getName()));
        service = Robolectric.buildService(WelraVexService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
    }

    private void await(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); rig.run(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
        }
    }

    private void assertBound(Activity screen) {
        await("bound and closed", screen::isFinishing);
        assertTrue((boolean) SpHelper.get(app, "bind_device", false));
        assertEquals(rig.band.getDevice().getAddress(), SpHelper.get(app, "mac", ""));
    }

    /** The host's part: the scanner's surface is there, and the camera it opened gets its frames. */
    private static Camera camera(View scanner) {
        SurfaceView surface = find(scanner, SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(scanner, "camera");
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An NV21 preview frame showing the QR code of text on white, or a dark scene for null. */
    private static byte[] frame(String text) throws Exception {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) (text == null ? 20 : 235));
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        frame[(y + 90) * WIDTH + x + 170] = 16;
                    }
                }
            }
        }
        return frame;
    }

    private void show(Camera camera, String text) throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(text));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void listShowsTheBandOnceAndTappingItBindsItAndClosesTheScreen() {
        ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class).create();
        RecyclerView list = scan.get().findViewById(R.id.recyclerView);
        int[] inserted = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        scan.start().postCreate(null).resume().visible();
        await("band listed", () -> list.getChildCount() > 0);
        rig.run(2000); // the band advertises again and again
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, inserted[0]);
        View row = list.getChildAt(0);
        assertEquals("WV-B1", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals(rig.band.getDevice().getAddress(), ((TextView) row.findViewById(R.id.text_address)).getText().toString());
        row.performClick();
        assertBound(scan.get());
    }

    @Test
    public void aScanThatFindsNothingPausesASecondOfThePhonesTimeAndScansAgain() {
        rig.band.switchOff();
        ActivityController<ScanDeviceActivity> scan = open(ScanDeviceActivity.class);
        ShadowBluetoothLeScanner scanner = shadowOf(rig.adapter.getBluetoothLeScanner());
        for (int step = 0; !scanner.getScanCallbacks().isEmpty(); step++) { // the 7 s timeout stops the scan
            assertTrue("the scan never paused", step < 80);
            rig.run(100);
        }
        rig.run(800);
        assertTrue(scanner.getScanCallbacks().isEmpty());
        rig.run(300); // a second of the phone's time later it scans again
        assertFalse(scanner.getScanCallbacks().isEmpty());
        rig.band.switchOn();
        RecyclerView list = scan.get().findViewById(R.id.recyclerView);
        await("band listed", () -> list.getChildCount() > 0);
    }

    @Test
    public void aBandBoundToAnotherPhoneRefusesTheBindWithItsToastAndTheListStays() {
        ReflectionHelpers.setField(rig.band, "boundPhone", new byte[]{1, 2, 3, 4, 5, 6});
        ActivityController<ScanDeviceActivity> scan = open(ScanDeviceActivity.class);
        RecyclerView list = scan.get().findViewById(R.id.recyclerView);
        await("band listed", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        String refused = app.getString(R.string.string_bond_fail);
        await("refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.get().isFinishing());
        assertFalse((boolean) SpHelper.get(app, "bind_device", false));
    }

    @Test
    public void withBluetoothOffTheListAsksForItAndScansOnceItIsOn() {
        shadowOf(rig.adapter).setEnabled(false);
        ActivityController<ScanDeviceActivity> scan = open(ScanDeviceActivity.class);
        assertEquals(app.getString(R.string.string_bluetooth_is_not_open_tip), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent settings = shadowOf(scan.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        shadowOf(rig.adapter).setEnabled(true);
        shadowOf(scan.get()).receiveResult(settings, Activity.RESULT_OK, null);
        RecyclerView list = scan.get().findViewById(R.id.recyclerView);
        await("band listed", () -> list.getChildCount() == 1);
    }

    @Test
    public void scanKitScannerRefusesACodeWithoutAddressThenBindsTheBandOfTheNextCode() throws Exception {
        ActivityController<NewQRCodeActivity> qr = open(NewQRCodeActivity.class);
        Camera camera = camera(find(qr.get().findViewById(R.id.new_qr_code_layout), RemoteView.class));
        show(camera, "WV-B1 band");
        String refused = app.getString(R.string.string_is_not_mac_address);
        await("refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        show(camera, "https://welravex.example/bind?mac=" + rig.band.getDevice().getAddress());
        assertBound(qr.get());
    }

    @Test
    public void scanKitScannerGivesUpOnABandNeverFoundAndScansAgain() throws Exception {
        rig.band.switchOff();
        ActivityController<NewQRCodeActivity> qr = open(NewQRCodeActivity.class);
        Camera camera = camera(find(qr.get().findViewById(R.id.new_qr_code_layout), RemoteView.class));
        show(camera, rig.band.getDevice().getAddress());
        await("scanning for the band", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        rig.run(60_000);
        assertEquals(app.getString(R.string.string_not_scan_device), ShadowToast.getTextOfLatestToast());
        rig.band.switchOn();
        show(camera, rig.band.getDevice().getAddress());
        assertBound(qr.get());
    }

    @Test
    public void zxingScannerTipsANightLightInTheDarkAndBindsTheBandOfTheCode() throws Exception {
        ActivityController<QRCodeActivity> qr = open(QRCodeActivity.class);
        ZXingView scanner = qr.get().findViewById(R.id.zxingview);
        Camera camera = camera(scanner);
        String tip = app.getString(R.string.string_qr_code_night_light);
        show(camera, null);
        await("night-light tip", () -> scanner.getScanBoxView().getTipText().contains(tip));
        await("dark frame decoded", () -> ReflectionHelpers.getField(scanner, "task") == null);
        show(camera, rig.band.getDevice().getAddress());
        assertFalse(scanner.getScanBoxView().getTipText().contains(tip));
        assertBound(qr.get());
    }

    @Test
    public void zxingReadsTheCodeFromAPictureWithOtherContent() throws Exception {
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        BitMatrix code = new QRCodeWriter().encode("AA:BB:CC:DD:EE:FF", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                boolean dark = x >= 50 && x < 350 && y >= 50 && y < 350 ? code.get(x - 50, y - 50) : y > 500 && x > 400;
                picture.setPixel(x, y, dark ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("AA:BB:CC:DD:EE:FF", QrBitmapDecoder.decodeText(picture));
    }
}
