/*
 * Lists further apps whose notifications can be chosen, in a RecyclerView backed by the
 * notificationPacks list. The presenter from createPresenter supplies data through
 * showNotifications, which appends to that list and notifies the adapter. When the adapter asks
 * for listener access, the same non-cancelable prompt used on NotificationListActivity opens the
 * listener settings with request code 104. onActivityResult then sends an open or close KeyValue
 * through EventBus.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.adapter.NotificationAppAdapter;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.bean.NotificationPackBean;
import com.welravex.app.event.KeyValue;
import com.welravex.app.contract.NotificationView;
import com.welravex.app.contract.ThemeView;
import com.welravex.app.presenter.NotificationPackPresenter;
import com.welravex.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationOtherAppListActivity extends BaseActivity<ThemeView> implements NotificationView {

    /**
     * Starts empty and is handed to the adapter in initData; showNotifications only ever adds to
     * it.
     */
    private List<NotificationPackBean> notificationPacks = new ArrayList<>();

    private NotificationAppAdapter adapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, NotificationOtherAppListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        RecyclerView recyclerView = findViewById(R.id.notification_other_app_list_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAppAdapter(this, notificationPacks);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.notification_other));
        // Relies on adapter having been created in initData. The listener lets the adapter ask for
        // the access prompt without owning a dialog itself.
        adapter.setOnOpenNotificationDialogListener(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notificationListener_prompt_title);
            builder.setMessage(R.string.notificationListener_prompt_content);
            builder.setPositiveButton(R.string.sure, (dialog, which) -> {
                dialog.dismiss();
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 104);
            });
            builder.setCancelable(false);
            builder.create().show();
        });
        // presenter comes from createPresenter; the null check skips applyTheme when none is set.
        if (null != presenter) {
            presenter.applyTheme();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_other_app_list;
    }

    @Override
    protected ThemeView createPresenter() {
        return new NotificationPackPresenter(this);
    }

    @Override
    public void clearNotifications() {
    }

    @Override
    public void showNotifications(List<NotificationPackBean> data) {
        // Entries are appended and never replaced, so delivering the same data twice lists each
        // app twice.
        notificationPacks.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (CommonUtil.isNotificationListenerEnabled(getViewContext())) {
                EventBus.getDefault().post(new KeyValue("open_notification"));
            } else {
                EventBus.getDefault().post(new KeyValue("close_notification"));
            }
        }
    }

}
