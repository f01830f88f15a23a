/*
 * Holds the external MediaStore content URIs, an image column projection and a query flag, the
 * last two chosen once at class load by API level. On API 30 and above, isPathAvailable skips the
 * file-system check.
 */
package app.animation;

import android.net.Uri;
import android.provider.MediaStore;

import com.velvatra.common.utils.AndroidVersionChecks;

import java.io.File;

public abstract class MediaUris {
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * Evaluated once when the class loads, so the value is fixed for the process.
     */
    public static final int QUERY_FLAG = AndroidVersionChecks.isAtLeastApi30() ? 6 : 10003;
    public static final String[] IMAGE_PROJECTION = new String[]{"_data", "datetaken", "orientation", "_id", "cshot_id"};

    public static boolean isPathAvailable(String str) {
        // On API 30 and above this returns true without touching the file; below that it checks
        // File.exists().
        return AndroidVersionChecks.isAtLeastApi30() ? true : new File(str).exists();
    }

}
