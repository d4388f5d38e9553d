/*
 * Lets the user build custom watch-face images from a camera shot or a gallery pick, cropped to a
 * square, and keeps them in a grid. When the button is pressed, it encodes the selected image with
 * two bundled template binaries into two byte arrays and streams them to the connected Bluetooth
 * device. The upload runs in MTU-sized packets, and it is driven by device responses that arrive
 * through onMessageEvent and by the write callbacks in sendNextPacket. The transfer counters, the
 * queued dialFiles and the shared syncing flag in HealthSyncManager are touched by encoding, by
 * the responses and by resetState. While that flag is set, list edits, new uploads and the back
 * key are refused. A delayed resetRunnable acts as a watchdog whenever the device is expected to
 * answer.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.BleConnectionManager;
import app.band.connect.HealthSyncManager;
import app.dial.encode.BinEncoder;
import app.dial.encode.EncodeCallback;
import app.band.util.SpHelper;
import app.band.util.DateUtils;

import com.welravex.app.R;
import com.welravex.app.base.BaseBluetoothDataActivity;
import com.welravex.app.bean.CustomerDialBean;
import com.welravex.app.bean.FlashDeviceResponse;
import com.welravex.app.adapter.CustomerDialAdapter;
import com.welravex.app.decoration.SpaceItemDecoration;
import com.welravex.app.dialog.SelectDialog;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.contract.ImageCommandView;
import com.welravex.app.contract.CustomDialView;
import com.welravex.app.presenter.DialPresenter;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.ImageLoader;
import com.welravex.app.util.LogHelper;
import com.welravex.app.util.DensityUtils;
import com.welravex.app.event.KeyValue;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The SelectDialog callbacks onFirstClick and onSecondClick start the camera and gallery paths.
 * The CustomDialView callbacks showCustomDial and showCustomDials receive dial entries from the
 * presenter.
 */
public class CustomerDialActivity extends BaseBluetoothDataActivity<ImageCommandView> implements SelectDialog.OnSelectListener, CustomDialView {

    private static final String TAG = CustomerDialActivity.class.getSimpleName();
    private Button dialButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private RecyclerView dialRecyclerView;
    private ImageView dialBgView;
    private CustomerDialAdapter dialAdapter;
    /**
     * Entry 0 is treated as the "add" tile: tapping it opens the picker instead of selecting an
     * image. Real dials therefore start at index 1.
     */
    private List<CustomerDialBean> dialList = new ArrayList<>();
    /**
     * Time of the last accepted upload click, used to ignore clicks less than 2000 ms apart.
     */
    private long lastClickTime;
    private SelectDialog dialog;
    private File customerDialDir;
    /**
     * Index into dialList of the dial to upload. A value of 0 means nothing real is selected, and
     * the upload click then does nothing.
     */
    private int selectedIndex;
    /**
     * Byte length of the file currently being sent, which is dialFiles.get(flashIndex).
     */
    private int dialFileLength;
    /**
     * Bytes of the file currently being sent; packets are copied out of it starting at
     * dialFileStart.
     */
    private byte[] dialFileData;
    /**
     * Byte offset of the next packet within dialFileData. It returns to 0 whenever a file
     * completes or the state is reset.
     */
    private int dialFileStart;
    private int currentPacketLength;
    /**
     * Zero-based packet index within the current file, passed to writeFile together with
     * sumPacket.
     */
    private int currentPacket;
    /**
     * Number of packets for the current file, computed as the ceiling of dialFileLength divided by
     * mtuSize.
     */
    private int sumPacket;
    /**
     * Created with no looper argument, so it uses the looper of the thread building the activity,
     * which is the main thread. All delayed UI work and the watchdog run on it.
     */
    private Handler handler = new Handler();
    /**
     * Watchdog and final cleanup. It is posted 24 s after each startFlash and 19 s after the
     * "installing" text appears. A start response cancels it.
     */
    private Runnable resetRunnable = () -> resetState();
    /**
     * Total bytes of all queued files and bytes acknowledged so far. Progress is computed across
     * both files: with bin1 = 3000 and bin2 = 1000 bytes, the max is 4000, so after 2500
     * acknowledged bytes progress = (int)(2500 / 4000 * 100) = 62.
     */
    private int maxProgressLength;
    private int currentProgressLength;
    /**
     * Runs one second after the last packet of the last file reaches 100 %. It resets the bar to
     * 0, shows the installing text, and schedules resetRunnable 19 s later to return to the idle
     * button.
     */
    private Runnable progressDoneRunnable = () -> runOnUiThread(() -> {
        dialButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText(getString(R.string.string_apk_installing));
        handler.postDelayed(resetRunnable, 19000);
    });
    /**
     * Read once when encoding succeeds. Later packets keep that value even if the connection's MTU
     * changes.
     */
    private int mtuSize;
    /**
     * Encoded files in send order (bin1, then bin2); flashIndex selects the current one. The first
     * argument to startFlash is flashIndex + 2, so the files are announced as 2 and 3.
     */
    private List<byte[]> dialFiles = new ArrayList<>();
    /**
     * Index of the file in dialFiles being flashed. Once it equals dialFiles.size(), every file
     * has been sent.
     */
    private int flashIndex;

