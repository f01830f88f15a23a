package app.db;

import android.net.Uri;

public class EventUris {
    public static EventUris instance;
    public final Uri activityStartedUri;
    public final Uri recordCountUri;
    public final Uri resetRecordCountUri;

    public EventUris(String columnBase) {
        this.activityStartedUri = Uri.parse("content://" + columnBase + ".EventContentProvider/activity_started_count");
        this.recordCountUri = Uri.parse("content://" + columnBase + ".EventContentProvider/record_count");
        this.resetRecordCountUri = Uri.parse("content://" + columnBase + ".EventContentProvider/reset_record_count_with_type");
    }

    /**
     * 返回activity_started_count对应的Uri
     */
    public Uri getActivityStartedUri() {
        return activityStartedUri;
    }

    /**
     * 返回record_count对应的Uri
     */
    public Uri getRecordCountUri() {
        return recordCountUri;
    }

    public Uri getResetRecordCountUri() {
        return this.resetRecordCountUri;
    }

    /**
     * The first call fixes columnBase for the whole process, and later arguments are ignored; the
     * null check is not synchronized.
     */
    public static EventUris getInstance(String columnBase) {
        if (instance == null) {
            instance = new EventUris(columnBase);
        }
        return instance;
    }
}
