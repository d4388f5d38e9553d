/*
 * Requests Android runtime permissions through RxPermissions and, when some are refused, tells the
 * user which ones by label. It does this either with a toast or with a dialog whose confirm button
 * opens a settings screen. Both requestPermissions variants collect refused results from the
 * per-permission stream and decide what to show once the stream completes. openPermissionSettings
 * picks a vendor-specific permission screen by exact Build.MANUFACTURER match and falls back to
 * the system app-details page, then to the main settings page. One process-wide instance holds the
 * single dialog reference that each new request dismisses before it starts.
 */
package com.welravex.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.dialog.AlertDialogBuilder;
import com.welravex.app.util.LogHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理处理
 */
public class PermissionHelper {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PermissionHelper instance;

    /**
     * Tracks at most one permission dialog. Each request dismisses and clears it first, and the
     * button handlers clear it after closing it, so a stale dialog is not left showing behind a
     * new request.
     */
    private AlertDialogBuilder dialog;

    /**
     * Callback pair for the second requestPermissions variant. onSuccess fires when nothing was
     * refused, and onFinished fires after a refusal has been reported or after the request stream
     * failed. The two are never both called for one request.
     */
    public interface PermissionResultListener {

        /**
         * 有效权限申请结束后，回调
         */
        void onFinished();

        /**
         * 权限申请成功后，回调
         */
        void onSuccess();

    }

    /**
     * Callback for the first requestPermissions variant, which reports only full success and stays
     * silent on refusal or error.
     */
    public interface PermissionGrantedListener {

        /**
         * 权限申请成功后，回调
         */
        void onSuccess();

    }

