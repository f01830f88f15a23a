/*
 * Writes verbose Android log lines only while SnapshotManager.logEnabled is true.
 */
package app.snapshot;

import android.util.Log;

public abstract class SnapshotLog {

    public static void log(String tag, String content) {
        if (SnapshotManager.logEnabled) {
            Log.v(tag, content);
        }
    }
}
