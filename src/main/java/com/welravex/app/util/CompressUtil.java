package com.welravex.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class CompressUtil {
    public static byte[] inflate(byte[] srcBytes) {
        Inflater myInflater = new Inflater();
        myInflater.setInput(srcBytes, 0, srcBytes.length);
        List<Byte> cBytes = new ArrayList<>();
        // Loops until the stream ends, with an output buffer the size of the
        // compressed input. Truncated data stops here without an error.
        while (!myInflater.finished()) {
            int buffSize = srcBytes.length;
            byte[] buf = new byte[buffSize];
            int decompressLen = 0;
            try {
                decompressLen = myInflater.inflate(buf);
            } catch (DataFormatException e) {
                e.printStackTrace();
                myInflater.end();
                // Malformed data returns null, which makes inflateToString return null.
                return null;
            }
            for (int i = 0; i < decompressLen; i++) {
                cBytes.add(buf[i]);
            }
            if (decompressLen == 0 && (myInflater.needsInput() || myInflater.needsDictionary())) {
                break;
            }
        }
        byte[] cByteArray = new byte[cBytes.size()];
        for (int i = 0; i < cByteArray.length; i++) {
            cByteArray[i] = cBytes.get(i);
        }
        myInflater.end();
        return cByteArray;
    }


    public static String inflateToString(byte[] src, String charsetName) {
        byte[] inflate_bytes = inflate(src);
        String gZipStr = null;
        if (inflate_bytes == null) {
            return null;
        }
        try {
            gZipStr = new String(inflate_bytes, 0, inflate_bytes.length, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null if the charset is unsupported.
        return gZipStr;
    }

    /**
     * 解压缩GZIP
     *
     * @param zipBuf
     * @param charsetName
     * @return
     */
    public static String gunzipToString(byte[] zipBuf, String charsetName) {
        ByteArrayInputStream bais = null;
        GZIPInputStream gis = null;
        String str = null;
        try {
            bais = new ByteArrayInputStream(zipBuf);
            // The stream buffer and read buffer are sized to the compressed length; an empty array
            // throws IllegalArgumentException.
            gis = new GZIPInputStream(bais, zipBuf.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[zipBuf.length];
            int n = 0;
            while ((n = gis.read(buf)) != -1) {
                // Collects the raw bytes; decoding happens once after the last read.
                baos.write(buf, 0, n);
            }
            str = baos.toString(charsetName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(gis);
            closeQuietly(bais);
        }
        return str;
    }

    /**
     * Closes an Closeable silently. Nothing happens if input is null;
     * runtime exceptions are rethrown, other exceptions are ignored.
     *
     * @param closeable What you want to close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            // Runtime exceptions propagate, while checked exceptions from close are dropped.
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}
