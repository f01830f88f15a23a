/*
 * Formats transfer file details and writes IO log lines through Logger2 under a common tag prefix.
 * The two getPrintLog overloads build a one-line summary of a CloudIOFile, optionally led by its
 * data type. The four level methods d, i, w and e each forward to the matching Logger2 level.
 */
package com.heytap.cloudkit.libsync.io;

import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import app.logging.Logger2;

/**
 * Logging facade that prefixes every tag with "IO.". For example, tag "CalraDexConfig" is logged as
 * "IO.CalraDexConfig".
 */
public class CalraDexLogger {
    private static final String PRE_TAG = "IO.";

    public static String getPrintLog(CloudDataType dataType, CloudIOFile ioFile) {
        // A null file yields an empty string even when a data type is given, so the type is never
        // logged on its own.
        if (ioFile == null) {
            return "";
        }
        // The data type is joined through its string form directly before the summary, which
        // itself starts with a space.
        return dataType + getPrintLog(ioFile);
    }

    public static String getPrintLog(CloudIOFile ioFile) {
        if (ioFile == null) {
            return "";
        }

        // 256 is only an initial capacity; the builder grows if the field values are longer.
        StringBuilder builder = new StringBuilder(256);
        builder.append(" recordId:").append(ioFile.getRecordId())
                .append(" cloudId:").append(ioFile.getCloudId())
                .append(" module:").append(ioFile.getModule())
                .append(" zone:").append(ioFile.getZone())
                .append(" type:").append(ioFile.getType())
                .append(" size:").append(ioFile.getFileSize())
                .append(" fileUri:").append(ioFile.getFileUri())
                .append(" filePath:").append(ioFile.getFilePath())
                .append(" md5:").append(ioFile.getMd5())
                .append(" shareInfo:").append(ioFile.getShareInfo())
                .append(" thumbInfo:").append(ioFile.getCloudThumbInfo())
                .append(" ignoreSpaceLogic:").append(ioFile.getIgnoreSpaceLogic())
                .append(" cacheUri:").append(ioFile.getCacheUri());
        return builder.toString();
    }

    public static void d(String tag, String msg) {
        Logger2.debug(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger2.warn(PRE_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(PRE_TAG + tag, msg);
    }
}
