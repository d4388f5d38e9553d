package app.band.util;

import java.util.Locale;

/**
 * The phone's language and country, plus the two byte helpers the packet code uses.
 */
public class LanguageUtil {

    /** Language code of the default locale, e.g. "zh" or "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Country code of the default locale, e.g. "CN"; may be empty. */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** a followed by b; a null part counts as empty. */
    public static byte[] concat(byte[] a, byte[] b) {
        int lengthA = a == null ? 0 : a.length;
        int lengthB = b == null ? 0 : b.length;
        byte[] result = new byte[lengthA + lengthB];
        if (lengthA > 0) {
            System.arraycopy(a, 0, result, 0, lengthA);
        }
        if (lengthB > 0) {
            System.arraycopy(b, 0, result, lengthA, lengthB);
        }
        return result;
    }

    /** Sum of the unsigned bytes, kept to 16 bits. */
    public static int checksum(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum += b & 0xFF;
            }
        }
        return sum & 0xFFFF;
    }
}
