package com.velvatra.common.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Reads the modification and access times of files.
 */
public final class FileTimeUtil {
    private static final String TAG = "FileTimeUtil";
    public static final FileTimeUtil INSTANCE = new FileTimeUtil();

    /**
     * Gets the file time in milliseconds, prioritizing DateModified over DateAccess.
     *
     * @param filePath The path to the file
     * @return The file time in milliseconds, or null if the file can't be accessed
     */
    public static final Long getFileTimeMillis(String filePath) {
        FileTimeData fileTimeData = readFileTimeData(filePath);

        if (fileTimeData == null) {
            return null;
        }

        // A time of 0 is treated as unset: the access time is used only when the modified time is
        // 0, and null is returned when both are 0.
        if (fileTimeData.getDateModified() != 0L) {
            return fileTimeData.getDateModified();
        } else if (fileTimeData.getDateAccess() != 0L) {
            return fileTimeData.getDateAccess();
        } else {
            return null;
        }
    }

    /**
     * Reads the file time data for a given file path.
     *
     * @param filePath The path to the file
     * @return The file time data, or null if the file can't be accessed
     */
    public static final FileTimeData readFileTimeData(String filePath) {
        // A null or empty path returns null without touching the file system.
        if (filePath == null || filePath.length() == 0) {
            Logger2.warnWithTag(TAG, "getFileTimeData path is null or empty");
            return null;
        }

        Logger2.debugWithTag(TAG, "getFileTimeData start");

        try {
            Path path = Paths.get(filePath);

            BasicFileAttributes attributes =
                    Files.readAttributes(path, BasicFileAttributes.class);

            long dateModified = attributes.lastModifiedTime().toMillis();
            long dateAccess = attributes.lastAccessTime().toMillis();

            Logger2.debugWithTag(TAG, "getFileTimeData END  dateModified " + dateModified
                    + ", dateAccess: " + dateAccess);
            return new FileTimeData(dateModified, dateAccess);

        } catch (NoSuchFileException e) {
            Logger2.warnWithTagAndThrowable(TAG, "getFileTimeData File not found: "
                    + filePath, e);
            return null;
        } catch (IOException e) {
            Logger2.warnWithTagAndThrowable(TAG, "getFileTimeData Failed to read attributes for path: "
                    + filePath, e);
            return null;
        }
    }
}
