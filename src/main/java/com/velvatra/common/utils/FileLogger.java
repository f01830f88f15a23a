/*
 * Static logging front end over android.util.Log. It gates every call on a shared logLevel,
 * prefixes each tag with a fixed string and swaps empty messages for a placeholder. Each written
 * method compares logLevel with one Android priority (2 verbose, 3 debug, 4 info, 5 warn, 6 error)
 * and logs only when logLevel is at or below it. The alias methods at the end only forward to
 * them. logBundle formats a Bundle for the debug log, and getQuery cuts the part after a '?' out
 * of a string.
 */
package com.velvatra.common.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import app.compat2.PropertyCompat;

public abstract class FileLogger {
    private static final String TAG = "FileManager::";
    /**
     * Lowest Android priority that gets logged. It is public and mutable, so any caller can raise
     * it to silence lower levels; setting 5, for example, keeps only warnings and errors. At 2
     * every level passes.
     */
    public static int logLevel = 2;

    static {
        // Outside trial builds the level is forced to 2, which lets every call through.
        if (!PropertyCompat.isTrialBuild()) {
            logLevel = 2;
        }
    }

    public static void d(String logStr) {
        // Debug priority is 3, so this logs only while logLevel is 2 or 3.
        if (logLevel <= 3) {
            Log.d(TAG, emptyToPlaceholder(logStr));
        }
    }

    /**
     * The f variants append the caller's tag to the fixed prefix, so tag "Scan" logs under
     * "FileManager::Scan". The plain variants use the prefix alone.
     */
    public static void df(String tag, String logStr) {
        if (logLevel <= 3) {
            Log.d(TAG + tag, emptyToPlaceholder(logStr));
        }
    }

    public static void e(String logStr) {
        if (logLevel <= 6) {
            Log.e(TAG, emptyToPlaceholder(logStr));
        }
    }

    public static void ef(String tag, String logStr) {
        if (logLevel <= 6) {
            Log.e(TAG + tag, emptyToPlaceholder(logStr));
        }
    }

    public static void efThrowable(String tag, String logStr, Throwable throwable) {
        if (logLevel <= 6) {
            Log.e(TAG + tag, emptyToPlaceholder(logStr), throwable);
        }
    }

