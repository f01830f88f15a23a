/*
 * Shared, reusable Room statement that deletes every row of the UserOperation table, with no
 * arguments to bind before it runs.
 */
package com.oplus.questionnaire.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllOperationsQuery extends SharedSQLiteStatement {
  public DeleteAllOperationsQuery(final RoomDatabase database) {
    super(database);
  }

  @Override // androidx.room.SharedSQLiteStatement
  public String createQuery() {
    return "DELETE FROM UserOperation";
  }
}
