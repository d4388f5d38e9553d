/*
 * Static helpers used across the app: decoding big- and little-endian ints and floats from byte
 * arrays, rate and rounding arithmetic, turning a byte into a low-bit-first binary string and
 * back, option lists for pickers, a minutes/seconds label, contact-name lookup, checks on location
 * providers and notification-listener access, and numeric version comparison. The methods keep no
 * shared state. The links between them are that readFloat builds on readInt, byteToBinaryString
 * finishes through reverse, binaryStringToByte reads the bit order byteToBinaryString writes, and
 * isVersionLower parses each part with parseVersionPart and logs through LogHelper.
 */
package com.welravex.app.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 * <p>
 * 1、字节数组转int    bytesToInt大端序   readInt避免符号位
 * 2、字节数组转float  readFloat大端序    readFloatLE小端序
 * 3、获取语言
 * 4、四舍五入保留double数字
 * 5、反转字符串
 * 6、byte转2进制字符串   byteToBinaryString
 * 7、2进制字符转byte     binaryStringToByte
 * 8、两数相除并保留2位小数
 * 9、判断当前GPS或网络定位是否打开
 */
public class CommonUtil {

    /**
     * 计算 d*1000/time 并四舍五入取整
     *
     * @param d      被除数
     * @param time   除数，不大于0时返回0
     * @return 商
     */
    public static int roundedQuotient(long d, double time) {
        // A non-positive divisor returns 0 before any division, so a zero time never reaches the
        // quotient.
        if (time <= 0.0d) {
            return 0;
        }
        // The dividend is scaled in long arithmetic before the cast, and a quotient that overflows
        // to infinity is reported as 0. Example: d = 5 and time = 3.0 give 5000 / 3.0 = 1666.67,
        // which rounds to 1667.
        double quotient = ((double) (d * 1000)) / time;
        if (Double.isInfinite(quotient)) {
            quotient = 0.0d;
        }
        return (int) Math.round(quotient);
    }

    public static double toKmhRounded(double distance, int duration) {
        // A zero duration with a positive distance yields infinity, which is mapped to 0 instead
        // of being formatted.
        double quotient = distance / (double) duration;
        if (Double.isInfinite(quotient)) {
            quotient = 0.0d;
        }
        // The factor 3.6 converts metres per second to kilometres per hour. Locale.ENGLISH keeps
        // '.' as the decimal separator, so parseDouble can read the two-decimal string back.
        // Example: 1000 over 300 is 3.333; times 3.6 that is 12.0, returned as 12.0.
        return Double.parseDouble(
                String.format(Locale.ENGLISH, "%.2f", quotient * 3.6d)
        );
    }

