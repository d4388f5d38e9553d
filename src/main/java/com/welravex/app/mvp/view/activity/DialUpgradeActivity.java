/*
 * Runs a two-stage upgrade of dial resource files to a connected band over BLE. The files come
 * either from two files the user picks or from files handed to showFiles. Both sources fill
 * fileChunks and set a BleConnectionManager mode. The device's version reply then triggers
 * startFlash for the current file, and an accepted start reply loads that file's bytes and begins
 * the packet loop in sendNextPacket. Each packet goes out only after the previous write succeeds,
 * and when one file ends the next is announced with startFlash until every entry in fileChunks is
 * sent. The upgrading flag blocks leaving the screen and picking files, while a 30-second timeout
 * and a one-second Timer drive the button state and the elapsed-time text.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.ble.BleConnectionManager;
import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.bean.FlashDeviceResponse;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.contract.DeviceNameCommandView;
import com.welravex.app.contract.FileDataView;
import com.welravex.app.presenter.DialDownloadPresenter;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.widgets.DashBoardView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 表盘资源文件升级
 * Dial resource A: resA.bin
 * Dial resource B: resB.bin
 */
public class DialUpgradeActivity extends BaseBluetoothDataActivity<DeviceNameCommandView> implements FileDataView {

    private static final String TAG = DialUpgradeActivity.class.getSimpleName();
    private TextView upgradeTipView, upgradeMessageView;
    private DashBoardView dashBoard;
    private Button startButton;
    private TextView fileText1;
    private TextView fileText2;
    private Button fileButton1;
    private Button fileButton2;

    //选择的文件
    private File file1;
    private File file2;

    /**
     * One byte array per file, in send order; its index matches currentFileIndex and the file
     * index passed to startFlash.
     */
    private List<byte[]> fileChunks = new ArrayList<>();

    /**
     * Bytes of the file being sent; set from fileChunks only when the device accepts a start
     * request.
     */
    private byte[] dialFileBytes;
    private int dialFileLength;
    /**
     * Offset of the next chunk within dialFileBytes; it advances only after a successful write, so
     * a resend after reconnect starts at the same byte.
     */
    private int dialFileStart;
    /**
     * Chunk size in bytes, read from the connection's MTU when the files are loaded and used both
     * for slicing and for counting packets.
     */
    private int mtuSize;
    private int currentChunkLength; //当前发送的数据包的长度
    private int currentProgressLength; //当前升级的字节进度

    /**
     * Sum of all file lengths, used as the denominator of the percentage; currentProgressLength
     * keeps growing across files, so the percentage covers the whole transfer.
     */
    private int maxProgressLength;//最大字节长度
    /**
     * Packet count for the current file; for example, a 1000-byte file with mtuSize 244 gives 4 +
     * 1 = 5 packets.
     */
    private int sumPacket;
    /**
     * Zero-based number of the next packet, sent with each write and reset to 0 when a file ends.
     */
    private int currentPacket;
    /**
     * Index into fileChunks of the file being sent; it only grows, and the timer is scheduled only
     * while it is 0.
     */
    private int currentFileIndex;
    /**
     * True while a download, version request or transfer is in progress; the toolbar back button,
     * the back key and the file buttons refuse to act while it is set.
     */
    private boolean upgrading;
    private int elapsedSeconds; //时间

    private Timer timer;
    private TimerTask timerTask;
    /**
     * True from the first packet of a file until the file ends or a write fails while still
     * connected, so onConnectSuccess can tell that a transfer was cut off by a disconnect.
     */
    private boolean sendingPackets;

    @Override
    public void onConnectFail() {
        super.onConnectFail();
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();
        // Counters advance only on a successful write, so the resumed call resends the chunk at
        // the current dialFileStart.
        if (sendingPackets) {
            sendNextPacket();
        }
    }

