/*
 * Implements the track DAO on a Room database with hand-built statements: an insertion adapter
 * that upserts rows by track_id, a deletion adapter that deletes by track_id, and two raw select
 * queries. Every public method first asserts it is not inside a suspending transaction, then opens
 * a transaction, does its work, marks the transaction successful and ends it in a finally block,
 * so an exception thrown midway leaves the transaction unmarked and it rolls back. The query
 * methods take a pooled RoomSQLiteQuery and release it after closing the cursor.
 */
package app.cloud.keyvalue;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.heytap.cloudkit.libcommon.db.track.CloudTrackEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class TrackDaoImpl implements TrackDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter insertionAdapter;

    public final EntityDeletionOrUpdateAdapter deletionAdapter;

    public TrackDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindInsert(statement, (CloudTrackEntity) obj);
            }

            public void bindInsert(SupportSQLiteStatement statement, CloudTrackEntity cloudTrackEntity) {
                // Parameter 1 feeds nullif(?, 0), so an entity whose id is still 0 is stored with
                // a NULL track_id rather than 0, while any other id is written as given.
                statement.bindLong(1, cloudTrackEntity.getTrackId());
                // bindString does not accept null, so missing content has to be bound explicitly
                // as SQL NULL.
                if (cloudTrackEntity.getTrackContent() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, cloudTrackEntity.getTrackContent());
                }
                statement.bindLong(3, cloudTrackEntity.getTrackType());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means an insert whose track_id matches an existing row replaces that
                // row instead of failing.
                return "INSERT OR REPLACE INTO `CloudTrackEntity` (`track_id`,`track_content`,`track_type`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindDelete(statement, (CloudTrackEntity) obj);
            }

            public void bindDelete(SupportSQLiteStatement statement, CloudTrackEntity cloudTrackEntity) {
                // The single placeholder in the delete query is the track id, so only the id of
                // each entity matters for deletion.
                statement.bindLong(1, cloudTrackEntity.getTrackId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `CloudTrackEntity` WHERE `track_id` = ?";
            }
        };
    }

    /**
     * 该 DAO 不需要类型转换器
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public final long insertTrack(CloudTrackEntity cloudTrackEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id of the written row; with REPLACE this is also true when an older
            // row with the same id was replaced.
            long insertAndReturnId = this.insertionAdapter.insertAndReturnId(cloudTrackEntity);
            this.database.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final List<CloudTrackEntity> queryByType(int trackType, int limit) {
        String trackContent;
        // For example, queryByType(3, 10) returns at most 10 rows whose track_type is 3, in no
        // guaranteed order since the query has no ORDER BY.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from CloudTrackEntity where track_type =? limit ?", 2);
        query.bindLong(1, trackType);
        query.bindLong(2, limit);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                // Column positions are resolved by name once, before the loop, and a missing
                // column throws instead of reading a wrong index.
                int trackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
                int trackContentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_content");
                int trackTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_type");
                ArrayList<CloudTrackEntity> tracks = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    CloudTrackEntity cloudTrackEntity = new CloudTrackEntity();
                    cloudTrackEntity.setTrackId(cursor.getLong(trackIdIndex));
                    // A NULL track_content column is copied as a null string, matching how insert
                    // binds null content.
                    if (cursor.isNull(trackContentIndex)) {
                        trackContent = null;
                    } else {
                        trackContent = cursor.getString(trackContentIndex);
                    }
                    cloudTrackEntity.setTrackContent(trackContent);
                    cloudTrackEntity.setTrackType(cursor.getInt(trackTypeIndex));
                    tracks.add(cloudTrackEntity);
                }
                // The finally blocks below close the cursor and release the pooled query before
                // the transaction ends, whether or not reading succeeded.
                this.database.setTransactionSuccessful();
                return tracks;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int countTracks() {
        int count = 0;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(track_id) from CloudTrackEntity", 0);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                // count(track_id) skips rows whose track_id is NULL; an empty table still yields
                // one row with 0, and if no row comes back at all the count stays 0.
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                this.database.setTransactionSuccessful();
                return count;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final int deleteTracks(List<CloudTrackEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and sums the affected rows, so ids
            // not in the table add 0; for example three entities with one unknown id return 2, and
            // an empty list returns 0.
            int handleMultiple = this.deletionAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.database.endTransaction();
        }
    }
}
