/*
 * Downloads a dial archive when showDeviceName is called and writes it as <name>.zip under the
 * app's "dial" folder on external storage. It then unzips the archive into a folder of the same
 * name and hands the sorted file list to the view. The download runs on the io scheduler, file
 * work on the computation scheduler, and results reach the view on the main thread. Both target
 * paths pass through resolveInside so that a name cannot leave the dial folder.
 */
package com.welravex.app.presenter;

import android.os.Environment;

import com.welravex.app.contract.DeviceNameCommandView;
import com.welravex.app.contract.DownloadApi;
import com.welravex.app.contract.FileDataView;
import com.welravex.app.dao.FileDownloadStore;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.ZipUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Downloads a dial archive, unzips it and lists its files with folders first.
 */
public class DialDownloadPresenter extends ModelPresenterBase<DownloadApi, FileDataView> implements DeviceNameCommandView {

    public DialDownloadPresenter(FileDataView iView) {
        super(iView);
    }

    @Override
    public void showDeviceName(String iName) {
        // iName serves both as the zip file name and as the unpack folder name. An exception in
        // any step skips the rest of the chain and reaches the error callback.
        Disposable disposable = model.downloadFile()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(ResponseBody::byteStream)
                .observeOn(Schedulers.computation())
                .map(inputStream -> {
                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            context.getPackageName() + File.separator + "dial");
                    FileUtils.ensureDir(dir);

                    File zip = resolveInside(dir, iName + ".zip");
                    FileUtils.writeStream(zip, inputStream);

                    return zip;
                })
                .map(zip -> {
                    // The folder path is built again here in the same way, so both steps resolve
                    // to the same dial folder.
                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            context.getPackageName() + File.separator + "dial");
                    FileUtils.ensureDir(dir);

                    File unzip = resolveInside(dir, iName);
                    FileUtils.ensureDir(unzip);
                    ZipUtil.unzip(zip.getAbsolutePath(), unzip.getAbsolutePath());

                    List<File> files = FileUtils.listFiles(unzip.getAbsolutePath());
                    // Folders sort before files, and names within each group compare with
                    // String.compareTo, which is case-sensitive. For a folder "z" and files
                    // "b.png" and "a.png", the order is z, a.png, b.png.
                    Collections.sort(files, (o1, o2) -> {
                        if (o1.isDirectory() && o2.isFile()) {
                            return -1;
                        }
                        if (o1.isFile() && o2.isDirectory()) {
                            return 1;
                        }
                        return o1.getName().compareTo(o2.getName());
                    });
                    return files;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (view != null) {
                        // A null or empty list is reported through showDeleteResult instead of
                        // showFiles.
                        if (data != null && data.size() > 0) {
                            view.showFiles(data);
                        } else {
                            view.showDeleteResult();
                        }
                    }
                }, throwable -> {
                    if (view != null) {
                        // The view receives the exception message itself, which may be null.
                        view.showFileName(throwable.getMessage());
                    }
                });
        addDisposable(disposable);
    }

    @Override
    protected DownloadApi createModel() {
        return new FileDownloadStore(context);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x" gives a path
     * outside dir plus separator and throws. The trailing separator also rejects a sibling such as
     * "dial2" that only shares the prefix.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid dial name: " + name);
        }
        return file;
    }
}
