/*
 * Declares a pluggable logging sink: callers pass a Level, a tag and a message to log, and Level
 * lists severities in order from DEBUG to ERROR.
 */
package com.oplus.interconnect.share.sdk.logger;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface Logger {

    /**
     * 写日志的方法
     *
     * @param level Level
     * @param tag   String
     * @param msg   String
     */
    void log(Level level, String tag, String msg);

    /**
     * 日志等级枚举
     *
     */
    enum Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }
    }
}
