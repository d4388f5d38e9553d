package com.welravex.ble.dfu;

import android.app.Activity;

import com.welravex.app.mvp.view.activity.FirmwareUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that FirmwareUpgradeActivity starts with the firmware zip; its
 * notification opens the upgrade screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return FirmwareUpgradeActivity.class;
    }
}
