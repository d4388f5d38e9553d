/*
 * Shows a paged grid of dials and streams a chosen dial, plus a second file, to the connected band
 * over BLE. A tap that passes its checks asks the presenter for the files, and onDataReceived
 * queues them and sums their sizes. Device replies then arrive through onMessageEvent and drive
 * each file: a window request with a 24-second timeout, then sendNextChunk once the device
 * accepts, writing MTU-sized chunks one after another. Every exit path, whether success, failure,
 * timeout or lifecycle, ends in resetUpgradeState.
 */
package com.welravex.app.device.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ble.BleConnectionManager;
import com.gyf.immersionbar.ImmersionBar;

import com.welravex.app.R;
import com.welravex.app.adapter.DialListAdapter;
import com.welravex.app.adapter.EndlessRecyclerOnScrollListener;
import com.welravex.app.base.BaseBluetoothDataFragment;
import com.welravex.app.bean.FlashDeviceResponse;
import com.welravex.app.contract.ConfigCommandView;
import com.welravex.app.contract.DialListView;
import com.welravex.app.decoration.SpaceItemDecoration;
import com.welravex.app.event.KeyValue;
import com.welravex.app.http.bean.DialBean;
import com.welravex.app.presenter.DialListPresenter;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.mvp.view.activity.CustomerDialActivity;
import app.band.connect.HealthSyncManager;
import app.band.util.SpHelper;

import java.util.ArrayList;
import java.util.List;

public class DialUpgradeFragment extends BaseBluetoothDataFragment<ConfigCommandView> implements DialListView {

    private static final String TAG = DialUpgradeFragment.class.getSimpleName();

    /**
     * Created with no callback on the fragment's thread; it schedules the two timeout runnables
     * below, and onDestroyView clears everything queued on it.
     */
    private final Handler handler = new Handler();

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DialListAdapter adapter;

    /**
     * Backing list shared with the adapter; after each page load its last element is a footer
     * bean, which the paging code allows for by subtracting or removing one entry.
     */
    private final List<DialBean> dials = new ArrayList<>();

    /**
     * Total reported with the latest page, compared against the list size to decide whether more
     * pages exist.
     */
    private int totalCount;

    /**
     * One-based page number; pull-to-refresh resets it to 1 and each load-more increments it
     * before requesting.
     */
    private int pageIndex = 1;

    private int mSumPacket; // 总包数

    private int mCurrentPacket; // 当前发送的包数

    private int mDialFileLength; // 文件长度

    /**
     * Byte offset of the next chunk within the current file; reset to 0 when a file finishes and
     * when a start reply arrives.
     */
    private int mDialFileStart;

    /**
     * Chunk size in bytes, read from the connection manager when files arrive; it also divides the
     * file length to count packets.
     */
    private int mtuSize;

    private byte[] mDialFileBytes; // 字节流

    private int mChunkLength; // 每条指令发送的数据长度

    private int mMaxProgressLength; // 进度总长度

    private int mCurrentProgressLength; // 发送的进度长度

    /**
     * Files queued for one upgrade, dial first and the second file after it; each file's index
     * plus 2 is sent with its transfer-window request.
     */
    private final List<byte[]> fileList = new ArrayList<>();

    /**
     * Index into fileList of the file in flight; reaching fileList.size() means every file has
     * been written.
     */
    private int mCurrentFileIndex;

    /**
     * Adapter position of the dial being upgraded; every progress update and the reset
     * notification target it.
     */
    private int mDialPosition;

    /**
     * Time of the last tap on a dial, used to ignore taps within one second of the previous one.
     */
    private long mLastClickTime;