    @Override
    public void showFiles(List<File> files) {
        LogHelper.info(TAG, "onDownloadDialResFileSuccess = " + files.toString());
        // Files that cannot be read are skipped, so the list may end up shorter than the one
        // passed in. They replace any entries already in fileChunks.
        fileChunks.clear();
        maxProgressLength = 0;
        for (File file : files) {
            byte[] bytes = FileUtils.readBytes(file);
            if (bytes != null) {
                // mtuSize is taken from getMtuSize() and is used as the chunk size in bytes.
                mtuSize = BleConnectionManager.getInstance().getMtuSize();
                fileChunks.add(bytes);
                maxProgressLength += bytes.length;
            }
        }
        upgrading = false;
        startButton.setEnabled(false);
        startButton.setText(getString(R.string.string_request_dial_version));
        //获取设备版本
        BleConnectionManager.getInstance().setMode(1);
    }

    /**
     * Reads the two user-picked files in order, file1 then file2, and replaces any entries
     * already in fileChunks.
     */
    private void prepareFiles() {
        fileChunks.clear();
        maxProgressLength = 0;
        // If readBytes returns null for file1, file2 becomes the only entry and is sent as index
        // 0.
        byte[] bytes = FileUtils.readBytes(file1);
        if (bytes != null) {
            fileChunks.add(bytes);
            maxProgressLength += bytes.length;
        }

        byte[] bytes2 = FileUtils.readBytes(file2);
        if (bytes2 != null) {
            fileChunks.add(bytes2);
            maxProgressLength += bytes2.length;
        }
        // mtuSize is read once here, so a later MTU change does not alter the chunk size or packet
        // count of this upgrade.
        mtuSize = BleConnectionManager.getInstance().getMtuSize();
        LogHelper.debug(TAG, "mMaxProgressLength = " + maxProgressLength);
        upgrading = false;
        startButton.setEnabled(false);
        startButton.setText(getString(R.string.string_request_dial_version));
        //获取设备版本
        BleConnectionManager.getInstance().setMode(3);
    }

