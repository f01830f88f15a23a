package app.track;

import android.content.Context;

import client.api.AppConfig2;

import app.db.EventDbAdapter;

/**
 * An implementation of {@link TrackCounter} that delegates every call
 * to the {@link EventDbAdapter} of the current package.
 */
public class RemoteTrackCounter implements TrackCounter {
    @Override
    public int accumulate(long id, int dataType, int uploadType, int delta) {
        // Delegate to the DB adapter and return its count
        Context context = AppConfig2.getContext();
        // The count comes from the adapter, which keeps it; nothing is cached in this object.
        return EventDbAdapter.getInstance(context, context.getPackageName())
                .insertRecord(id, dataType, uploadType, delta);
    }

    @Override
    public void reset(long id, int dataType, int uploadType) {
        // Zero out the stored count for the given dimensions
        Context context = AppConfig2.getContext();
        // Clears the count held by the adapter for these dimensions; no in-memory state is
        // touched.
        EventDbAdapter.getInstance(context, context.getPackageName())
                .resetRecordCount(id, dataType, uploadType);
    }
}
