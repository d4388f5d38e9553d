package com.welravex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.band.util.SpHelper;
import app.ble.BandRig;

import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.ModelCache;
import com.welravex.app.device.settings.DialUpgradeFragment;
import com.welravex.app.event.KeyValue;
import com.welravex.app.mvp.view.activity.CustomerDialActivity;
import com.welravex.app.mvp.view.activity.DialUpgradeActivity;
import com.welravex.app.mvp.view.activity.FontUpgradeActivity;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.yalantis.ucrop.UCropActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Installing on the band from the app's start, on the band and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DialInstallTest {

    private static final File DATA = new File("stubs/data/server");
    private static AppServer server;

    private WelraVexApp app;
    private BandRig rig;
    private final List<String> events = new ArrayList<>();
    private ServiceController<WelraVexService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        // as on a phone, Retrofit hands its callbacks to the main thread
        System.setProperty("java.vm.name", "Dalvik");
        server = new AppServer(DATA);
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
        // a band bound before: the service links to it by itself and syncs
        SpHelper.put(app, "bind_device", true);
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        rig.run(1100);
        Intent intent;
        while (!(intent = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(WelraVexService.class.getName())) {
        }
        service = Robolectric.buildService(WelraVexService.class, intent).create().startCommand(0, 1);
        until(() -> events.contains("receive_data_success") && events.contains("receive_battery"));
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(KeyValue event) {
        events.add(event.getKey());
    }

    /** Runs the app until the condition holds (the server answers on its own threads). */
    private void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < deadline);
            rig.run(100);
        }
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(DATA, path).toPath());
    }

    /** The dial tab as MainActivity hosts it, with its first page of faces shown. */
    private DialUpgradeFragment dialTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialUpgradeFragment tab = new DialUpgradeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        until(() -> faces(tab).getAdapter().getItemCount() > 1);
        return tab;
    }

    private static RecyclerView faces(DialUpgradeFragment tab) {
        return tab.getView().findViewById(R.id.dial_recyclerView);
    }

    private void install(DialUpgradeFragment tab, int position) {
        faces(tab).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.adapter_item_dial_btn).performClick();
    }

    @Test
    public void aServerFaceIsDownloadedAndBothItsFilesArriveWholeOnTheBand() throws Exception {
        DialUpgradeFragment tab = dialTab();
        assertEquals(13, faces(tab).getAdapter().getItemCount()); // a page of 12 and the footer
        install(tab, 0);
        until(() -> app.getString(R.string.string_dial_upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(read("faces/face01/res1.bin"), rig.band.getFiles().get(2));
        assertArrayEquals(read("faces/face01/res2.bin"), rig.band.getFiles().get(3));
    }

    @Test
    public void theDialTabSendsNothingWithoutNetworkAndStopsWhenTheBandRefuses() {
        DialUpgradeFragment tab = dialTab();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        install(tab, 0);
        assertEquals(app.getString(R.string.string_connect_net), ShadowToast.getTextOfLatestToast());
        rig.run(2000);
        assertFalse(rig.commands().contains("14/05"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        rig.band.refuseFiles();
        install(tab, 1);
        until(() -> app.getString(R.string.string_apk_install_fail).equals(ShadowToast.getTextOfLatestToast()));
        rig.run(2000);
        assertTrue(rig.commands().contains("14/03"));
        List<byte[]> slots = rig.band.getFiles();
        assertTrue(slots.size() < 4 || slots.get(3).length == 0); // the second file is not sent
        View cell = faces(tab).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.adapter_item_dial_btn).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheLastPageAndThenNoMore() {
        DialUpgradeFragment tab = dialTab();
        RecyclerView list = faces(tab);
        list.smoothScrollToPosition(12);
        until(() -> list.getAdapter().getItemCount() == 15); // 14 faces and the footer
        list.smoothScrollToPosition(14);
        rig.run(2000);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(2, (int) ReflectionHelpers.getField(tab, "pageIndex"));
        View footer = list.findViewHolderForAdapterPosition(14).itemView;
        assertEquals(View.GONE, footer.findViewById(R.id.pb_loading).getVisibility());
        assertTrue(footer.getWidth() > list.getWidth() / 2); // the footer takes the whole row
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCustomFaceFromAPictureIsCroppedEncodedAndArrivesOnTheBand() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File picture = new File(app.getFilesDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get(); // the dial tab's
        CustomerDialActivity.start(host);
        CustomerDialActivity screen = Robolectric.buildActivity(CustomerDialActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView tiles = screen.findViewById(R.id.customer_dial_recyclerView);
        until(() -> tiles.findViewHolderForAdapterPosition(0) != null);
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_item_customer_dial_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_tv_2).performClick(); // the gallery
        rig.run(500);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ArrayList<View> crops = new ArrayList<>();
        cropScreen.getWindow().getDecorView().findViewsWithText(crops, app.getString(R.string.crop), View.FIND_VIEWS_WITH_TEXT);
        crops.get(0).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        until(() -> tiles.getAdapter().getItemCount() == 2);

        screen.findViewById(R.id.customer_dial_btn).performClick();
        until(() -> app.getString(R.string.string_dial_upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        byte[] background = rig.band.getFiles().get(2);
        assertArrayEquals(Files.readAllBytes(new File(app.getExternalCacheDir(), "bin1.bin").toPath()), background);
        assertArrayEquals(Files.readAllBytes(new File(app.getExternalCacheDir(), "bin2.bin").toPath()), rig.band.getFiles().get(3));
        assertTrue(indexOf(background, new byte[]{(byte) 0xF8, 0x00}) > 40); // red in RGB565
        rig.run(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.customer_dial_btn).getVisibility()); // ready again
    }

    /** The screen the app starts from its settings, sent through the start button until it closes. */
    private void sendFrom(Activity screen) {
        screen.findViewById(R.id.firmware_upgrade_start).performClick();
        until(screen::isFinishing);
    }

    @Test
    public void theResourcePackIsDownloadedAndItsFilesArriveInSlots0And1() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        DialUpgradeActivity.start(settings);
        sendFrom(Robolectric.buildActivity(DialUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get());
        assertArrayEquals(read("resources/CH920_RES_DT_IW300_V1.1.0_20200403/res1.bin"), rig.band.getFiles().get(0));
        assertArrayEquals(read("resources/CH920_RES_DT_IW300_V1.1.0_20200403/res2.bin"), rig.band.getFiles().get(1));
    }

    @Test
    public void theFontAndFlashPacksArriveInTheirSlots() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        FontUpgradeActivity.start(settings, 4);
        sendFrom(Robolectric.buildActivity(FontUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get());
        FontUpgradeActivity.start(settings, 5);
        sendFrom(Robolectric.buildActivity(FontUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get());
        String[] packs = {"dialFont/fontA.bin", "dialFont/fontB.bin", "flash/flashA.bin", "flash/flashB.bin"};
        int[] slots = {4, 5, 8, 9};
        for (int i = 0; i < packs.length; i++) {
            assertArrayEquals(packs[i], Files.readAllBytes(new File("src/main/assets", packs[i]).toPath()), rig.band.getFiles().get(slots[i]));
        }
    }
}
