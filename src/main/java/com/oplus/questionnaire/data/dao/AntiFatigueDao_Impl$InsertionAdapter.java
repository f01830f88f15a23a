/*
 * Binds an AntiFatigueEntity's five integer fields into an insert-or-replace statement on
 * antiFatigueStrategy, so Room can write entities one after another through one prepared
 * statement.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.oplus.questionnaire.data.entity.AntiFatigueEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AntiFatigueDao_Impl$InsertionAdapter extends EntityInsertionAdapter {
    public AntiFatigueDao_Impl$InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE means a row that conflicts on a unique key is overwritten instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `antiFatigueStrategy` (`contentTypeId`,`antiFatigueStrategyId`,`closeContinueTimeLimit`,`closeSumTimeLimit`,`invisiblePeriod`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        // Placeholder positions 1 to 5 must follow the column order in createQuery; each int
        // widens to long for bindLong.
        AntiFatigueEntity entity = (AntiFatigueEntity) item;
        statement.bindLong(1, (long) entity.getContentTypeId());
        statement.bindLong(2, (long) entity.getAntifatigueStrategyId());
        statement.bindLong(3, (long) entity.getCloseContinueTimeLimit());
        statement.bindLong(4, (long) entity.getCloseSumTimeLimit());
        statement.bindLong(5, (long) entity.getInvisiblePeriod());
    }
}
