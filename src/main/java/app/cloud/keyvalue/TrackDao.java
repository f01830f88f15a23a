package app.cloud.keyvalue;

import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;

import java.util.List;

/**
 * @desc Track 数据库操作
 */
public interface TrackDao {

    /**
     * 插入Track数据
     *
     * @param track track
     */
    long insertTrack(CloudTrackEntity track);

    /**
     * 按类型查询track数据
     *
     * @param trackType trackType
     * @param limit     limit
     */
    List<CloudTrackEntity> queryByType(int trackType, int limit);

    /**
     * Counts only rows whose track_id is not NULL.
     */
    int countTracks();

    /**
     * Rows are matched on track_id alone. Returns the number of rows actually removed.
     */
    int deleteTracks(List<CloudTrackEntity> tracks);

}
