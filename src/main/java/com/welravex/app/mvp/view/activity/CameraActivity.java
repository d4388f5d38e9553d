package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.common.SwitchSettings;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.LogHelper;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc : 相机界面
 */
public class CameraActivity extends BaseActivity<Presenter> {

    private static final String TAG = CameraActivity.class.getSimpleName();

    private CameraView cameraView;
    private boolean exiting;
    private Handler backgroundHandler;

    /**
     * One background thread is created lazily and reused for every photo save; onDestroy stops it.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        ImmersionBar screenUtil = ImmersionBar.with(this);
        screenUtil.statusBarColor(R.color.color_00000000);
        screenUtil.init();
    }

    @Override
    protected void initData() {
        cameraView = findViewById(R.id.camera);
        findViewById(R.id.camera_switch).setOnClickListener(this);
        findViewById(R.id.camera_take_picture).setOnClickListener(this);

        String[] permissions;
        // From Android 11 the storage permissions are not requested. All-files access is requested
        // afterwards instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[]{Manifest.permission.CAMERA,};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The camera opens only after all-files access is granted. Otherwise the settings
                // request uses code 101, which onActivityResult handles.
                if (Environment.isExternalStorageManager()) {
                    cameraView.open();
                } else {
                    PermissionHelper.getInstance().requestAllFilesAccess(this, 101);
                }
            } else {
                cameraView.open();
            }
        }, permissions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without granting access leaves the camera closed.
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                cameraView.open();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new KeyValue("request_exit_camera"));
        // Marks that the exit request was already sent, so onDestroy does not send it a second
        // time.
        exiting = true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.camera_switch: // 切换前置还是后置
                if (!cameraView.isTakingPicture() && !cameraView.isTakingVideo()) {
                    cameraView.toggleFacing();
                }
                break;
            case R.id.camera_take_picture: // 拍照
                if (cameraView.isTakingPicture()) {
                    return;
                }
                cameraView.takePicture();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers every exit path other than back or the remote exit event, so the listener always
        // gets one exit request.
        if (!exiting) {
            EventBus.getDefault().post(new KeyValue("request_exit_camera"));
        }

        if (backgroundHandler != null) {
            // quitSafely still runs saves already posted, then stops the thread; the handler is
            // cleared so a later call would build a new one.
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(KeyValue event) {
        if (event != null) {
            String key = event.getKey();
            // A remote photo request is skipped under the same condition the shutter button
            // checks.
            if ("take_photo".equals(key)) {
                if (!cameraView.isTakingPicture()) {
                    cameraView.takePicture();
                }
            } else if ("exit_camera".equals(key)) {
                // Set before finish so onDestroy does not echo an exit request back to the sender
                // of this event.
                exiting = true;
                SwitchSettings.getInstance().setActiveFlag(true);
                finish();
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(new CameraStateListener());
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    private class CameraStateListener extends CameraListener {
        @Override
        public void onCameraOpened(CameraOptions options) {
            super.onCameraOpened(options);
            LogHelper.info(TAG, "onCameraOpened = " + options.toString());
        }

        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
            LogHelper.info(TAG, "onVideoRecordingEnd");
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
            LogHelper.info(TAG, "onVideoRecordingStart");
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
            LogHelper.info(TAG, "onCameraClosed");
        }

        @Override
        public void onCameraError(CameraException exception) {
            super.onCameraError(exception);
            LogHelper.debug(TAG, "onCameraError = " + exception.getMessage());
        }

        @Override
        public void onPictureTaken(PictureResult result) {
            super.onPictureTaken(result);
            LogHelper.info(TAG, "onPictureTaken");
            getBackgroundHandler().post(() -> {
                // File names have one-second resolution, so two shots in the same second map to
                // the same file and the later one overwrites it.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String dataTime = dateFormat.format(new Date());

                File zipDir;
                // From Android 10 photos go to the app-specific external directory, which needs no
                // storage permission. Older versions write under the shared storage root.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    zipDir = new File(getExternalFilesDir(null)
                            + File.separator + "welraVex" + File.separator + "photo");
                } else {
                    zipDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "welraVex"
                            + File.separator + "photo");
                }
                LogHelper.info(TAG, "zipDir = " + zipDir.getPath());

                FileUtils.ensureDir(zipDir);

                OutputStream outputStream = null;
                File file = new File(zipDir, dataTime + ".jpg");
                try {
                    outputStream = new FileOutputStream(file);
                    byte[] data = result.getData();
                    outputStream.write(data);
                    saveToGallery(context, file);
                    Toast.makeText(context, R.string.take_photo_success, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogHelper.error(TAG, "Cannot write to " + e.getMessage());
                } finally {
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onVideoTaken(VideoResult result) {
            super.onVideoTaken(result);
            LogHelper.info(TAG, "onVideoTaken");
        }

        @Override
        public void onOrientationChanged(int orientation) {
            super.onOrientationChanged(orientation);
            LogHelper.info(TAG, "onOrientationChanged = " + orientation);
        }

        @Override
        public void onAutoFocusStart(PointF point) {
            super.onAutoFocusStart(point);
            LogHelper.info(TAG, "onAutoFocusStart");
        }

        @Override
        public void onAutoFocusEnd(boolean successful, PointF point) {
            super.onAutoFocusEnd(successful, point);
            LogHelper.info(TAG, "onAutoFocusEnd");
        }

        @Override
        public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] point) {
            super.onExposureCorrectionChanged(newValue, bounds, point);
            LogHelper.info(TAG, "onExposureCorrectionChanged");
        }

        @Override
        public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
            super.onZoomChanged(newValue, bounds, fingers);
            LogHelper.info(TAG, "onZoomChanged");
        }

        @Override
        public void onPictureShutter() {
            super.onPictureShutter();
            LogHelper.info(TAG, "onPictureShutter");
        }
    }

    /**
     * 添加到相册
     *
     * @param context context
     * @param file    file
     */
    private void saveToGallery(Context context, File file) {
        // From Android 10 the file is copied into a new MediaStore entry under DCIM. Older
        // versions only broadcast a media scan of the file where it lies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//>=android 10
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The type comes from the file extension, so a ".jpg" name yields "image/jpeg".
            String mimeType = getMimeType(file);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If the insert returns no entry, the photo stays only in the app directory and no
            // error is reported.
            if (uri == null) {
                return;
            }
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                FileInputStream fileInputStream = new FileInputStream(file);
                // Copies in 8 KiB chunks and writes only the bytes actually read in each pass.
                byte[] buffer = new byte[1024 * 8];
                int length = 0;
                while ((length = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                fileInputStream.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
    }

    private String getMimeType(File file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean isImmersionEnabled() {
        return true;
    }
}
