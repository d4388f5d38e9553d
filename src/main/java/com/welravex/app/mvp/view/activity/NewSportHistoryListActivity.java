/*
 * Shows sport records as a month-grouped list under a collapsing header of totals, with one tab
 * per month kept in step with the list. initPage and each sport type choice in the title dialog
 * call restoreVolume or setVolume on the presenter, while showRecords rebuilds sportItems, the
 * totals and the month tabs from a record list, and showNoSportRecords zeroes them. The view
 * fields are found in initData, and every other method that touches them relies on that having run
 * first. Choosing a tab scrolls the list to that month's header, and scrolling the list selects
 * the matching tab, with two flags stopping each side from retriggering the other.
 */
package com.welravex.app.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.data.SportDetailData;
import com.gyf.immersionbar.ImmersionBar;
import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.adapter.SportHistoryAdapter;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.bean.SportListAdapterBean;
import com.welravex.app.contract.UserDataView;
import com.welravex.app.contract.VolumeCommandView;
import com.welravex.app.dialog.SportTypeDialog;
import com.welravex.app.presenter.HeartRatePresenter;
import com.welravex.app.util.CommonUtil;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.util.LogHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click, list item and tab listener; the presenter is typed as VolumeCommandView.
 */
public class NewSportHistoryListActivity extends BaseBluetoothDataActivity<VolumeCommandView>
        implements UserDataView, SportHistoryAdapter.OnItemClickListener,
        TabLayout.OnTabSelectedListener {

    private static final String TAG = NewSportHistoryListActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView durationText;
    private TextView countText;
    private TextView dayText;
    private TextView calorieText;
    private TabLayout tabLayout;
    private Toolbar sportHistoryToolbar;
    private SportHistoryAdapter adapter;
    /**
     * Flat rows for the adapter: each month's type 1 header, holding that month's summed distance,
     * is followed by its type 2 record rows; after showNoSportRecords it holds one type 0 row
     * instead.
     */
    private List<SportListAdapterBean> sportItems = new ArrayList<>();
    private List<String> sportTypes;
    private SportTypeDialog typeDialog;
    /**
     * yyyyMM values in tab order, so tab i shows months.get(i); showRecords and showNoSportRecords
     * clear it together with the tabs to keep that pairing.
     */
    private List<Integer> months = new ArrayList<>();
    /**
     * Last vertical offset reported by the app bar, used to detect leaving the fully expanded
     * state.
     */
    private int offset;

    // set when the list scroll comes from a tab selection, so the scroll listener does not re-select a tab
    private boolean ignoreScroll = false;
    // set when a tab is selected by the scroll listener, so the tab listener does not scroll the list
    private boolean tabSyncing = false;

    @Override
    public void showNoSportRecords() {
        super.showNoSportRecords();

        durationText.setText("0");
        countText.setText("0");
        dayText.setText("0");
        calorieText.setText("0");

        // Months and tabs are cleared together, so onTabSelected never looks up a month for a tab
        // that no longer exists.
        months.clear();
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.GONE);

        if (sportItems.size() > 0) {
            sportItems.clear();
            adapter.notifyDataSetChanged();
        }
        // Leaves one type 0 row with zero distance and month 0, so the list shows that row rather
        // than nothing; month 0 matches no tab.
        sportItems.add(new SportListAdapterBean(0, 0.0d, 0));
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sport_history_list_back:
                finish();
                break;
            case R.id.sport_history_list_title_down:
            case R.id.sport_history_list_title:
                // The current title is handed to the dialog so it can show the present choice; the
                // callback receives the chosen name.
                String sport = titleText.getText().toString();
                typeDialog = new SportTypeDialog(this, sport, select -> {
                    // Type names are read from sport_detail_type on each choice; a name's index in
                    // that array is the value passed to setVolume.
                    sportTypes = Arrays.asList(getResources().getStringArray(R.array.sport_detail_type));
                    titleText.setText(select);
                    typeDialog.dismiss();
                    typeDialog = null;
                    // The all-sport string calls restoreVolume, as initPage does; a name found in
                    // the array calls setVolume with its index, so the third entry gives 2; any
                    // other name only changes the title.
                    if (select.equals(getString(R.string.string_history_all_sport))) {
                        if (presenter != null) {
                            presenter.restoreVolume();
                        }
                    } else if (sportTypes.contains(select)) {
                        if (presenter != null) {
                            presenter.setVolume(sportTypes.indexOf(select));
                        }
                    }
                });
                typeDialog.show(getSupportFragmentManager(),"select");
                break;
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {

        titleText.setText(getString(R.string.string_history_all_sport));
        // The adapter is given sportItems, and every later change to that list is followed by
        // notifyDataSetChanged.
        adapter = new SportHistoryAdapter(this, sportItems);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        durationText.setText("0");
        countText.setText("0");
        dayText.setText("0");
        calorieText.setText("0");

        // Same call as picking the all-sport entry in the dialog, matching the title set above.
        if (presenter != null) {
            presenter.restoreVolume();
        }

    }

    @Override
    protected VolumeCommandView createPresenter() {
        return new HeartRatePresenter(this);
    }

    @Override
    protected void initData() {
        // These lookups fill the fields that initPage and both data callbacks read, so those fail
        // on null views if this has not run first.
        recyclerView = findViewById(R.id.sport_history_list_recyclerView);
        titleText = findViewById(R.id.sport_history_list_title);
        durationText = findViewById(R.id.sport_history_list_sum_duration);
        countText = findViewById(R.id.sport_history_list_sum_count);
        dayText = findViewById(R.id.sport_history_list_sum_day);
        calorieText = findViewById(R.id.sport_history_list_sum_calorie);
        tabLayout = findViewById(R.id.sport_history_list_tabLayout);
        sportHistoryToolbar = findViewById(R.id.sport_history_list_toolbar);
        ImageView bg = findViewById(R.id.sport_history_list_bg);
        ConstraintLayout data = findViewById(R.id.sport_history_list_data_layout);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.sport_history_list_collapsingLayout);
        ConstraintLayout titleLayout = findViewById(R.id.sport_history_list_title_rel);
        AppBarLayout appBarLayout = findViewById(R.id.sport_history_list_appBar);

        findViewById(R.id.sport_history_list_back).setOnClickListener(this);
        findViewById(R.id.sport_history_list_title_down).setOnClickListener(this);

        tabLayout.addOnTabSelectedListener(this);
        titleText.setOnClickListener(this);
        // Each height below adds the status bar height to a dp size; with a 24px status bar at 3x
        // density the app bar is about 340*3+24 = 1044px.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);

        int toolbarHeight = DensityUtils.dpToPx(context, 340f) + statusBarHeight;
        appBarLayout.getLayoutParams().height = toolbarHeight;

        collapsingToolbarLayout.getLayoutParams().height =
                DensityUtils.dpToPx(context, 300f) + statusBarHeight;
        sportHistoryToolbar.getLayoutParams().height =
                DensityUtils.dpToPx(context, 55f) + statusBarHeight;
        titleLayout.getLayoutParams().height =
                DensityUtils.dpToPx(context, 55f);

        // Top padding of the status bar height keeps the 55dp title row below the status bar
        // inside the taller toolbar.
        titleLayout.setPadding(titleLayout.getLeft(), statusBarHeight,
                titleLayout.getRight(), titleLayout.getBottom());

        bg.getLayoutParams().height = statusBarHeight + DensityUtils.dpToPx(context, 200f);
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) data.getLayoutParams();
        params1.topMargin = statusBarHeight + DensityUtils.dpToPx(context, 50f);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // At offset 0 the bar is fully expanded and the toolbar is transparent; the drawable
            // is set only on the first change away from 0, when the previous offset was 0, not on
            // every scroll step.
            if (verticalOffset == 0) {
                sportHistoryToolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.color_00000000));
            } else if (offset == 0) {
                sportHistoryToolbar.setBackgroundResource(R.drawable.bg_device_title);
            }
            offset = verticalOffset;
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A scroll started by onTabSelected skips one state change here, so its tab is not
                // re-chosen from the first visible row.
                if (ignoreScroll) {
                    ignoreScroll = false;
                    return;
                }

                RecyclerView.LayoutManager layoutManager = NewSportHistoryListActivity.this.recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                    // findFirstVisibleItemPosition gives -1 when no row is shown; the range check
                    // keeps only 1 to size-1, so row 0 never selects a tab here.
                    int position = manager.findFirstVisibleItemPosition();
                    if (position < sportItems.size() && position > 0) {
                        SportListAdapterBean itemBean = sportItems.get(position);
                        // Header and record rows both carry their month, so either finds its tab;
                        // month 0 from the type 0 row gives index -1, for which getTabAt returns
                        // null.
                        int index = months.indexOf(itemBean.getMonth());
                        TabLayout.Tab tabAt = tabLayout.getTabAt(index);
                        // This is set before select() so onTabSelected returns without scrolling
                        // the list back. It is only set when the tab exists and is not already
                        // selected, since otherwise onTabSelected does not fire.
                        if (tabAt != null && !tabAt.isSelected()) {
                            tabSyncing = true;
                            tabAt.select();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    @Override
    public void showRecords(List<SportDetailData> records) {
        // The sort below reorders the caller's list in place after the base handling runs.
        super.showRecords(records);
        // Sorts by year and month, latest month first. Records within the same month keep their
        // relative order because Collections.sort is stable.
        Collections.sort(records, (o1, o2) ->
                Integer.parseInt(DateUtils.format(o2.getSportTimes(), "yyyyMM")) -
                        Integer.parseInt(DateUtils.format(o1.getSportTimes(), "yyyyMM")));
        LogHelper.verbose(TAG, "onResponseSportListData = " + records.toString());

        // Tabs and months are cleared here and refilled below in the same order, keeping tab i
        // paired with months.get(i).
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();

        months.clear();
        if (sportItems.size() > 0) {
            sportItems.clear();
            adapter.notifyDataSetChanged();
        }

        List<String> columnList = new ArrayList<>();
        List<Integer> monthList = new ArrayList<>();
        List<SportListAdapterBean> list = new ArrayList<>();
        int duration = 0;
        int number = 0;
        double kilocalorie = 0;
        // Each record adds to the totals; the first record of a new month then scans every record
        // to collect that month's rows, which arrive together and newest month first because of
        // the sort.
        for (int i = 0; i < records.size(); i++) {
            //添加历史记录
            SportDetailData sportHistoryData = records.get(i);
            duration += sportHistoryData.getDuration();
            number++;
            kilocalorie += sportHistoryData.getCalorie();
            String column = DateUtils.format(sportHistoryData.getSportTimes(), "yyyy-MM-dd");
            // The month is kept with its year, so "2023-07-15" gives 202307; its last two digits
            // are used 1-based to index month_array.
            int month = Integer.parseInt(DateUtils.format(sportHistoryData.getSportTimes(), "yyyyMM"));
            // columnList holds distinct calendar days, so its size is the day count; two records
            // on one day count once.
            if (!columnList.contains(column)) {
                columnList.add(column);
            }

            // With two records in a later month and one in an earlier month, sportItems becomes
            // the later header with both distances summed, its two rows, then the earlier header
            // and its one row.
            if (!monthList.contains(month)) {
                monthList.add(month);
                double distance = 0;
                for (SportDetailData data : records) {
                    if (Integer.parseInt(DateUtils.format(data.getSportTimes(), "yyyyMM")) == month) {
                        distance += data.getDistance();
                        list.add(new SportListAdapterBean(2, month, data));
                    }
                }
                months.add(month);
                sportItems.add(new SportListAdapterBean(1, distance, month));
                sportItems.addAll(list);
                // list is reused for the next month, so it is emptied once its rows are copied
                // into sportItems.
                list.clear();
            }

        }
        // Summed duration is divided by 60 and rounded to two places, so 150 gives 2.5; calories
        // are rounded the same way, and number ends equal to records.size().
        durationText.setText(String.valueOf(CommonUtil.roundDecimal(duration * 1f / 60, 2)));
        dayText.setText(String.valueOf(columnList.size()));
        countText.setText(String.valueOf(number));
        calorieText.setText(String.valueOf(CommonUtil.roundDecimal(kilocalorie, 2)));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // months is already filled, so a selection fired while tabs are added can find its month;
        // a value ending in 07 takes month_array entry 6.
        for (int i = 0; i < months.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText
                    (getResources().getStringArray(R.array.month_array)[months.get(i) % 100 - 1]));
        }

        // The whole rebuilt list is reported, so rows beyond the previous count are picked up.
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewSportHistoryListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(List<SportListAdapterBean> sportListData, int position) {
        // Only type 2 record rows open the detail screen, passing the record's id and time; header
        // and type 0 rows do nothing.
        if (sportListData.get(position).getType() == 2) {
            NewSportDetailActivity.start(context, sportListData.get(position).getSportDetailData().
                    getId(), sportListData.get(position).getSportDetailData().getSportTimes());
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tabSyncing) {
            tabSyncing = false;
            return;
        }

        // Tab position indexes months directly; the first type 1 row with that month is its
        // header, which is scrolled to the top.
        int position = tab.getPosition();
        int month = months.get(position);
        for (int i = 0; i < sportItems.size(); i++) {
            SportListAdapterBean bean = sportItems.get(i);
            if (bean.getMonth() == month && bean.getType() == 1) {
                scrollToPosition(recyclerView, i);
                // Marks the next scroll state change as tab-driven so the scroll listener ignores
                // it.
                ignoreScroll = true;
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Jumps with scrollToPositionWithOffset so the target row's top sits at the list top, then
     * sets ignoreScroll for the scroll listener; only a LinearLayoutManager is handled.
     */
    private void scrollToPosition(RecyclerView mRecyclerView, int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
            ignoreScroll = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_sport_history_list;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }
}
