package app.band.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.band.util.Logger;
import com.welravex.app.R;

/**
 * App-wide switches of the band SDK: its log output and the version check.
 */
public class SdkConfigurator {

    private static final String TAG = "SdkConfigurator";
    private static volatile SdkConfigurator instance;
    private final Context context;

    private SdkConfigurator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SdkConfigurator getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfigurator.class) {
                if (instance == null) {
                    instance = new SdkConfigurator(context);
                }
            }
        }
        return instance;
    }

    /** Turns the SDK Logger's output on or off. */
    public void setDebug(boolean debug) {
        Logger.setEnabled(debug);
    }

    /**
     * Reads the installed version. The app has no update server, so there is nothing newer to
     * offer: a manual check (the user tapped the version row) shows the installed version.
     */
    public void checkVersion(boolean manual) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        Logger.info(TAG, "checkVersion manual = " + manual + " ; installed = " + versionName);
        if (manual) {
            Toast.makeText(context, context.getString(R.string.string_app_version, versionName == null
                    ? context.getString(R.string.string_version_unknown) : versionName), Toast.LENGTH_SHORT).show();
        }
    }
}
