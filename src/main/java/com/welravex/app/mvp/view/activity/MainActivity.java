/*
 * Main screen that pairs a TabLayout with a ViewPager of two or three fragment pages: today's
 * activity, a dial page shown only when ModelCache lists a model detail with the keyword
 * "watchnotice", and device settings. initPage builds the fragments, binds the adapter and tabs,
 * starts WelraVexService if it is not running, and then shows a series of startup dialogs.
 * Bluetooth callbacks from the base class keep the pages up to date: onModelReceived adds or
 * removes the dial page, onBindSuccess removes it, and the firmware callbacks toggle a new-version
 * badge on the device tab. Each dialog is held in a field so that callbacks and onDestroy can
 * dismiss it.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.band.connect.AutoConnector;
import app.band.config.SdkConfigurator;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.adapter.FragmentTabPagerAdapter;
import com.welravex.app.base.ActivityStack;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.common.AlarmPlayer;
import com.welravex.app.common.ModelCache;
import com.welravex.app.device.settings.DeviceSettingsFragment;
import com.welravex.app.device.settings.DialUpgradeFragment;
import com.welravex.app.device.settings.TodayFragment;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.http.bean.FirmwareBean;
import com.welravex.app.http.bean.ModelDetailBean;
import com.welravex.app.contract.HealthCommandView;
import com.welravex.app.contract.ReminderDataView;
import com.welravex.app.presenter.DeviceInfoPresenter;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.ServiceUtil;
import com.welravex.app.mvp.view.service.WelraVexService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends BaseBluetoothDataActivity<HealthCommandView> implements ReminderDataView, TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] pageTitles;
    private FragmentTabPagerAdapter pagerAdapter;
    private AlertDialogBuilder bondFailDialog;
    private long lastBackPressTime;
    private AlertDialogBuilder firmwareDialog;
    /**
     * Page order is today, then dial if present, then device settings; other methods test for the
     * dial page by checking whether the size is 2 or 3.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int[] tabIcons;
    private String[] tabTexts;
    private AlertDialogBuilder bluetoothDialog;
    private Handler handler = new Handler();


    /**
     * Must run before initPage creates the adapter, because setTabs fills pageTitles, tabIcons and
     * tabTexts here, and the adapter constructor reads pageTitles.
     */
    private void setupFragments() {
        TodayFragment todayFragment = new TodayFragment();
        fragments.add(todayFragment);
        Fragment settingsFragment = new DeviceSettingsFragment();
        fragments.add(settingsFragment);
        boolean hasWatchNotice = false;
        if (ModelCache.getInstance().getModelDetails() != null) {
            int size = ModelCache.getInstance().getModelDetails().size();
            if (size > 0)
                for (ModelDetailBean modelDetailBean : ModelCache.getInstance().getModelDetails()) {
                    if (modelDetailBean.getKeyWord().equals("watchnotice")) {
                        hasWatchNotice = true;
                        break;
                    }
                }
        }
        if (hasWatchNotice) {
            DialUpgradeFragment noticeFragment = new DialUpgradeFragment();
            // Index 1 puts the dial page between today and device settings, giving three pages.
            fragments.add(1, noticeFragment);
            setTabs(true);
        } else {
            setTabs(false);
        }
    }

    private void showPermissionDialog() {
        // Shown only while the stored flag is false, and the flag is written right after show, so
        // either button counts as seen and the dialog does not appear again.
        if (!(boolean) SpHelper.get(context, "permission_manager", false)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.build();
            builder.setTitle(getString(R.string.string_tip));
            builder.setMessage(getString(R.string.string_permission_manager_message));
            builder.alignMessageLeft();
            builder.setPositiveButton(getString(R.string.go_to), v -> {
                PermissionActivity.start(context);
            });
            builder.setNegativeButton(getString(R.string.cancel), v -> {

            });
            builder.setCancelable(false);
            builder.show();
            SpHelper.put(context, "permission_manager", true);
        }
    }

    private void showFirmwareUpgradeDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.build();
        firmwareDialog = builder;
        firmwareDialog.setTitle(getString(R.string.string_tip));
        firmwareDialog.setMessage(getString(R.string.string_firmware_device_no_upgrade_again));
        firmwareDialog.compactMessage();
        // The only button, marked "sure", opens the firmware upgrade screen; the dialog cannot be
        // cancelled, so it has to be answered.
        firmwareDialog.setNegativeButton(getString(R.string.sure), v -> {
            FirmwareUpgradeActivity.start(context, true);
        });
        firmwareDialog.setCancelable(false);
        firmwareDialog.show();
    }


    /**
     * Icons and texts are indexed by tab position, so setTabs must have filled arrays whose length
     * matches the tab count; the inflated view also holds the new_version badge that the firmware
     * callbacks toggle.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = View.inflate(this, R.layout.customer_tab_layout_item, null);
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(tabIcons[i]);
                ((TextView) view.findViewById(R.id.text)).setText(tabTexts[i]);
                tab.setCustomView(view);
            }

        }
    }

    private void showBluetoothDialog() {
        // Shows the dialog only while the adapter is off; onBluetoothOpened dismisses it if
        // Bluetooth is turned on some other way.
        if (!AutoConnector.getInstance(context).getBluetoothAdapter().isEnabled()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.build();
            this.bluetoothDialog = builder;
            bluetoothDialog.setTitle(getString(R.string.string_tip));
            bluetoothDialog.setMessage(getString(R.string.string_bluetooth_is_not_open_tip));
            bluetoothDialog.setPositiveButton(getString(R.string.sure), v -> {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                bluetoothDialog.dismiss();
                bluetoothDialog = null;
            });
            bluetoothDialog.setNegativeButton(getString(R.string.cancel), v -> {
                bluetoothDialog.dismiss();
                bluetoothDialog = null;
            });
            bluetoothDialog.setCancelable(false);
            bluetoothDialog.show();
        }
    }


    /**
     * A non-null value means an overlay dialog is already showing, which keeps a second one from
     * stacking on top; it is reset to null when either button is pressed.
     */
    private AlertDialogBuilder overlayDialog;

    /**
     * 显示悬浮弹框的开启
     */
    private void showOverlayDialog() {
        // Settings.canDrawOverlays exists only from API 23, so older versions skip the check
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (overlayDialog == null) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.build();
                    overlayDialog = builder;
                    overlayDialog.setTitle(getString(R.string.string_tip));
                    overlayDialog.setMessage(getString(R.string.string_open_oval_lay_dialog));
                    overlayDialog.setPositiveButton(getString(R.string.go_to), on -> {
                        // The "package:" URI opens the overlay permission page for this app
                        // specifically.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        overlayDialog.dismiss();
                        overlayDialog = null;
                    });
                    overlayDialog.setNegativeButton(getString(R.string.cancel), ov -> {
                        overlayDialog.dismiss();
                        overlayDialog = null;
                    });
                    overlayDialog.show();
                }
            }
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    public void initView() {
        // Checks the Bluetooth state again; the dialog appears only while the adapter is disabled.
        showBluetoothDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    protected HealthCommandView createPresenter() {
        return new DeviceInfoPresenter(this);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setupFragments();
        // pageTitles comes from setupFragments through setTabs, so this order is required; the
        // titles are null because each tab uses a custom view instead.
        pagerAdapter = new FragmentTabPagerAdapter(fragments, pageTitles, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // setupWithViewPager rebuilds the tabs from the adapter, which is why setupTabIcons is
        // called afterwards to attach the custom views.
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 keeps every page alive even with three pages, so views are not rebuilt when
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
        if (!ServiceUtil.isServiceRunning(context, WelraVexService.class.getName())) {
            // From Android O, a service started this way must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(context, WelraVexService.class));
            } else {
                startService(new Intent(context, WelraVexService.class));
            }
        }
        setupTabIcons();
        showPermissionDialog();
        SdkConfigurator.getInstance(this).setDebug(false);
        showBluetoothDialog();
        boolean dfuMode = (boolean) SpHelper.get(context, "dfu_mode", false);
        if (dfuMode)
            showFirmwareUpgradeDialog();
        // A non-zero state from AutoConnector is passed to onBondFail as the mode; onBondFail then
        // resets the state to 0.
        if (AutoConnector.getInstance(this).getConnectState() != 0) {
            onBondFail(AutoConnector.getInstance(this).getConnectState());
        }
        showOverlayDialog();
    }

    /**
     * Chooses a two-tab or three-tab layout; the arrays it fills must match the fragments list
     * that the caller just changed.
     */
    private void setTabs(boolean hasNotice) {
        try {
            if (hasNotice) {
                pageTitles = new String[]{null, null, null};
                tabIcons = new int[]{R.drawable.sel_main_tabhost_sports, R.drawable.sel_main_tab_dial, R.drawable.sel_main_tabhost_device};
                tabTexts = new String[]{getString(R.string.string_activity), getString(R.string.string_dial), getString(R.string.string_device)};
            } else {
                pageTitles = new String[]{null, null};
                tabIcons = new int[]{R.drawable.sel_main_tabhost_sports, R.drawable.sel_main_tabhost_device};
                tabTexts = new String[]{getString(R.string.string_activity), getString(R.string.string_device)};
            }
            // Null during the first setupFragments call, because initPage creates the adapter
            // afterwards; later changes rebuild the tabs in place, and the pages that stay keep
            // their views.
            if (pagerAdapter != null) {
                tabLayout.removeAllTabs();
                pagerAdapter.updateData(fragments, pageTitles);
                tabLayout.setupWithViewPager(viewPager);
                pagerAdapter.notifyDataSetChanged();
                setupTabIcons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step when a tab is tapped.
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Example: the cache now lists "watchnotice" while there are two pages, so the dial page goes
     * in at index 1 and there are three tabs; if it is missing while there are three, index 1 is
     * removed. The size checks stop repeated calls from adding or removing twice.
     */
    @Override
    public void onModelReceived() {
        super.onModelReceived();
        boolean hasWatchNotice = false;
        if (ModelCache.getInstance().getModelDetails() != null) {
            int size = ModelCache.getInstance().getModelDetails().size();
            if (size > 0)
                for (ModelDetailBean modelDetailBean : ModelCache.getInstance().getModelDetails()) {
                    if (modelDetailBean.getKeyWord().equals("watchnotice")) {
                        hasWatchNotice = true;
                        break;
                    }
                }
        }
        if (hasWatchNotice) {
            if (fragments.size() == 2) {
                DialUpgradeFragment devices = new DialUpgradeFragment();
                fragments.add(1, devices);
                setTabs(true);
            }
        } else {
            if (fragments.size() == 3) {
                fragments.remove(1);
                setTabs(false);
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        if (bondFailDialog != null) {
            bondFailDialog.dismiss();
            bondFailDialog = null;
        }
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
    }

    @Override
    public void onBluetoothOpened() {
        super.onBluetoothOpened();
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        }
    }

    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        // After a bind succeeds, the dial page is removed whatever the model cache says.
        if (fragments.size() == 3) {
            fragments.remove(1);
            setTabs(false);
        }
    }

    public void selectLastTab() {
        // The last page is always device settings, with either two or three pages.
        viewPager.setCurrentItem(fragments.size() - 1);
    }

    @Override
    public void onFirmwareNewVersion(FirmwareBean bean) {
        super.onFirmwareNewVersion(bean);
        // The device tab is last: index 2 with three tabs, index 1 with two.
        int index = tabLayout.getTabCount() == 3 ? 2 : 1;
        if (tabLayout.getTabAt(index) != null && Objects.requireNonNull(tabLayout.getTabAt(index)).getCustomView() != null) {
            View view = Objects.requireNonNull(tabLayout.getTabAt(index)).getCustomView();
            if (view != null) {
                if (bean.isNew())
                    view.findViewById(R.id.new_version).setVisibility(View.VISIBLE);
                else
                    view.findViewById(R.id.new_version).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onFirmwareLatest() {
        super.onFirmwareLatest();
        int index = tabLayout.getTabCount() == 3 ? 2 : 1;
        if (tabLayout.getTabAt(index) != null && Objects.requireNonNull(tabLayout.getTabAt(index)).getCustomView() != null) {
            View view = Objects.requireNonNull(tabLayout.getTabAt(index)).getCustomView();
            if (view != null) {
                view.findViewById(R.id.new_version).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBondFail(int mode) {
        super.onBondFail(mode);
        // Only one bond-failure dialog exists at a time; further failures while it is showing are
        // ignored until its button clears the field.
        if (bondFailDialog == null) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.build();
            bondFailDialog = dialog;
            bondFailDialog.setTitle(getString(R.string.string_tip));
            // The mode chooses the message: 1 and 2 each have their own text, and every other
            // value uses the authentication-failure text.
            if (mode == 1) {
                bondFailDialog.setMessage(getString(R.string.string_bond_fail));
            } else if (mode == 2) {
                bondFailDialog.setMessage(getString(R.string.string_bond_fail_clear_bind));
            } else {
                bondFailDialog.setMessage(getString(R.string.string_bind_fail_Authentication));
            }
            bondFailDialog.compactMessage();
            bondFailDialog.setNegativeButton(getString(R.string.sure), v -> {
                bondFailDialog.dismiss();
                bondFailDialog = null;
            });
            // Resetting the state to 0 stops the check in initPage from showing this dialog again.
            AutoConnector.getInstance(this).setConnectState(0);
            bondFailDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen and leaves this activity alive instead of
        // finishing it.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bondFailDialog != null) {
            bondFailDialog.dismiss();
            bondFailDialog = null;
        }
        if (firmwareDialog != null) {
            firmwareDialog.dismiss();
            firmwareDialog = null;
        }
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        }
        if (overlayDialog != null) {
            overlayDialog.dismiss();
            overlayDialog = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: the first press at time t shows the toast and is consumed; a second press
            // at t+1500 finishes every activity, while one at t+2500 only shows the toast again.
            if (currentTimeMillis - lastBackPressTime > 2000) {
                Toast.makeText(this, R.string.quit_app, Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTimeMillis;
                return true;
            } else {
                ActivityStack.getInstance().finishAllActivities();
            }
        }
        // Other keys fall through to the default onKeyDown handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info(MainActivity.class.getSimpleName(), "onResume");
        // When the main screen resumes, a playing alarm is stopped unless FindPhoneActivity is
        // still on the activity stack.
        if (ActivityStack.getInstance().getActivity(FindPhoneActivity.class) == null) {
            if (AlarmPlayer.getInstance().isPlaying())
                AlarmPlayer.getInstance().stopAlarm();
        }
    }
}
