/*
 * Static logging facade that forwards every call to one ILogger kept in a static field. init must
 * run before any logging call: each level method throws IllegalStateException while no
 * implementation is set, and a later init replaces the current one. The Throwable overloads append
 * the stack trace to the message and hand the whole text on as a single format argument.
 */
package com.oplus.dmp.sdk.common.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    private static final String EXCEPTION_NOT_INIT = "Logger is not initialized";
    /**
     * Starts as null, and init accepts null, so logging throws until a non-null implementation is
     * installed.
     */
    private static ILogger sLoggerImpl;

    /**
     * 初始化log
     *
     * @param loggerImpl 实现类
     */
    public static void init(ILogger loggerImpl) {
        sLoggerImpl = loggerImpl;
    }

    /**
     * 使用默认Impl初始化
     *
     * @param enableDebugLog true 开启日志
     */
    public static void init(boolean enableDebugLog) {
        // Installs the default Android-backed implementation; true prints all levels, and false
        // defers to the system log level of the "DmpSdk" tag.
        init(new LogImpl(enableDebugLog));
    }

    public static void d(String tag, String msgFormat, Object... args) {
        if (sLoggerImpl == null) {
            // Failing loudly here makes a missing init visible instead of silently dropping the
            // message.
            throw new IllegalStateException(EXCEPTION_NOT_INIT);
        }
        sLoggerImpl.d(tag, msgFormat, args);
    }

    public static void e(String tag, String msgFormat, Object... args) {
        if (sLoggerImpl == null) {
            throw new IllegalStateException(EXCEPTION_NOT_INIT);
        }
        sLoggerImpl.e(tag, msgFormat, args);
    }

    /**
     * Calls the varargs overload with the message joined with the stack trace passed as a single
     * argument, so the joined text is not parsed by the implementation's formatter.
     */
    public static void e(String tag, String msgFormat, final Throwable throwable) {
        e(tag, "%s", msgFormat + '\n' + Log.getStackTraceString(throwable));
    }

    public static void i(String tag, String msgFormat, Object... args) {
        if (sLoggerImpl == null) {
            throw new IllegalStateException(EXCEPTION_NOT_INIT);
        }
        sLoggerImpl.i(tag, msgFormat, args);
    }

    public static void v(String tag, String msgFormat, Object... args) {
        if (sLoggerImpl == null) {
            throw new IllegalStateException(EXCEPTION_NOT_INIT);
        }
        sLoggerImpl.v(tag, msgFormat, args);
    }

    public static void w(String tag, String msgFormat, Object... args) {
        if (sLoggerImpl == null) {
            throw new IllegalStateException(EXCEPTION_NOT_INIT);
        }
        sLoggerImpl.w(tag, msgFormat, args);
    }

    public static void w(String tag, String msgFormat, final Throwable throwable) {
        // As in the error overload, the joined text is the argument for "%s", so a '%' in the
        // message or the trace is printed as written rather than read as a format specifier.
        w(tag, "%s", msgFormat + '\n' + Log.getStackTraceString(throwable));
    }

}
