/*
 * Room deletion adapter for SpaceDataEntity that removes the row whose serviceId matches the
 * entity, ignoring every other field.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpaceDataDeletionAdapter extends EntityDeletionOrUpdateAdapter<SpaceDataEntity> {
  public SpaceDataDeletionAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    return "DELETE FROM `spaceData` WHERE `serviceId` = ?";
  }

  @Override // androidx.room.EntityDeletionOrUpdateAdapter
  public void bind(final SupportSQLiteStatement statement, final SpaceDataEntity entity) {
    // serviceId fills the single placeholder; handle and handleMultiple call this once per entity
    // before executing.
    statement.bindLong(1, entity.getServiceId());
  }
}
