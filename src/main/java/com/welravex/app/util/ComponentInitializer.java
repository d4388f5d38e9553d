package com.welravex.app.util;

import android.content.Context;

import com.welravex.ble.db.BleDataStore;
import com.welravex.ble.db.DaoMaster;

/**
 * Opens the app's components at start-up: the band database, whose session every model takes
 * from here.
 */
public class ComponentInitializer {

    private static final String DATABASE_NAME = "band_data.db";

    private static final ComponentInitializer instance = new ComponentInitializer();

    private BleDataStore bleDataStore;

    public static ComponentInitializer getInstance() {
        return instance;
    }

    /** Opens (creating on first run) the band database and its session. */
    public static void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DATABASE_NAME);
        instance.bleDataStore = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public BleDataStore getBleDataStore() {
        return bleDataStore;
    }
}
