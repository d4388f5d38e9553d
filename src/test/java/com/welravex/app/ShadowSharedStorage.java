package com.welravex.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The phone's shared storage, which Robolectric's SDK 35 cannot give (it has no storage volume
 * and no package for the app's uid): the storage is a folder of the app's files, and all-files
 * access is the MANAGE_EXTERNAL_STORAGE permission, as the platform decides when the app-op is at
 * its default. Set for every test in robolectric.properties, because WelraVexApp asks at its start.
 */
@Implements(Environment.class)
public class ShadowSharedStorage {

    @Implementation
    protected static boolean isExternalStorageManager() {
        return RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static File getExternalStorageDirectory() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdcard");
    }

    /** The app's cache folder on the shared storage (Context.getExternalCacheDir). */
    @Implementation
    protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
        return new File[]{new File(getExternalStorageDirectory(), "Android/data/" + packageName + "/cache")};
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        // Robolectric answers getExternalFilesDir(null) from here: null is the app's own folder
        if (type == null) {
            return new File(getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        }
        return new File(getExternalStorageDirectory(), type);
    }
}