    /**
     * Main-thread handler through which the Timer thread and the write callbacks refresh the
     * progress text; it ignores the message code and always shows bytes sent, total bytes and the
     * formatted elapsedSeconds.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            upgradeMessageView.setText(getString(R.string.string_dial_upgrade_message, currentProgressLength, maxProgressLength, DateUtils.formatDuration(elapsedSeconds)));
        }
    };

    /**
     * Posted for 30 seconds after each startFlash sent from a version reply or a rejected start
     * reply, and removed when any start reply arrives; if it runs, the screen returns to idle with
     * the start button enabled.
     */
    private Runnable timeoutRunnable = () -> {
        upgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_start_upgrade_firmware));
    };

    private void sendNextPacket() {
        // Returning here leaves sendingPackets unchanged, so a transfer that was running resumes
        // on reconnect.
        if (BleConnectionManager.getInstance().getState() != BluetoothGatt.STATE_CONNECTED) {
            LogHelper.verbose(TAG, "the bluetooth is not connected");
            return;
        }
        sendingPackets = true;
        // The last chunk is the remainder: with dialFileLength 1000 and mtuSize 244 the starts are
        // 0, 244, 488, 732 and 976, and at 976 the sum 1220 passes 1000, so the chunk is 24 bytes.
        currentChunkLength = (dialFileStart + mtuSize > dialFileLength) ? (dialFileLength - dialFileStart) : mtuSize;
        byte[] chunk = new byte[currentChunkLength];
        System.arraycopy(dialFileBytes, dialFileStart, chunk, 0, chunk.length);
        // The next chunk is only sent from this success callback, so packets go out one at a time;
        // a failed write while still connected ends the transfer, otherwise onConnectSuccess
        // resumes it.
        BleConnectionManager.getInstance().writeFile(sumPacket, currentPacket, chunk, data -> {
            LogHelper.verbose(TAG, "onReceive bytes = " + chunk.length);
            //更新从机开始地址并通知主机发送
            currentPacket++;
            dialFileStart += currentChunkLength;
            currentProgressLength += currentChunkLength;

            LogHelper.verbose(TAG, "onRequestCompleted mDialFileStart = " + dialFileStart + " ; mDialFileLength = " + dialFileLength);
            handler.sendEmptyMessage(1);
            // When a file ends, start address and packet number reset to zero and the next file is
            // announced with startFlash; its bytes are loaded only when the device answers with
            // a flash start response.
            if (dialFileStart >= dialFileLength) {
                currentFileIndex++;
                dialFileStart = 0;
                currentPacket = 0;
                if (currentFileIndex < fileChunks.size()) {
                    // Cleared while waiting for the next start reply, so a reconnect in that gap
                    // sends nothing.
                    sendingPackets = false;
                    dialFileLength = fileChunks.get(currentFileIndex).length;
                    //后面一个文件开始
                    BleConnectionManager.getInstance().startFlash(currentFileIndex, 0, dialFileLength, 0);
                } else {
                    upgrading = false;
                    sendingPackets = false;
                    // Percentage over all files, e.g. 3000 of 3000 bytes gives 100; the int cast
                    // truncates, so 2999 of 3000 shows 99.
                    int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                    LogHelper.verbose(TAG, "finish mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                    dashBoard.setProgress(progress);
                    startButton.setEnabled(false);
                    startButton.setText(getString(R.string.string_upgrade_firmware_ing_progress, progress + "%"));
                    /**升级完成*/
                    handler.postDelayed(() -> runOnUiThread(() -> {
                        upgrading = false;
                        startButton.setEnabled(true);
                        startButton.setText(getString(R.string.string_dial_upgrade_success));
                        Toast.makeText(context, getString(R.string.string_dial_upgrade_success), Toast.LENGTH_SHORT).show();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }

                        handler.postDelayed(() -> finish(), 1000L);
                    }), 1000L);
                }

            } else {
                // Same whole-transfer percentage, e.g. 1500 of 3000 bytes gives 50.
                int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                LogHelper.verbose(TAG, "mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                upgrading = true;
                dashBoard.setProgress(progress);
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing_progress, progress + "%"));
                sendNextPacket();
            }
        }, (rsp, errCode) -> {
            if (BleConnectionManager.getInstance().getState() == BluetoothGatt.STATE_CONNECTED) {
                upgrading = false;
                sendingPackets = false;
            }
        });
    }

    @Override
    protected void initData() {
        // Binds the views and routes clicks on the start button and both file buttons to this
        // activity's onClick.
        super.initData();
        toolbar.setBackgroundResource(R.drawable.bg_device_title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_write));
        upgradeTipView = findViewById(R.id.firmware_upgrade_tip);
        upgradeMessageView = findViewById(R.id.firmware_upgrade_message);
        dashBoard = findViewById(R.id.firmware_upgrade_bg);
        startButton = findViewById(R.id.firmware_upgrade_start);
        fileText1 = findViewById(R.id.firmware_upgrade_file_text_1);
        fileText2 = findViewById(R.id.firmware_upgrade_file_text_2);
        fileButton1 = findViewById(R.id.firmware_upgrade_file_button_1);
        fileButton2 = findViewById(R.id.firmware_upgrade_file_button_2);
        startButton.setOnClickListener(this);
        fileButton1.setOnClickListener(this);
        fileButton2.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and empty results leave file1 and file2 as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            switch (requestCode) {
                // Request code 1020 comes from file button 1 and fills file1; 1021 below comes
                // from button 2 and fills file2.
                case 1020:
                    if (uri != null) {
                        LogHelper.info(TAG, "select uri 1 = " + uri.getPath() + " ; " + uri.getScheme());
                        int sdkVersion = Build.VERSION.SDK_INT;
                        String path;
                        // Path lookup by API level: 24 and up uses getPathForNougat, 20 to 23 use
                        // getPathForKitKat, and 19 or below uses getPathForLegacy.
                        if (sdkVersion >= Build.VERSION_CODES.N) {//7
                            path = FileUtils.getPathForNougat(this, uri);
                        } else if (sdkVersion > Build.VERSION_CODES.KITKAT){//19
                            path = FileUtils.getPathForKitKat(this, uri);
                        } else {
                            path = FileUtils.getPathForLegacy(this, uri);
                        }
                        // A null path keeps the earlier choice and its label.
                        if (path != null) {
                            file1 = new File(path);
                            fileText1.setText(getString(R.string.string_file_name, file1.getName()));
                            LogHelper.info(TAG, "select file 1 = " + file1.getPath());
                        }
                    }
                    break;
                case 1021:
                    if (uri != null) {
                        LogHelper.info(TAG, "select uri 2 = " + uri.getPath() + " ; " + uri.getScheme());
                        int sdkVersion = Build.VERSION.SDK_INT;
                        String path;
                        if (sdkVersion >= Build.VERSION_CODES.N) {
                            path = FileUtils.getPathForNougat(this, uri);
                        } else if (sdkVersion > Build.VERSION_CODES.KITKAT){
                            path = FileUtils.getPathForKitKat(this, uri);
                        } else {
                            path = FileUtils.getPathForLegacy(this, uri);
                        }
                        if (path != null) {
                            file2 = new File(path);
                            fileText2.setText(getString(R.string.string_file_name, file2.getName()));
                            LogHelper.info(TAG, "select file 2 = " + file2.getPath());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (upgrading) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            case R.id.firmware_upgrade_file_button_1:
            case R.id.firmware_upgrade_file_button_2:
                if (upgrading) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any openable file type is offered, and the result comes back to onActivityResult
                // under 1020 or 1021 depending on which button was tapped.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if (v.getId() == R.id.firmware_upgrade_file_button_1) {
                    startActivityForResult(intent, 1020);
                } else {
                    startActivityForResult(intent, 1021);
                }
                break;
            /**升级固件操作*/
            case R.id.firmware_upgrade_start:
               // The network check comes first, then the storage permission; only when both pass
               // does the upgrade start.
               if (NetworkUtils.isNetworkConnected(this)) {
                   PermissionHelper.getInstance().requestPermissions(this, () -> {
                       upgrading = true;
                       startButton.setEnabled(false);
                       startButton.setText(getString(R.string.string_dial_download_file));
                       String mac = (String) SpHelper.get(context, "mac", "");
                       // Unless both files were picked, the presenter is asked with the stored mac
                       // value plus "_res"; otherwise the two picked files are read directly.
                       if (file1 == null || file2 == null) {
                           if (presenter != null) {
                               presenter.showDeviceName(mac + "_res");
                           }
                       } else {
                           prepareFiles();
                       }
                   }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    Toast.makeText(context, getString(R.string.string_connect_net), Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout and the delayed finish, and cancels the Timer.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while upgrading, matching the toolbar back handling in
        // onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && upgrading) {
            Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageEvent(com.welravex.app.event.KeyValue event) {
        super.onMessageEvent(event);
        String key = event.getKey();
        //发送文件开始回复
        if ("receive_flash_start_response".equals(key)) {
            //移除计时
            handler.removeCallbacks(timeoutRunnable);
            // The reply carries type, version and status; only the status decides the path, and
            // the version is passed on when the start is retried.
            FlashDeviceResponse response = (FlashDeviceResponse) event.getValue();
            int flashType = response.getFlashType();
            int currentFlashVersion = response.getFlashVersion();
            int flashStatus = response.getFlashStatus();
            LogHelper.debug(TAG, "mFlashType = " + flashType + " ; mCurrentFlashVersion = " + currentFlashVersion + " ; mFlashStatus = " + flashStatus);
            //发送文件
            if (flashStatus == 1) {
                upgrading = true;
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing));
                // The timer starts only on the first file's accepted start, so the elapsed time
                // spans the whole transfer.
                if (currentFileIndex == 0) {
                    timer.schedule(timerTask, 0, 1000);
                }
                if (currentFileIndex < fileChunks.size()) {
                    dialFileBytes = fileChunks.get(currentFileIndex);
                    dialFileLength = fileChunks.get(currentFileIndex).length;
                    dialFileStart = 0;
                    LogHelper.debug(TAG, "mDialFileLength = " + dialFileLength + " ; mtuSize = " + mtuSize);
                    //计算包数
                    sumPacket = (dialFileLength / mtuSize) + ((dialFileLength % mtuSize == 0) ? 0 : 1);
                    LogHelper.debug(TAG, "mSumPacket = " + sumPacket + " ; mCurrentPacket = " + currentPacket);
                    sendNextPacket();
                }
            } else {
                // On a rejected start, the same file index is requested again with the version
                // from this reply, so each rejection sends another request and re-arms the
                // 30-second timeout.
                upgrading = false;
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing));
                //重新发送开始命令
                if (currentFileIndex < fileChunks.size()) {
                    dialFileLength = fileChunks.get(currentFileIndex).length;
                    BleConnectionManager.getInstance().startFlash(currentFileIndex, currentFlashVersion, dialFileLength, 0);
                    //计时超时
                    handler.postDelayed(timeoutRunnable, 30000L);
                }
            }
        } else if("receive_flash_data_response".equals(key)) {
            //数据回复在此不处理
        } else if ("receive_flash_version_response".equals(key)) {
            // The version reply sends the first startFlash for the current file, using the version
            // the device reported.
            FlashDeviceResponse response = (FlashDeviceResponse) event.getValue();
            int flashType = response.getFlashType();
            int currentFlashVersion = response.getFlashVersion();
            LogHelper.debug(TAG, "mFlashType = " + flashType + " ; mCurrentFlashVersion = " + currentFlashVersion);
            //升级准备升级表盘
            upgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_stat_dial_upgrade));
            //发送升级表盘通知
            if (currentFileIndex < fileChunks.size()) {
                dialFileLength = fileChunks.get(currentFileIndex).length;
                BleConnectionManager.getInstance().startFlash(currentFileIndex, currentFlashVersion, dialFileLength, 0);
                //计时超时
                handler.postDelayed(timeoutRunnable, 30000L);
            }
        }
    }

    @Override
    public void showDeleteResult() {
        // Returns the screen to idle with the start button enabled and a message that no resource
        // was found.
        LogHelper.info(TAG, "onDownloadDialResFileEmpty");
        upgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_request_dial_res_is_null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    protected DeviceNameCommandView createPresenter() {
        return new DialDownloadPresenter(this);
    }

    @Override
    public void showFileName(String fileName) {
        // Returns the screen to idle with a failure message and the start button enabled for
        // another try.
        LogHelper.debug(TAG, "onDownloadDialResFileFail = " + fileName);
        upgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_request_dial_res_fail));
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        super.initPage(savedInstanceState);
        setToolbarTitle(getString(R.string.string_resa_upgrade));
        // The file labels show default names before anything is picked, but file1 and file2 stay
        // null until chosen, so starting without picks goes through the presenter.
        startButton.setText(getString(R.string.string_start_upgrade_firmware));
        dashBoard.setProgress(0);
        upgradeTipView.setVisibility(View.VISIBLE);
        fileText1.setVisibility(View.VISIBLE);
        fileText1.setText(getString(R.string.string_file_name, "resA.bin"));
        fileText2.setVisibility(View.VISIBLE);
        fileText2.setText(getString(R.string.string_file_name, "resB.bin"));
        fileButton2.setVisibility(View.VISIBLE);
        fileButton1.setVisibility(View.VISIBLE);
        // One Timer and one TimerTask are created per activity; the task is scheduled at the first
        // accepted flash start and canceled on success or in onDestroy.
        timer = new Timer();
        // Counts seconds only while scheduled; the count is shown in the progress text through
        // handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                handler.sendEmptyMessage(1);
            }
        };
    }

    public static void start(Context context) {
        // No extras are passed, so the screen always opens with no files picked.
        context.startActivity(new Intent(context, DialUpgradeActivity.class));
    }
}
