package com.welravex.app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reading, writing and deleting whole files, creating and listing folders, file sizes for display,
 * and the file path behind a picked Uri.
 */
public class FileUtils {

    /**
     * Writes bytes to path, creating the missing parent folders.
     */
    public static void writeBytes(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        ensureDir(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Copies the stream to file, creating the missing parent folders, and closes the stream.
     */
    public static void writeStream(File file, InputStream in) throws IOException {
        ensureDir(file.getParentFile());
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        }
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(String path) {
        return readBytes(new File(path));
    }

    /**
     * The file as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(File file) {
        byte[] bytes = readBytes(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Replaces the file's content with text in UTF-8; false when it cannot be written.
     */
    public static boolean writeText(File file, String text) {
        try {
            writeBytes(file.getPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Paths of all files under dir, its subfolders included; empty when dir is not a folder.
     */
    public static List<String> listFiles(File dir) {
        List<String> paths = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    paths.addAll(listFiles(child));
                } else {
                    paths.add(child.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Paths of the images (png, jpg, jpeg, bmp, webp) directly in dir, sorted by name.
     */
    public static List<String> listImagePaths(File dir) {
        List<String> paths = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                String name = child.getName().toLowerCase(Locale.US);
                if (child.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".bmp") || name.endsWith(".webp"))) {
                    paths.add(child.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Android 7 and later: the path the Uri names when it can be read there, else a copy of its
     * content in the cache folder.
     */
    public static String getPathForNougat(Context context, Uri uri) {
        String path = getPathForKitKat(context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        File copy = new File(context.getCacheDir(), getDisplayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            writeStream(copy, in);
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Android 4.4 to 6: resolves the documents providers (external storage, downloads, media),
     * other Uris as before 4.4.
     */
    public static String getPathForKitKat(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return getPathForLegacy(context, uri);
        }
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        switch (String.valueOf(uri.getAuthority())) {
            case "com.android.externalstorage.documents":
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + File.separator + (split.length > 1 ? split[1] : "");
                }
                return null;
            case "com.android.providers.downloads.documents":
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, downloads, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            case "com.android.providers.media.documents":
                Uri media;
                if ("image".equals(split[0])) {
                    media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    media = MediaStore.Files.getContentUri("external");
                }
                return split.length > 1 ? queryData(context, media, "_id=?", new String[]{split[1]}) : null;
            default:
                return null;
        }
    }

    /**
     * Before Android 4.4: a file Uri's path, or the data column of a content Uri.
     */
    public static String getPathForLegacy(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a data column
        }
        return null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            // no display name; the Uri's last segment is used
        }
        String last = uri.getLastPathSegment();
        return last == null ? "picked_file" : new File(last).getName();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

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
