/*
 * Hides parts of strings and byte arrays before they are logged. A level of 4 or higher always
 * passes isLoggable; lower levels depend on the system log switch read by OnetLogger. The
 * level-aware variants return a fixed placeholder instead of masked text when logging is off.
 */
package app.log2;

import android.text.TextUtils;

import com.oplus.onet.LogMessageBuilder;

import com.velvatra.common.utils.HashUtils;

public abstract class LogMasker {
    public static boolean isLoggable(int level) {
        if (level >= 4) {
            return true;
        }
        return OnetLogger.readLogSwitch();
    }

    /**
     * Keeps keepHead leading and keepTail trailing characters around "***": "abcdefgh" with 2 and
     * 2 gives "ab***gh". Empty input, a negative count, or a string no longer than both counts
     * combined is returned unchanged.
     */
    public static String maskEnds(String str, int keepHead, int keepTail) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (keepHead < 0 || keepTail < 0) {
            return str;
        }
        int length = str.length();
        if (length <= keepHead + keepTail) {
            return str;
        }
        return str.substring(0, keepHead) + "***" + str.substring(length - keepTail);
    }

    public static String maskHalf(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int length = str.length();
        if (length == 1) {
            return str;
        }
        if (length <= 8) {
            StringBuilder sb = new StringBuilder();
            // half is the rounded-up half of the length, so "abcde" has half 3 and becomes
            // "***de".
            int half = length - (length / 2);
            for (int i = 0; i < length; i++) {
                if (i < half) {
                    sb.append("*");
                } else {
                    sb.append(str.charAt(i));
                }
            }
            return sb.toString();
        }
        // Longer strings: replace the first part by "*(count)" and keep the rest
        int visibleCount = length / 2;
        // For length 10, visibleCount is 5 and maskedCount is 5, so the output is a prefix built
        // from "*(", 5 and ")" followed by the last five characters.
        int maskedCount = length - visibleCount;
        StringBuilder sb = new StringBuilder(LogMessageBuilder.buildLogMessage("*(").append(maskedCount).append(")").toString());
        for (int i = maskedCount; i < length; i++) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    public static String maskBytes(byte[] bytes) {
        // Converts the bytes to hex first, so half of the hex digits are hidden.
        return maskHalf(HashUtils.bytesToHex(bytes));
    }

    public static String maskStringDefault(String str) {
        // Level 4 always passes isLoggable, so this form always returns masked text.
        return maskStringAtLevel(str, 4);
    }

    public static String maskStringAtLevel(String str, int level) {
        return !isLoggable(level) ? "DEBUG NOT PRINT." : maskHalf(str);
    }

    public static String maskBytesDefault(byte[] bytes) {
        return maskBytesAtLevel(bytes, 4);
    }

    public static String maskBytesAtLevel(byte[] bytes, int level) {
        return !isLoggable(level) ? "DEBUG NOT PRINT." : maskBytes(bytes);
    }
}
