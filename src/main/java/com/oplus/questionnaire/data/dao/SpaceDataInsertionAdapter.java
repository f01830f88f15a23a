/*
 * Room insertion adapter that writes a SpaceDataEntity into spaceData, mapping its eleven fields
 * to the eleven placeholders in column order.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpaceDataInsertionAdapter extends EntityInsertionAdapter<SpaceDataEntity> {
  public SpaceDataInsertionAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    // OR REPLACE means a row that conflicts on a unique or primary key is removed and the new one
    // is written, so reinserting an entity with an existing key overwrites the stored row.
    return "INSERT OR REPLACE INTO `spaceData` (`serviceId`,`moduleId`,`timestamp`,`version`,`spaceType`,`spaceCode`,`priority`,`contentInfo`,`contentTypeId`,`antifatigueExposureMax`,`cornerRadius`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override // androidx.room.EntityInsertionAdapter
  public void bind(final SupportSQLiteStatement statement, final SpaceDataEntity entity) {
    statement.bindLong(1, entity.getServiceId());
    // Nullable strings are bound as SQL NULL explicitly because bindString rejects null; int
    // fields need no such check.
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
    // cornerRadius is a float widened to double for binding, and it is read back with getFloat.
    statement.bindDouble(11, entity.getCornerRadius());
  }
}