    /* bytes array to int */
    public static int bytesToInt(byte[] src) {
        // Folds every byte in big-endian order, masking each with 0xff so negative bytes do not
        // sign-extend. An empty array gives 0, and only the last four bytes of a longer array
        // survive. Example: {0x01, 0x02} gives 0x0102 = 258.
        int value = 0;
        for (byte b : src) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /* bytes array to int 最高有效位优先 */
    public static int readInt(byte[] src, int offset) {
        // Reads exactly four bytes starting at offset, most significant first, so offset + 3 must
        // lie inside the array. Each byte is promoted to int with its sign, and the masks cut it
        // back to its own eight bits before the OR.
        return (src[offset] << 24) & 0xFF000000
                | (src[offset + 1] << 16) & 0x00FF0000
                | (src[offset + 2] << 8) & 0x0000FF00
                | (src[offset + 3]) & 0x000000FF;
    }

    /* bytes array to float */
    public static float readFloat(byte[] src, int offset) {
        // Reinterprets the big-endian int as IEEE 754 bits, so bytes 3F 80 00 00 give 1.0f.
        return Float.intBitsToFloat(readInt(src, offset));
    }

    /* bytes array to float 最低有效位优先 */
    public static float readFloatLE(byte[] src, int offset) {
        // The top byte needs no mask because shifting it left by 24 pushes out every
        // sign-extension bit. Bytes 00 00 80 3F give 1.0f, the mirror of readFloat.
        int accum = (src[offset + 0] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((int) src[offset + 3] << 24);
        return Float.intBitsToFloat(accum);
    }

    /**
     * 获取语言
     *
     * @return
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // Returns only the language part of the default locale, such as "en", with no country.
        return locale.getLanguage();
    }

    /**
     * 保留double的数字
     *
     * @param v     待保留double的数字
     * @param scale 保留位数
     * @return
     */
    public static double roundDecimal(double v, int scale) {
        // The BigDecimal holds the exact binary value of v, and rounding half up applies to that
        // value. So 1.25 at scale 1 becomes 1.3, while 2.675, which is stored slightly below,
        // becomes 2.67 at scale 2.
        BigDecimal b = new BigDecimal(v);
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 反转字符串
     *
     * @param str
     * @return
     */
    public static String reverse(String str) {
        return new StringBuffer(str).reverse().toString();
    }

    /**
     * byte转二进制字符串，低位在前
     *
     * @param b byte的值
     * @return 二进制字符串
     */
    public static String byteToBinaryString(byte b) {
        String ret = "";
        for (int i = 0; i < 8; i++) {
            // Shifting right and then left clears the lowest bit, so shifted equals b only when
            // that bit is 0; the last step moves the remaining bits down. Prepending builds
            // most-significant-first text, which reverse turns into low-bit-first text. Example: 6
            // builds "00000110" and is returned as "01100000".
            byte shifted = (byte) (b >> 1);
            shifted = (byte) (shifted << 1);
            ret = ((shifted == b) ? "0" : "1") + ret;
            b = (byte) (shifted >> 1);
        }
        return reverse(ret);
    }

    /**
     * 获取当前的手机号获取联系人信息
     * 如果获取不到就返回空
     *
     * @param context     上下文
     * @param phoneNumber 传入的电话号码
     * @return
     */
    public static String getContactName(Context context, String phoneNumber) {
        String contactName = "";
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER};
        // Uri.encode escapes the number so characters such as '+' or '#' stay inside one path
        // segment of the lookup URI.
        Uri filter = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver resolver = context.getContentResolver();
        Cursor restult = resolver.query(filter, projection, null, null, null);
        if (restult != null) {
            // Only the first matching row is read; no match, or a null cursor, leaves the empty
            // string.
            boolean next = restult.moveToFirst();
            if (next) {
                contactName = restult.getString(restult.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            restult.close();
        }
        return contactName;
    }

    /**
     * 二进制字符串转字节 第i位为'1'时加2^i（只取前7位）
     *
     * @param str 二进制字符串，低位在前
     * @return 字节
     */
    public static byte binaryStringToByte(String str) {
        byte result = 0;
        char[] chars = str.toCharArray();
        // This pairs with byteToBinaryString for values 0 to 127. Example: "01100000" gives 2 + 4
        // = 6. For a negative byte the eighth character is ignored, and characters other than '1'
        // add nothing.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '1') {
                if (i == 0) {
                    result += 1;
                }
                //0000 0010 + result  从后向前
                if (i == 1) {
                    result += 2;
                }
                //0000 0100 + result  从后向前
                if (i == 2) {
                    result += 4;
                }
                //0000 1000 + result  从后向前
                if (i == 3) {
                    result += 8;
                }
                //0001 0000 + result  从后向前
                if (i == 4) {
                    result += 16;
                }
                //0010 0000 + result  从后向前
                if (i == 5) {
                    result += 32;
                }
                //0100 0000 + result  从后向前
                if (i == 6) {
                    result += 64;
                }
            }
        }
        return result;
    }

    /**
     * 获得达小时和半小时选项
     *
     * @return
     */
    public static List<String> getTimeOptions(boolean isHalfHour) {
        List<String> times = new ArrayList<>();
        // Yields 24 entries from "00:00" to "23:00", or 48 entries with the half hours interleaved
        // as "00:00", "00:30", "01:00". The digits follow the default locale's formatting.
        for (int i = 0; i < 24; i++) {
            times.add(String.format(Locale.getDefault(), "%02d:00", i));
            if (isHalfHour) {
                times.add(String.format(Locale.getDefault(), "%02d:30", i));
            }
        }
        return times;
    }

    /**
     * 获得角度选项
     *
     * @return
     */
    public static List<String> getDegreeOptions() {
        List<String> times = new ArrayList<>();
        // Twelve entries, "30" to "360" in steps of 30.
        for (int i = 30; i <= 360; i = i + 30) {
            times.add(i + "");
        }
        return times;
    }

    /**
     * 获得100到1000的选项
     *
     * @return
     */
    public static List<String> getHundredOptions() {
        List<String> times = new ArrayList<>();
        // Ten entries, "100" to "1000" in steps of 100.
        for (int i = 100; i <= 1000; i = i + 100) {
            times.add(i + "");
        }
        return times;
    }

    /**
     * 数量选项 10到60
     *
     * @return
     */
    public static List<String> getTenStepOptions() {
        List<String> times = new ArrayList<>();
        // Six entries: i runs from 1 to 6 and is scaled by ten.
        for (int i = 1; i < 7; i++) {
            times.add(i * 10 + "");
        }
        return times;
    }


    /**
     * 数量选项 30到180
     *
     * @return
     */
    public static List<String> getThirtyStepOptions() {
        List<String> times = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            // Six entries: i runs from 1 to 6 and is scaled by thirty.
            times.add(i * 30 + "");
        }
        return times;
    }

    /**
     * 将秒转换成 分'秒'' 格式
     *
     * @param totalSecond 传入值
     * @return 返回组装值
     */
    public static String formatMinutesSeconds(int totalSecond) {
        // Seconds are not zero-padded, so 125 gives "2'5''" and 59 gives "0'59''". A negative
        // input makes both parts non-positive: -5 gives "0'-5''".
        int scond = totalSecond % 60;
        int minute = totalSecond / 60;
        return String.format("%1$01d'%2$01d''", minute, scond);
    }

    /**
     * 判断GPS或网络定位是否打开
     *
     * @param context
     */
    public static boolean isLocationEnabled(Context context) {
        // A missing LocationManager reports location as off. Otherwise it is enough that either
        // the GPS provider or the network provider is on.
        LocationManager locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsEnabled || isNetworkLocationEnabled) {
            return true;
        }
        return false;
    }

