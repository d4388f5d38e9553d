package app.dial.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BinEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int errorCode;
    private byte[][] written;

    private final EncodeCallback callback = new EncodeCallback() {
        @Override
        public void onSuccess(byte[] data1, byte[] data2) {
            written = new byte[][]{data1, data2};
        }

        @Override
        public void onError(int code, String msg) {
            errorCode = code;
        }
    };

    /** A template: 40-byte header (timestamp at 0x14, RLE length at 0x1C), then one run block. */
    private static byte[] template(int pixels, int timestamp) {
        byte[] bin = new byte[44];
        bin[0x14] = (byte) (timestamp >> 24);
        bin[0x15] = (byte) (timestamp >> 16);
        bin[0x16] = (byte) (timestamp >> 8);
        bin[0x17] = (byte) timestamp;
        bin[0x1F] = 4;
        bin[40] = (byte) (0x80 | pixels >> 8);
        bin[41] = (byte) pixels;
        return bin;
    }

    /** Decodes the RLE data after the header, checking that no raw block holds over 100 pixels. */
    private static byte[] decode(byte[] bin) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 40; i < bin.length; ) {
            int count = (bin[i] & 0x7F) << 8 | bin[i + 1] & 0xFF;
            if ((bin[i] & 0x80) != 0) {
                for (int j = 0; j < count; j++) {
                    out.write(bin, i + 2, 2);
                }
                i += 4;
            } else {
                assertTrue("raw block of " + count, count <= 100);
                out.write(bin, i + 2, 2 * count);
                i += 2 + 2 * count;
            }
        }
        return out.toByteArray();
    }

    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | b[offset + 3] & 0xFF;
    }

    @Test
    public void encodePutsTheBackgroundInBothFilesAndWritesThem() throws Exception {
        // 16 x 16 pixels of different colours: each half is 128 distinct pixels, more than one raw block
        Bitmap background = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                background.setPixel(x, y, Color.rgb(x * 16, y * 16, 8));
            }
        }
        File high = new File(folder.getRoot(), "dial/res1.bin");
        File low = new File(folder.getRoot(), "dial/res2.bin");

        BinEncoder.getInstance().encode(template(200, 0x01020304), template(200, 7), background, null,
                high.getPath(), low.getPath(), callback);

        assertArrayEquals(Files.readAllBytes(high.toPath()), written[0]);
        assertArrayEquals(Files.readAllBytes(low.toPath()), written[1]);
        for (byte[] bin : written) {
            assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xBB, (byte) 0xBB, 'D', 'A', 'I', 'L'},
                    Arrays.copyOf(bin, 8));
            // the high-quality template's timestamp goes into both headers
            assertEquals(0x01020304, readInt(bin, 0x14));
            byte[] raw = decode(bin);
            assertEquals(400, readInt(bin, 0x18));
            assertEquals(400, raw.length);
            assertEquals(bin.length - 40, readInt(bin, 0x1C));
            assertEquals(XorChecksum.compute(raw), readInt(bin, 0x20));
            // plane header at offset 12: width 16, height 16
            assertArrayEquals(new byte[]{0x10, 0x10, 0, 16, 0, 16, 0x01, 0x1B}, Arrays.copyOfRange(raw, 12, 20));
        }
        // column-major RGB565: first pixel of the upper half (0, 0), of the lower half (0, 8)
        byte[] upper = decode(written[0]);
        byte[] lower = decode(written[1]);
        assertEquals(Color.rgb(0, 0, 8) >> 3 & 0x1F, upper[21] & 0x1F);
        assertEquals((128 >> 2) << 5 | 1, (lower[20] & 0xFF) << 8 | lower[21] & 0xFF);
    }

    @Test
    public void aRunOfMoreThan32767EqualPixelsKeepsItsLength() throws Exception {
        // a template of two run blocks, 32767 and 16 black pixels; the background keeps them black
        byte[] template = Arrays.copyOf(template(0x7FFF, 0), 48);
        template[0x1F] = 8;
        template[44] = (byte) 0x80;
        template[45] = 16;
        String path = new File(folder.getRoot(), "a.bin").getPath();

        BinEncoder.getInstance().encode(template, template, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null,
                path, path, callback);

        assertEquals(2 * (0x7FFF + 16), decode(written[0]).length);
    }

    @Test
    public void encodeReportsEachFailure() throws Exception {
        Bitmap background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String path = new File(folder.getRoot(), "a.bin").getPath();

        BinEncoder.getInstance().encode(null, template(100, 0), background, null, path, path, callback);
        assertEquals(2, errorCode);

        byte[] invalid = template(100, 0);
        invalid[0x1F] = 9; // says more data than follows the header
        errorCode = 0;
        BinEncoder.getInstance().encode(invalid, template(100, 0), background, null, path, path, callback);
        assertEquals(2, errorCode);

        errorCode = 0;
        BinEncoder.getInstance().encode(template(100, 0), template(100, 0), null, null, path, path, callback);
        assertEquals(4, errorCode);

        // the folder to write into is a file
        String blocked = new File(folder.newFile("file"), "a.bin").getPath();
        errorCode = 0;
        BinEncoder.getInstance().encode(template(100, 0), template(100, 0), background, null, blocked, blocked, callback);
        assertEquals(5, errorCode);
        assertNull(written);
    }
}
