/*
 * Singleton that reads wall-clock time in milliseconds from System.currentTimeMillis.
 */
package com.velvatra.common.utils;

public final class TimeProvider {
    public static final TimeProvider INSTANCE = new TimeProvider();

    public final long currentMillis() {
        return System.currentTimeMillis();
    }
}