    /**
     * Returns the screen to idle: cancels the pending completion task, sets every dial's progress
     * to -1, zeroes the transfer counters, empties the file queue, clears the syncing flag and
     * re-enables pull-to-refresh. Only mDialPosition is notified, and this happens before it is
     * zeroed, otherwise a different item would be refreshed and the upgraded one would keep its
     * old progress on screen.
     */
    private void resetUpgradeState() {
        handler.removeCallbacks(progressResetTask);
        handler.removeCallbacks(flashStartTimeout);
        for (DialBean bean : dials) {
            bean.setProgress(-1);
        }
        adapter.notifyItemChanged(mDialPosition, mDialPosition);
        mDialFileLength = 0;
        mSumPacket = 0;
        mDialFileStart = 0;
        mDialPosition = 0;
        mCurrentFileIndex = 0;
        mCurrentPacket = 0;
        mCurrentProgressLength = 0;
        mMaxProgressLength = 0;
        fileList.clear();
        HealthSyncManager.getInstance(context).setSyncing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Posted after each transfer-window request and after completion; if the device gives no start
     * reply in time, the whole upgrade is abandoned. A start reply removes it.
     */
    private final Runnable flashStartTimeout = () -> {
        resetUpgradeState();
    };

    /**
     * Runs one second after progress reaches 100: marks the dial with -3, then allows 19 seconds
     * before the state is reset, unless the final data reply resets it first.
     */
    private final Runnable progressResetTask = () -> {
        dials.get(mDialPosition).setProgress(-3);
        adapter.notifyItemChanged(mDialPosition, mDialPosition);
        handler.postDelayed(flashStartTimeout, 19 * 1000);
    };

    /**
     * Writes one chunk of mDialFileBytes from mDialFileStart and, from the write-completion
     * callback, advances the counters and calls itself again, so chunks go out strictly one at a
     * time. When the connection state is not 2 it returns without writing, leaving the counters
     * where they were.
     */
    private void sendNextChunk() {
        int connectionState = BleConnectionManager.getInstance().getState();
        if (2 != connectionState) {
            LogHelper.verbose(TAG, "the bluetooth is not connected");
            return;
        }
        // The last chunk is shorter: with mtuSize 200 and a 450-byte file, offsets 0 and 200 send
        // 200 bytes each and offset 400 sends the remaining 50.
        if (mDialFileStart + mtuSize > mDialFileLength) {
            mChunkLength = mDialFileLength - mDialFileStart;
        } else {
            mChunkLength = mtuSize;
        }
        final byte[] bytes = new byte[mChunkLength];
        System.arraycopy(mDialFileBytes, mDialFileStart, bytes, 0, mChunkLength);
        BleConnectionManager.getInstance().writeFile(mSumPacket, mCurrentPacket, bytes, (device) -> {
            LogHelper.verbose(TAG, "onReceive bytes = " + bytes.length);
            // Counters advance only in the completion callback, so a failed write leaves them
            // pointing at the same chunk.
            mCurrentPacket++;
            mDialFileStart += mChunkLength;
            mCurrentProgressLength += mChunkLength;
            LogHelper.verbose(TAG, "onRequestCompleted mDialFileStart = " + mDialFileStart + " ; mDialFileLength = " + mDialFileLength);
            handler.sendEmptyMessage(1);
            // Current file done: step to the next file and restart offset and packet numbering.
            // The next file's bytes and packet total are not loaded here; that waits for the
            // device's start reply in onMessageEvent.
            if (mDialFileStart >= mDialFileLength) {
                mCurrentFileIndex++;
                mDialFileStart = 0;
                mCurrentPacket = 0;
                if (mCurrentFileIndex < fileList.size()) {
                    mDialFileLength = fileList.get(mCurrentFileIndex).length;
                    // Asks the device to open a window for the next file; streaming resumes only
                    // when receive_flash_start_response arrives.
                    BleConnectionManager.getInstance().startFlash(mCurrentFileIndex + 2, 0, mDialFileLength, 0);
                    handler.postDelayed(flashStartTimeout, 24 * 1000);
                } else {
                    // Progress spans both files: with a 3000-byte dial and a 1000-byte second
                    // file, 1500 bytes sent gives 1500 / 4000 * 100 = 37.5, truncated to 37.
                    int mMCurrentProgress = (int) (mCurrentProgressLength * 1.0 / mMaxProgressLength * 100);
                    LogHelper.verbose(TAG, "finish mCurrentProgressLength = " + mCurrentProgressLength + " ; mMaxProgressLength = " + mMaxProgressLength + " ; progress = " + mMCurrentProgress);
                    dials.get(mDialPosition).setProgress(mMCurrentProgress);
                    adapter.notifyItemChanged(mDialPosition, mDialPosition);
                    // Only an exact 100 schedules the completion task; otherwise the dial keeps
                    // its last percentage until a device reply, a timeout or a lifecycle reset
                    // clears it.
                    if (mMCurrentProgress == 100) {
                        handler.postDelayed(progressResetTask, 1 * 1000);
                    }
                }
            } else {
                // update progress
                int mMCurrentProgress = (int) (mCurrentProgressLength * 1.0 / mMaxProgressLength * 100);
                LogHelper.verbose(TAG, "mCurrentProgressLength = " + mCurrentProgressLength + " ; mMaxProgressLength = " + mMaxProgressLength + " ; progress = " + mMCurrentProgress);
                // Set again on every chunk so the band stays marked as syncing for the whole
                // transfer.
                HealthSyncManager.getInstance(context).setSyncing(true);
                dials.get(mDialPosition).setProgress(mMCurrentProgress);
                adapter.notifyItemChanged(mDialPosition, mDialPosition);
                // Chains the next write; the chain stops when the current file's bytes run out or
                // the connection leaves state 2.
                sendNextChunk();
            }
        }, (bluetoothDevice, message) -> {
            // onRequestFailed
            handler.post(() -> resetUpgradeState());
        });
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar screenUtil = ImmersionBar.with(this);
        screenUtil.statusBarDarkFont(false);
        screenUtil.init();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_dial;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected ConfigCommandView createPresenter() {
        return new DialListPresenter(this);
    }

    @Override
    protected void initData() {
        // First visible load shows the spinner and requests the current page as a fresh, not
        // load-more, request; showDialList or setRefreshing later stops the spinner.
        swipeRefreshLayout.setRefreshing(true);
        if (null != presenter)
            ((ConfigCommandView) presenter).setSwitchState(pageIndex, false);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.dial_recyclerView);
        TextView mTvHeader = rootView.findViewById(R.id.dial_title);
        TextView mTvAdd = rootView.findViewById(R.id.dial_customer);
        swipeRefreshLayout = rootView.findViewById(R.id.dial_swipeRefreshLayout);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // Header and custom-dial button move below the status bar by adding its height to their
        // top padding; the header's height becomes that height plus 50dp.
        mTvHeader.setPadding(mTvHeader.getPaddingLeft(),
                mTvHeader.getPaddingTop() + statusBarHeight,
                mTvHeader.getPaddingRight(), mTvHeader.getPaddingBottom());
        mTvAdd.setPadding(mTvAdd.getPaddingLeft(),
                mTvAdd.getPaddingTop() + statusBarHeight,
                mTvAdd.getPaddingRight(), mTvAdd.getPaddingBottom());
        mTvHeader.getLayoutParams().height = statusBarHeight + DensityUtils.dpToPx(context, 50.0F);
        adapter = new DialListAdapter(context, dials, statusBarHeight);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(context));
        recyclerView.setItemViewCacheSize(6);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh restarts at page 1; showDialList then replaces the list instead of
        // appending.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            if (null != presenter)
                ((ConfigCommandView) presenter).setSwitchState(pageIndex, false);
        });
        rootView.findViewById(R.id.dial_customer).setOnClickListener(this);
        mTvAdd.setVisibility(View.VISIBLE);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                adapter.setLoadState(1);
                // The minus one leaves out the footer bean: with totalCount 30 and 21 dials plus
                // the footer (size 22), 21 < 30, so the next page is requested; otherwise the
                // footer gets load state 3.
                if (dials.size() - 1 < totalCount) {
                    pageIndex++;
                    if (null != presenter)
                        ((ConfigCommandView) presenter).setSwitchState(pageIndex, true);
                } else {
                    adapter.setLoadState(3);
                }
            }
        });

        adapter.setOnChildItemClickListener((originInfo, itemPosition, type) -> {
            // Checks run in order and the first failure shows its message and drops the tap:
            // network, connection state 2, the sync timeout flag, a stored battery value below
            // zero, and an upgrade already syncing.
            if (!NetworkUtils.isNetworkConnected(context)) {
                showMessage(getString(R.string.string_connect_net));
                return;
            }
            int connectionState = BleConnectionManager.getInstance().getState();
            if (2 != connectionState) {
                showMessage(getString(R.string.please_connect_device_first));
                return;
            }
            if (HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                showMessage(getString(R.string.is_sya_data_wait_tip));
                return;
            }
            if ((int) SpHelper.get(context, "battery", 0) < 0) {
                Toast.makeText(context, getString(R.string.string_low_battery_to_upgrade_firmware), Toast.LENGTH_SHORT).show();
                return;
            }
            if (HealthSyncManager.getInstance(context).isSyncing()) {
                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Taps less than a second apart are dropped; the time is saved even for dropped taps,
            // so a burst of rapid taps is ignored until a one-second pause.
            if (Math.abs(currentTimeMillis - mLastClickTime) > 1000) {
                mDialPosition = itemPosition;
                // -2 marks the item while the presenter fetches its files, and pull-to-refresh is
                // disabled so a reload cannot reorder the list that mDialPosition indexes.
                dials.get(itemPosition).setProgress(-2);
                adapter.notifyItemChanged(itemPosition, itemPosition);
                swipeRefreshLayout.setEnabled(false);
                if (null != presenter)
                    ((ConfigCommandView) presenter).setParamValue(dials.get(itemPosition).getResource(), itemPosition);
            }
            mLastClickTime = currentTimeMillis;
        });
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The custom-dial screen opens only when connected and when the device name matches one of
        // the two accepted names, ignoring case; a missing device counts as unsupported.
        if (view.getId() == R.id.dial_customer) {
            if (2 != BleConnectionManager.getInstance().getState()) {
                Toast.makeText(context, getString(R.string.please_connect_device_first), Toast.LENGTH_SHORT).show();
                return;
            }
            if (null == BleConnectionManager.getInstance().getDevice() ||
                    (!"IW300".equalsIgnoreCase(BleConnectionManager.getInstance().getDevice().getName()) &&
                            !"LW25".equalsIgnoreCase(BleConnectionManager.getInstance().getDevice().getName()))) {
                Toast.makeText(context, getString(R.string.string_device_is_not_support), Toast.LENGTH_SHORT).show();
                return;
            }

            CustomerDialActivity.start(context);
        }
    }

    @Override
    public void showDialList(List<DialBean> dialBeans, int totalCount, boolean isLoadMore) {
        swipeRefreshLayout.setRefreshing(false);
        this.totalCount = totalCount;
        int notifyStart = 0;
        if (!isLoadMore) {
            // a new grid (after the empty view's list) needs the adapter's full-width footer
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            adapter.onAttachedToRecyclerView(recyclerView);
            int startIndex = dials.size();
            if (startIndex > 0) {
                dials.clear();
                adapter.notifyItemRangeRemoved(0, startIndex);
            }
        } else {
            notifyStart = dials.size();
            if (notifyStart > 0) {
                dials.remove(notifyStart - 1);
                adapter.notifyItemRemoved(notifyStart - 1);
            }
        }
        DialBean footerBean = new DialBean();
        footerBean.setFooter(true);
        dialBeans.add(footerBean);
        dials.addAll(dialBeans);
        LogHelper.debug(TAG, "notifyStart = " + notifyStart);
        adapter.notifyItemRangeInserted(notifyStart, dials.size() - notifyStart);
        // The footer makes the size one above the real count, so size above totalCount means every
        // item is loaded: 30 items plus footer gives 31 > 30.
        if (dials.size() > totalCount)
            adapter.setLoadState(3);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        LogHelper.debug(TAG, "onResponseDialBeanFail");
        swipeRefreshLayout.setRefreshing(false);
        adapter.setLoadState(2);
    }

    @Override
    public void onDialReady() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (dials.size() > 0) {
            int startIndex = dials.size();
            dials.clear();
            adapter.notifyItemRangeRemoved(0, startIndex);
        }
        DialBean emptyBean = new DialBean();
        emptyBean.setEmpty(true);
        dials.add(emptyBean);
        adapter.notifyItemInserted(0);
    }

    @Override
    public void onDataReceived(byte[] dialFileBytes, byte[] fontFileBytes) {
        // 计算进行
        fileList.add(dialFileBytes);
        mMaxProgressLength += dialFileBytes.length;
        fileList.add(fontFileBytes);
        mMaxProgressLength += fontFileBytes.length;
        mtuSize = BleConnectionManager.getInstance().getMtuSize();
        LogHelper.debug(TAG, "mMaxProgressLength = " + mMaxProgressLength);
        HealthSyncManager.getInstance(context).setSyncing(true);
        BleConnectionManager.getInstance().setMode(3);
        LogHelper.debug(DialUpgradeFragment.class.getSimpleName(), "mDialPosition = " + mDialPosition);
        dials.get(mDialPosition).setProgress(0);
        adapter.notifyItemChanged(mDialPosition, mDialPosition);
    }

    @Override
    public void showProgress(int itemPosition) {
        swipeRefreshLayout.setEnabled(true);
        dials.get(itemPosition).setProgress(-1);
        adapter.notifyItemChanged(itemPosition, itemPosition);
    }

    @Override
    public void onMessageEvent(KeyValue event) {
        super.onMessageEvent(event);
        String key = event.getKey();
        if ("receive_flash_start_response".equals(key)) {
            // Any start reply answers the last window request, so its timeout is cancelled before
            // the status is checked.
            handler.removeCallbacks(flashStartTimeout);
            FlashDeviceResponse flashDeviceResponse = (FlashDeviceResponse) event.getValue();
            int mFlashType = flashDeviceResponse.getFlashType();
            int mCurrentFlashVersion = flashDeviceResponse.getFlashVersion();
            int mFlashStatus = flashDeviceResponse.getFlashStatus();
            LogHelper.debug(TAG, "mFlashType = " + mFlashType + " ; mCurrentFlashVersion = " + mCurrentFlashVersion + " ; mFlashStatus = " + mFlashStatus);
            // With status 1 the current file is loaded and streaming starts; any other status
            // clears the syncing flag and repeats the window request with the reported version,
            // re-arming the 24-second timeout.
            if (1 == mFlashStatus) {
                // 发送表盘
                if (mCurrentFileIndex < fileList.size()) {
                    HealthSyncManager.getInstance(context).setSyncing(true);
                    mDialFileBytes = fileList.get(mCurrentFileIndex);
                    mDialFileLength = fileList.get(mCurrentFileIndex).length;
                    mDialFileStart = 0;
                    LogHelper.debug(TAG, "mDialFileLength = " + mDialFileLength + " ; mtuSize = " + mtuSize);
                    // Packet total is the ceiling of length / mtuSize: 450 bytes at 200 per chunk
                    // gives 2 + 1 = 3.
                    mSumPacket = mDialFileLength / mtuSize + (mDialFileLength % mtuSize == 0 ? 0 : 1);
                    LogHelper.debug(TAG, "mSumPacket = " + mSumPacket + " ; mCurrentPacket = " + mCurrentPacket);
                    sendNextChunk();
                }
            } else {
                HealthSyncManager.getInstance(context).setSyncing(false);
                if (mCurrentFileIndex < fileList.size()) {
                    mDialFileLength = fileList.get(mCurrentFileIndex).length;
                    BleConnectionManager.getInstance().startFlash(mCurrentFileIndex + 2, mCurrentFlashVersion, mDialFileLength, 0);
                    handler.postDelayed(flashStartTimeout, 24 * 1000);
                }
            }
        } else if ("receive_flash_data_response".equals(key)) {
            FlashDeviceResponse flashDeviceResponse = (FlashDeviceResponse) event.getValue();
            // Status 0 abandons the run and reports failure.
            if (flashDeviceResponse.getFlashStatus() == 0) {
                resetUpgradeState();
                Toast.makeText(context, getString(R.string.string_apk_install_fail), Toast.LENGTH_SHORT).show();
            } else if (flashDeviceResponse.getFlashStatus() == 2) {
                // Packet numbers start at 0, so the reply for packet sumPacket - 1 is the last;
                // with 3 packets that is packet 2. Replies for earlier packets, or while another
                // file is still queued, do nothing here.
                if (flashDeviceResponse.getSumPacket() == flashDeviceResponse.getPacket() + 1
                        && mCurrentFileIndex >= fileList.size()) {
                    // With no attached activity the success is not shown, and the state is left
                    // for the completion timeout or a lifecycle callback to reset.
                    if (null == getActivity()) return;
                    getActivity().runOnUiThread(() -> {
                        resetUpgradeState();
                        Toast.makeText(context, getString(R.string.string_dial_upgrade_success), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        } else if ("receive_flash_version_response".equals(key)) {
            // A version reply starts the handshake for the current file: the window request
            // carries the file's index plus 2, the reported version and the file length, and the
            // timeout abandons the upgrade if no start reply follows.
            FlashDeviceResponse flashDeviceResponse = (FlashDeviceResponse) event.getValue();
            int mFlashType = flashDeviceResponse.getFlashType();
            int mCurrentFlashVersion = flashDeviceResponse.getFlashVersion();
            LogHelper.debug(TAG, "mFlashType = " + mFlashType + " ; mCurrentFlashVersion = " + mCurrentFlashVersion);
            if (mCurrentFileIndex < fileList.size()) {
                HealthSyncManager.getInstance(context).setSyncing(true);
                mDialFileLength = fileList.get(mCurrentFileIndex).length;
                BleConnectionManager.getInstance().startFlash(mCurrentFileIndex + 2, mCurrentFlashVersion, mDialFileLength, 0);
                handler.postDelayed(flashStartTimeout, 24 * 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen abandons any upgrade in progress and clears the syncing flag.
        resetUpgradeState();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued timeouts and messages so no runnable touches the adapter or refresh layout
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets once more on destroy; resetUpgradeState uses the adapter and refresh layout, so
        // those fields must still be set here.
        resetUpgradeState();
    }
}
