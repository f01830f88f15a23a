/*
 * Shared, reusable Room statement that deletes the spaceData rows whose serviceId equals its
 * single argument, which the caller binds at index 1.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSpaceDataByServiceIdQuery extends SharedSQLiteStatement {
  public DeleteSpaceDataByServiceIdQuery(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    return "DELETE FROM spaceData WHERE serviceId = ?";
  }
}
