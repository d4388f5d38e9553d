package app.dial.encode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes encoded watch-face files to storage.
 */
public class BinFileWriter {

    /**
     * Writes the bytes to the file at the path, creating its folder if needed; returns whether all
     * bytes were written.
     */
    public static boolean write(String path, byte[] data, boolean append) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
