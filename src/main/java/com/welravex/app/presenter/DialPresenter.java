/*
 * Builds the custom dial picker list and prepares picked images. setImageFile reads a folder of
 * images and returns them behind an add-button entry. setImageUri forces one picked image to
 * 240x240, writes it back to its path and returns it with a masked 150x150 preview. Both use Rx
 * chains composed with RxSchedulers.ioToMainTransformer and report through CustomDialView.
 */
package com.welravex.app.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welravex.app.R;
import com.welravex.app.bean.CustomerDialBean;
import com.welravex.app.contract.CloudApi;
import com.welravex.app.contract.CustomDialView;
import com.welravex.app.contract.ImageCommandView;
import com.welravex.app.dao.ReminderStore;
import com.welravex.app.util.BitmapUtils;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.RxSchedulers;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DialPresenter extends ModelPresenterBase<CloudApi, CustomDialView> implements ImageCommandView {

    public DialPresenter(CustomDialView iView) {
        super(iView);
    }

    @Override
    public void setImageFile(File iImageDir) {
        Disposable disposable = Flowable.just(iImageDir)
                .map(file -> {
                    // The list always starts with the ic_dial_add bitmap and an empty path, so a
                    // folder without images still yields one entry.
                    List<CustomerDialBean> customerDialBeans = new ArrayList<>();

                    List<String> imagePaths = FileUtils.listImagePaths(file);
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            context.getResources(), R.mipmap.ic_dial_add);
                    CustomerDialBean imageBean = new CustomerDialBean(bitmap, "");
                    customerDialBeans.add(imageBean);

                    if (imagePaths != null && imagePaths.size() > 0) {
                        for (String image : imagePaths) {
                            // Each decodable image gets a 150x150 preview under the mask. The full-size
                            // bitmap and its path are kept with it.
                            Bitmap imageBitmap = BitmapFactory.decodeFile(image);
                            // Files that BitmapFactory cannot decode give null and are skipped, so
                            // one bad file does not end the stream.
                            if (imageBitmap == null) {
                                continue;
                            }
                            // 缩放操作 150 * 150
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, 150, 150, true);
                            Bitmap mask = BitmapFactory.decodeResource(
                                    context.getResources(), R.mipmap.ic_dial_preview_bg);
                            Bitmap newBitmap = BitmapUtils.overlay(scaledBitmap, mask);

                            customerDialBeans.add(new CustomerDialBean(imageBitmap, image, newBitmap));
                        }
                    }

                    return customerDialBeans;
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(customerDialBeans -> {
                    if (view != null) {
                        view.showCustomDials(customerDialBeans);
                    }
                }, throwable -> {
                    // On any error the view still gets a list holding only the add entry, so the
                    // picker is never empty.
                    List<CustomerDialBean> customerDialBeans = new ArrayList<>(1);
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            context.getResources(), R.mipmap.ic_dial_add);
                    customerDialBeans.add(new CustomerDialBean(bitmap, ""));
                    if (view != null) {
                        view.showCustomDials(customerDialBeans);
                    }
                });
        addDisposable(disposable);
    }

    @Override
    protected CloudApi createModel() {
        return new ReminderStore(context);
    }

    @Override
    public void setImageUri(Uri uri) {
        Disposable disposable = Flowable.just(uri)
                .map(iUri -> {
                    // If the path does not decode, decodeFile returns null and the getHeight call
                    // throws, which ends in the error callback and its string_add_fail message.
                    Bitmap bitmap = BitmapFactory.decodeFile(iUri.getPath());
                    //圖片寬或者高不是240，重新設置
                    if (bitmap.getHeight() != 240 || bitmap.getWidth() != 240) {
                        // For example, a 320x240 image fails the width test and is stretched to
                        // 240x240 without keeping its aspect ratio, then written over the original
                        // file as PNG. A 240x240 image skips this block.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, true);
                        //存到路徑去
                        if (iUri.getPath() != null) {
                            try (BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(new File(iUri.getPath())))) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            }
                        }
                    }
                    // saveBitmap receives the path and the current bitmap in both cases, scaled or
                    // not.
                    BitmapUtils.saveBitmap(iUri.getPath(), bitmap);

                    // The preview is made from the 240x240 bitmap at 150x150, the same size used
                    // for folder images in setImageFile.
                    Bitmap temp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    Bitmap mask = BitmapFactory.decodeResource(
                            context.getResources(), R.mipmap.ic_dial_preview_bg);
                    Bitmap newBitmap = BitmapUtils.overlay(temp, mask);

                    return new CustomerDialBean(bitmap, iUri.getPath(), newBitmap);
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(customerDialBeans -> {
                    if (view != null) {
                        view.showCustomDial(customerDialBeans);
                    }
                }, throwable -> {
                    // context is checked as well because getString needs it for the message.
                    if (view != null && context != null) {
                        view.showMessage(context.getString(R.string.string_add_fail));
                    }
                });
        addDisposable(disposable);
    }
}
