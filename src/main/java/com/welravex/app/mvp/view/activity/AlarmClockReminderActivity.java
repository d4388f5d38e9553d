/*
 * Lists the user's alarms and keeps the band in step with them. initPage binds the list to an
 * adapter and asks the presenter to load the alarms. Adding and editing go through
 * AddAlarmClockActivity with request codes 102 and 101, while deleting and switching an alarm go
 * through the presenter. After a change to the list, initView sends all alarms to the connected
 * device in one command and posts a "receive_change_alarm_clock" event. The add button refuses a
 * sixth alarm, which matches the five slots that initView packs.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ble.BleConnectionManager;
import app.ble.data.AlarmClockData;

import org.greenrobot.eventbus.EventBus;

import com.welravex.app.R;
import com.welravex.app.adapter.AlarmClockAdapter;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.event.KeyValue;
import com.welravex.app.contract.AlarmListView;
import com.welravex.app.contract.AlarmView;
import com.welravex.app.presenter.SportPresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.SpaceItemDecoration;
import com.welravex.app.widgets.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟
 */
public class AlarmClockReminderActivity extends BaseActivity<AlarmView> implements AlarmListView, AlarmClockAdapter.ItemClickListener, AlarmClockAdapter.ChildItemClickListener {

    private SlideRecyclerView recyclerView;
    private AlarmClockAdapter adapter;
    /**
     * The adapter is built on this list, so each change here is followed by a notify call with
     * matching positions.
     */
    private List<AlarmClockData> alarms = new ArrayList<>();


    /**
     * Packs each alarm into five bytes at offset 5 × index: hour, minute, cycle byte, the constant
     * 1, and type. For example, a second alarm "07:30" with type "1" fills values[5] to values[9]
     * with 7, 30, its cycle byte, 1 and 1. Slots past the last alarm stay 0, and a sixth alarm
     * would index past the 25-byte array.
     */
    private void initView() {
        // Only state 2 sends; in any other state the device is not updated and no event is posted.
        if (BleConnectionManager.getInstance().getState() == 2) {
            byte[] values = new byte[25];
            for (int i = 0; i < alarms.size(); i++) {
                values[5 * i] = Byte.parseByte(alarms.get(i).getTime().split(":")[0]);
                values[5 * i + 1] = Byte.parseByte(alarms.get(i).getTime().split(":")[1]);
                // The cycle string is turned into one byte by CommonUtil.binaryStringToByte.
                values[5 * i + 2] = CommonUtil.binaryStringToByte(alarms.get(i).getCycle());
                values[5 * i + 3] = 1;
                values[5 * i + 4] = Byte.parseByte(alarms.get(i).getType());
            }
            // The whole set is resent each time, with the arguments 2 and 0x21.
            BleConnectionManager.getInstance().sendCommand((byte) 2, (byte) 0x21, values);
            EventBus.getDefault().post(new KeyValue("receive_change_alarm_clock"));
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlarmClockReminderActivity.class));

    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        // This layout is the add button that onClick handles.
        findViewById(R.id.alarm_clock_reminder_no_alarm_layout).setOnClickListener(this);
    }

    @Override
    protected AlarmView createPresenter() {
        return new SportPresenter(this);
    }

    @Override
    public void showAlarmDeleteFailed() {

    }

    @Override
    public void showAlarms(List<AlarmClockData> beans) {
        if (beans != null && beans.size() > 0) {
            // Appends the loaded alarms after any already shown; a null or empty list changes
            // nothing.
            int start = alarms.size();
            alarms.addAll(beans);
            adapter.notifyItemRangeInserted(start, beans.size());
        }
    }

    @Override
    public void showAlarmDeleted(AlarmClockData bean) {
        // The match uses AlarmClockData's equals, and a bean that is not in the list is ignored.
        if (alarms.contains(bean)) {
            int index = alarms.indexOf(bean);
            alarms.remove(index);
            adapter.notifyItemRemoved(index);
            // Rows after the removed one move up one place, so they are rebound for their new
            // positions.
            adapter.notifyItemRangeChanged(index, alarms.size() - index);
            // Resends the shortened set so the device drops the deleted alarm.
            initView();
            recyclerView.closeSwipeItem();
        }
    }

    @Override
    public void showAlarmSaved(AlarmClockData bean) {
        // Runs after saves, including the switch toggle below, so the device receives the changed
        // type byte.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 comes from editing a row in onItemClick. The returned alarm replaces the entry with
        // the same alarmId, and if none matches the list stays as it was.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            AlarmClockData alarmClockData = (AlarmClockData) data.getSerializableExtra("alarmClock");
            if (alarmClockData != null) {
                for (int i = 0; i < alarms.size(); i++) {
                    if (alarms.get(i).getAlarmId() != null && alarms.get(i).getAlarmId().equals(alarmClockData.getAlarmId())) {
                        alarms.set(i, alarmClockData);
                        adapter.notifyItemChanged(i);
                        initView();
                        return;
                    }
                }
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // 102 comes from the add button. The new alarm is appended and the full set is resent.
            AlarmClockData alarmClockData = (AlarmClockData) data.getSerializableExtra("alarmClock");
            if (alarmClockData != null) {
                alarms.add(alarmClockData);
                adapter.notifyDataSetChanged();
                initView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.alarm_clock_reminder_no_alarm_layout) {
            // Five is the number of alarms the 25-byte packet in initView holds.
            if (alarms.size() >= 5) {
                Toast.makeText(context, R.string.save_last_to_five, Toast.LENGTH_SHORT).show();
            } else {
                AddAlarmClockActivity.start(this, null, 102);
            }
        }
    }

    @Override
    public void showAlarmSaveFailed() {

    }

    @Override
    public void showAlarmsLoadFailed() {

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.alarm_clock_reminder));
        adapter = new AlarmClockAdapter(context, alarms);
        adapter.setOnItemClickListener(this);
        adapter.setOnChildItemClickListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 8f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        if (presenter != null) {
            // Calling loadAlarms on open is what fills the list, through the showAlarms callback.
            presenter.loadAlarms();
        }
    }

    @Override
    public void onItemClick(List<AlarmClockData> list, int position) {
        // The edit returns through onActivityResult with request code 101.
        AddAlarmClockActivity.start(this, list.get(position), 101);

    }

    @Override
    public void onChildItemClick(View childView, List<AlarmClockData> list, int position, boolean checked) {
        switch (childView.getId()) {
            case R.id.txt_delete:
                if (presenter != null) {
                    // Delete goes through deleteAlarm; the row is removed later, in
                    // showAlarmDeleted.
                    presenter.deleteAlarm(alarms.get(position));
                }
                break;
            case R.id.alarm_clock_reminder_item_switch:
                // The toggle sets type to "1" when checked and "0" otherwise. Once showAlarmSaved
                // runs, initView sends that value as the fifth byte of this alarm's slot.
                AlarmClockData alarmClock = alarms.get(position);
                alarmClock.setType(checked ? "1" : "0");
                if (presenter != null) {
                    presenter.addAlarm(alarmClock);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_clock_reminder;
    }

    @Override
    public boolean isShareVisible() {
        // Hides the toolbar action on this screen.
        return false;
    }
}
