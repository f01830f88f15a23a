package app.track.model;

import android.content.Context;

/**
 * A crash as the statistics SDK records it: its type, time and stack trace.
 */
public class CrashLogEntry {
    public final String packageName;
    private int eventType;
    private long eventTime;
    private String stackTrace;

    public CrashLogEntry(Context context) {
        this.packageName = context.getPackageName();
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