    private Uri imageUri;

    /**
     * Launches the system camera with request code 101, asking it to write the photo to imageUri.
     * If no app can handle the intent, the exception is caught and a toast is shown.
     */
    private void openCamera() {
        try {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePhotoIntent, 101);
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void openGallery() {
        Intent photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT, null);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoIntent, 103);
    }

    /**
     * Starts this screen from any Context. No extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomerDialActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_dial;
    }

    /**
     * Binds the views and prepares the cache subfolder. It runs before initPage, which hands that
     * folder to the presenter.
     */
    @Override
    protected void initData() {
        dialRecyclerView = findViewById(R.id.customer_dial_recyclerView);
        dialBgView = findViewById(R.id.customer_dial_bg);
        dialButton = findViewById(R.id.customer_dial_btn);
        progressBar = findViewById(R.id.customer_dial_progressBar);
        progressText = findViewById(R.id.customer_dial_progressTv);
        dialButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // Images live under the app's external cache in a "customerDial" folder. That folder is
        // created if it is missing.
        customerDialDir = new File(context.getExternalCacheDir() + "/customerDial");
        FileUtils.ensureDir(customerDialDir);
    }

    @Override
    protected ImageCommandView createPresenter() {
        return new DialPresenter(this);
    }

    /**
     * Gives the presenter the image directory, then sets up a 3-column grid over dialList and
     * registers the tap handlers.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        // 设置标题
        setToolbarTitle(getString(R.string.album));
        // 设置照片保存目录
        presenter.setImageFile(customerDialDir);
        dialAdapter = new CustomerDialAdapter(context, dialList);
        dialRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        dialRecyclerView.addItemDecoration(new SpaceItemDecoration(context));
        dialRecyclerView.setAdapter(dialAdapter);
        // Taps are ignored with a toast while a transfer is marked as syncing, so the selection
        // cannot change mid-upload.
        dialAdapter.setOnItemClickListener((list, position) -> {
            if (!HealthSyncManager.getInstance(context).isSyncing()) {
                selectedIndex = position;
                if (position == 0) {
                    // Any visible dialog is dismissed and replaced, so only one picker dialog
                    // exists at a time.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (dialog == null) {
                        dialog = new SelectDialog(this, this);
                    }
                    // The file name carries a second-resolution timestamp. For example, a tap at
                    // 14:03:27 on 5 March 2024 gives
                    // head_customer_dial_icon_2024_03_05_14_03_27.png, so two taps in the same
                    // second reuse the same path.
                    String filePath = customerDialDir + "/head_customer_dial_icon_" + DateUtils.format(System.currentTimeMillis() / 1000, "yyyy_MM_dd_HH_mm_ss") + ".png";
                    imageUri = Uri.parse("file://" + filePath);
                    dialog.show();
                } else {
                    // Exactly one entry, the tapped one, ends up checked.
                    for (int i = 0; i < dialList.size(); i++) {
                        if (i == selectedIndex) {
                            dialList.get(i).setChecked(true);
                        } else {
                            dialList.get(i).setChecked(false);
                        }
                    }
                    // Rebinds from index 1 with the "dial" payload, so the add tile at 0 is not
                    // redrawn.
                    dialAdapter.notifyItemRangeChanged(1, dialList.size(), "dial");
                    ImageLoader.getInstance(context).load(((CustomerDialBean) list.get(position)).getBitmap(), dialBgView, DensityUtils.dpToPx(context, 10f));
                }
            } else {
                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
            }
        });
        // Deletes a dial. The entry is removed from the list first and its file is deleted last,
        // after the preview and button state have been updated.
        dialAdapter.setOnChildItemClickListener((list, position) -> {
            if (!HealthSyncManager.getInstance(context).isSyncing()) {
                CustomerDialBean customerDialBean = dialList.get(position);
                dialList.remove(customerDialBean);
                dialAdapter.notifyDataSetChanged();
                // If any real dial remains, the selection always jumps to index 1, whichever entry
                // was removed. Otherwise the default image is shown and the button is disabled,
                // because selectedIndex 0 has nothing to send.
                if (dialList.size() > 1) {
                    selectedIndex = 1;
                    ImageLoader.getInstance(context).load(dialList.get(1).getBitmap(), dialBgView, DensityUtils.dpToPx(context, 10f));
                    dialButton.setVisibility(View.VISIBLE);
                    dialButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                } else {
                    selectedIndex = 0;
                    ImageLoader.getInstance(context).load(R.mipmap.ic_dial_4, dialBgView, DensityUtils.dpToPx(context, 10f));
                    dialButton.setVisibility(View.VISIBLE);
                    dialButton.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
                FileUtils.deleteFile(customerDialBean.getmFilePath());
            } else {
                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with a newly produced dial. It is appended, becomes the only checked entry and the
     * upload target, and its bitmap is shown as the preview.
     */
    @Override
    public void showCustomDial(CustomerDialBean customerDialBean) {
        ImageLoader.getInstance(context).load(customerDialBean.getBitmap(), dialBgView, DensityUtils.dpToPx(context, 10f));
        dialList.add(customerDialBean);
        for (int i = 0; i < dialList.size(); i++) {
            if (i == dialList.size() - 1) {
                dialList.get(i).setChecked(true);
            } else {
                dialList.get(i).setChecked(false);
            }
        }
        dialAdapter.notifyDataSetChanged();
        dialButton.setEnabled(true);
        selectedIndex = dialList.size() - 1;
    }


    /**
     * Returns the UI to the idle button (dropping a pending "installing" step) and clears every
     * transfer counter and the queued files, and also clears the syncing flag so the list, back
     * key and button work again.
     */
    private void resetState() {
        handler.removeCallbacks(progressDoneRunnable);
        handler.removeCallbacks(resetRunnable);
        dialButton.setVisibility(View.VISIBLE);
        dialButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressText.setText(getString(R.string.string_progress, 0, "%"));
        dialFileLength = 0;
        sumPacket = 0;
        dialFileStart = 0;
        flashIndex = 0;
        currentPacket = 0;
        currentProgressLength = 0;
        maxProgressLength = 0;
        dialFiles.clear();
        HealthSyncManager.getInstance(context).setSyncing(false);
    }

    /**
     * Called with a batch of stored dials, which are appended to the list. If at least one real
     * dial exists, index 1 is selected and previewed; otherwise the default image is shown with
     * the button disabled.
     */
    @Override
    public void showCustomDials(List<CustomerDialBean> customerDialBeans) {
        dialList.addAll(customerDialBeans);
        if (dialList.size() > 1) {
            selectedIndex = 1;
            dialList.get(1).setChecked(true);
            ImageLoader.getInstance(context).load(dialList.get(1).getBitmap(), dialBgView, DensityUtils.dpToPx(context, 10f));
            dialButton.setVisibility(View.VISIBLE);
            dialButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        } else {
            selectedIndex = 0;
            ImageLoader.getInstance(context).load(R.mipmap.ic_dial_4, dialBgView, DensityUtils.dpToPx(context, 10f));
            dialButton.setVisibility(View.VISIBLE);
            dialButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
        // Insertions are reported from the old size. For example, with only the add tile present
        // and 3 new dials, the list grows to 4 and items 1 to 3 are announced.
        dialAdapter.notifyItemRangeInserted(dialList.size() - customerDialBeans.size(), customerDialBeans.size());
    }

    /**
     * Routes results by request code. A camera photo (101) is cropped in place onto imageUri. A
     * gallery pick (103) is cropped from its content URI into imageUri. A finished crop hands its
     * output to the presenter. Code 102 decodes imageUri directly into a new entry. Codes 104 and
     * 105 resume the camera or gallery after the all-files settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote its photo into imageUri, so the same URI serves as both source and
        // destination of the crop.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            startCrop(imageUri, imageUri);
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                startCrop(data.getData(), imageUri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri output = UCrop.getOutput(data);
                if (output != null && output.getPath() != null) {
                    // The cropped file is passed to the presenter. Adding it to the grid happens
                    // from there, through showCustomDial.
                    presenter.setImageUri(output);
                }
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            Bitmap loadedImage;
            loadedImage = BitmapFactory.decodeFile(imageUri.getPath());
            ImageLoader.getInstance(context).load(loadedImage, dialBgView, DensityUtils.dpToPx(context, 10f));
            // The new entry uses imageUri's path as its file. The delete handler removes that
            // file, and the upload click checks that it exists.
            dialList.add(new CustomerDialBean(loadedImage, imageUri.getPath()));
            for (int i = 0; i < dialList.size(); i++) {
                if (i == dialList.size() - 1) {
                    dialList.get(i).setChecked(true);
                } else {
                    dialList.get(i).setChecked(false);
                }
            }
            dialAdapter.notifyDataSetChanged();
            dialButton.setEnabled(true);
            selectedIndex = dialList.size() - 1;
        } else if (requestCode == 104) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openCamera();
                }
            }
        } else if (requestCode == 105) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openGallery();
                }
            }
        }
    }

    /**
     * Camera path. On API 30 and above only CAMERA is requested at runtime, and all-files access
     * is then checked separately; below 30 the storage permissions are requested with it.
     */
    @Override
    public void onFirstClick() {
        // 请求权限
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openCamera();
                } else {
                    // Sends the user to the all-files access settings. onActivityResult with 104
                    // opens the camera if access was granted.
                    PermissionHelper.getInstance().requestAllFilesAccess(this, 104);
                }
            } else {
                openCamera();
            }
        }, permissions);
    }

    /**
     * Gallery path. It mirrors onFirstClick, but it resumes through request code 105 and opens the
     * gallery.
     */
    @Override
    public void onSecondClick() {
        // 请求权限
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openGallery();
                } else {
                    PermissionHelper.getInstance().requestAllFilesAccess(this, 105);
                }
            } else {
                openGallery();
            }
        }, permissions);
    }

    /**
     * Starts a square (1:1) crop from uri into the given destination; this parameter shadows the
     * field of the same name. The result is a PNG of at most 240 by 240 pixels and arrives with
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri, Uri imageUri) {
        UCrop.Options options = new UCrop.Options();
        UCrop uCrop = UCrop.of(uri, imageUri);
        uCrop = uCrop.withAspectRatio(1, 1);
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
        options.setToolbarTitle(getString(R.string.crop));
        options.setCropGridStrokeWidth(2);
        options.setCropFrameStrokeWidth(10);
        options.setMaxScaleMultiplier(5);
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(false);
        options.setShowCropFrame(true);
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));
        // Caps the cropped output at 240 by 240 pixels, so the encoder always receives small
        // images.
        options.withMaxResultSize(240, 240);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * The upload button passes a chain of checks in this order: connected, device name not the
     * excluded model, timeout not enabled, battery of at least 30, not syncing, 2 s debounce, a
     * real dial selected, and its file present. The first failing check shows its toast, and
     * nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customer_dial_btn) {
            if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
                if (BleConnectionManager.getInstance().getDevice() != null && !"MTB032".equalsIgnoreCase(BleConnectionManager.getInstance().getDevice().getName())) {
                    if (!HealthSyncManager.getInstance(context).isTimeoutEnabled()) {
                        // Battery comes from preferences under "battery" with a default of 0.
                        // Until a level has been stored, the low-battery toast always wins.
                        if ((int) SpHelper.get(context, "battery", 0) >= 30) {
                            if (HealthSyncManager.getInstance(context).isSyncing()) {
                                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                            } else {
                                long time = System.currentTimeMillis();
                                // Debounce example: clicks at t = 10000 ms and t = 11500 ms differ
                                // by 1500, so the second is ignored, but a click at t = 12100
                                // passes. lastClickTime is updated for every non-syncing click,
                                // even ignored ones, so repeated taps keep pushing the window
                                // forward.
                                if (Math.abs(time - lastClickTime) > 2000) {
                                    if (selectedIndex == 0) {
                                        // 还没有选择图片
                                    } else {
                                        // The button is disabled before encoding so a second tap
                                        // cannot start another encode. Each failure path below
                                        // re-enables it.
                                        dialButton.setEnabled(false);
                                        File oldFile = new File(dialList.get(selectedIndex).getmFilePath());
                                        if (!oldFile.exists()) {
                                            Toast.makeText(context, getString(R.string.save_picture_fail), Toast.LENGTH_SHORT).show();
                                            dialButton.setEnabled(true);
                                            return;
                                        } else {
                                            // 自定义表盘
                                            InputStream ins1 = null;
                                            InputStream ins2 = null;
                                            try {
                                                // Both template binaries come from the app's assets
                                                // and are passed to the encoder with the selected
                                                // full and preview bitmaps. The encoder also gets
                                                // two output paths in the external cache.
                                                ins1 = context.getAssets().open("dial/dial4_res1.bin");
                                                ins2 = context.getAssets().open("dial/dial4_res2.bin");
                                                byte[] buffer1 = new byte[ins1.available()];
                                                byte[] buffer2 = new byte[ins2.available()];
                                                ins1.read(buffer1);
                                                ins2.read(buffer2);
                                                String file1 = context.getExternalCacheDir() + "/bin1.bin";
                                                String file2 = context.getExternalCacheDir() + "/bin2.bin";
                                                BinEncoder.getInstance().encode(buffer1, buffer2, dialList.get(selectedIndex).getBitmap(), dialList.get(selectedIndex).getPreviewBitmap(), file1, file2, new EncodeCallback() {
                                                    @Override
                                                    public void onSuccess(byte[] bin1, byte[] bin2) {
                                                        LogHelper.verbose(TAG, "onSuccess bin1Byte = " + bin1.length + " ; bin2Byte = " + bin2.length);
                                                        dialButton.setEnabled(false);
                                                        dialFiles.add(bin1);
                                                        maxProgressLength += bin1.length;
                                                        dialFiles.add(bin2);
                                                        maxProgressLength += bin2.length;
                                                        // mtuSize is taken from getMtuSize and later
                                                        // used as the per-packet byte count and divisor in
                                                        // the packet count.
                                                        mtuSize = BleConnectionManager.getInstance().getMtuSize();
                                                        LogHelper.verbose(TAG, "mMaxProgressLength = " + maxProgressLength);
                                                        HealthSyncManager.getInstance(context).setSyncing(true);
                                                        BleConnectionManager.getInstance().setMode(3);
                                                        dialButton.setVisibility(View.GONE);
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        progressText.setVisibility(View.VISIBLE);
                                                        progressBar.setProgress(0);
                                                        progressText.setText(getString(R.string.string_progress, 0, "%"));
                                                    }

                                                    @Override
                                                    public void onError(int code, String message) {
                                                        LogHelper.debug(TAG, "onFail code = " + code + " ; message = " + message);
                                                        dialButton.setEnabled(true);
                                                    }
                                                });
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                dialButton.setEnabled(true);
                                            } finally {
                                                if (ins1 != null) {
                                                    try {
                                                        ins1.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (ins2 != null) {
                                                    try {
                                                        ins2.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                lastClickTime = time;
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.string_low_battery_to_upgrade_firmware), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.is_sya_data_wait_tip), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.string_device_is_not_support), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.please_connect_device_first), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.back) {
            if (HealthSyncManager.getInstance(context).isSyncing()) {
                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    /**
     * Removes every pending reset or progress callback so none of them runs against views after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A new bind aborts any transfer in progress by returning to the idle state.
     */
    @Override
    public void onBindSuccess() {
        super.onBindSuccess();
        resetState();

    }

    /**
     * A failed connection cannot finish an upload, so counters, queued files and the syncing flag
     * are all cleared.
     */
    @Override
    public void onConnectFail() {
        super.onConnectFail();
        resetState();
    }

    /**
     * While syncing, the back key is consumed (returns true) and the screen stays open. Other keys
     * go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (HealthSyncManager.getInstance(context).isSyncing()) {
                Toast.makeText(context, getString(R.string.string_is_upgrading_dial), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Advances the upload from device replies. A version reply announces the current file with
     * startFlash. A start reply with status 1 begins packet streaming for that file. Data replies
     * report either failure or completion of the last packet.
     */
    @Override
    public void onMessageEvent(KeyValue message) {
        super.onMessageEvent(message);
        String key = message.getKey();
        if ("receive_flash_start_response".equals(key)) {
            // The device answered, so the 24 s watchdog armed after startFlash is cancelled.
            handler.removeCallbacks(resetRunnable);
            FlashDeviceResponse response = (FlashDeviceResponse) message.getValue();
            int mFlashType = response.getFlashType();
            int mCurrentFlashVersion = response.getFlashVersion();
            int mFlashStatus = response.getFlashStatus();
            LogHelper.debug(TAG, "mFlashType = " + mFlashType + " ; mCurrentFlashVersion = " + mCurrentFlashVersion + " ; mFlashStatus = " + mFlashStatus);
            if (mFlashStatus == 1) {
                if (flashIndex < dialFiles.size()) {
                    HealthSyncManager.getInstance(context).setSyncing(true);
                    dialFileData = dialFiles.get(flashIndex);
                    dialFileLength = dialFiles.get(flashIndex).length;
                    dialFileStart = 0;
                    LogHelper.debug(TAG, "mDialFileLength = " + dialFileLength + " ; mtuSize = " + mtuSize);
                    // Packet count is the ceiling of length over MTU. For example, 4100 bytes with
                    // mtuSize 244 gives 4100 / 244 = 16 and a remainder of 196, so sumPacket = 17.
                    sumPacket = dialFileLength / mtuSize + (dialFileLength % mtuSize == 0 ? 0 : 1);
                    LogHelper.debug(TAG, "mSumPacket = " + sumPacket + " ; mCurrentPacket = " + currentPacket);
                    sendNextPacket();
                }
            } else {
                HealthSyncManager.getInstance(context).setSyncing(false);
                if (flashIndex < dialFiles.size()) {
                    dialFileLength = dialFiles.get(flashIndex).length;
                    BleConnectionManager.getInstance().startFlash(flashIndex + 2, mCurrentFlashVersion, dialFileLength, 0);
                    // 防止设备长时间不响应
                    handler.postDelayed(resetRunnable, 24000);
                }
            }
        } else if ("receive_flash_data_response".equals(key)) {
            FlashDeviceResponse response = (FlashDeviceResponse) message.getValue();
            if (response.getFlashStatus() == 0) {
                resetState();
                Toast.makeText(context, getString(R.string.string_apk_install_fail), Toast.LENGTH_SHORT).show();
            } else if (response.getFlashStatus() == 2) {
                if (response.getSumPacket() == response.getPacket() + 1) {
                    resetState();
                    Toast.makeText(context, getString(R.string.string_dial_upgrade_success), Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("receive_flash_version_response".equals(key)) {
            FlashDeviceResponse response = (FlashDeviceResponse) message.getValue();
            int mFlashType = response.getFlashType();
            int mCurrentFlashVersion = response.getFlashVersion();
            LogHelper.debug(TAG, "mFlashType = " + mFlashType + " ; mCurrentFlashVersion = " + mCurrentFlashVersion);
            if (flashIndex < dialFiles.size()) {
                HealthSyncManager.getInstance(context).setSyncing(true);
                dialFileLength = dialFiles.get(flashIndex).length;
                BleConnectionManager.getInstance().startFlash(flashIndex + 2, mCurrentFlashVersion, dialFileLength, 0);
                // 防止设备长时间不响应
                handler.postDelayed(resetRunnable, 24000);
            }
        }
    }

    /**
     * Sends the packet at dialFileStart, and its success callback advances the counters and calls
     * this method again. The chain continues until the file ends, when the next file is announced
     * or the final progress is shown. If the link is not connected, nothing is sent and no
     * callback runs.
     */
    private void sendNextPacket() {
        if (BleConnectionManager.getInstance().getState() == BluetoothProfile.STATE_CONNECTED) {
            // The last packet takes only the remaining bytes. For example, with length 4100,
            // mtuSize 244 and start 3904, 3904 + 244 = 4148 exceeds 4100, so the packet is 196
            // bytes.
            currentPacketLength = dialFileStart + mtuSize > dialFileLength ? dialFileLength - dialFileStart : mtuSize;
            byte[] bytes = new byte[currentPacketLength];
            System.arraycopy(dialFileData, dialFileStart, bytes, 0, bytes.length);
            // Each packet is sent only after the previous write's success callback, so packets go
            // out strictly one at a time and in order. A failed write resets the state.
            BleConnectionManager.getInstance().writeFile(sumPacket, currentPacket, bytes, device -> {
                LogHelper.verbose(TAG, "onReceive bytes = " + bytes.length);
                // 包索引自增
                currentPacket++;
                // 指针往前移
                dialFileStart += currentPacketLength;
                // Progress counts bytes acknowledged across all files, not only the current one.
                currentProgressLength += currentPacketLength;
                LogHelper.verbose(TAG, "onRequestCompleted mDialFileStart = " + dialFileStart + " ; mDialFileLength = " + dialFileLength);
                handler.sendEmptyMessage(1);
                // The file is complete. Offset and packet index restart at 0 for the next file,
                // which is announced with version 0 under a fresh watchdog. After the last file,
                // the final percentage is shown.
                if (dialFileStart >= dialFileLength) {
                    flashIndex += 1;
                    dialFileStart = 0;
                    currentPacket = 0;
                    if (flashIndex < dialFiles.size()) {
                        dialFileLength = dialFiles.get(flashIndex).length;
                        BleConnectionManager.getInstance().startFlash(flashIndex + 2, 0, dialFileLength, 0);
                        handler.postDelayed(resetRunnable, 24000);
                    } else {
                        // The integer cast truncates. For example, 3999 of 4000 bytes gives 99,
                        // and only a total that exactly matches maxProgressLength reaches 100 and
                        // schedules progressDoneRunnable.
                        int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                        LogHelper.verbose(TAG, "finish mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                        dialButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                        progressText.setText(getString(R.string.string_progress, progress, "%"));
                        if (progress == 100) {
                            handler.postDelayed(progressDoneRunnable, 1000);
                        }
                    }
                } else {
                    // 进度条
                    int progress = (int) (currentProgressLength * 1.0 / maxProgressLength * 100);
                    LogHelper.verbose(TAG, "mCurrentProgressLength = " + currentProgressLength + " ; mMaxProgressLength = " + maxProgressLength + " ; progress = " + progress);
                    // The syncing flag is set again on every mid-file packet, so it stays on even
                    // if a status reply cleared it earlier.
                    HealthSyncManager.getInstance(context).setSyncing(true);
                    dialButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    progressText.setText(getString(R.string.string_progress, progress, "%"));
                    sendNextPacket();
                }
            }, (device, errorCode) -> handler.post(resetRunnable));
        } else {
            LogHelper.verbose(TAG, "the bluetooth is not connected");
        }
    }
}
