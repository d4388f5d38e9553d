package com.welravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.FirmwareUpgradeActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.welravex.ble.dfu.DfuService;
import com.welravex.stubs.server.AppServer;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The firmware upgrade from the settings screen's Intent, on the band and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirmwareUpgradeTest.ShadowArchiveInputStream.class, instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class FirmwareUpgradeTest {

    /**
     * The phone's part: an app's process runs in the root folder, and the DFU library names the
     * files of a zip by their canonical path from there (here the JVM runs in the project folder).
     */
    @Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
    public static class ShadowArchiveInputStream {
        @Implementation
        protected String validateFilename(String filename, String intendedDir) throws IOException {
            String path = new File(new File("/", intendedDir), filename).getCanonicalPath();
            if (!path.startsWith(new File("/", intendedDir).getCanonicalPath())) {
                throw new IllegalStateException("File is outside extraction target directory.");
            }
            return path.substring(1);
        }
    }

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
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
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

    /** Runs the app until the condition holds (the server and the DFU service work on their own threads). */
    private void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what + " never came; got " + events, System.currentTimeMillis() < deadline);
            rig.run(100);
        }
    }

    /** The bound band linked and synced; the firmware check has saved the server's firmware. */
    private void startBound() {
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
    private void startDfuService() {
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

    @Test
    public void firmwareGoesToTheBandsBootloaderWhichThenRunsTheNewVersion() throws Exception {
        startBound();
        ActivityController<FirmwareUpgradeActivity> screen = Robolectric.buildActivity(FirmwareUpgradeActivity.class,
                new Intent(app, FirmwareUpgradeActivity.class).putExtra("isAgain", false)).setup();
        FirmwareUpgradeActivity activity = screen.get();
        assertEquals(app.getString(R.string.string_firmware_upgrade_message, "V1.4.2", "v1.0.2"),
                ((TextView) activity.findViewById(R.id.firmware_upgrade_message)).getText().toString());
        activity.findViewById(R.id.firmware_upgrade_start).performClick();

        startDfuService();
        await("the upgrade", () -> events.contains("receive_firmware_upgrade_success"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/server/firmwares/WV-B1_V1.0.2/app.bin").toPath()),
                rig.band.getFirmware());
        assertTrue(activity.isFinishing());
        assertEquals(false, SpHelper.get(app, "dfu_mode", true));
        await("the new version", () -> "V1.0.2".equals(SpHelper.get(app, "FIRMWARE_INFO", "FIRMWARE_VERSION", "")));
    }
}
