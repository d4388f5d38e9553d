/*
 * Lists the runtime permission families the app still lacks and requests the ones the user ticks,
 * one group at a time. initPage adds one row per missing family (type 2) and puts a select-all
 * header row (type 1) at index 0. Pressing agree turns the ticked rows into pendingGroups and
 * starts at currentIndex 0. Each callback path bumps currentIndex and requests the next group: a
 * grant, a finished prompt, or the all-files settings result. Granted families are removed from
 * permissionList, and once only the header is left the page shows its empty state and posts a
 * KeyValue event.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.WelraVexApp;
import com.welravex.app.R;
import com.welravex.app.adapter.PermissionAdapter;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.bean.PermissionBean;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.event.KeyValue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 权限管理
 */
public class PermissionActivity extends BaseActivity implements PermissionAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private TextView noDataView;
    private Button agreeButton;
    private PermissionAdapter adapter;

    /**
     * The adapter is built over this list, so every change below is followed by a notify call on
     * the adapter.
     */
    private final ArrayList<PermissionBean> permissionList = new ArrayList<>();
    /**
     * Groups to request, in list order. Each array's first entry identifies its family, both in
     * onSuccess and in the all-files check in requestPermissions.
     */
    private final List<String[]> pendingGroups = new ArrayList<>();
    /**
     * Index into pendingGroups of the group currently being requested.
     */
    private int currentIndex;

    /**
     * Moves to the next pending group without removing any row. It is used when a prompt finishes
     * or all-files access is refused. When the index passes the end, the chain simply stops.
     */
    private void initView() {
        currentIndex++;
        if (pendingGroups.size() > currentIndex) {
            requestPermissions(pendingGroups.get(currentIndex));
        }
    }

    /**
     * Removes the first row whose permissionType matches, then advances to the next group the same
     * way initView does. A type with no row, such as 0, removes nothing but still advances.
     */
    private void removePermission(int permissionType) {
        for (int i = 0; i < permissionList.size(); i++) {
            PermissionBean permissionBean = permissionList.get(i);
            if (permissionBean.getPermissionType() == permissionType) {
                permissionList.remove(i);
                adapter.notifyItemRemoved(i);
                // Rebinds every remaining row because positions after the removed one have
                // shifted.
                adapter.notifyItemRangeChanged(0, permissionList.size());
                break;
            }
        }
        // A size of 1 means only the select-all header is left. The header is then removed too,
        // and the page switches to the empty state with agree disabled.
        if (permissionList.size() == 1) {
            permissionList.remove(0);
            adapter.notifyItemRemoved(0);
            adapter.notifyItemRangeChanged(0, permissionList.size());
            recyclerView.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
            agreeButton.setEnabled(false);
            agreeButton.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            // Tells subscribers through EventBus that no permission rows remain.
            EventBus.getDefault().post(new KeyValue("permission_manager_no_permission"));
        }
        currentIndex++;
        if (pendingGroups.size() > currentIndex) {
            requestPermissions(pendingGroups.get(currentIndex));
        }
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.permission_recyclerView);
        noDataView = findViewById(R.id.permission_no_data);
        agreeButton = findViewById(R.id.permission_agree);
        adapter = new PermissionAdapter(context, permissionList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Agree clicks are routed to onClickView.
        findViewById(R.id.permission_agree).setOnClickListener(this);

        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 comes from requestAllFilesAccess, which requestPermissions only calls
        // on Android R and later, so only that case is handled.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // Once all-files access is granted, initLogsIfPermitted is called, then the
                    // storage row (type 2) is removed and the chain advances.
                    WelraVexApp.getInstance().initLogsIfPermitted();
                    removePermission(2);
                } else {
                    // A refusal leaves the storage row in place and just moves on to the next
                    // group.
                    initView();
                }
            }
        }
    }

    @Override
    public void onClickView(View v) {
        super.onClickView(v);
        switch (v.getId()) {
            case R.id.permission_agree:
                // Rebuilt on every press, so groups from an earlier press are not requested again.
                pendingGroups.clear();
                for (PermissionBean permissionBean : permissionList) {
                    // Only ticked permission rows count; the header (type 1) has no group. Type
                    // codes map to families: 1 location, 2 storage, 3 camera, 4 phone, 5 SMS, 6
                    // contacts.
                    if (permissionBean.getType() == 2 && permissionBean.isCheck()) {
                        if (permissionBean.getPermissionType() == PermissionBean.TYPE_LOCATION) {
                            // ACCESS_BACKGROUND_LOCATION exists only from Android Q, so it joins
                            // the group only there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                pendingGroups.add(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                            } else {
                                pendingGroups.add(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                            }
                        } else if (permissionBean.getPermissionType() == PermissionBean.TYPE_STORAGE) {
                            // On Android R and later this group goes to the all-files settings
                            // route instead of a runtime prompt, because its first entry is
                            // READ_EXTERNAL_STORAGE.
                            pendingGroups.add(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        } else if (permissionBean.getPermissionType() == PermissionBean.TYPE_CAMERA) {
                            pendingGroups.add(new String[]{Manifest.permission.CAMERA});
                        } else if (permissionBean.getPermissionType() == PermissionBean.TYPE_SMS) {
                            pendingGroups.add(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS});
                        } else if (permissionBean.getPermissionType() == PermissionBean.TYPE_CALL) {
                            // ANSWER_PHONE_CALLS exists only from Android O.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                pendingGroups.add(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS});
                            } else {
                                pendingGroups.add(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE});
                            }
                        } else if (permissionBean.getPermissionType() == PermissionBean.TYPE_CONTACTS) {
                            pendingGroups.add(new String[]{Manifest.permission.READ_CONTACTS});
                        }
                    }
                }
                // If nothing is ticked there is nothing to ask for, so the page just closes.
                if (pendingGroups.size() > 0) {
                    currentIndex = 0;
                    requestPermissions(pendingGroups.get(currentIndex));
                } else {
                    this.finish();
                }
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        //初始化页面所需求的数据，子类实现
        setToolbarTitle(getString(R.string.string_permission_manager));

        // 定位
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Each missing family becomes an unticked type 2 row. Its permissionType matches the
            // codes used in onClickView and removePermission.
            PermissionBean bean = new PermissionBean();
            bean.setType(2);
            bean.setPermissionType(PermissionBean.TYPE_LOCATION);
            bean.setCheck(false);
            permissionList.add(bean);
        }

        // 读取 写入 存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                PermissionBean bean = new PermissionBean();
                bean.setType(2);
                bean.setPermissionType(PermissionBean.TYPE_STORAGE);
                bean.setCheck(false);
                permissionList.add(bean);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionBean bean = new PermissionBean();
                bean.setType(2);
                bean.setPermissionType(PermissionBean.TYPE_STORAGE);
                bean.setCheck(false);
                permissionList.add(bean);
            }
        }

        // 相机
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionBean bean = new PermissionBean();
            bean.setType(2);
            bean.setPermissionType(PermissionBean.TYPE_CAMERA);
            bean.setCheck(false);
            permissionList.add(bean);
        }

        // 短信组
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            PermissionBean bean = new PermissionBean();
            bean.setType(2);
            bean.setPermissionType(PermissionBean.TYPE_SMS);
            bean.setCheck(false);
            permissionList.add(bean);
        }

        // 电话组
        int answerGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) : PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || answerGranted != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionBean bean = new PermissionBean();
            bean.setType(2);
            bean.setPermissionType(PermissionBean.TYPE_CALL);
            bean.setCheck(false);
            permissionList.add(bean);
        }

        // 读取联系人
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            PermissionBean bean = new PermissionBean();
            bean.setType(2);
            bean.setPermissionType(PermissionBean.TYPE_CONTACTS);
            bean.setCheck(false);
            permissionList.add(bean);
        }


        // The header is inserted last, at index 0, and only when some permission row exists. With
        // no rows the page goes straight to the empty state and agree stays disabled.
        if (permissionList.size() > 0) {
            PermissionBean bean = new PermissionBean();
            bean.setType(1);
            bean.setCheck(false);
            permissionList.add(0, bean);
            adapter.notifyItemRangeChanged(0, permissionList.size());
            agreeButton.setEnabled(true);
            agreeButton.setTextColor(ContextCompat.getColor(context, R.color.color_write));
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
            agreeButton.setEnabled(false);
            agreeButton.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter; all the work happens in this activity.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }

    private void requestPermissions(String[] permissions) {
        // Storage groups on Android R and later open the all-files access screen. Its result
        // arrives in onActivityResult with code 101, not through a listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            PermissionHelper.getInstance().requestAllFilesAccess(this, 101);
        } else {
            PermissionHelper.getInstance().requestPermissions(this, new PermissionHelper.PermissionResultListener() {
                @Override
                public void onFinished() {
                    // Advances to the next group without removing a row.
                    initView();
                }

                @Override
                public void onSuccess() {
                    // Maps the group's first permission to a key, and the key to the row's
                    // permissionType. Example: a location group starts with
                    // ACCESS_COARSE_LOCATION, which gives key 0, then permissionType 1, so the
                    // location row is removed. An unrecognised first entry leaves permissionType
                    // at 0, which matches no row.
                    int key = -1;
                    switch (permissions[0]) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            key = 0;
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            key = 1;
                            break;
                        case Manifest.permission.CAMERA:
                            key = 2;
                            break;
                        case Manifest.permission.READ_SMS:
                            key = 3;
                            break;
                        case Manifest.permission.READ_CALL_LOG:
                            key = 4;
                            break;
                        case Manifest.permission.READ_CONTACTS:
                            key = 5;
                            break;
                    }
                    int permissionType = 0;
                    switch (key) {
                        case 0:
                            permissionType = PermissionBean.TYPE_LOCATION;
                            break;
                        case 1:
                            permissionType = PermissionBean.TYPE_STORAGE;
                            break;
                        case 2:
                            permissionType = PermissionBean.TYPE_CAMERA;
                            break;
                        case 3:
                            permissionType = PermissionBean.TYPE_SMS;
                            break;
                        case 4:
                            permissionType = PermissionBean.TYPE_CALL;
                            break;
                        case 5:
                            permissionType = PermissionBean.TYPE_CONTACTS;
                            break;
                    }
                    removePermission(permissionType);
                }
            }, permissions);
        }
    }

    @Override
    public void onItemClick(ArrayList<PermissionBean> list, int pos) {
        // Tapping the header sets every row, the header included, to the opposite of the header's
        // current state.
        if (pos == 0 && permissionList.get(pos).getType() == 1) {
            boolean check = permissionList.get(0).isCheck();
            for (PermissionBean tmp : permissionList) {
                tmp.setCheck(!check);
            }
            adapter.notifyItemRangeChanged(0, permissionList.size(), String.valueOf(pos));
        } else {
            // Any other tap flips just that row.
            PermissionBean one = permissionList.get(pos);
            // check holds the state before the flip, so true here means the row has just been
            // unticked.
            boolean check = one.isCheck();
            one.setCheck(!one.isCheck());
            adapter.notifyItemChanged(pos, String.valueOf(pos));
            if (check && permissionList.get(0).isCheck()) {
                //取消某一项时，同时取消第一项的全选
                permissionList.get(0).setCheck(false);
                adapter.notifyItemChanged(0, String.valueOf(pos));
            }
        }
    }
}
