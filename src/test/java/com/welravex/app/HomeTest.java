package com.welravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.band.util.DateUtils;
import app.band.util.SpHelper;
import app.ble.BandRig;
import app.ble.data.BloodData;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.android.material.tabs.TabLayout;
import com.welravex.app.api.ApiRetrofit;
import com.welravex.app.common.ModelCache;
import com.welravex.app.device.settings.DeviceSettingsFragment;
import com.welravex.app.device.settings.DialUpgradeFragment;
import com.welravex.app.device.settings.TodayFragment;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.mvp.view.activity.MainActivity;
import com.welravex.app.mvp.view.activity.NewSportActivity;
import com.welravex.app.mvp.view.activity.PrivacyPolicyActivity;
import com.welravex.app.mvp.view.activity.SplashActivity;
import com.welravex.app.mvp.view.service.JobHandlerService;
import com.welravex.app.mvp.view.service.WelraVexService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The app from its launcher: consent, the main tabs, Today's cards and the device tab on the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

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
        SpHelper.put(app, "api_base_url", server.baseUrl());
        ApiRetrofit.init(app);
        ModelCache.getInstance().clear();
        rig = new BandRig();
        // each test is a new start of the app: the screens and services of earlier tests hear nothing
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    /** The host's part: the activity the app started last is created and shown. */
    private <T extends Activity> T shown(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The phone starts the launcher of the manifest. */
    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    /** Consent given before, a band bound before: Main, its service linked to the band, the first sync over. */
    private MainActivity linkedMain() {
        SpHelper.put(app, "init_privacy_policy", true);
        SpHelper.put(app, "bind_device", true);
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        launch();
        rig.run(2000);
        MainActivity main = shown(MainActivity.class);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(WelraVexService.class.getName())) {
                Robolectric.buildService(WelraVexService.class, intent).create().startCommand(0, 1);
                break;
            }
        }
        await("receive_data_success");
        return main;
    }

    private void await(String key) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!events.contains(key)) {
            assertTrue(key + " never came; got " + events, System.currentTimeMillis() < deadline);
            rig.run(100);
        }
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not a page");
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static List<String> tabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    @Test
    public void firstRunAsksConsentThenOpensMainWithItsTabsAndService() {
        ReflectionHelpers.setStaticField(FeedbackAPI.class, "application", null); // not started in this process
        launch();
        rig.run(1900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        rig.run(100);
        PrivacyPolicyActivity privacy = shown(PrivacyPolicyActivity.class);
        privacy.findViewById(R.id.privacy_policy_sure).performClick();
        assertTrue((boolean) SpHelper.get(app, "init_privacy_policy", false));
        MainActivity main = shown(MainActivity.class);
        assertEquals(Arrays.asList("Today", "Device"), tabs(main));
        assertEquals("Bind a band", text(page(main, TodayFragment.class), R.id.today_connect_state_tv));
        List<String> services = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(intent.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(WelraVexService.class.getName()));
        // a second launch in the same process goes straight to Main
        launch();
        shown(MainActivity.class);
        // feedback opens in this first session too
        page(main, DeviceSettingsFragment.class).getView().findViewById(R.id.device_feedback_notify).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aLaunchWithASavedSportResumesItAlsoInTheSameProcess() {
        SpHelper.put(app, "init_privacy_policy", true);
        SpHelper.put(app, "sport_save_temporarity", true);
        launch();
        rig.run(2000);
        assertEquals(NewSportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        launch();
        assertEquals(NewSportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingConsentLeavesWithNothingSavedAndTheNextLaunchAsksAgain() {
        launch();
        rig.run(2000);
        PrivacyPolicyActivity privacy = shown(PrivacyPolicyActivity.class);
        privacy.findViewById(R.id.privacy_policy_cancel).performClick();
        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse((boolean) SpHelper.get(app, "init_privacy_policy", false));
        // the process stays; the icon tapped again
        launch();
        rig.run(2000);
        shown(PrivacyPolicyActivity.class);
    }

    @Test
    public void todayShowsTheCardsOfASyncWithTheBandAndThePillFollowsIt() {
        SpHelper.put(app, "init_privacy_policy", true);
        SpHelper.put(app, "bind_device", true);
        SpHelper.put(app, "mac", rig.band.getDevice().getAddress());
        launch();
        rig.run(2000);
        MainActivity main = shown(MainActivity.class);
        TodayFragment today = page(main, TodayFragment.class);
        List<String> pill = new ArrayList<>();
        ((TextView) today.getView().findViewById(R.id.today_connect_state_tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                pill.add(text.toString());
            }
        });
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(WelraVexService.class.getName())) {
                Robolectric.buildService(WelraVexService.class, intent).create().startCommand(0, 1);
                break;
            }
        }
        await("receive_data_success");
        rig.run(1100);
        assertTrue(pill.toString(), pill.indexOf("Connected") < pill.indexOf("Syncing 1/5"));
        assertTrue(pill.toString(), pill.indexOf("Syncing 1/5") < pill.indexOf("Syncing 5/5"));
        assertTrue(pill.toString(), pill.indexOf("Syncing 5/5") < pill.indexOf("Synced"));
        assertTrue(pill.toString(), pill.indexOf("Synced") < pill.lastIndexOf("Connected"));
        assertEquals("118/76", text(today, R.id.today_blood_title_item_blood));
        assertEquals("97", text(today, R.id.item_oxygen));
        assertEquals(View.GONE, today.getView().findViewById(R.id.no_data_heart_layout).getVisibility());
        assertFalse("0".equals(ReflectionHelpers.getField(
                today.getView().findViewById(R.id.today_step_circleProgressView), "centerText")));
    }

    @Test
    public void todayIgnoresDataOfAnotherDay() {
        SpHelper.put(app, "init_privacy_policy", true);
        launch();
        rig.run(2000);
        TodayFragment today = page(shown(MainActivity.class), TodayFragment.class);
        long day = DateUtils.parseDate(DateUtils.formatDate(new Date()));
        long yesterday = DateUtils.parseDate(DateUtils.formatDate(new Date(System.currentTimeMillis() - 86_400_000L)));
        EventBus.getDefault().post(new KeyValue("receive_response_blood_data",
                new BloodData(null, "", "", "", yesterday, 120, 130, 110, 125, 80, 85, 75, 82)));
        assertEquals(View.GONE, today.getView().findViewById(R.id.today_blood_layout).getVisibility());
        EventBus.getDefault().post(new KeyValue("receive_response_blood_data",
                new BloodData(null, "", "", "", day, 120, 130, 110, 125, 80, 85, 75, 82)));
        assertEquals(View.VISIBLE, today.getView().findViewById(R.id.today_blood_layout).getVisibility());
        assertEquals("125/82", text(today, R.id.today_blood_title_item_blood));
    }

    @Test
    public void theDeviceTabsRaiseToWakeSwitchReachesTheBand() {
        MainActivity main = linkedMain();
        DeviceSettingsFragment device = page(main, DeviceSettingsFragment.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tabs(main).size() - 1);
        boolean before = (boolean) SpHelper.get(app, "RAISE_BRIGHT", false);
        int sent = rig.commands().size();
        device.getView().findViewById(R.id.device_raise_hand_notify).performClick();
        rig.run(500);
        assertEquals(!before, SpHelper.get(app, "RAISE_BRIGHT", false));
        assertTrue(rig.commands().subList(sent, rig.commands().size()).toString(),
                rig.commands().subList(sent, rig.commands().size()).contains("04/4A"));
    }

    @Test
    public void findDeviceWorksAgainAfterTheDeviceTabsViewIsRebuilt() {
        MainActivity main = linkedMain();
        DeviceSettingsFragment device = page(main, DeviceSettingsFragment.class);
        device.getView().findViewById(R.id.device_find_device_notify).performClick();
        main.getSupportFragmentManager().beginTransaction().detach(device).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(device).commitNow();
        device.getView().findViewById(R.id.device_find_device_notify).performClick();
        rig.run(500);
        assertEquals(2, rig.commands().stream().filter("05/50"::equals).count());
    }

    @Test
    public void theDeviceTabsBackgroundSwitchStopsTheKeepAliveItStarted() {
        SpHelper.put(app, "init_privacy_policy", true);
        launch();
        rig.run(2000);
        View background = page(shown(MainActivity.class), DeviceSettingsFragment.class).getView().findViewById(R.id.background_switch);
        background.performClick();
        Intent keepAlive;
        while (!(keepAlive = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(JobHandlerService.class.getName())) {
            // the link's own services
        }
        Robolectric.buildService(JobHandlerService.class, keepAlive).create().startCommand(0, 1);
        background.performClick();
        assertEquals(JobHandlerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void theForcedUpgradeDialogDoesNotComeBackOnceTheUpgradeIsDone() {
        SpHelper.put(app, "init_privacy_policy", true);
        launch();
        rig.run(2000);
        MainActivity main = shown(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tabs(main).size() - 1);
        FirmwareBean forced = new FirmwareBean();
        forced.setVersion("1.0.2");
        forced.setTactics(true);
        EventBus.getDefault().post(new KeyValue("receive_firmware_new_version", forced));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        EventBus.getDefault().post(new KeyValue("receive_firmware_upgrade_success"));
        // back on the device tab, its resume repeats the visible hint
        page(main, DeviceSettingsFragment.class).setUserVisibleHint(true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBandsModelAddsTheDialTabAndUnbindingRemovesItAndTellsTheBand() {
        MainActivity main = linkedMain();
        await("receive_modelBean");
        assertEquals(Arrays.asList("Today", "Dials", "Device"), tabs(main));
        // the pages that stay keep what they show
        assertEquals(DateUtils.formatDate(new Date()), text(page(main, TodayFragment.class), R.id.item_sleep_date));
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        rig.run(100);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof DialUpgradeFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof DeviceSettingsFragment);

        pager.setCurrentItem(2);
        DeviceSettingsFragment device = page(main, DeviceSettingsFragment.class);
        device.getView().findViewById(R.id.device_unbind_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        rig.run(500);
        assertFalse((boolean) SpHelper.get(app, "bind_device", true));
        assertTrue(rig.commands().toString(), rig.commands().contains("04/42"));
        assertEquals("Name: --", text(device, R.id.item_device_name));
        assertEquals(Arrays.asList("Today", "Device"), tabs(main));
        assertEquals("Bind a band", text(page(main, TodayFragment.class), R.id.today_connect_state_tv));
        rig.run(5000); // the link ends and the band stays unbound
        assertFalse((boolean) SpHelper.get(app, "bind_device", true));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, rig.ble.getState());
    }
}
