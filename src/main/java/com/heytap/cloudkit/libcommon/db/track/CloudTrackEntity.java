package com.heytap.cloudkit.libcommon.db.track;

/**
 * A row of the public database's CloudTrackEntity table (track_id, track_content, track_type).
 */
public class CloudTrackEntity {
    private long trackId;
    private String trackContent;
    private int trackType;

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }
}
