/*
 * Lets the user view and edit a profile (avatar, name, sex, birth year, height, weight, blood
 * group, step goal), keeping each value in SpHelper storage under a string key. initPage loads the
 * stored values into the cached fields and the text views. Each row click opens a dialog or picker
 * that is built once. On confirm, the picker saves the value, updates its text view and, while the
 * band connection reports state 2, sends the whole cached profile through setUserInfo. The avatar
 * flow runs through result codes: 101 is camera capture, 103 is gallery pick, 102 is the crop
 * result, and 104/105 are returns from the all-files-access screen, which retry camera or gallery.
 */
package com.welravex.app.mvp.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.ble.BleConnectionManager;
import core.widget.picker.builder.OptionsPicker;
import core.widget.picker.view.PickerView;
import app.band.config.SdkConfigurator;
import app.band.util.DateUtils;
import app.band.util.SpHelper;

import com.welravex.app.R;
import com.welravex.app.base.BaseActivity;
import com.welravex.app.base.Presenter;
import com.welravex.app.common.PermissionHelper;
import com.welravex.app.dialog.EditTextDialog;
import com.welravex.app.dialog.SelectDialog;
import com.welravex.app.event.KeyValue;
import com.welravex.app.util.BitmapUtils;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 用户中心
 */
public class UserCenterActivity extends BaseActivity implements SelectDialog.OnSelectListener {

    /**
     * Cached step goal. It is loaded in initPage and replaced by the goal picker, and it is the
     * fifth value sent in every setUserInfo call. onMessageEvent does not reload it.
     */
    private int stepGoal;
    /**
     * Target file for the camera app's full-size capture, set in openCamera and read again in
     * onActivityResult for code 101.
     */
    private File cameraPhotoFile;
    /**
     * Crop output file created by initPhotoFile. cropImage writes to it and the code 102 branch
     * reads it back, so initPage must run before any crop.
     */
    private File photoFile;
    /**
     * The URI most recently handed to the camera or the cropper. It is rewritten on each step of
     * the avatar flow.
     */
    private Uri photoUri;
    private ImageView userIconView;
    private TextView userNameTv;
    private TextView sexTv;
    private TextView birthTv;
    private TextView heightTv;
    private TextView weightTv;
    private TextView bloodGroupTv;
    private TextView goalSettingTv;
    private TextView appVersionTv;
    private TextView cityTv;
    private EditTextDialog userNameDialog;
    private SelectDialog avatarDialog;
    /**
     * Each picker is null until its row is first tapped, then built once and reused. Its starting
     * selection therefore comes from storage only at that first build.
     */
    private PickerView sexPicker;
    private PickerView birthPicker;
    private PickerView weightPicker;
    private PickerView heightPicker;
    private PickerView bloodGroupPicker;
    private PickerView stepGoalPicker;
    /**
     * Profile values cached from storage so every setUserInfo call can send all of them. A picker
     * that changes one of them still resends the other four from these fields.
     */
    private int birthYear;
    private boolean isMale;
    private int height;
    private int weight;
    private int age;


    //出生年份设置  最小值1920,最大值为当前年份 ,默认1990
    private void showBirthPicker() {
        // The picker is built only on the first tap; later taps just show the same instance again.
        if (null == birthPicker) {
            int birth = (int) SpHelper.get(context, "birth", 1990);

            List<Integer> birthDatas = new ArrayList<>();
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // Years from 1920 through the current year inclusive, so the list index of year Y is Y
            // - 1920. The default 1990 sits at index 70.
            for (int i = 1920; i <= currentYear; i++) {
                birthDatas.add(i);
            }

            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {

                // options1 is the selected list index, mapped back to the actual year.
                int currentIndex = birthDatas.get(options1);

                birthYear = currentIndex;

                //根据出生年份计算年龄
                int nowYear = DateUtils.getYear(System.currentTimeMillis() / 1000);
                // Age is whole calendar years with no month check. A birth year equal to or later
                // than the current year gives 0 rather than a negative age.
                age = nowYear > birthYear ? nowYear - birthYear : 0;

                SpHelper.put(context, "birth", birthYear);
                birthTv.setText(getString(R.string.string_birth_year_data, birthYear));


                // The band is updated only when the connection manager reports state 2. Otherwise
                // the value is only stored locally and takes effect the next time setUserInfo is
                // called.
                if (BleConnectionManager.getInstance().getState() == 2) {
                    BleConnectionManager.getInstance().setUserInfo(weight, height, isMale, age, stepGoal);
                }

            });

            pvOptions.setTitleText(getString(R.string.string_set_birth_year));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // Converts the stored year back to a list index using the same 1920 offset as the loop
            // above.
            pvOptions.setSelectedIndex(birth - 1920);

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);


