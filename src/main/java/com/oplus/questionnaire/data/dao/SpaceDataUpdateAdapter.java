/*
 * Room update adapter that rewrites every column of the spaceData row whose serviceId matches the
 * entity.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpaceDataUpdateAdapter extends EntityDeletionOrUpdateAdapter<SpaceDataEntity> {
  public SpaceDataUpdateAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    // OR ABORT makes a constraint violation fail this statement, which inside the DAO's
    // transaction rolls back the whole batch. Placeholders 1 to 11 set the columns, and
    // placeholder 12 selects the row.
    return "UPDATE OR ABORT `spaceData` SET `serviceId` = ?,`moduleId` = ?,`timestamp` = ?,`version` = ?,`spaceType` = ?,`spaceCode` = ?,`priority` = ?,`contentInfo` = ?,`contentTypeId` = ?,`antifatigueExposureMax` = ?,`cornerRadius` = ? WHERE `serviceId` = ?";
  }

  @Override // androidx.room.EntityDeletionOrUpdateAdapter
  public void bind(final SupportSQLiteStatement statement, final SpaceDataEntity entity) {
    // The binding order must match the SET list exactly; swapping two indexes would store values
    // in the wrong columns without any error.
    statement.bindLong(1, entity.getServiceId());
    if (entity.getModuleId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getModuleId());
    }
    if (entity.getTimestamp() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getTimestamp());
    }
    statement.bindLong(4, entity.getVersion());
    if (entity.getSpaceType() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getSpaceType());
    }
    if (entity.getSpaceCode() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getSpaceCode());
    }
    statement.bindLong(7, entity.getPriority());
    if (entity.getContentInfo() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getContentInfo());
    }
    statement.bindLong(9, entity.getContentTypeId());
    statement.bindLong(10, entity.getAntifatigueExposureMax());
    statement.bindDouble(11, entity.getCornerRadius());
    // The WHERE key is the same serviceId bound at index 1, so this update cannot move a row to a
    // new serviceId. An entity with an unknown serviceId updates nothing.
    statement.bindLong(12, entity.getServiceId());
  }
}
