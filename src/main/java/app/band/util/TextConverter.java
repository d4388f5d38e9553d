package app.band.util;

/**
 * Cleans text before it is sent to the band as UTF-16LE: the band shows only single UTF-16 units,
 * so emoji (surrogate pairs), emoji joiners/variation selectors and control characters are dropped
 * and line breaks and tabs become spaces.
 */
public class TextConverter {

    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' || c == '\t') {
                builder.append(' ');
            } else if (Character.isSurrogate(c) || Character.isISOControl(c)
                    || c == '\u200D' || (c >= '\uFE00' && c <= '\uFE0F')) {
                continue;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
