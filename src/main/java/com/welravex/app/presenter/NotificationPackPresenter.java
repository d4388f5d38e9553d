/*
 * Builds the list of installed apps the user can pick for notifications, for a NotificationView.
 * applyTheme shows loading, reads the installed packages and keeps those that pass the app filter.
 * It marks each kept app as checked when NotificationAppStore lists it as open, then sorts the
 * result and shows it. Loading is hidden at the end whether the run succeeds or fails. isSystemApp
 * supplies the system test used by the filter.
 */
package com.welravex.app.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.welravex.app.base.BasePresenter;
import com.welravex.app.bean.NotificationPackBean;
import com.welravex.app.common.NotificationAppStore;
import com.welravex.app.contract.NotificationView;
import com.welravex.app.contract.ThemeContract;
import com.welravex.app.contract.ThemeView;
import com.welravex.app.dao.DeviceStore;
import com.welravex.app.util.DeviceUtil;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.RxSchedulers;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationPackPresenter extends BasePresenter<ThemeContract, NotificationView>
        implements ThemeView {

    public NotificationPackPresenter(NotificationView view) {
        super(view);
    }

    @Override
    protected ThemeContract createModel() {
        return new DeviceStore(context);
    }

    @Override
    public void applyTheme() {
        if (view != null) {
            ((NotificationView) view).showLoading();
        }
        // The package list is read on the io scheduler when subscribed, like the map step.
        addDisposable(Flowable.fromCallable(() -> context.getPackageManager().getInstalledPackages(0))
                .map(packageInfoList -> {
                    // The open-app list is read once per run and used for every contains check.
                    List<String> openApps = NotificationAppStore.getInstance().getOpenApps();
                    List<NotificationPackBean> notificationPackBeans = new ArrayList<>();
                    for (PackageInfo info : packageInfoList) {
                        // user apps outside the messenger list below, plus an app labelled "Mail" when DeviceUtil.isSony()
                        if (!isSystemApp(info.applicationInfo)
                                && !info.packageName.equals("com.tencent.mobileqq")
                                && !info.packageName.equals("com.tencent.mm")
                                && !info.packageName.equals("com.facebook.orca")
                                && !info.packageName.equals("com.google.android.apps.messaging")
                                && !info.packageName.equals("com.facebook.katana")
                                && !info.packageName.equals("com.twitter.android")
                                && !info.packageName.equals("com.whatsapp")
                                && !info.packageName.equals("com.instagram.android")
                                && !info.packageName.equals("jp.naver.line.android")
                                && !info.packageName.equals("com.linkedin.android")
                                && !info.packageName.equals("com.skype.raider")
                                && !info.packageName.equals("com.viber.voip")
                                || DeviceUtil.isSony() && context.getPackageManager().getApplicationLabel(info.applicationInfo)
                                .toString().equals("Mail")) {
                            NotificationPackBean notificationPackBean = new NotificationPackBean();
                            notificationPackBean.setAppName(context.getPackageManager().getApplicationLabel(info.applicationInfo).toString());
                            notificationPackBean.setIcon(context.getPackageManager().getApplicationIcon(info.applicationInfo));
                            notificationPackBean.setPackageName(info.packageName);
                            // An app appears checked exactly when its package name is in openApps.
                            notificationPackBean.setChecked(openApps.contains(info.packageName));
                            notificationPackBeans.add(notificationPackBean);
                        }
                    }
                    // Comparing o2 to o1 sorts by package name in descending order, ignoring case,
                    // so com.b comes before com.a.
                    Collections.sort(notificationPackBeans, (o1, o2) -> o2.getPackageName().compareToIgnoreCase(o1.getPackageName()));
                    return notificationPackBeans;
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .doFinally(() -> {
                    if (view != null) {
                        ((NotificationView) view).hideLoading();
                    }
                }).subscribe(notificationPackBeans -> {
                    LogHelper.verbose(NotificationPackPresenter.class.getSimpleName(),
                            "notificationPackBeans = " + notificationPackBeans.toString());
                    if (view != null) {
                        ((NotificationView) view).showNotifications(notificationPackBeans);
                    }
                }, throwable -> {
                    LogHelper.debug(NotificationPackPresenter.class.getSimpleName(),
                            "throwable = " + throwable.getMessage());
                    // Any error in the package read or in the filter clears the notification list.
                    if (view != null) {
                        ((NotificationView) view).clearNotifications();
                    }
                })
        );
    }

    /**
     * An app counts as system when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set, so a
     * preinstalled app that has received an update is still excluded by the first filter branch.
     */
    private boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }
}
