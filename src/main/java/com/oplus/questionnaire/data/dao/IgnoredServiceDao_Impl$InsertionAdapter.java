/*
 * Binds an IgnoredRecord's serviceId and timestamp into an insert-or-replace statement on
 * ignoredRecord, used by the insertion adapter for each written record.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.questionnaire.data.entity.IgnoredRecord;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class IgnoredServiceDao_Impl$InsertionAdapter extends EntityInsertionAdapter {
    public IgnoredServiceDao_Impl$InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `ignoredRecord` (`serviceId`,`timestamp`) VALUES (?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        IgnoredRecord entity = (IgnoredRecord) item;
        statement.bindLong(1, (long) entity.getServiceId());
        // The timestamp is already a long and binds as is, while serviceId is an int widened to
        // long.
        statement.bindLong(2, entity.getTimestamp());
    }
}
