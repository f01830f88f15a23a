/*
 * Supplies the reusable shared statement that deletes every row of ignoredRecord, compiled from
 * createQuery and handed out by acquire.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class IgnoredServiceDao_Impl$DeleteStatement extends SharedSQLiteStatement {
    public IgnoredServiceDao_Impl$DeleteStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ignoredRecord";
    }
}
