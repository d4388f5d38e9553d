/*
 * Handles the response to one watch-face archive download. It writes the bytes under the app files
 * directory, checks the archive and unzips it, then reads the res1 and res2 .bin files and passes
 * both to the dial list view. Every failure calls showProgress with the page index: a network
 * error, a non-200 status, an exception or a missing file. Nothing runs when the presenter's view
 * is null.
 */
package com.welravex.app.presenter;

import com.welravex.app.contract.DialListView;
import com.welravex.app.util.FileUtils;
import com.welravex.app.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DialDownloadCallback implements Callback<ResponseBody> {
    final DialListPresenter presenter;
    final String fileName;
    /**
     * Page index that is handed back to showProgress on every failure path.
     */
    final int pageIndex;

    DialDownloadCallback(DialListPresenter presenter, String fileName, int pageIndex) {
        this.presenter = presenter;
        this.fileName = fileName;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (presenter.view != null) {
            ((DialListView) presenter.view).showProgress(pageIndex);
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (presenter.view != null) {
            if (response.code() == 200 && response.body() != null) {
                ResponseBody body = response.body();
                try {
                    byte[] bytes = body.bytes();
                    // For fileName "face.zip" the folder is filesDir/face and the archive is
                    // written to filesDir/face/face.zip.
                    String localPath = presenter.context.getFilesDir()
                            .getPath() + File.separator + fileName.replace(".zip", "");
                    String localFile = localPath + File.separator + fileName;
                    FileUtils.writeBytes(localFile, bytes);
                    // Runs before unzip, so an archive with an escaping entry throws here, ends in
                    // the catch block, and nothing is extracted.
                    checkEntries(localFile, localPath);
                    ZipUtil.unzip(localFile, localPath);
                    // the archive holds two resource files, res1*.bin and res2*.bin
                    byte[] res1 = null;
                    byte[] res2 = null;
                    File file = new File(localPath);
                    List<String> files = FileUtils.listFiles(file);
                    if (files != null) {
                        // Later matches overwrite earlier ones, and a path that contains both res1
                        // and res2 counts as res1.
                        for (String filePath : files) {
                            if (filePath.contains(".bin")) {
                                if (filePath.contains("res1")) {
                                    res1 = FileUtils.readBytes(filePath);
                                } else if (filePath.contains("res2")) {
                                    res2 = FileUtils.readBytes(filePath);
                                }
                            }
                        }
                    }
                    if (res1 != null && res2 != null) {
                        ((DialListView) presenter.view).onDataReceived(res1, res2);
                    } else {
                        ((DialListView) presenter.view).showProgress(pageIndex);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ((DialListView) presenter.view).showProgress(pageIndex);
                }
            } else {
                ((DialListView) presenter.view).showProgress(pageIndex);
            }
        }
    }

    /**
     * Resolves each entry against destDir and compares canonical paths. With destDir /files/face,
     * the entry "a/b.bin" gives /files/face/a/b.bin and passes, while "../x" gives /files/x and
     * throws. The base folder itself is allowed.
     */
    private static void checkEntries(String zipFile, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String path = new File(destDir, name).getCanonicalPath();
                // Appending the separator stops a sibling folder such as /files/face2 from passing
                // the prefix test.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + name);
                }
            }
        }
    }
}
