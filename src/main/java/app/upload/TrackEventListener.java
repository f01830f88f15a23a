/*
 * Callbacks for track records being added or removed, for flush progress, and for upload start and
 * finish with event ids, entry counts and result codes.
 */
package app.upload;

import com.oplus.nearx.track.internal.record.TrackBean;

/**
 * 埋点数据的事件监听器。
 */
public interface TrackEventListener {

    void onTrackBeanAdded(TrackBean trackBean);

    void onTrackBeanRemoved(TrackBean trackBean);

    void onFlush();

    void onFlushStarted();

    void onFlushFinished();

    void onUploadStarted(int eventId, int entryCount, int type);

    void onUploadFinished(int eventId, int resultCode);
}
