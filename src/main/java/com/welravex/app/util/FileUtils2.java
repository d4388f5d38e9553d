package com.welravex.app.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folders and single files: create, list, check, delete, and sizes for display.
 */
public class FileUtils2 {

    /**
     * Creates the folder and its missing parents; true when it exists afterwards.
     */
    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * The files and folders directly in the folder at path; empty when there is none.
     */
    public static List<File> listFiles(String path) {
        File[] children = new File(path).listFiles();
        return children == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(children));
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes a file or an empty folder; true when it is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        return file != null && (file.delete() || !file.exists());
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * A byte count for display: "512B", "1.5KB", "2.25MB", "1.1GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
