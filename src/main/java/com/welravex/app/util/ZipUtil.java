package com.welravex.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ZipUtil {
    /**
     * @param srcPath 源文件路径
     * @param dstPath 目标文件路径
     * @throws Exception
     */
    public static void unzip(String srcPath, String dstPath) throws Exception {
        // 获取压缩文件inputstream
        ZipInputStream zis = new ZipInputStream(new FileInputStream(srcPath));
        ZipEntry zipEntry;
        String outPathString = dstPath;
        // The trailing separator keeps a sibling such as "out2" from matching the prefix "out".
        String canonicalOutPath = new File(outPathString).getCanonicalPath() + File.separator;
        // 遍历
        while ((zipEntry = zis.getNextEntry()) != null) {
            String entryName = zipEntry.getName();
            // 跳过指向目标目录之外的条目
            if (!new File(outPathString + File.separator + entryName).getCanonicalPath().startsWith(canonicalOutPath)) {
                continue;
            }
            // 文件类型为文件夹，则新建文件夹
            if (zipEntry.isDirectory()) {
                // Drops the trailing '/' that marks a directory entry.
                entryName = entryName.substring(0, entryName.length() - 1);
                File entryFolder = new File(outPathString + File.separator + entryName);
                entryFolder.mkdirs();
            } else {// 文件类型为文件，则解压该文件到相应的路径下
                LogHelper.debug("ZIP", outPathString + File.separator + entryName);
                File entryFile = new File(outPathString + File.separator + entryName);
                if (!entryFile.exists()) {
                    LogHelper.debug("ZIP", "Create the file:" + outPathString + File.separator + entryName);
                    entryFile.getParentFile().mkdirs();
                    entryFile.createNewFile();
                }
                // An existing file is overwritten; streams are not closed if an exception is
                // thrown midway.
                FileOutputStream fos = new FileOutputStream(entryFile);
                byte[] buffer = new byte[1024];
                int n;
                while ((n = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                    fos.flush();
                }
                fos.close();
            }
        }
        zis.close();
    }
}
