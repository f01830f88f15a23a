package app.filemanager.intent;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlin.TuplesKt;

public abstract class FileManagerIntents {

    public static final Map nativeActions = MapsKt.mapOf(
        TuplesKt.to(1003, "nativeapp://oplus.intent.action.filemanager.OPEN_FILEMANAGER"),
        TuplesKt.to(3, "nativeapp://oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"),
        TuplesKt.to(2, "nativeapp://oplus.intent.action.filemanager.FILE_MEDIA_VIEW"),
        TuplesKt.to(4, "nativeapp://oplus.intent.action.filemanager.FILE_MEDIA_VIEW"),
        TuplesKt.to(1, "nativeapp://oplus.intent.action.filemanager.FILE_GALLERT_VIEW"),
        TuplesKt.to(16, "nativeapp://oplus.intent.action.filemanager.FILE_APK_VIEW"),
        TuplesKt.to(32, "nativeapp://oppo.intent.action.FILE_COMPRESS_VIEW")
    );

    /**
     * Raw Map keyed by boxed Integer. getAction depends on the keys matching those of
     * nativeActions.
     */
    public static final Map actionNames = MapsKt.mapOf(
        TuplesKt.to(1003, "oplus.intent.action.filemanager.OPEN_FILEMANAGER"),
        TuplesKt.to(3, "oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"),
        TuplesKt.to(2, "oplus.intent.action.filemanager.FILE_MEDIA_VIEW"),
        TuplesKt.to(4, "oplus.intent.action.filemanager.FILE_MEDIA_VIEW"),
        TuplesKt.to(1, "oplus.intent.action.filemanager.FILE_GALLERT_VIEW"),
        TuplesKt.to(16, "oplus.intent.action.filemanager.FILE_APK_VIEW"),
        TuplesKt.to(32, "oppo.intent.action.FILE_COMPRESS_VIEW")
    );

    public static final Map getNativeActions() {
        return nativeActions;
    }

    /**
     * Modes absent from actionNames, such as 0 or 1003's neighbours, yield the SUPER_APP action,
     * so the result is never null.
     */
    public static final String getAction(int launchMode) {
        String action = (String) actionNames.get(Integer.valueOf(launchMode));
        return action == null ? "oplus.intent.action.filemanager.SUPER_APP" : action;
    }
}
