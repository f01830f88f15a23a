/*
 * Thumbnail settings held as public static constants: a base log tag, WPS and YoZo document
 * thumbnail priorities, a package name, timeout, digest limit and algorithm, and retry, rebind and
 * idle-service limits. The private constructor leaves INSTANCE as the only instance.
 */
package com.velvatra.thumbnail;

import androidx.annotation.Keep;

@Keep
public final class ThumbnailConstant {
    public static final ThumbnailConstant INSTANCE = new ThumbnailConstant();

    public static final String DEFAULT_BASE_LOG_TAG = "FileManager";

    /**
     * The WPS priority, 200, is twice the YoZo priority of 100.
     */
    public static final int DEFAULT_WPS_DOC_THUMBNAIL_PRIORITY = 200;
    public static final int YO_ZO_THUMB_SERVICE_1 = 1;
    public static final int YO_ZO_THUMB_SERVICE_2 = 2;
    public static final int YO_ZO_THUMB_SERVICE_3 = 3;
    public static final int YO_ZO_THUMB_SERVICE_4 = 4;
    public static final int YO_ZO_THUMB_SERVICE_5 = 5;
    public static final int YO_ZO_THUMB_SERVICE_6 = 6;

    public static final String DEFAULT_YO_ZO_PACKAGE = "andes.oplus.documentsreader";

    public static final long DEFAULT_YO_ZO_SERVICE_TIMEOUT = 2000;

    /**
     * Evaluates to 104857600, which fits in int before widening to long.
     */
    public static final long DEFAULT_YO_ZO_DOC_DIGEST_MAX_SIZE = 100 * 1024 * 1024;

    public static final String DEFAULT_YO_ZO_DOC_DIGEST_ALGORITHM = "SHA-1";

    public static final int DEFAULT_YO_ZO_DOC_RETRY_COUNT = 3;

    public static final String BUCKET_AUDIO_FILE_RESULT = "bucket_audio_file_result";

    public static final int DEFAULT_YO_ZO_DOC_THUMBNAIL_PRIORITY = 100;

    /**
     * Delay value paired with DEFAULT_YO_ZO_REBIND_MAX_COUNT, which allows three rebinds.
     */
    public static final long DEFAULT_YO_ZO_REBIND_DELAY = 300;

    public static final int DEFAULT_YO_ZO_REBIND_MAX_COUNT = 3;

    public static final int DEFAULT_YO_ZO_MIN_IDLE_SERVICE = 1;

    private ThumbnailConstant() {

    }
}
