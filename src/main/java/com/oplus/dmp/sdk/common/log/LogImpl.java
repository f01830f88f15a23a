/*
 * Writes SDK log messages to Android's Log, formatting each one with String.format under
 * Locale.US. Debug and verbose output is filtered by a level fixed in the constructor, while info,
 * warn and error lines are always written.
 */
package com.oplus.dmp.sdk.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * 日志  默认实现类
 */
class LogImpl implements ILogger {
    private static final String LOG_TAG = "DmpSdk";
    private final int mLogLevel;

    /**
     * Passing true forces VERBOSE so every level prints; otherwise the level comes from the
     * system's loggable setting for the "DmpSdk" tag.
     */
    public LogImpl(boolean enableDebugLog) {
        if (enableDebugLog) {
            mLogLevel = Log.VERBOSE;
        } else {
            mLogLevel = getLogLevel();
        }
    }

    /**
     * Checks the most detailed level first; when neither VERBOSE nor DEBUG is loggable it falls
     * back to INFO, which suppresses both d and v.
     */
    private int getLogLevel() {
        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            return Log.VERBOSE;
        } else if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            return Log.DEBUG;
        } else {
            return Log.INFO;
        }
    }

    /**
     * Locale.US keeps number formatting the same whatever the device locale is.
     */
    private String getLogStr(final String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    @Override
    public void d(String tag, String msgFormat, Object... args) {
        // Android level constants rise with severity (VERBOSE 2, DEBUG 3, INFO 4), so only a
        // stored level of 2 or 3 lets debug lines through.
        if (mLogLevel <= Log.DEBUG) {
            Log.d(tag, getLogStr(msgFormat, args));
        }
    }

    @Override
    public void e(String tag, String msgFormat, Object... args) {
        Log.e(tag, getLogStr(msgFormat, args));
    }

    @Override
    public void i(String tag, String msgFormat, Object... args) {
        Log.i(tag, getLogStr(msgFormat, args));
    }

    @Override
    public void v(String tag, String msgFormat, Object... args) {
        if (mLogLevel <= Log.VERBOSE) {
            Log.v(tag, getLogStr(msgFormat, args));
        }
    }

    @Override
    public void w(String tag, String msgFormat, Object... args) {
        Log.w(tag, getLogStr(msgFormat, args));
    }
}