    public static void eThrowable(String logStr, Throwable throwable) {
        if (logLevel <= 6) {
            Log.e(TAG, emptyToPlaceholder(logStr), throwable);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so neither reaches Log as is. Any other
     * string, including whitespace, passes unchanged.
     */
    public static String emptyToPlaceholder(String logStr) {
        return TextUtils.isEmpty(logStr) ? "null or empty" : logStr;
    }

    public static void wf(String tag, String logStr) {
        if (logLevel <= 5) {
            Log.w(TAG + tag, emptyToPlaceholder(logStr));
        }
    }

    public static void wfThrowable(String tag, String logStr, Throwable throwable) {
        if (logLevel <= 5) {
            Log.w(TAG + tag, emptyToPlaceholder(logStr), throwable);
        }
    }

    public static void v(String logStr) {
        if (logLevel <= 2) {
            Log.v(TAG, emptyToPlaceholder(logStr));
        }
    }

    public static void vf(String tag, String logStr) {
        if (logLevel <= 2) {
            Log.v(TAG + tag, emptyToPlaceholder(logStr));
        }
    }

    public static void info(String tag, String logStr) {
        if (logLevel <= 4) {
            Log.i(TAG + tag, emptyToPlaceholder(logStr));
        }
    }

    public static void w(String logStr) {
        if (logLevel <= 5) {
            Log.w(TAG, emptyToPlaceholder(logStr));
        }
    }

    /**
     * Renders every key as key:value, type:class name, joined by "; ", and logs the result at
     * debug level. The string is built before any level check, because that check happens inside
     * df. A null bundle throws on keySet.
     */
    public static void logBundle(String logStr, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = bundle.keySet();
        int i = 0;
        // Index of the last key, so no separator follows it. An empty bundle gives -1 and logs
        // just "Bundle {}".
        int size = keySet.size() - 1;
        sb.append("Bundle {");
        for (String str : keySet) {
            Object obj = bundle.get(str);
            sb.append(str);
            sb.append(":");
            sb.append(obj);
            sb.append(", type:");
            sb.append(obj != null ? obj.getClass().getTypeName() : "Null");
            if (i != size) {
                sb.append("; ");
            }
            i++;
        }
        sb.append("}");
        // df prepends TAG again, so logStr "Main" logs under the tag
        // "FileManager::FileManager::Main".
        df(TAG + logStr, "logBundle: " + sb);
    }

    /**
     * Returns the text after the first '?', up to any second '?', or the input itself when there
     * is none. Null and empty input come back as given.
     */
    public static String getQuery(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String[] split = str.split("\\?");
        // For example, "a?x=1" splits to [a, x=1] and gives "x=1", and "a?b?c" gives "b". "a?"
        // splits to just [a], because String.split drops trailing empty strings, so the whole "a?"
        // is returned.
        return split.length > 1 ? split[1] : str;
    }

    // The forms that callers use, each handing on to the written one of the same level.
    public static void d(String tag, String logStr) { df(tag, logStr); }
    public static void debug(String logStr) { d(logStr); }
    public static void debug(String tag, String logStr) { df(tag, logStr); }
    public static void debugTag(String tag, String logStr) { df(tag, logStr); }
    public static void debugWithTag(String tag, String logStr) { df(tag, logStr); }
    public static void debugPrivateWithTag(String tag, String logStr) { df(tag, logStr); }
    public static void log(String tag, String logStr) { df(tag, logStr); }
    public static void logMessage(String logStr) { d(logStr); }
    public static void i(String tag, String logStr) { info(tag, logStr); }
    public static void infoTag(String tag, String logStr) { info(tag, logStr); }
    public static void infoWithTag(String tag, String logStr) { info(tag, logStr); }
    public static void v(String tag, String logStr) { vf(tag, logStr); }
    public static void verbose(String logStr) { v(logStr); }
    public static void verbose(String tag, String logStr) { vf(tag, logStr); }
    public static void verboseWithTag(String tag, String logStr) { vf(tag, logStr); }
    public static void w(String tag, String logStr) { wf(tag, logStr); }
    public static void w(String tag, String logStr, Throwable throwable) { wfThrowable(tag, logStr, throwable); }
    public static void warn(String logStr) { w(logStr); }
    public static void warn(String tag, String logStr) { wf(tag, logStr); }
    public static void warnTag(String tag, String logStr) { wf(tag, logStr); }
    public static void warnWithTag(String tag, String logStr) { wf(tag, logStr); }
    public static void warnWithTagAndThrowable(String tag, String logStr, Throwable throwable) { wfThrowable(tag, logStr, throwable); }
    public static void e(String tag, String logStr) { ef(tag, logStr); }
    public static void e(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void error(String logStr) { e(logStr); }
    public static void error(String tag, String logStr) { ef(tag, logStr); }
    public static void error(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void errorTag(String tag, String logStr) { ef(tag, logStr); }
    public static void errorWithTag(String tag, String logStr) { ef(tag, logStr); }
    public static void errorWithTag(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void errorWithTagAndThrowable(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void errorWithThrowable(String logStr, Throwable throwable) { eThrowable(logStr, throwable); }
    public static void errorWithThrowable(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    /**
     * Uses the throwable's toString as the message. A null throwable gives the text "null".
     */
    public static void exception(String tag, Throwable throwable) { efThrowable(tag, String.valueOf(throwable), throwable); }
    public static void exception(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void logError(String tag, String logStr, Throwable throwable) { efThrowable(tag, logStr, throwable); }
    public static void logException(String tag, Throwable throwable) { exception(tag, throwable); }
}
