/*
 * Stand-in for the DMP search SDK's string helper (minified as util.StringUtils; absent from the tree):
 * emptiness and number checks, the digest of a dictionary name and the text form of index field values.
 */
package util;

import com.oplus.dmp.sdk.index.config.DataType;

import org.apache.commons.codec.digest.DigestUtils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for a non-empty run of ASCII digits. */
    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Lowercase hex MD5 of the text, or "" for null. */
    public static String digestOf(String text) {
        return text == null ? "" : DigestUtils.md5Hex(text);
    }

    public static String valueToString(DataType type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == DataType.DATA_TYPE_BYTES && value instanceof byte[]) {
            return android.util.Base64.encodeToString((byte[]) value, android.util.Base64.NO_WRAP);
        }
        return String.valueOf(value);
    }

    /** The value of the given type that valueToString wrote; null text gives null. */
    public static Object parseValue(DataType type, String text) throws com.oplus.dmp.sdk.common.exception.ParseException {
        if (text == null || type == null) {
            return null;
        }
        try {
            switch (type) {
                case DATA_TYPE_BOOL:
                    return Boolean.valueOf(text);
                case DATA_TYPE_BYTE:
                    return Byte.valueOf(text);
                case DATA_TYPE_SHORT:
                    return Short.valueOf(text);
                case DATA_TYPE_INT:
                    return Integer.valueOf(text);
                case DATA_TYPE_LONG:
                    return Long.valueOf(text);
                case DATA_TYPE_FLOAT:
                    return Float.valueOf(text);
                case DATA_TYPE_DOUBLE:
                    return Double.valueOf(text);
                case DATA_TYPE_BYTES:
                    return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
                default:
                    return text;
            }
        } catch (java.lang.IllegalArgumentException e) {
            throw new com.oplus.dmp.sdk.common.exception.ParseException("bad " + type.getName() + " value: " + text);
        }
    }
}
