package com.oppo.media;

/*
 * Stand-in for com.oppo.media.MediaFile (file types by extension, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. Types come from the file's extension through the platform's MimeTypeMap.
 */
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MediaFile {
    public static final int FILE_TYPE_UNKNOWN = 0;
    public static final int FILE_TYPE_AUDIO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_IMAGE = 3;
    public static final int FILE_TYPE_DOC = 4;
    public static final int FILE_TYPE_APK = 5;
    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        public MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /** The type of a file from its extension, or null when the extension is unknown. */
    public static MediaFileType getFileType(String path) {
        String mimeType = getMimeTypeForFile(path);
        if (mimeType == null) {
            return null;
        }
        return new MediaFileType(typeOfMime(mimeType), mimeType);
    }

    public static String getMimeTypeForFile(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if ("apk".equals(extension)) {
            return APK_MIME;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isApkMimeType(String mimeType) {
        return APK_MIME.equalsIgnoreCase(mimeType);
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == FILE_TYPE_VIDEO;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == FILE_TYPE_IMAGE;
    }

    public static boolean isDocFileType(int fileType) {
        return fileType == FILE_TYPE_DOC;
    }

    private static int typeOfMime(String mimeType) {
        String mime = mimeType.toLowerCase(Locale.ROOT);
        if (mime.startsWith("audio/")) {
            return FILE_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return FILE_TYPE_VIDEO;
        } else if (mime.startsWith("image/")) {
            return FILE_TYPE_IMAGE;
        } else if (isApkMimeType(mime)) {
            return FILE_TYPE_APK;
        } else if (mime.startsWith("text/") || mime.equals("application/pdf") || mime.contains("msword")
                || mime.contains("ms-excel") || mime.contains("ms-powerpoint") || mime.contains("officedocument")
                || mime.contains("opendocument") || mime.equals("application/rtf")) {
            return FILE_TYPE_DOC;
        }
        return FILE_TYPE_UNKNOWN;
    }
}
