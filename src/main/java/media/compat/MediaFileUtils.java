/*
 * Picks between two MediaFile libraries by CompatChecks.isAndroid11OrLater(): the com.oplus one
 * when it returns true, the com.oppo one otherwise, with the check repeated on every call instead
 * of being cached. Static int constants are set once when the class loads. getFileInfo wraps the
 * chosen library's type result in MediaFileInfo, and the other helpers forward their path or type
 * code and return the library's answer unchanged, so callers never refer to either library
 * directly.
 */
package media.compat;

import app.compat3.CompatChecks;
import com.oplus.media.MediaFile;

/**
 * MediaFile兼容类。按运行环境选择对应的MediaFile实现，提供统一的接口调用
 */
public abstract class MediaFileUtils {

    public static int FILE_TYPE_BASE;
    public static int FILE_TYPE_MASK;
    public static int FLAG_FILE;
    public static int FLAG_DIRECTORY;
    public static int FLAG_HIDDEN;
    public static int FLAG_READONLY;
    public static int CODE_PRIMARY;
    public static int CODE_SECONDARY;
    public static int CODE_TERTIARY;

    static {
        // Both branches assign the same values, so these fields read alike on either platform; a
        // platform-specific constant belongs in the matching branch.
        if (CompatChecks.isAndroid11OrLater()) {
            FILE_TYPE_BASE = 100;
            FILE_TYPE_MASK = 31;
            FLAG_FILE = 1;
            FLAG_DIRECTORY = 2;
            FLAG_HIDDEN = 4;
            FLAG_READONLY = 8;
            CODE_PRIMARY = 10002;
            CODE_SECONDARY = 10001;
            CODE_TERTIARY = 10003;
        } else {
            FILE_TYPE_BASE = 100;
            FILE_TYPE_MASK = 31;
            FLAG_FILE = 1;
            FLAG_DIRECTORY = 2;
            FLAG_HIDDEN = 4;
            FLAG_READONLY = 8;
            CODE_PRIMARY = 10002;
            CODE_SECONDARY = 10001;
            CODE_TERTIARY = 10003;
        }
    }

    /**
     * Returns null when the chosen library reports no type for the path, so callers must
     * null-check before reading fileType or mimeType.
     */
    public static MediaFileInfo getFileInfo(String path) {
        if (CompatChecks.isAndroid11OrLater()) {
            MediaFile.MediaFileType fileType = MediaFile.getFileType(path);
            if (fileType != null) {
                return new MediaFileInfo(fileType);
            }
        } else {
            com.oppo.media.MediaFile.MediaFileType fileType = com.oppo.media.MediaFile.getFileType(path);
            if (fileType != null) {
                return new MediaFileInfo(fileType);
            }
        }
        return null;
    }

    /**
     * Each remaining helper follows the same pattern: one platform check, then a direct call with
     * the argument as given.
     */
    public static String getMimeType(String path) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.getMimeTypeForFile(path);
        } else {
            return com.oppo.media.MediaFile.getMimeTypeForFile(path);
        }
    }

    public static boolean isApk(String path) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.isApkMimeType(path);
        } else {
            return com.oppo.media.MediaFile.isApkMimeType(path);
        }
    }

    public static boolean isAudio(int type) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.isAudioFileType(type);
        } else {
            return com.oppo.media.MediaFile.isAudioFileType(type);
        }
    }

    public static boolean isDoc(int type) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.isDocFileType(type);
        } else {
            return com.oppo.media.MediaFile.isDocFileType(type);
        }
    }

    public static boolean isImage(int type) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.isImageFileType(type);
        } else {
            return com.oppo.media.MediaFile.isImageFileType(type);
        }
    }

    public static boolean isVideo(int type) {
        if (CompatChecks.isAndroid11OrLater()) {
            return MediaFile.isVideoFileType(type);
        } else {
            return com.oppo.media.MediaFile.isVideoFileType(type);
        }
    }

    /**
     * Copies fileType and mimeType out of either library's type object, so code holding a
     * MediaFileInfo does not depend on which library produced it.
     */
    public static class MediaFileInfo {
        public final int fileType;
        public final String mimeType;

        /**
         * Used on the Android 11 or later branch of getFileInfo.
         */
        public MediaFileInfo(MediaFile.MediaFileType type) {
            this.fileType = type.fileType;
            this.mimeType = type.mimeType;
        }

        /**
         * Used on the older-platform branch of getFileInfo.
         */
        public MediaFileInfo(com.oppo.media.MediaFile.MediaFileType type) {
            this.fileType = type.fileType;
            this.mimeType = type.mimeType;
        }
    }
}