    /**
     * 判断通知权限是否开启
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        // The secure setting holds flattened component names separated by ':'. A null or empty
        // value means no listener is enabled.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that fail to parse are skipped. A match compares only the package, so
                // any listener component of this app counts.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 比较版本号的大小
     *
     * @param usingVer
     * @param serverVer
     * @return usingVer是否小于serverVer
     */
    public static boolean isVersionLower(String usingVer, String serverVer) {
        boolean needUpdate = false;
        // Null or empty versions return false without comparing, but the log line below is still
        // written. Example: "1.2" against "1.10" compares 2 with 10 and returns true, where a text
        // comparison would not; "1.0" against "1" is equal and returns false.
        if (usingVer != null && serverVer != null && !usingVer.equals("") && !serverVer.equals("")) {
            // Compares the parts numerically from left to right; a missing part counts as 0 and
            // only the first digits of a part are used, so "V1" counts as 1.
            String[] versionArray1 = usingVer.split("\\.");
            String[] versionArray2 = serverVer.split("\\.");
            //注意此处为正则匹配，不能用"."；
            int length = Math.max(versionArray1.length, versionArray2.length);
            for (int i = 0; i < length; ++i) {
                long part1 = i < versionArray1.length ? parseVersionPart(versionArray1[i]) : 0L;
                long part2 = i < versionArray2.length ? parseVersionPart(versionArray2[i]) : 0L;
                if (part1 != part2) {
                    needUpdate = part1 < part2;
                    break;
                }
            }
        }
        LogHelper.info(CommonUtil.class.getSimpleName(), "# versionCompare # " + "在用版本：usingVer = " + usingVer + "  服务器版本：serverVer = " + serverVer);
        return needUpdate;
    }

    /**
     * Reads one run of digits and stops at the next non-digit, so "10-rc2" yields 10 and a part
     * with no digits yields 0. Clamping at Integer.MAX_VALUE keeps the long from overflowing on
     * very long digit runs.
     */
    private static long parseVersionPart(String part) {
        long value = 0L;
        int i = 0;
        while (i < part.length() && (part.charAt(i) < '0' || part.charAt(i) > '9')) {
            i++;
        }
        for (; i < part.length() && part.charAt(i) >= '0' && part.charAt(i) <= '9'; i++) {
            value = Math.min(value * 10L + (part.charAt(i) - '0'), Integer.MAX_VALUE);
        }
        return value;
    }
}
