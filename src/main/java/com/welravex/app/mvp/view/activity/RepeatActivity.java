/*
 * Lets the user edit the repeat-day flags passed in by ReminderSettingActivity and returns them as
 * the result. handleIntent copies the incoming entries into repeatDays, which is handed to
 * RepeatAdapter, and each toggle replaces one entry with "1" or "0". The done button returns the
 * list under the same "data" key with RESULT_OK.
 */
package com.welravex.app.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.R;
import com.welravex.app.adapter.RepeatAdapter;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;

import java.util.ArrayList;

public class RepeatActivity extends BaseActivity implements RepeatAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private RepeatAdapter adapter;

    private ArrayList<String> repeatDays = new ArrayList<>();

    /**
     * Started for a result, so the caller receives the edited list in onActivityResult under the
     * given request code.
     */
    public static void start(Activity context, ArrayList<String> list, int requestCode) {
        Intent intent = new Intent(context, RepeatActivity.class);
        intent.putStringArrayListExtra("data", list);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        shareView.setImageResource(R.mipmap.ic_done);
    }

    @Override
    protected void onShareClick() {
        super.onShareClick();
        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", repeatDays);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (intent != null) {
            // The entries are added to this activity's own list, so toggles here do not change the
            // caller's list until the result is returned.
            repeatDays.addAll(intent.getStringArrayListExtra("data"));
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.repeat_setting));

        adapter = new RepeatAdapter(context, repeatDays);
        adapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repeat;
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public boolean isShareVisible() {
        return true;
    }

    @Override
    public void onItemCheckedChanged(ArrayList<String> list, int position, boolean checked) {
        // set replaces the entry in place, so the incoming list must already hold an entry at
        // every position the adapter reports. Flags are stored as "1" or "0".
        this.repeatDays.set(position, checked ? "1": "0");
    }
}
