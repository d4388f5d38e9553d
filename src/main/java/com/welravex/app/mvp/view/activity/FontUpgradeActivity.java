/*
 * Uploads two binary images, a font pair or a flash pair chosen by the launch type, to the
 * connected Bluetooth device in packets no larger than the connection MTU. The start button (after
 * a network check and a storage permission request) calls prepareFirmwareFiles, which fills
 * fileDataList from two user-picked files or, when either is unpicked, from two bundled assets.
 * Device replies then arrive through onMessageEvent: a version reply or a start reply with a non-1
 * status issues startFlash for the current fileIndex, and a start reply with status 1 loads that
 * file and begins sendNextPacket. Each successful write triggers the next packet from its
 * callback; at the end of a file the next file's startFlash is issued, and after the last one the
 * screen reports success and closes. isUpgrading blocks back navigation and file picking while a
 * transfer is under way.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothProfile;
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

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.bean.FlashDeviceResponse;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.contract.DeviceNameCommandView;
import com.welravex.app.contract.FileDataView;
import com.welravex.app.event.KeyValue;
import com.welravex.app.presenter.DialDownloadPresenter;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.NetworkUtils;
import com.welravex.app.widgets.DashBoardView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the FileDataView for DialDownloadPresenter, so showFiles, showDeleteResult and
 * showFileName are callbacks from that presenter, while Bluetooth replies come in through
 * onMessageEvent and the connect callbacks of the base class.
 */
public class FontUpgradeActivity extends BaseBluetoothDataActivity<DeviceNameCommandView> implements FileDataView {
    private static final String TAG = FontUpgradeActivity.class.getSimpleName();

    private TextView tipView;
    private TextView messageView;
    private DashBoardView progressDashBoard;
    private Button startButton;
    private TextView fileName1View;
    private TextView fileName2View;
    private Button fileButton1;
    private Button fileButton2;
    /**
     * 4 selects the font pair (fontA/fontB) and startFlash base 4; any other value selects the
     * flash pair and base 8.
     */
    private int upgradeType = 4;

    /**
     * Transfer cursor for the file being sent: dialFileBytes is its content, dialFileStart the
     * offset of the next packet and dialFileLength its total size; start and length are reset per
     * file.
     */
    private byte[] dialFileBytes;
    private int dialFileStart;
    private int dialFileLength;
    private int currentPacket; // 当前的包数
    private int packetLength; // 单个包的大小
    private int sumPacket; // 总包数
    /**
     * Payload size of each packet; it is also the divisor when sumPacket is computed, so a value
     * of 0 would throw ArithmeticException there.
     */
    private int mtuSize;
    private int currentProgressLength; // 当前的进度条长度
    private int maxProgressLength; // 总进度条长度
    private int fileIndex; // 文件索引
    /**
     * Files are sent in list order, and fileIndex is both the position in this list and the offset
     * added to the startFlash slot base.
     */
    private List<byte[]> fileDataList = new ArrayList<>(); // 待发送的文件数据

    private boolean isUpgrading; // 是否正在升级固件，避免退出界面
    private boolean isSending; // 是否处于发送状态，用于判断是否需要发送数据

    /**
     * Incremented once a second on the Timer thread and shown by the handler, which formats it
     * through DateUtils.formatDuration.
     */
    private int elapsedSeconds;
    private Timer timer;
    private TimerTask timerTask;

    private File file1;
    private File file2;