            birthPicker = pvOptions.build();
            birthPicker.setOptions(birthDatas);
        }
        birthPicker.show();
    }


    //血型设置
    private void showBloodGroupPicker() {
        if (null == bloodGroupPicker) {
            // Falls back to AB when no blood group has been saved, so a fresh install starts at
            // index 2.
            String bloodGroup =
                    (String) SpHelper.get(context, "blood_group", getString(R.string.string_blood_AB));


            // Stores the localized label itself rather than an index, so the saved value matches
            // only while the app language stays the same.
            List<String> bloodDatas = new ArrayList<>();
            bloodDatas.add(getString(R.string.string_blood_A));
            bloodDatas.add(getString(R.string.string_blood_B));
            bloodDatas.add(getString(R.string.string_blood_AB));
            bloodDatas.add(getString(R.string.string_blood_O));


            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {

                String currentIndex = bloodDatas.get(options1);

                SpHelper.put(context, "blood_group", bloodDatas.get(options1));

                bloodGroupTv.setText(currentIndex);

            });

            pvOptions.setTitleText(getString(R.string.string_choose_blood_group));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // indexOf matches the stored label against the current localized labels. A label saved
            // under another language is not found and gives -1.
            pvOptions.setSelectedIndex(bloodDatas.indexOf(bloodGroup));

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);


            bloodGroupPicker = pvOptions.build();
            bloodGroupPicker.setOptions(bloodDatas);
        }
        bloodGroupPicker.show();
    }


    //设定目标
    private void showStepGoalPicker() {
        if (null == stepGoalPicker) {
            int step = (int) SpHelper.get(context, "step_goal", 10000);

            List<Integer> stepDatas = new ArrayList<>();


            // Goals from 5000 to 50000 in steps of 1000, which is 46 entries. The default 10000 is
            // at index 5.
            for (int i = 5000; i <= 50000; i += 1000) {
                stepDatas.add(i);
            }

            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {

                stepGoal = stepDatas.get(options1);
                SpHelper.put(context, "step_goal", stepGoal);

                // 由步数目标换算卡路里目标和距离目标

                int calorie_goal = Math.round((stepGoal * 1.0f / 10000.0f - 1.0f) * 250) + 300;
                // The calorie goal grows 250 for every 10000 steps above 10000, from a base of
                // 300. For example, 10000 gives 300, 20000 gives 550, and 5000 gives round(-125) +
                // 300 = 175.
                SpHelper.put(context, "calorie_goal", calorie_goal);

                // The distance goal uses the same scaling with 6 per 10000 steps and a base of 5.
                // For example, 10000 gives 5, 5000 gives round(-3) + 5 = 2, and 50000 gives 4 * 6
                // + 5 = 29.
                int distance_goal = Math.round((stepGoal * 1.0f / 10000.0f - 1.0f) * 6) + 5;
                SpHelper.put(context, "distance_goal", distance_goal);

                goalSettingTv.setText(getString(R.string.string_step_goal, stepDatas.get(options1)));

                if (BleConnectionManager.getInstance().getState() == 2) {
                    BleConnectionManager.getInstance().setUserInfo(weight, height, isMale, age, stepGoal);
                }

                //通知步数目标变化
                EventBus.getDefault().post(new KeyValue("receive_change_step_goal"));


            });

            pvOptions.setTitleText(getString(R.string.goal_setting));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // A stored goal that is not a multiple of 1000 within range is absent from the list,
            // so indexOf gives -1 here.
            pvOptions.setSelectedIndex(stepDatas.indexOf(step));

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);


            stepGoalPicker = pvOptions.build();
            stepGoalPicker.setOptions(stepDatas);
        }
        stepGoalPicker.show();
    }

    //身高设置 最小值50,最大值250 默认170
    private void showHeightPicker() {
        if (null == heightPicker) {

            // This local variable shadows the height field. That is why the callback below must
            // write through UserCenterActivity.this.height to update the cached value.
            int height = (int) SpHelper.get(context, "height", 170);

            List<Integer> heightDatas = new ArrayList<>();


            // Heights from 50 to 250 inclusive, which is 201 entries. Index = height - 50, so the
            // default 170 is index 120.
            for (int i = 50; i < 251; i++) {
                heightDatas.add(i);
            }

            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {

                UserCenterActivity.this.height = heightDatas.get(options1);
                SpHelper.put(context, "height", UserCenterActivity.this.height);
                heightTv.setText(getString(R.string.string_height_data,
                        UserCenterActivity.this.height));

                if (BleConnectionManager.getInstance().getState() == 2) {
                    BleConnectionManager.getInstance().setUserInfo(weight,
                            UserCenterActivity.this.height, isMale, age, stepGoal);
                }

            });

            pvOptions.setTitleText(getString(R.string.string_set_height));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // Uses the local stored height, not the field, to place the initial selection.
            pvOptions.setSelectedIndex(height - 50);

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);


            heightPicker = pvOptions.build();
            heightPicker.setOptions(heightDatas);
        }
        heightPicker.show();
    }

    //头像设置
    private void showAvatarDialog() {
        // A single dialog instance is reused. If it is already open it is dismissed first, so
        // show() below starts it fresh instead of stacking.
        if (null != avatarDialog && avatarDialog.isShowing()) {
            avatarDialog.dismiss();
        }
        if (null == avatarDialog) {
            avatarDialog = new SelectDialog(this, this);
        }
        avatarDialog.show();
    }

    //性别设置
    private void showSexPicker() {

        if (null == sexPicker) {
            // The stored sex is a boolean (true = male, default true), turned into 1/0 here and
            // into a picker index below.
            int sex = (boolean) SpHelper.get(context, "sex", true) ? 1 : 0;

            // The order matters: index 0 is male and index 1 is female, and both the callback and
            // setSelectedIndex depend on it.
            List<String> sexDatas = new ArrayList<>(2);
            sexDatas.add(getString(R.string.male));
            sexDatas.add(getString(R.string.Female));

            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {
                // Only index 0 counts as male; any other index is stored as female.
                isMale = options1 == 0;
                SpHelper.put(context, "sex", isMale);
                sexTv.setText(getString(isMale ? R.string.male : R.string.Female));

                if (BleConnectionManager.getInstance().getState() == 2) {
                    BleConnectionManager.getInstance().setUserInfo(weight,
                            height, isMale, age, stepGoal);
                }
            });

            pvOptions.setTitleText(getString(R.string.string_set_sex));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            // A stored male (1) opens on index 0 and a stored female on index 1.
            pvOptions.setSelectedIndex(sex == 1 ? 0 : 1);

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);

            sexPicker = pvOptions.build();
            sexPicker.setOptions(sexDatas);
        }

        sexPicker.show();
    }


    //体重设置  最小值20,最大值250 ,默认60
    private void showWeightPicker() {
        if (null == weightPicker) {

            // This local variable shadows the weight field, so the callback writes the field
            // through UserCenterActivity.this.
            int weight = (int) SpHelper.get(context, "weight", 60);

            List<Integer> weightDatas = new ArrayList<>();


            // Weights from 20 to 250 inclusive, which is 231 entries. Index = weight - 20, so the
            // default 60 is index 40.
            for (int i = 20; i < 251; i++) {
                weightDatas.add(i);
            }

            OptionsPicker pvOptions = new OptionsPicker(this, (options1, option2, options3, v) -> {

                UserCenterActivity.this.weight = weightDatas.get(options1);
                SpHelper.put(context, "weight", UserCenterActivity.this.weight);
                weightTv.setText(getString(R.string.string_weight_data, UserCenterActivity.this.weight));

                if (BleConnectionManager.getInstance().getState() == 2) {
                    BleConnectionManager.getInstance().setUserInfo(UserCenterActivity.this.weight, height, isMale, age, stepGoal);
                }

            });

            pvOptions.setTitleText(getString(R.string.string_set_weight));
            pvOptions.setTitleSize(20);
            pvOptions.setTitleBackgroundColor(getResources().getColor(R.color.color_EBEBEB));
            pvOptions.setSelectedIndex(weight - 20);

            pvOptions.setBackgroundColor(Color.WHITE);
            pvOptions.setContentBackgroundColor(Color.WHITE);

            pvOptions.setConfirmText(getString(R.string.sure));
            pvOptions.setCancelText(getString(R.string.cancel));

            pvOptions.setCancelTextColor(getResources().getColor(R.color.color_888888));
            pvOptions.setConfirmTextColor(getResources().getColor(R.color.color_ED3131));

            pvOptions.setSelectedTextColor(getResources().getColor(R.color.color_2C7AFF));
            pvOptions.setTextColor(getResources().getColor(R.color.color_2A2A2A));

            pvOptions.setCenterLabel(true);
            pvOptions.setCyclic(false);
            pvOptions.setOutsideColor(0);


            weightPicker = pvOptions.build();
            weightPicker.setOptions(weightDatas);
        }
        weightPicker.show();
    }


    private void disableFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void initPhotoFile() {
        File parentFile;
        // On Android Q and later the folder sits under the public Pictures directory; earlier
        // versions use the root of external storage. Both cases use a "welravex" subfolder,
        // created if absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parentFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + "welravex");
        } else {
            parentFile = new File(Environment.getExternalStorageDirectory() + "/welravex");
        }
        FileUtils.ensureDir(parentFile);

        // A fixed file name, so each new crop overwrites the previous one in place.
        photoFile = new File(parentFile, "photo_file_name.jpg");
    }

    private void openGallery() {
        // ACTION_OPEN_DOCUMENT limited to openable images. The result comes back in
        // onActivityResult with code 103.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, null);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 103);
    }

    private void openCamera() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the capture goes to the app's external cache directory; earlier
                // versions use the root of external storage.
                cameraPhotoFile = new File(getExternalCacheDir() + "photo_file_name.jpg");
            } else {
                cameraPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "photo_file_name.jpg");
            }
            // The authority string must match the FileProvider declared for the app. A file
            // outside the provider's configured paths makes this call throw, which the catch below
            // reports as a camera failure.
            photoUri = FileProvider.getUriForFile(context, "welravex.app.fileProvider", cameraPhotoFile);

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Grants the camera app read and write access to the content URI so it can write the
            // capture into cameraPhotoFile.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            showMessage(getString(R.string.open_camera_fail));
            e.printStackTrace();
        }
    }

    //用户名
    private void showUserNameDialog() {
        if (null != userNameDialog && userNameDialog.isShowing()) {
            userNameDialog.dismiss();
        }
        if (null == userNameDialog) {
            // The stored name, or a default label, is loaded only when the dialog is first
            // created. Later openings show whatever the dialog held last.
            String username = (String) SpHelper.get(context, "username", getString(R.string.string_sport_user));
            userNameDialog = new EditTextDialog(this, userName -> {
                // An empty name is rejected with a message and nothing is stored, so the saved
                // username is never set to empty through this dialog.
                if (TextUtils.isEmpty(userName)) {
                    showMessage(getString(R.string.username_is_not_null));
                    return;
                }
                SpHelper.put(context, "username", userName);
                userNameTv.setText(userName);

                //通知用户名变化
                EventBus.getDefault().post(new KeyValue("receive_change_user_name"));

            });
            userNameDialog.setContent(username);
            userNameDialog.setDialogTitle(getString(R.string.revise_name));
        }
        userNameDialog.show();
    }

    /**
     * Launches this screen from any context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected Presenter createPresenter() {
        // Returns no presenter; the profile logic lives in this activity and SpHelper.
        return null;
    }

    private void saveUserIcon(String filePath) {
        // The path is stored before decoding, so the next initPage reloads the avatar from this
        // same file.
        SpHelper.put(context, "userIcon", filePath);
        Bitmap bitmap = BitmapUtils.loadBitmap(filePath);
        ImageLoader.getInstance(context).load(bitmap, userIconView);

        //通知头像变化
        EventBus.getDefault().post(new KeyValue("receive_change_user_icon"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the camera capture. On success the captured file is sent on to the cropper,
        // wrapped as a content URI on N and later and as a file URI before N.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "welravex.app.fileProvider", cameraPhotoFile);
                    cropImage(photoUri);
                } else {
                    photoUri = Uri.fromFile(cameraPhotoFile);
                    cropImage(photoUri);
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Uri contentUri = FileProvider.getUriForFile(this, "welravex.app.fileProvider", photoFile);
                try {
                    ContentResolver cr = this.getContentResolver();
                    // try-with-resources closes the stream even if decoding or saving throws. Any
                    // IOException is only printed, leaving the old avatar in place.
                    try (InputStream in = cr.openInputStream(contentUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        String path = BitmapUtils.saveBitmap(bitmap);
                        saveUserIcon(path);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = BitmapUtils.getPath(getApplicationContext(), uri);
                    // The picked image is passed to the cropper as a file URI built from the
                    // resolved path, not as the content URI the picker returned.
                    photoUri = Uri.fromFile(new File(path));
                    cropImage(photoUri);
                } else {
                    try {
                        Bundle bundle = data.getExtras();
                        Bitmap bitmap = (Bitmap) bundle.get("data");
                        String path = BitmapUtils.saveBitmap(bitmap);
                        saveUserIcon(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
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

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClickView(View view) {
        super.onClickView(view);
        // Routes each row tap to its editor. Every listener registered in initData lands here, and
        // ids without a case fall through to default.
        switch (view.getId()) {
            case R.id.iv_user_icon:
                showAvatarDialog();
                break;
            case R.id.user_center_user_name_layout:
                showUserNameDialog();
                break;

            case R.id.user_center_sex_layout:
                showSexPicker();
                break;


            case R.id.user_center_birth_layout:
                showBirthPicker();
                break;

            case R.id.user_center_weight_layout:
                showWeightPicker();
                break;

            case R.id.user_center_height_layout:
                showHeightPicker();
                break;

            case R.id.user_center_blood_group_layout:
                showBloodGroupPicker();
                break;

            case R.id.user_center_goal_setting_layout:
                showStepGoalPicker();
                break;

            case R.id.user_center_app_version_layout:
                // The version row asks SdkConfigurator to run a version check, passing true.
                SdkConfigurator.getInstance(this).checkVersion(true);
                break;

            case R.id.user_center_about_layout:
                AboutActivity.start(context);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSecondClick() {
        // SelectDialog's second option starts the gallery flow. On Android R and later only CAMERA
        // is requested as a runtime permission, because storage access there goes through the
        // all-files-access check in the callback.
        String[] permissionArray;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionArray = new String[]{Manifest.permission.CAMERA};
        } else {
            permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openGallery();
                } else {
                    // Without all-files access the user is sent to grant it. The result returns as
                    // code 105, which reopens the gallery once granted.
                    PermissionHelper.getInstance().requestAllFilesAccess(this, 105);
                }
            } else {
                openGallery();
            }
        }, permissionArray);
    }

    @Override
    public void onFirstClick() {
        // SelectDialog's first option starts the camera flow, with the same permission split by
        // Android version as the gallery flow.
        String[] permissionArray;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionArray = new String[]{Manifest.permission.CAMERA};
        } else {
            permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionHelper.getInstance().requestPermissions(this, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openCamera();
                } else {
                    // The all-files-access request uses code 104, so onActivityResult opens the
                    // camera after access is granted.
                    PermissionHelper.getInstance().requestAllFilesAccess(this, 104);
                }
            } else {
                openCamera();
            }
        }, permissionArray);
    }

    private void cropImage(Uri uri) {
        // A null source URI ends the crop flow silently.
        if (uri == null) {
            return;
        }

        // When external storage is not mounted, the user sees a message; the crop intent is still
        // built and started after it.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            showMessage(getString(R.string.no_external_storage));
        }

        // This crop action is not a platform-defined intent, so whether any app answers it depends
        // on the device. The try around startActivityForResult catches the case where none does.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // On N and later the grant flags let the cropper read the source content URI and write its
        // output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The cropper writes to photoFile rather than returning the bitmap, because return-data is
        // false. The code 102 branch therefore reads the file instead of the intent extras.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        intent.putExtra("crop", "true");
        // Asks for a square 1:1 crop scaled to 100 by 100 pixels and saved as JPEG.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        try {
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // Binds the views that initPage and the picker callbacks write to. These must be set
        // before initPage runs, or its setText calls hit null views.
        userIconView = findViewById(R.id.iv_user_icon);
        userNameTv = findViewById(R.id.user_center_user_name_tv);
        sexTv = findViewById(R.id.user_center_sex_tv);
        birthTv = findViewById(R.id.user_center_birth_tv);
        heightTv = findViewById(R.id.user_center_height_tv);
        weightTv = findViewById(R.id.user_center_weight_tv);
        bloodGroupTv = findViewById(R.id.user_center_blood_group_tv);
        goalSettingTv = findViewById(R.id.user_center_goal_setting_tv);
        appVersionTv = findViewById(R.id.user_center_app_version_tv);
        cityTv = findViewById(R.id.user_center_city_tv);

        // This activity is the click listener for every row, and all taps are dispatched in
        // onClickView.
        findViewById(R.id.iv_user_icon).setOnClickListener(this);
        findViewById(R.id.user_center_user_name_layout).setOnClickListener(this);
        findViewById(R.id.user_center_sex_layout).setOnClickListener(this);
        findViewById(R.id.user_center_birth_layout).setOnClickListener(this);
        findViewById(R.id.user_center_weight_layout).setOnClickListener(this);
        findViewById(R.id.user_center_height_layout).setOnClickListener(this);
        findViewById(R.id.user_center_blood_group_layout).setOnClickListener(this);
        findViewById(R.id.user_center_goal_setting_layout).setOnClickListener(this);
        findViewById(R.id.user_center_app_version_layout).setOnClickListener(this);
        findViewById(R.id.user_center_about_layout).setOnClickListener(this);
        findViewById(R.id.user_center_city_layout).setOnClickListener(this);

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initPage(Bundle savedInstanceState) {
        setToolbarTitle(getString(R.string.user_info_setting));

        // An empty stored path means no avatar has been saved. In that case the layout's own image
        // stays, and a load failure is only printed.
        String userIcon = (String) SpHelper.get(context, "userIcon", "");
        if (!TextUtils.isEmpty(userIcon)) {
            try {
                Bitmap bitmap = BitmapUtils.loadBitmap(userIcon);
                ImageLoader.getInstance(context).load(bitmap, userIconView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each value is loaded with the same key and default used by its picker, so the screen and
        // the pickers agree on a fresh install.
        this.isMale = (boolean) SpHelper.get(context, "sex", true);

        this.birthYear = (int) SpHelper.get(context, "birth", 1990);
        int nowYear = DateUtils.getYear(System.currentTimeMillis() / 1000);
        // The same whole-year age rule as the birth picker, giving 0 when the birth year is not
        // before the current year.
        this.age = nowYear > birthYear ? nowYear - birthYear : 0;

        this.height = (int) SpHelper.get(context, "height", 170);
        this.weight = (int) SpHelper.get(context, "weight", 60);
        this.stepGoal = (int) SpHelper.get(context, "step_goal", 10000);

        userNameTv.setText((String) SpHelper.get(context, "username", getString(R.string.string_sport_user)));
        sexTv.setText(getString(isMale ? R.string.male : R.string.Female));
        birthTv.setText(getString(R.string.string_birth_year_data, this.birthYear));
        heightTv.setText(getString(R.string.string_height_data, this.height));
        weightTv.setText(getString(R.string.string_weight_data, this.weight));
        bloodGroupTv.setText((String) SpHelper.get(context, "blood_group", getString(R.string.string_blood_AB)));
        goalSettingTv.setText(getString(R.string.string_step_goal, this.stepGoal));
        appVersionTv.setText("v1.4.6");
        // The city is only displayed here. This class contains no code that edits or stores it.
        cityTv.setText((String) SpHelper.get(context, "city", ""));


        // These two calls must run before the user starts the avatar flow, because cropImage uses
        // both the VM policy and photoFile.
        disableFileUriExposure();
        initPhotoFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the name dialog when the activity is destroyed while the dialog is open, so it
        // does not outlive its window.
        if (null != userNameDialog && userNameDialog.isShowing()) {
            userNameDialog.dismiss();
            userNameDialog = null;
        }
    }

    @Override
    public void onMessageEvent(KeyValue event) {
        super.onMessageEvent(event);
        // Reacts only to the user-info key. It reloads sex, birth year, age, height and weight
        // from storage and refreshes their text views, but not the step goal, name, blood group or
        // avatar.
        if ("receive_change_user_info".equals(event.getKey())) {
            this.isMale = (boolean) SpHelper.get(context, "sex", true);

            this.birthYear = (int) SpHelper.get(context, "birth", 1990);
            int nowYear = DateUtils.getYear(System.currentTimeMillis() / 1000);
            this.age = nowYear > birthYear ? nowYear - birthYear : 0;

            this.height = (int) SpHelper.get(context, "height", 170);
            this.weight = (int) SpHelper.get(context, "weight", 60);

            sexTv.setText(getString(isMale ? R.string.male : R.string.Female));
            birthTv.setText(getString(R.string.string_birth_year_data, this.birthYear));
            heightTv.setText(getString(R.string.string_height_data, this.height));
            weightTv.setText(getString(R.string.string_weight_data, this.weight));
        }
    }

}