    /**
     * 申请全部文件权限
     */
    public void requestAllFilesAccess(Activity activity, int requestCode) {
        // The all-files-access settings screen exists only from Android 11 (API 30, R). On earlier
        // versions nothing is started, so no activity result with requestCode arrives and the
        // caller must not wait for one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package: URI points the settings screen at this app's own entry; the outcome
            // returns through the activity's onActivityResult with requestCode.
            intent.setData(Uri.parse("package:" + WelraVexApp.getInstance().getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment's
     * onActivityResult instead.
     */
    public void requestAllFilesAccess(Fragment fragment, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + WelraVexApp.getInstance().getPackageName()));
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 获取授权权限
     */
    public void requestPermissions(final FragmentActivity activity, final PermissionGrantedListener grantedListener, String... permissions) {
        // 先关闭弹窗
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Refused results are gathered here while the stream emits and are read only in
        // onComplete, so the decision covers every requested permission at once.
        final List<Permission> deniedPermissions = new ArrayList<>();
        // This RxPermissions is bound to the given activity; requestEach emits one Permission per
        // requested name and then completes.
        RxPermissions rxPermissions = new RxPermissions(activity);

        // Subscribing starts the request. onNext runs for each emitted result, and onComplete runs
        // once after the last one.
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission permission) {
                        LogHelper.verbose(activity.getClass().getSimpleName(), "permission = " + permission.granted + " ; " + permission.name + " ; " + permission.shouldShowRequestPermissionRationale);

                        //除了Android 10 后台定位权限
                        if (permission.name.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            // A refused background-location result is counted only when its
                            // rationale flag is false. When the system would still show a
                            // rationale, the result is left out, so it neither blocks onSuccess
                            // nor appears in the messages.
                            if (!permission.shouldShowRequestPermissionRationale) {
                                if (!permission.granted) {
                                    deniedPermissions.add(permission);
                                }
                            }
                        } else {
                            if (!permission.granted) {
                                deniedPermissions.add(permission);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A stream error shows only the generic toast and calls no listener in
                        // this variant; the finishing check avoids showing a toast for a closing
                        // activity.
                        if (!activity.isFinishing()) {
                            Toast.makeText(activity, activity.getString(R.string.string_please_open_the_permission), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {

                        // An empty list means every emitted result was granted, or was a
                        // background-location refusal left out above.
                        if (deniedPermissions.size() == 0) {
                            if (grantedListener != null) {
                                grantedListener.onSuccess();
                            }
                        } else {
                            // sb lists every labelled refused permission and is used for the
                            // toast. sb2 lists only those whose rationale flag is false, which
                            // Android reports after a refusal when it will not prompt again, so
                            // only the settings screen can change them.
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb2 = new StringBuilder();

                            for (Permission permission : deniedPermissions) {
                                String permissionName = getPermissionLabel(activity, permission.name);
                                // Only permissions with a label are listed, and a label is added
                                // once even when several permissions share it, such as the
                                // location group. Each label is quoted, and labels are separated
                                // by commas.
                                if (!TextUtils.isEmpty(permissionName) && !sb.toString().contains(permissionName)) {
                                    if (sb.length() == 0) {
                                        sb.append("'").append(permissionName).append("'");
                                    } else {
                                        sb.append(",'").append(permissionName).append("'");
                                    }

                                    // Trace: location refused with no further prompt and camera
                                    // refused once, with labels L and C, gives sb 'L','C' and sb2
                                    // [L], so the dialog below names only L.
                                    if (!permission.shouldShowRequestPermissionRationale) {
                                        if (!sb2.toString().contains(permissionName)) {
                                            sb2.append("[").append(permissionName).append("]");
                                        }
                                    }
                                }
                            }

                            // The dialog takes priority and appears when any labelled permission
                            // can only be changed in settings. Otherwise the labelled list goes
                            // into a toast. If no refused permission had a label, the generic
                            // toast is shown instead.
                            if (sb2.length() > 0 && !activity.isFinishing()) {
                                // The new dialog is kept in the field so that the next request, or
                                // its own buttons, can dismiss it.
                                dialog = new AlertDialogBuilder(activity);
                                dialog.build();
                                dialog.setTitle(activity.getString(R.string.string_tip));
                                dialog.setMessage(activity.getString(R.string.string_open_permission_dialog_tip, sb2.toString()));
                                // Confirm goes through the shared instance to the vendor-aware
                                // settings screen and then closes the dialog; both handlers act on
                                // the field, not on a local variable.
                                dialog.setPositiveButton(activity.getString(R.string.sure), view -> {
                                    PermissionHelper.getInstance().openPermissionSettings(activity);
                                    dialog.dismiss();
                                    dialog = null;
                                });
                                // Cancel only closes the dialog; no settings screen opens.
                                dialog.setNegativeButton(activity.getString(R.string.cancel), view -> {
                                    dialog.dismiss();
                                    dialog = null;
                                });
                                dialog.show();
                            } else if (sb.length() > 0 && !activity.isFinishing()) {
                                // sb is passed as the single format argument of this string
                                // resource.
                                Toast.makeText(activity, activity.getString(R.string.string_open_permission_tip, sb.toString()), Toast.LENGTH_SHORT).show();
                            } else if (!activity.isFinishing()) {
                                // Reached when every refused permission lacked a label, since
                                // getPermissionLabel returns an empty string for names it does not
                                // list.
                                Toast.makeText(activity, activity.getString(R.string.string_please_open_the_permission), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 获取授权权限
     */
    public void requestPermissions(final FragmentActivity activity, final PermissionResultListener resultListener, String... permissions) {
        // 先关闭弹窗
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        final List<Permission> deniedPermissions = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(activity);

        rxPermissions
                .requestEach(permissions)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Permission permission) {
                        LogHelper.verbose(activity.getClass().getSimpleName(), "permission = " + permission.granted + " ; " + permission.name + " ; " + permission.shouldShowRequestPermissionRationale);

                        //除了Android 10 后台定位权限
                        if (permission.name.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            if (!permission.shouldShowRequestPermissionRationale) {
                                if (!permission.granted) {
                                    deniedPermissions.add(permission);
                                }
                            }
                        } else {
                            if (!permission.granted) {
                                deniedPermissions.add(permission);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!activity.isFinishing()) {
                            Toast.makeText(activity, activity.getString(R.string.string_please_open_the_permission), Toast.LENGTH_SHORT).show();
                        }

                        // Unlike the first variant, a stream error still ends the request for the
                        // caller through onFinished.
                        if (resultListener != null) {
                            resultListener.onFinished();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The success path calls onSuccess alone; onFinished is not called here.
                        if (deniedPermissions.size() == 0) {
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }
                        } else {
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sb2 = new StringBuilder();

                            for (Permission permission : deniedPermissions) {
                                String permissionName = getPermissionLabel(activity, permission.name);
                                if (!TextUtils.isEmpty(permissionName) && !sb.toString().contains(permissionName)) {
                                    if (sb.length() == 0) {
                                        sb.append("'").append(permissionName).append("'");
                                    } else {
                                        sb.append(",'").append(permissionName).append("'");
                                    }

                                    if (!permission.shouldShowRequestPermissionRationale) {
                                        if (!sb2.toString().contains(permissionName)) {
                                            sb2.append("[").append(permissionName).append("]");
                                        }
                                    }
                                }
                            }

                            if (sb2.length() > 0 && !activity.isFinishing()) {
                                dialog = new AlertDialogBuilder(activity);
                                dialog.build();
                                dialog.setTitle(activity.getString(R.string.string_tip));
                                dialog.setMessage(activity.getString(R.string.string_open_permission_dialog_tip, sb2.toString()));
                                dialog.setPositiveButton(activity.getString(R.string.sure), view -> {
                                    PermissionHelper.getInstance().openPermissionSettings(activity);
                                    dialog.dismiss();
                                    dialog = null;
                                });
                                dialog.setNegativeButton(activity.getString(R.string.cancel), view -> {
                                    dialog.dismiss();
                                    dialog = null;
                                });
                                dialog.show();
                            } else if (sb.length() > 0 && !activity.isFinishing()) {
                                Toast.makeText(activity, activity.getString(R.string.string_open_permission_tip, sb.toString()), Toast.LENGTH_SHORT).show();
                            } else if (!activity.isFinishing()) {
                                Toast.makeText(activity, activity.getString(R.string.string_please_open_the_permission), Toast.LENGTH_SHORT).show();
                            }

                            // Called after whichever message was shown, or after none when the
                            // activity is finishing, so the caller learns the request ended with
                            // refusals.
                            if (resultListener != null) {
                                resultListener.onFinished();
                            }
                        }
                    }
                });
    }


    /**
     * Maps a permission name to a user-facing label from string resources. Several names share one
     * label (three location names, two SMS names and three phone-call names), which lets the
     * callers show a group only once. Any name not listed yields the empty string, and callers
     * leave such permissions out of their messages.
     */
    private String getPermissionLabel(Context context, String permission) {
        String permissionName = "";
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                permissionName = context.getString(R.string.string_permission_location);
                break;
            case Manifest.permission.CAMERA:
                permissionName = context.getString(R.string.camera);
                break;
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_SMS:
                permissionName = context.getString(R.string.string_permission_sms);
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.ANSWER_PHONE_CALLS:
            case Manifest.permission.READ_CALL_LOG:
                permissionName = context.getString(R.string.notification_call);
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = context.getString(R.string.string_permission_contacts);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionName = context.getString(R.string.string_permission_write_store);
                break;
        }

        return permissionName;
    }

    /**
     * Uses double-checked locking on the class together with the volatile field, so concurrent
     * first calls create only one instance.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Matches Build.MANUFACTURER exactly and case-sensitively against the listed names. Any other
     * value, including a different capitalisation, takes the default branch.
     */
    public void openPermissionSettings(final Activity activity) {
        switch (Build.MANUFACTURER) {
            case "Huawei":
                openHuaweiSettings(activity);
                break;
            case "Meizu":
                openMeizuSettings(activity);
                break;
            case "Xiaomi":
                openXiaomiSettings(activity);
                break;
            case "Sony":
                openSonySettings(activity);
                break;
            case "OPPO":
                openOppoSettings(activity);
                break;
            case "LG":
                openLgSettings(activity);
                break;
            case "Letv":
                openLetvSettings(activity);
                break;
            // The default branch tries the app-details page and falls back to the main settings
            // page if starting it throws.
            default:
                try {
                    openAppDetails(activity);
                } catch (Exception e) {
                    openSettingsPage(activity);
                }
                break;
        }
    }


    /**
     * Each vendor method below targets a fixed settings component. When starting it throws, for
     * example because that component is absent on the device, it opens the app-details page
     * instead.
     */
    private void openHuaweiSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.welravex.app");
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }

    private void openMeizuSettings(Activity activity) {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.welravex.app");
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }

    /**
     * Tries two editor activity names in turn before falling back to app details, passing this
     * app's package under the extra_pkgname key.
     */
    private void openXiaomiSettings(Activity activity) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            // Second attempt with the alternative activity name, reached only when the first start
            // throws.
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
            } catch (Exception e1) {
                openAppDetails(activity);
            }
        }
    }

    private void openSonySettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.welravex.app");
            ComponentName comp = new ComponentName("com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }

    private void openOppoSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.welravex.app");
            ComponentName comp = new ComponentName("com.color.safecenter",
                    "com.color.safecenter.permission.PermissionManagerActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }


    private void openLgSettings(Activity activity) {
        try {
            // Uses the MAIN action with an explicit component inside the system settings package.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.welravex.app");
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }

    private void openLetvSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", "com.welravex.app");
            ComponentName comp = new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.PermissionAndApps");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppDetails(activity);
        }
    }

    /**
     * Last resort of the default branch: the device's top-level settings screen.
     */
    private void openSettingsPage(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Not wrapped in try/catch, so a failure to start propagates to the caller;
     * openPermissionSettings catches it in its default branch.
     */
    private void openAppDetails(Activity activity) {
        Intent intent = createAppDetailsIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * Builds the intent for this app's entry in system settings; NEW_TASK is set for both API
     * branches.
     */
    private Intent createAppDetailsIntent(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // API 9 and later use the app-details action with a package: URI. The else branch covers
        // API 8 and below through an older settings activity and a package-name extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }

        return intent;
    }
}
