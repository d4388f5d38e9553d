package app.band.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BandUtilTest {

    @Test
    public void datesAreEpochSecondsAndDaysStartAtMidnight() {
        long day = DateUtils.parseDate("2024-02-28");
        assertEquals("2024-02-28 00:00:00", DateUtils.format(day, "yyyy-MM-dd HH:mm:ss"));
        // a time after the date is ignored: the key of a day row
        assertEquals(day, DateUtils.parseDate("2024-02-28 17:45:10"));
        assertEquals(day + 17 * 3600 + 45 * 60 + 10, DateUtils.parseTimestamp("2024-02-28 17:45:10"));
        assertEquals(0, DateUtils.parseDate("not a date"));
        assertEquals("2024-03-01", DateUtils.offsetDay(2, "2024-02-28", "yyyy-MM-dd"));
        assertEquals("25:01:05", DateUtils.formatDuration(25 * 3600 + 65));
    }

    @Test
    public void bytesConvertToHexAndBack() {
        byte[] bytes = {0x00, (byte) 0xAB, 0x7F};
        assertEquals("00AB7F", HexUtils.toHex(bytes));
        assertArrayEquals(bytes, HexUtils.fromHex("00ab7f"));
        assertNull(HexUtils.fromHex("ABC"));
        assertNull(HexUtils.fromHex("zz"));
        assertArrayEquals(new byte[]{1, 2, 3}, LanguageUtil.concat(new byte[]{1}, new byte[]{2, 3}));
        byte[] large = new byte[300];
        java.util.Arrays.fill(large, (byte) 0xFF);
        // 300 x 255 = 76500, kept to 16 bits
        assertEquals(76500 & 0xFFFF, LanguageUtil.checksum(large));
    }

    @Test
    public void storedValuesKeepTheTypeOfTheirDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SpHelper.put(context, "mac", "AA:BB");
        SpHelper.put(context, "bind_device", true);
        SpHelper.put(context, "FIRMWARE_INFO", "version", 3);
        assertEquals("AA:BB", SpHelper.get(context, "mac", ""));
        assertEquals(true, SpHelper.get(context, "bind_device", false));
        assertEquals(3, SpHelper.get(context, "FIRMWARE_INFO", "version", 0));
        // the named file and the app-wide file are apart
        assertEquals(0, SpHelper.get(context, "version", 0));
    }
}
