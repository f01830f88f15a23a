/*
 * Supplies the reusable shared statement that deletes every row of antiFatigueStrategy, compiled
 * from createQuery and handed out by acquire.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AntiFatigueDao_Impl$ClearStatement extends SharedSQLiteStatement {
    public AntiFatigueDao_Impl$ClearStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM antiFatigueStrategy";
    }
}
