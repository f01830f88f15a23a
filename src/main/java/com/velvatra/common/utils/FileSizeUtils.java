package com.velvatra.common.utils;

import android.content.Context;

/**
 * FileManagerUtils under the name these callers import, with the size and check forms they call
 * handing on to the written ones.
 */
public abstract class FileSizeUtils extends FileManagerUtils {

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String formatAvailableSize(long size) {
        return formatByteSize(size);
    }

    public static String formatSize(Context context, long size) {
        return formatSizeWithContext(context, size);
    }

    public static long getAvailableSize(String storagePath) {
        return getStorageAvailableSize(storagePath);
    }

    public static long getInternalTotalSize(String storagePath) {
        return getStorageTotalSize(storagePath);
    }

    public static long getExternalTotalSize(String storagePath) {
        return getStorageTotalSize(storagePath);
    }

    public static boolean isNightMode(Context context) {
        return isDarkMode(context);
    }

    public static boolean isQuickClick(int index) {
        return isClickTooFastAt(index);
    }

    public static boolean isTablet() {
        return ModelUtils.isTablet();
    }
}
