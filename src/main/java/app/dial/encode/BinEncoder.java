/*
 * Rebuilds a pair of RLE-packed bin images, a high-quality and a low-quality one, so that they
 * carry a new background and an optional preview picture. encode validates both inputs and splits
 * each into a 40-byte header and a data section whose length readDataLength takes from the header.
 * It expands each data section with decodeRle and overwrites fixed offsets with RGB565 planes from
 * bitmapToRgb565Planes. It then repacks each buffer with compressRle and builds a fresh header
 * with buildHeader from the lengths, XorChecksum values and the high file's timestamp. Finally it
 * joins header and data, writes both results through BinFileWriter and reports through the
 * EncodeCallback; the top half of each bitmap goes into the high-quality buffer and the bottom
 * half into the low-quality one.
 */
package app.dial.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinEncoder implements Encoder {

    /**
     * Lazily created shared instance, set only by getInstance.
     */
    private static BinEncoder instance = null;

    public static Encoder getInstance() {
        if (instance == null) {
            synchronized (BinEncoder.class) {
                // The second null check, made under the class lock, lets a thread that waited for
                // the lock reuse the instance another thread just created instead of making a
                // second one.
                if (instance == null) {
                    instance = new BinEncoder();
                }
            }
        }
        return instance;
    }

    /*
     * 根据高质量的bin文件生成低质量的bin文件
     * 步骤：
     * 1.读取高，低品质的bin文件，分别得到HEADER和DATA
     * 2.对DATA进行解RLE使其变成原始数据
     * 3.用照片数据替换原bin里的背景，和预览图
     * 4.替换完成后对新DATA进行RLE压缩
     * 5.生成新HEADER(放置tag和校验值)，和DATA拼接形成新的BIN文件，并根据要求写入到文件
     */
    @Override
    public void encode(byte[] highBinData, byte[] lowBinData, Bitmap bgBitmap, Bitmap previewBitmap, String highBinPath, String lowBinPath, EncodeCallback callback) {
        // Missing bin data is reported with code 2 before any parsing; with a null callback every
        // failure below is a silent return.
        if (highBinData == null || lowBinData == null) {
            if (callback != null) {
                callback.onError(2, "the bin file data is null");
            }
            return;
        }
        // Only the background bitmap is required here; a null previewBitmap just skips the preview
        // step further down.
        if (bgBitmap == null) {
            if (callback != null) {
                callback.onError(4, "the background image or preview image data is null");
            }
            return;
        }
        int srcDataLength1 = readDataLength(highBinData);
        int srcDataLength2 = readDataLength(lowBinData);
        // A header failing readDataLength's checks also gives code 2, and passing them guarantees
        // the array copies below stay inside each input.
        if (srcDataLength1 < 0 || srcDataLength2 < 0) {
            if (callback != null) {
                callback.onError(2, "the bin file data is invalid");
            }
            return;
        }
        // Element 0 is the top half and element 1 the bottom half, each starting with its own
        // 8-byte plane header.
        List<byte[]> rgb565Png = bitmapToRgb565Planes(bgBitmap);
        // 背景图上半部分、下半部分数据
        byte[] rgb565BgData1 = rgb565Png.get(0);
        byte[] rgb565BgData2 = rgb565Png.get(1);
        // 原始bin文件
        // 原始bin文件数据头
        byte[] srcBinHeader1 = new byte[40];
        byte[] srcBinHeader2 = new byte[40];

        // Only the srcDataLength bytes right after the header are copied, so any trailing bytes in
        // the input are dropped.
        System.arraycopy(highBinData, 0, srcBinHeader1, 0, srcBinHeader1.length);
        // 源文件数据1
        byte[] srcBinData1 = new byte[srcDataLength1];
        System.arraycopy(highBinData, srcBinHeader1.length, srcBinData1, 0, srcBinData1.length);

        System.arraycopy(lowBinData, 0, srcBinHeader2, 0, srcBinHeader2.length);
        // 源文件数据2
        byte[] srcBinData2 = new byte[srcDataLength2];
        System.arraycopy(lowBinData, srcBinHeader2.length, srcBinData2, 0, srcBinData2.length);
        // 原有数据解rle解压
        byte[] bgBinData1 = decodeRle(srcBinData1);
        byte[] bgBinData2 = decodeRle(srcBinData2);

        // 替换图片数据部分
        // 替换原raw数据部分，使用数据的原有长度
        if (rgb565BgData1.length + 12 < bgBinData1.length) {
            System.arraycopy(rgb565BgData1, 0, bgBinData1, 12, rgb565BgData1.length);
        }
        if (rgb565BgData2.length + 12 < bgBinData2.length) {
            System.arraycopy(rgb565BgData2, 0, bgBinData2, 12, rgb565BgData2.length);
        }

        // 预览图部分
        if (previewBitmap != null) {
            List<byte[]> rgb565Pre = bitmapToRgb565Planes(previewBitmap);
            byte[] rgb565PreData1 = rgb565Pre.get(0);
            byte[] rgb565PreData2 = rgb565Pre.get(1);
            // Same fit rule for the preview planes at offset 57620; the two checks are separate,
            // so one buffer can take the new preview while the other keeps its old one.
            if (rgb565PreData1.length + 57620 < bgBinData1.length) {
                System.arraycopy(rgb565PreData1, 0, bgBinData1, 57620, rgb565PreData1.length);
            }
            if (rgb565PreData2.length + 57620 < bgBinData2.length) {
                System.arraycopy(rgb565PreData2, 0, bgBinData2, 57620, rgb565PreData2.length);
            }
        }

        // 获取bin文件时间戳部分数据
        byte[] binTimeStamp = new byte[4];
        // The four timestamp bytes are taken from offset 0x14 of the high-quality header only, and
        // the same bytes go into both new headers.
        System.arraycopy(srcBinHeader1, 0x14, binTimeStamp, 0, binTimeStamp.length);

        // 再次rle压缩数据
        byte[] rleBin1Data = compressRle(bgBinData1);
        byte[] rleBin2Data = compressRle(bgBinData2);
        String temp = "rleBin1Byte = " + rleBin1Data.length + " ; " + rleBin2Data.length;
        // 生成bin文件
        int rawCheckSum1 = XorChecksum.compute(bgBinData1);
        int rleCheckSum1 = XorChecksum.compute(rleBin1Data);
        byte[] binHeader1 = buildHeader(binTimeStamp, bgBinData1.length, rleBin1Data.length, rawCheckSum1, rleCheckSum1);

        int rawCheckSum2 = XorChecksum.compute(bgBinData2);
        int rleCheckSum2 = XorChecksum.compute(rleBin2Data);
        byte[] binHeader2 = buildHeader(binTimeStamp, bgBinData2.length, rleBin2Data.length, rawCheckSum2, rleCheckSum2);

        // Output layout is the 40-byte header directly followed by the packed data, the same
        // layout readDataLength and encode expect on input.
        byte[] resBin1 = new byte[binHeader1.length + rleBin1Data.length];
        byte[] resBin2 = new byte[binHeader2.length + rleBin2Data.length];
        System.arraycopy(binHeader1, 0, resBin1, 0, binHeader1.length);
        System.arraycopy(rleBin1Data, 0, resBin1, binHeader1.length, rleBin1Data.length);

        System.arraycopy(binHeader2, 0, resBin2, 0, binHeader2.length);
        System.arraycopy(rleBin2Data, 0, resBin2, binHeader2.length, rleBin2Data.length);
        // 写入数据到文件
        boolean result1 = BinFileWriter.write(highBinPath, resBin1, false);
        boolean result2 = BinFileWriter.write(lowBinPath, resBin2, false);
        if (result1 && result2) {
            if (callback != null) {
                callback.onSuccess(resBin1, resBin2);
            }
        } else {
            if (callback != null) {
                callback.onError(5, "write data to file is error");
            }
        }
    }

    // 读取bin文件头中的数据长度，长度不合法时返回-1
    private int readDataLength(byte[] binData) {
        // Input shorter than a header has no length field to read.
        if (binData.length < 40) {
            return -1;
        }
        // Big-endian 32-bit value from bytes 28..31, the packed-length field that buildHeader
        // writes at 0x1C; each byte is masked so sign extension of negative bytes cannot spill
        // into the other bytes.
        int length = ((binData[28] << 24) & 0xFF000000) | ((binData[29] << 16) & 0x00FF0000) | ((binData[30] << 8) & 0x0000FF00) | ((binData[31] & 0x000000FF));
        // A set top bit makes the value negative and is rejected; the value must also fit in what
        // follows the header, e.g. a 1000-byte input allows at most 960.
        if (length < 0 || length > binData.length - 40) {
            return -1;
        }
        return length;
    }

    // 编码RLE部分数据
    private byte[] compressRle(byte[] rgb565Data) {
        // 临时存放当前临近的两个byte[2]
        List<byte[]> tempByteList = new ArrayList<>();
        // Pass one splits the 2-byte pixels into groups in listArray, either runs of at least
        // three equal pixels or literal stretches between them; tempByteList holds the group being
        // built and equalRGBCount how many of its trailing pixels are equal.
        List<List<byte[]>> listArray = new ArrayList<>();
        // 相同像素总个数
        int equalRGBCount = 0;
        // Input is read two bytes per pixel; each pixel gets a fresh array because the lists keep
        // references to it.
        for (int i = 0; i < rgb565Data.length; ) {
            byte[] pixel = new byte[2];
            pixel[0] = rgb565Data[i];
            pixel[1] = rgb565Data[i + 1];
            if (tempByteList.size() == 0) {
                tempByteList.add(pixel);
                equalRGBCount = 1;
            } else if (Arrays.equals(tempByteList.get(tempByteList.size() - 1), pixel)) {
                tempByteList.add(pixel);
                equalRGBCount++;
                // When a third equal pixel arrives, the pixels before the run are flushed as a
                // literal group and tempByteList keeps only the run, e.g. A B B B flushes [A] and
                // keeps [B B B].
                if (equalRGBCount >= 3) {
                    if (tempByteList.size() > equalRGBCount) {
                        List<byte[]> literalPixels = new ArrayList<>();
                        for (int j = 0; j < tempByteList.size() - equalRGBCount; j++) {
                            literalPixels.add(tempByteList.get(j));
                        }
                        listArray.add(literalPixels);
                    }

                    List<byte[]> runPixels = new ArrayList<>();
                    for (int j = tempByteList.size() - equalRGBCount; j < tempByteList.size(); j++) {
                        runPixels.add(tempByteList.get(j));
                    }
                    tempByteList.clear();
                    tempByteList.addAll(runPixels);
                }
            } else {
                // A differing pixel ends a run, which is stored as its own group; after fewer than
                // three repeats the pixel just extends the literal stretch and the repeat count
                // restarts at 1.
                if (equalRGBCount >= 3) {
                    listArray.add(tempByteList);
                    tempByteList = new ArrayList<>();
                    tempByteList.add(pixel);
                    equalRGBCount = 1;
                } else {
                    tempByteList.add(pixel);
                    equalRGBCount = 1;
                }
            }
            i += 2;
        }
        // The last open group is always stored, even when empty; an empty group yields no bytes
        // because chunkList returns no chunks for it, so empty input gives an empty result.
        listArray.add(tempByteList);
        // 数据加处理
        List<List<Byte>> resultByteArray = new ArrayList<>();
        for (int i = 0; i < listArray.size(); i++) {
            List<byte[]> group = listArray.get(i);
            // 编码rle
            List<Byte> result = new ArrayList<>();
            // Run groups are recognized by their first three pixels being equal; each chunk of at
            // most 0x7FFF pixels becomes four bytes, a big-endian count with bit 15 set and then
            // one pixel, e.g. five pixels 12 34 give 80 05 12 34.
            if (group.size() >= 3 && Arrays.equals(group.get(0), group.get(1)) && Arrays.equals(group.get(1), group.get(2))) {
                for (List<byte[]> runChunk : chunkList(group, 0x7FFF)) {
                    int count = runChunk.size();
                    count = count | 0x8000;
                    result = new ArrayList<>();
                    result.add((byte) ((count >> 8) & 0xFF));
                    result.add((byte) (count & 0xFF));
                    result.add(runChunk.get(0)[0]);
                    result.add(runChunk.get(0)[1]);
                    resultByteArray.add(result);
                }
            } else {
                // Literal chunks hold at most 100 pixels, so the count's high byte is zero and bit
                // 15 stays clear, which is how decodeRle tells them from runs; each chunk is the
                // count followed by all its pixels.
                List<List<byte[]>> lists = chunkList(group, 100);
                for (int j = 0; j < lists.size(); j++) {
                    List<byte[]> literalChunk = lists.get(j);
                    int count = literalChunk.size();
                    result = new ArrayList<>();
                    result.add((byte) ((count >> 8) & 0xFF));
                    result.add((byte) (count & 0xFF));
                    for (byte[] bt : literalChunk) {
                        result.add(bt[0]);
                        result.add(bt[1]);
                    }
                    resultByteArray.add(result);
                }
            }
        }
        // 转为list byte
        List<Byte> resultBytes = new ArrayList<>();
        for (int i = 0; i < resultByteArray.size(); i++) {
            resultBytes.addAll(resultByteArray.get(i));
        }
        byte[] result = new byte[resultBytes.size()];
        for (int i = 0; i < resultBytes.size(); i++) {
            result[i] = resultBytes.get(i);
        }
        return result;
    }


    // 生成头部 tag以及数据长度校验值等
    private byte[] buildHeader(byte[] timestamp, int rawDataLength, int rleDataLength, int rawChecksum, int rleChecksum) {
        // Layout is the tag bytes, then the four timestamp bytes at 0x14, then four big-endian
        // 32-bit fields: decoded length, packed length, decoded checksum and packed checksum.
        byte[] result = new byte[0x28];
        // bin文件头tag字节标志
        result[0x0] = (byte) 0xAA;
        result[0x1] = (byte) 0xAA;
        result[0x2] = (byte) 0xBB;
        result[0x3] = (byte) 0xBB;
        result[0x4] = (byte) 0x44;
        result[0x5] = (byte) 0x41;
        result[0x6] = (byte) 0x49;
        result[0x7] = (byte) 0x4C;
        // 空格及RLE标志字节
        result[0x8] = (byte) 0x20;
        result[0x9] = (byte) 0x20;
        result[0xA] = (byte) 0x20;
        result[0xB] = (byte) 0x20;
        result[0xC] = (byte) 0x52;
        result[0xD] = (byte) 0x4C;
        result[0xE] = (byte) 0x45;
        result[0xF] = (byte) 0x20;
        result[0x10] = (byte) 0x20;
        result[0x11] = (byte) 0x20;
        result[0x12] = (byte) 0x20;
        result[0x13] = (byte) 0x20;

        // 时间戳
        result[0x14] = timestamp[0];
        result[0x15] = timestamp[1];
        result[0x16] = timestamp[2];
        result[0x17] = timestamp[3];

        // 原始数据长度
        result[0x18] = (byte) ((rawDataLength >> 24) & 0xFF);
        result[0x19] = (byte) ((rawDataLength >> 16) & 0xFF);
        result[0x1A] = (byte) ((rawDataLength >> 8) & 0xFF);
        result[0x1B] = (byte) (rawDataLength & 0xFF);

        // RLE后数据长度
        result[0x1C] = (byte) ((rleDataLength >> 24) & 0xFF);
        result[0x1D] = (byte) ((rleDataLength >> 16) & 0xFF);
        result[0x1E] = (byte) ((rleDataLength >> 8) & 0xFF);
        result[0x1F] = (byte) (rleDataLength & 0xFF);

        // 原始数据校验值
        result[0x20] = (byte) ((rawChecksum >> 24) & 0xFF);
        result[0x21] = (byte) ((rawChecksum >> 16) & 0xFF);
        result[0x22] = (byte) ((rawChecksum >> 8) & 0xFF);
        result[0x23] = (byte) (rawChecksum & 0xFF);

        // RLE压缩后的数据校验值
        result[0x24] = (byte) ((rleChecksum >> 24) & 0xFF);
        result[0x25] = (byte) ((rleChecksum >> 16) & 0xFF);
        result[0x26] = (byte) ((rleChecksum >> 8) & 0xFF);
        result[0x27] = (byte) (rleChecksum & 0xFF);

        return result;
    }

    // rle解压
    private byte[] decodeRle(byte[] rawData) {
        // Each block starts with a 16-bit big-endian header; bit 15 set means one pixel repeated,
        // clear means that many literal pixels follow.
        List<Byte> rgb565DataL = new ArrayList<>();

        int curRLEDataIdx = 0;
        // At least the two header bytes must remain; a single trailing byte is ignored.
        while (curRLEDataIdx + 1 < rawData.length) {
            if ((rawData[curRLEDataIdx] & 0x80) != 0) {
                // A run block is four bytes long, and a truncated one ends decoding.
                if (curRLEDataIdx + 3 >= rawData.length) {
                    break;
                }
                // The low 15 bits are the repeat count, e.g. 80 03 12 34 expands to 12 34 12 34 12
                // 34.
                short rleCounter = (short) ((rawData[curRLEDataIdx] << 8) & 0x7F00 | (rawData[curRLEDataIdx + 1] & 0x00FF));
                for (int j = 0; j < rleCounter; j++) {
                    rgb565DataL.add(rawData[curRLEDataIdx + 2]);
                    rgb565DataL.add(rawData[curRLEDataIdx + 3]);
                }
                curRLEDataIdx += 4;
            } else {
                // To decode a RAW block, first read another 16 bit value 
                // that tells how many pixels there are in the block
                short rawCounter = (short) ((rawData[curRLEDataIdx] << 8) & 0xFF00 | (rawData[curRLEDataIdx + 1] & 0x00FF));

                // Bytes past the end of the input are skipped, so a truncated literal block yields
                // only the pixels present.
                for (int i = curRLEDataIdx + 2; i < (curRLEDataIdx + 2 + (2 * rawCounter)); i++) {
                    if (i < rawData.length) {
                        rgb565DataL.add(rawData[i]);
                    }
                }
                // Skips the 2-byte header plus 2 bytes per pixel, e.g. a count of 3 advances by 8.
                curRLEDataIdx += 2 * (rawCounter + 1);
            }
        }
        byte[] result = new byte[rgb565DataL.size()];
        for (int i = 0; i < rgb565DataL.size(); i++) {
            result[i] = rgb565DataL.get(i);
        }
        return result;
    }


    // 分割成chunk块
    private List<List<byte[]>> chunkList(List<byte[]> inList, int chunkSize) {
        // Splits inList into consecutive sublists of at most chunkSize elements, keeping their
        // order, e.g. 250 elements with size 100 give 100, 100 and 50; an empty list gives no
        // sublists.
        List<List<byte[]>> outList = new ArrayList<>();
        int countNumber = 0;
        List<byte[]> item = new ArrayList<>();
        for (int i = 0; i < inList.size(); ) {
            if (countNumber < chunkSize) {
                item.add(inList.get(i));
                countNumber++;
                // The last element closes the open chunk, since no later iteration would store it.
                if (i == inList.size() - 1) {
                    outList.add(item);
                }
            } else {
                outList.add(item);
                item = new ArrayList<>();
                item.add(inList.get(i));
                if (i == inList.size() - 1) {
                    outList.add(item);
                }
                countNumber = 1;
            }
            i++;
        }

        return outList;
    }



    /**
     * Converts the bitmap into two RGB565 planes, one for rows 0 to (height+1)/2-1 and one for the
     * remaining rows. Each plane starts with an 8-byte header: 10 10, then width and the height
     * rounded up to even as big-endian 16-bit values, then 01 1B. Pixels follow column by column,
     * top to bottom within a column, two bytes each with the high byte first.
     */
    private List<byte[]> bitmapToRgb565Planes(Bitmap bitmap) {
        List<byte[]> resultList = new ArrayList<byte[]>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        List<Byte> resultPlanes1Byte = new ArrayList<>();

        resultPlanes1Byte.add((byte) 0x10);
        resultPlanes1Byte.add((byte) 0x10);
        resultPlanes1Byte.add((byte) ((width >> 8) & 0xFF));
        resultPlanes1Byte.add((byte) (width & 0xFF));
        // The height field is rounded up to even, e.g. height 5 is stored as 6.
        resultPlanes1Byte.add((byte) ((((height + 1) / 2) * 2 >> 8) & 0xFF));
        resultPlanes1Byte.add((byte) (((((height + 1) / 2) * 2) & 0xFF)));
        resultPlanes1Byte.add((byte) 0x01);
        resultPlanes1Byte.add((byte) 0x1B);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < (height + 1) / 2; y++) {
                int pixel = bitmap.getPixel(x, y);
                int r = 0;
                int g = 0;
                int b = 0;
                // Fully transparent pixels become 0; otherwise the channels are cut to 5, 6 and 5
                // bits, e.g. r=255, g=128, b=0 gives F800 | 0400 = FC00.
                if (Color.alpha(pixel) != 0) {
                    r = (0x001f & (Color.red(pixel) >> 3)) << 11;
                    g = (0x003f & (Color.green(pixel) >> 2)) << 5;
                    b = (0x001f & (Color.blue(pixel) >> 3));
                }
                int value = (0x0000FFFF & (r | g | b));
                resultPlanes1Byte.add((byte) ((value >> 8) & 0xFF));
                resultPlanes1Byte.add((byte) (value & 0xFF & 0xFF));

            }
        }
        byte[] result = new byte[resultPlanes1Byte.size()];
        for (int i = 0; i < resultPlanes1Byte.size(); i++) {
            result[i] = resultPlanes1Byte.get(i);
        }
        resultList.add(result);

        List<Byte> resultPlanes2Byte = new ArrayList<>();
        resultPlanes2Byte.add((byte) 0x10);
        resultPlanes2Byte.add((byte) 0x10);
        resultPlanes2Byte.add((byte) ((width >> 8) & 0xFF));
        resultPlanes2Byte.add((byte) (width & 0xFF));
        resultPlanes2Byte.add((byte) ((((height + 1) / 2) * 2 >> 8) & 0xFF));
        resultPlanes2Byte.add((byte) (((((height + 1) / 2) * 2) & 0xFF)));
        resultPlanes2Byte.add((byte) 0x01);
        resultPlanes2Byte.add((byte) 0x1B);
        for (int x = 0; x < width; x++) {
            // The bottom plane starts at row (height+1)/2, e.g. rows 3 and 4 of a 5-row bitmap.
            for (int y = (height + 1) / 2; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                int r = 0;
                int g = 0;
                int b = 0;
                if (Color.alpha(pixel) != 0) {
                    r = (0x001f & (Color.red(pixel) >> 3)) << 11;
                    g = (0x003f & (Color.green(pixel) >> 2)) << 5;
                    b = (0x001f & (Color.blue(pixel) >> 3));
                }
                int value = (0x0000FFFF & (r | g | b));
                resultPlanes2Byte.add((byte) ((value >> 8) & 0xFF));
                resultPlanes2Byte.add((byte) (value & 0xFF & 0xFF));
            }

            // For an odd height each column gets one zero pixel, so both planes hold the same
            // number of pixels per column: 5 rows give 3 and 2+1.
            if (height % 2 == 1) {
                resultPlanes2Byte.add((byte) 0x00);
                resultPlanes2Byte.add((byte) 0x00);
            }
        }
        byte[] result2 = new byte[resultPlanes2Byte.size()];
        for (int i = 0; i < resultPlanes2Byte.size(); i++) {
            result2[i] = resultPlanes2Byte.get(i);
        }
        resultList.add(result2);
        return resultList;
    }
}