    /**
     * Runs on the main looper so that messages sent from the Timer thread and the write callback
     * can touch views; every message, whatever its what value, just refreshes the progress text.
     * Delayed runnables are posted here too, and onDestroy clears them all.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageView.setText(getString(R.string.string_dial_upgrade_message, currentProgressLength, maxProgressLength, DateUtils.formatDuration(elapsedSeconds)));
        }
    };

    /**
     * The type extra selects the file pair: 4 means the font files, any other value the flash
     * files.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FontUpgradeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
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
    protected void initData() {
        super.initData();
        toolbar.setBackgroundResource(R.drawable.bg_device_title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_write));

        tipView = findViewById(R.id.firmware_upgrade_tip);
        messageView = findViewById(R.id.firmware_upgrade_message);
        progressDashBoard = findViewById(R.id.firmware_upgrade_bg);
        startButton = findViewById(R.id.firmware_upgrade_start);
        fileName1View = findViewById(R.id.firmware_upgrade_file_text_1);
        fileName2View = findViewById(R.id.firmware_upgrade_file_text_2);
        fileButton1 = findViewById(R.id.firmware_upgrade_file_button_1);
        fileButton2 = findViewById(R.id.firmware_upgrade_file_button_2);

        startButton.setOnClickListener(this);
        fileButton1.setOnClickListener(this);
        fileButton2.setOnClickListener(this);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        super.initPage(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the font mode (4).
            upgradeType = intent.getIntExtra("type", 4);
        }

        if (upgradeType == 4) {
            // 字库
            setToolbarTitle(getString(R.string.string_font_upgrade));
        } else {
            setToolbarTitle(getString(R.string.string_flash_upgrade));
        }
        startButton.setText(getString(R.string.string_start_upgrade_firmware));
        progressDashBoard.setProgress(0);

        tipView.setVisibility(View.VISIBLE);
        fileName1View.setVisibility(View.VISIBLE);
        fileName2View.setVisibility(View.VISIBLE);

        if (upgradeType == 4) {
            // 字库
            fileName1View.setText(getString(R.string.string_file_name, "fontA.bin"));
            fileName2View.setText(getString(R.string.string_file_name, "fontB.bin"));
        } else {
            fileName1View.setText(getString(R.string.string_file_name, "flashA.bin"));
            fileName2View.setText(getString(R.string.string_file_name, "flashB.bin"));
        }
        fileButton2.setVisibility(View.VISIBLE);
        fileButton1.setVisibility(View.VISIBLE);

        // The task is created here but scheduled only when the first start reply with status 1
        // arrives for fileIndex 0; a TimerTask can be scheduled only once, and cancelling the
        // Timer ends it for good.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    public void onConnectFail() {
        super.onConnectFail();
    }

    @Override
    public void onConnectSuccess() {
        super.onConnectSuccess();

        if (isSending) {
            // 已在升级状态，直接发送数据
            sendNextPacket();
        }
    }

    /**
     * Rebuilds fileDataList and maxProgressLength from scratch, preferring the user-picked files
     * only when both were picked. An IOException is only printed, so whatever was read before it
     * stays in the list and the rest of the method still runs. The upload itself is not started
     * here; it waits for a device reply handled in onMessageEvent.
     */
    private void prepareFirmwareFiles() {
        fileDataList.clear();
        maxProgressLength = 0;
        try {
            // 升级固件
            if (file1 != null && file2 != null) {
                byte[] data1 = FileUtils.readBytes(file1);
                // A file that cannot be read is skipped, which leaves fewer than two entries and
                // shifts which startFlash index the remaining file gets.
                if (data1 != null) {
                    fileDataList.add(data1);
                    maxProgressLength += data1.length;
                }
                byte[] data2 = FileUtils.readBytes(file2);
                if (data2 != null) {
                    fileDataList.add(data2);
                    maxProgressLength += data2.length;
                }
            } else {
                InputStream inputStream1;
                InputStream inputStream2;
                if (upgradeType == 4) {
                    // 字库
                    inputStream1 = context.getAssets().open("dialFont/fontA.bin");
                    inputStream2 = context.getAssets().open("dialFont/fontB.bin");
                } else {
                    inputStream1 = context.getAssets().open("flash/flashA.bin");
                    inputStream2 = context.getAssets().open("flash/flashB.bin");
                }
                // available() is used as the full asset size and a single read() fills the buffer;
                // both streams are closed afterwards.
                try {
                    byte[] data1 = new byte[inputStream1.available()];
                    inputStream1.read(data1);
                    fileDataList.add(data1);
                    maxProgressLength += data1.length;

                    byte[] data2 = new byte[inputStream2.available()];
                    inputStream2.read(data2);
                    fileDataList.add(data2);
                    maxProgressLength += data2.length;
                } finally {
                    inputStream1.close();
                    inputStream2.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This MTU value is used for every packet of every file in the session.
        mtuSize = BleConnectionManager.getInstance().getMtuSize();
        LogHelper.debug(TAG, "mMaxProgressLength = " + maxProgressLength);

        // Leaves isUpgrading false so back and the file pickers stay usable until a version reply
        // sets it true.
        isUpgrading = false;
        startButton.setEnabled(false);
        startButton.setText(getString(R.string.string_request_dial_version));

        BleConnectionManager.getInstance().setMode(3);
    }

    @Override
    public void showFiles(List<File> fileList) {
        // 文件下载成功
        LogHelper.info(TAG, "onDownloadDialResFileSuccess = " + fileList.toString());
        // Files are appended in list order, and that order decides fileIndex and the slot passed
        // to startFlash.
        for (File file : fileList) {
            byte[] data = FileUtils.readBytes(file);
            if (data != null) {
                mtuSize = BleConnectionManager.getInstance().getMtuSize();
                fileDataList.add(data);
                maxProgressLength += data.length;
            }
        }

        isUpgrading = false;
        startButton.setEnabled(false);
        startButton.setText(getString(R.string.string_request_dial_version));

        BleConnectionManager.getInstance().setMode(1);
    }

    @Override
    public void showDeleteResult() {
        // 文件获取为空数据
        LogHelper.info(TAG, "onDownloadDialResFileEmpty");
        isUpgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_request_dial_res_is_null));
    }

    @Override
    public void showFileName(String response) {
        // 文件下载失败
        LogHelper.debug(TAG, "onDownloadDialResFileFail = " + response);
        isUpgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_request_dial_res_fail));
    }

    /**
     * Sends one packet starting at dialFileStart and relies on the write callback to send the
     * next, so only one write is outstanding at a time. Nothing is sent and isSending is left
     * unchanged when the device is not connected. Progress is the sum of bytes sent over all files
     * divided by maxProgressLength.
     */
    private void sendNextPacket() {
        if (BleConnectionManager.getInstance().getState() != BluetoothProfile.STATE_CONNECTED) {
            LogHelper.verbose(TAG, "the bluetooth is not connected");
            return;
        }

        isSending = true;
        // The last packet is cut to the remaining bytes; for example, with mtuSize 20 and a
        // 45-byte file, packets of 20, 20 and 5 bytes are sent.
        packetLength = dialFileStart + mtuSize > dialFileLength ? dialFileLength - dialFileStart : mtuSize;
        final byte[] bytes = new byte[packetLength];
        System.arraycopy(dialFileBytes, dialFileStart, bytes, 0, bytes.length);

        // The success callback advances the cursor and the total progress; the failure callback is
        // the second lambda.
        BleConnectionManager.getInstance().writeFile(sumPacket, currentPacket, bytes, device -> {
            LogHelper.verbose(TAG, "onReceive bytes = " + bytes.length);
            currentPacket++;
            dialFileStart += packetLength;
            currentProgressLength += packetLength;
            LogHelper.verbose(TAG, "onRequestCompleted mDialFileStart = " + dialFileStart + " ; mDialFileLength = " + dialFileLength);
            handler.sendEmptyMessage(1);
            // The current file is done, so the packet counter and offset are reset before moving
            // on.
            if (dialFileStart >= dialFileLength) {
                currentPacket = 0;
                dialFileStart = 0;
                fileIndex++;
                // Clearing isSending stops onConnectSuccess from resuming while the next file
                // waits for its start reply. The slot is fileIndex plus 4 in font mode or plus 8
                // otherwise, so the second file (index 1) goes to slot 5 or 9.
                if (fileIndex < fileDataList.size()) {
                    isSending = false;
                    dialFileLength = fileDataList.get(fileIndex).length;
                    BleConnectionManager.getInstance().startFlash(fileIndex + (upgradeType == 4 ? 4 : 8), 0, dialFileLength, 0);
                } else {
                    isUpgrading = false;
                    isSending = false;
                    // Computed in double to avoid integer truncation before the multiply; for
                    // example, 150 of 300 bytes gives 50.
                    int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                    LogHelper.verbose(TAG, "finish mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                    progressDashBoard.setProgress(progress);
                    startButton.setEnabled(false);
                    startButton.setText(getString(R.string.string_upgrade_firmware_ing_progress, progress + "%"));

                    // After one second the success state is shown and both timer objects are
                    // cancelled; one second later the activity finishes.
                    handler.postDelayed(() -> runOnUiThread(() -> {
                        isUpgrading = false;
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

                        handler.postDelayed(this::finish, 1000);
                    }), 1000);
                }
            } else {
                // Mid-file progress update; the recursive call sends the next packet only once the
                // previous write has completed.
                int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                LogHelper.verbose(TAG, "mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                isUpgrading = true;
                progressDashBoard.setProgress(progress);
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing_progress, progress + "%"));

                sendNextPacket();
            }
        }, (device, status) -> {
            if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                isUpgrading = false;
                isSending = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode != RESULT_OK || resultData == null) {
            return;
        }
        Uri uri = resultData.getData();
        if (requestCode == 1020) {
            // 选择文件1
            if (uri != null) {
                LogHelper.info(TAG, "select uri 1 = " + uri.getPath() + " ; " + uri.getScheme());
                String path;
                int sdkVersion = Build.VERSION.SDK_INT;
                // SDK N and later, then versions above KitKat, use different resolvers; KitKat
                // itself and older go through the legacy one.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    path = FileUtils.getPathForNougat(this, uri);
                } else if (sdkVersion > Build.VERSION_CODES.KITKAT) {
                    path = FileUtils.getPathForKitKat(this, uri);
                } else {
                    path = FileUtils.getPathForLegacy(this, uri);
                }
                // An unresolved path keeps the earlier selection and file name text unchanged.
                if (path != null) {
                    file1 = new File(path);
                    fileName1View.setText(getString(R.string.string_file_name, file1.getName()));
                    LogHelper.info(TAG, "select file 1 = " + file1.getPath());
                }
            }
        } else if (requestCode == 1021) {
            // 选择文件2
            if (uri != null) {
                LogHelper.info(TAG, "select uri 2 = " + uri.getPath() + " ; " + uri.getScheme());
                String path;
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    path = FileUtils.getPathForNougat(this, uri);
                } else if (sdkVersion > Build.VERSION_CODES.KITKAT) {
                    path = FileUtils.getPathForKitKat(this, uri);
                } else {
                    path = FileUtils.getPathForLegacy(this, uri);
                }
                if (path != null) {
                    file2 = new File(path);
                    fileName2View.setText(getString(R.string.string_file_name, file2.getName()));
                    LogHelper.info(TAG, "select file 2 = " + file2.getPath());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firmware_upgrade_start:
                // The network check gates the start even when the bundled assets will be used.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    Toast.makeText(context, getString(R.string.string_connect_net), Toast.LENGTH_SHORT).show();
                } else {
                    String[] permissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // The callback passed to PermissionHelper marks the session busy and reads the
                    // files.
                    PermissionHelper.getInstance().requestPermissions(FontUpgradeActivity.this, () -> {
                        isUpgrading = true;
                        startButton.setEnabled(false);
                        startButton.setText(getString(R.string.string_dial_download_file));
                        prepareFirmwareFiles();
                    }, permissions);
                }
                break;
            case R.id.firmware_upgrade_file_button_1:
            case R.id.firmware_upgrade_file_button_2:
                if (isUpgrading) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                } else {
                    // Opens a picker for any openable file type.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    if (v.getId() == R.id.firmware_upgrade_file_button_1) {
                        startActivityForResult(intent, 1020);
                    } else {
                        startActivityForResult(intent, 1021);
                    }
                }
                break;
            case R.id.back:
                if (isUpgrading) {
                    Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isUpgrading) {
            Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fallback that unlocks the screen when the device does not send a start reply within the
     * timeout posted by onMessageEvent; a start reply removes it.
     */
    private Runnable resetStatusRunnable = () -> {
        isUpgrading = false;
        startButton.setEnabled(true);
        startButton.setText(getString(R.string.string_start_upgrade_firmware));
    };

    @Override
    public void onMessageEvent(KeyValue keyValue) {
        super.onMessageEvent(keyValue);

        String key = keyValue.getKey();
        if ("receive_flash_start_response".equals(key)) {
            handler.removeCallbacks(resetStatusRunnable);
            // 开始更新固件
            FlashDeviceResponse response = (FlashDeviceResponse) keyValue.getValue();
            int flashType = response.getFlashType();
            int version = response.getFlashVersion();
            int flashStatus = response.getFlashStatus();
            LogHelper.debug(TAG, "mFlashType = " + flashType + " ; mCurrentFlashVersion = " + version + " ; mFlashStatus = " + flashStatus);
            // Status 1 lets the current file be sent; other statuses re-request the start with the
            // version the device reported.
            if (flashStatus == 1) {
                // 可以升级
                isUpgrading = true;
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing));

                if (fileIndex == 0) {
                    timer.schedule(timerTask, 0, 1000);
                }

                if (fileIndex < fileDataList.size()) {
                    dialFileBytes = fileDataList.get(fileIndex);
                    dialFileLength = fileDataList.get(fileIndex).length;
                    dialFileStart = 0;
                    LogHelper.debug(TAG, "mDialFileLength = " + dialFileLength + " ; mtuSize = " + mtuSize);
                    // Ceiling division: 45 bytes with mtuSize 20 gives 2 + 1 = 3 packets, and 40
                    // bytes gives exactly 2. currentPacket is not reset here; sendNextPacket
                    // resets it at each file's end.
                    sumPacket = dialFileLength / mtuSize + (dialFileLength % mtuSize == 0 ? 0 : 1);
                    LogHelper.debug(TAG, "mSumPacket = " + sumPacket + " ; mCurrentPacket = " + currentPacket);
                    sendNextPacket();
                }
            } else {
                isUpgrading = false;
                startButton.setEnabled(false);
                startButton.setText(getString(R.string.string_upgrade_firmware_ing));

                // Re-issues startFlash for the same file and allows 30 seconds for the next start
                // reply before resetting the UI.
                if (fileIndex < fileDataList.size()) {
                    dialFileLength = fileDataList.get(fileIndex).length;
                    BleConnectionManager.getInstance().startFlash(fileIndex + (upgradeType == 4 ? 4 : 8), version, dialFileLength, 0);
                    handler.postDelayed(resetStatusRunnable, 30000); // 30秒后重置状态
                }
            }
        } else if ("receive_flash_data_response".equals(key)) {
            // 固件包数据的响应在写入回调中处理，这里无需处理
        } else if ("receive_flash_version_response".equals(key)) {
            // A version reply opens the upgrade: startFlash for the current file with the device's
            // version, and 120 seconds for a start reply before the UI resets.
            FlashDeviceResponse response = (FlashDeviceResponse) keyValue.getValue();
            int flashType = response.getFlashType();
            int version = response.getFlashVersion();
            LogHelper.debug(TAG, "mFlashType = " + flashType + " ; mCurrentFlashVersion = " + version);
            isUpgrading = true;
            startButton.setEnabled(false);
            startButton.setText(getString(R.string.string_stat_dial_upgrade));

            if (fileIndex < fileDataList.size()) {
                dialFileLength = fileDataList.get(fileIndex).length;
                BleConnectionManager.getInstance().startFlash(fileIndex + (upgradeType == 4 ? 4 : 8), version, dialFileLength, 0);
                handler.postDelayed(resetStatusRunnable, 120000); // 120秒后重置状态
            }
        }
    }
}
