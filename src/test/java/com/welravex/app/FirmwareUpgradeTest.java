package com.welravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.mvp.view.activity.FirmwareUpgradeActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.ble.dfu.DfuService;
import com.welravex.stubs.server.AppServer;
import com.welravex.stubs.start.ShadowArchiveInputStream;
import com.google.gson.Gson;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The firmware upgrade from the settings screen's Intent, on the band and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchiveInputStream.class, instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class FirmwareUpgradeTest {

    private static AppServer server;

    private WelraVexApp app;
    private BandRig rig;
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(new File("stubs/data/server"));
        server.start();
    }

    @Before
    public void setUp() {
        app = (WelraVexApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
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

    /**
     * Runs the app until the condition holds. The server and the DFU service work on their own
     * threads: each step of 100 ms leaves them some real time too.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what + " never came; got " + events, System.currentTimeMillis() < deadline);
            rig.run(100);
            Thread.sleep(10);
        }
    }

    /** The bound band linked and synced; the firmware check has saved the server's firmware. */
    private void startBound() throws InterruptedException {
        SpHelper.put(app, "bind_device", true);
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        rig.run(1100);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WelraVexService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(WelraVexService.class, service).create().startCommand(0, 1);
        await("the firmware check", () -> events.contains("receive_firmware_last_version"));
        await("the first sync", () -> events.contains("receive_data_success"));
    }

    /** The host's part: the DFU service the app asks for is created and started. */
    private void startDfuService() throws InterruptedException {
        Intent[] dfu = {null};
        await("the DFU service", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(DfuService.class.getName())) {
                dfu[0] = next;
            }
            return dfu[0] != null;
        });
        Robolectric.buildService(DfuService.class, dfu[0]).create().startCommand(0, 1);
    }

    /** The upgrade screen as the settings screen opens it, started. */
    private FirmwareUpgradeActivity startUpgrade() {
        FirmwareUpgradeActivity activity = Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                new Intent(app, FirmwareUpgradeActivity.class).putExtra("isAgain", false)).setup().get();
        activity.findViewById(R.id.firmware_upgrade_start).performClick();
        return activity;
    }

    @Test
    public void firmwareGoesToTheBandsBootloaderWhichThenRunsTheNewVersion() throws Exception {
        startBound();
        FirmwareUpgradeActivity activity = startUpgrade();
        assertEquals(app.getString(R.string.string_firmware_upgrade_message, "V1.4.2", "v1.0.2"),
                ((TextView) activity.findViewById(R.id.firmware_upgrade_message)).getText().toString());

        startDfuService();
        await("the upgrade", () -> events.contains("receive_firmware_upgrade_success"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/server/firmwares/WV-B1_V1.0.2/app.bin").toPath()),
                rig.band.getFirmware());
        assertEquals(app.getString(R.string.string_upgrade_firmware_success),
                ((TextView) activity.findViewById(R.id.firmware_upgrade_start)).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(false, SpHelper.get(app, "dfu_mode", true));
        await("the new version", () -> "V1.0.2".equals(SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_VERSION", "")));
    }

    @Test
    public void aFirmwarePickedOnTheScreenIsTheOneTheBandGets() throws Exception {
        File older = new File("stubs/data/server/firmwares/WV-B1_V1.0.1");
        File picked = new File(app.getFilesDir(), "WV-B1_V1.0.1.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(picked))) {
            for (File part : older.listFiles()) {
                zip.putNextEntry(new ZipEntry(part.getName()));
                zip.write(Files.readAllBytes(part.toPath()));
            }
        }
        startBound();
        FirmwareUpgradeActivity activity = Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                new Intent(app, FirmwareUpgradeActivity.class).putExtra("isAgain", false)).setup().get();
        activity.findViewById(R.id.firmware_upgrade_file_button_1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        activity.findViewById(R.id.firmware_upgrade_start).performClick();

        startDfuService();
        await("the upgrade", () -> events.contains("receive_firmware_upgrade_success"));
        assertArrayEquals(Files.readAllBytes(new File(older, "app.bin").toPath()), rig.band.getFirmware());
    }

    @Test
    public void aRefusedFirmwareIsTriedAgainAndAfterMoreThanThreeRetriesTheTipsShow() throws Exception {
        startBound();
        // the check found a firmware whose init packet the band's bootloader refuses
        FirmwareBean refused = new FirmwareBean();
        refused.setVersion("1.0.3");
        refused.setPath("WV-B1_V1.0.3.zip");
        refused.setNew(true);
        SpHelper.put(app, "FIRMWARE_INFO", "FIRMWARE_INFO_SERVICE", new Gson().toJson(refused));
        FirmwareUpgradeActivity activity = startUpgrade();
        TextView tip = activity.findViewById(R.id.firmware_upgrade_tip);
        startDfuService();
        for (int retry = 1; retry <= 4; retry++) {
            startDfuService();
            assertEquals(app.getString(R.string.string_upgrade_firmware_fail_tip), tip.getText().toString());
        }
        String tips = app.getString(R.string.string_upgrade_firmware_fail_to_max_three_time);
        await("the tips", () -> tips.equals(tip.getText().toString()));
        assertTrue(rig.band.isInDfu());
        assertEquals(true, SpHelper.get(app, "dfu_mode", false));
        // the tries end there and the user may leave
        rig.run(5000);
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(next.getComponent().getClassName().equals(DfuService.class.getName()));
        }
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpgradeCutOffInTheBootloaderGoesOnWhenTheScreenOpensAgain() throws Exception {
        startBound();
        ActivityController<FirmwareUpgradeActivity> first = Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                new Intent(app, FirmwareUpgradeActivity.class).putExtra("isAgain", false)).setup();
        first.get().findViewById(R.id.firmware_upgrade_start).performClick();
        await("the bootloader", rig.band::isInDfu);
        first.pause().stop().destroy();
        while (shadowOf(app).getNextStartedService() != null) {
            // the app is gone: nothing it asked for runs
        }
        // the main screen finds dfu_mode set and opens the upgrade again
        assertEquals(true, SpHelper.get(app, "dfu_mode", false));
        Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                new Intent(app, FirmwareUpgradeActivity.class).putExtra("isAgain", true)).setup();
        startDfuService();
        await("the upgrade", () -> events.contains("receive_firmware_upgrade_success"));
        assertEquals(1, java.util.Collections.frequency(rig.commands(), "01/10"));
        assertEquals("", SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_device_address", null));
    }

    @Test
    public void aBandOfPlatformTwoIsUpgradedThroughTheRealsilSdkWithoutTheBootloader() throws Exception {
        startBound();
        SpHelper.put(app, "FIRMWARE_INFO", "FIRMWARE_TYPE", "2");
        startUpgrade();
        await("the upgrade", () -> events.contains("receive_firmware_upgrade_success"));
        assertFalse(rig.commands().contains("01/10"));
        assertEquals("v1.0.2", SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_VERSION", ""));
        assertEquals(false, SpHelper.get(app, "dfu_mode", true));
    }

    @Test
    public void withoutANetworkNothingIsDownloaded() throws Exception {
        startBound();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        FirmwareUpgradeActivity activity = startUpgrade();
        assertEquals(app.getString(R.string.string_connect_net), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.string_start_upgrade_firmware),
                ((TextView) activity.findViewById(R.id.firmware_upgrade_start)).getText().toString());
    }
}
