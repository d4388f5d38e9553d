package com.welravex.app;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The phone's LocationManager for an app that targets SDK 29, which still takes GpsStatus calls;
 * Robolectric refuses them whatever the target. Set for every test in robolectric.properties,
 * because SportService lets go of its GpsStatus listener at the end of each workout.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
