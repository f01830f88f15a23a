/*
 * Stores and reads user operation records in the UserOperation table through Room. Inserts go
 * through an insertion adapter and the full delete through a shared statement, each inside a
 * transaction that commits only when setTransactionSuccessful runs. The two queries filter by
 * content type, and optionally by operation type. They keep only rows with a timestamp strictly
 * after a cutoff and map those rows, newest first, into UserOperationEntity objects.
 */
package com.oplus.questionnaire.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

import com.oplus.questionnaire.data.entity.UserOperationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserOperationDao_Impl implements UserOperationDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfUserOperationEntity;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllOperations;

  public UserOperationDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserOperationEntity = new UserOperationInsertionAdapter(__db);
    this.__preparedStmtOfDeleteAllOperations = new DeleteAllOperationsQuery(__db);
  }

  /**
   * Empty because the columns are only ints, longs and strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override // com.oplus.questionnaire.data.dao.UserOperationDao
  public long insertUserOperation(final UserOperationEntity entity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the row id of the insert. Because the insert uses OR IGNORE, a row that conflicts
      // on a key is skipped rather than replacing the stored one.
      long id = this.__insertionAdapterOfUserOperationEntity.insertAndReturnId(entity);
      this.__db.setTransactionSuccessful();
      return id;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.UserOperationDao
  public void deleteAllOperations() {
    this.__db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the compiled
    // statement is returned even if the delete throws.
    SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAllOperations.acquire();
    this.__db.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAllOperations.release(statement);
    }
  }

  @Override // com.oplus.questionnaire.data.dao.UserOperationDao
  public List<UserOperationEntity> queryAllOperationInSpecificTimeAgo(final int contentType, final long timeAgoMs) {
    // timeAgoMs is compared directly with the stored timestamp, so callers pass an absolute cutoff
    // in the same units, not a duration. With a cutoff of 1000, a row stamped 1000 is excluded and
    // one stamped 1001 is included.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserOperation WHERE contentType == ? AND timestamp > ? ORDER BY timestamp desc", 2);
    query.bindLong(1, contentType);
    query.bindLong(2, timeAgoMs);
    this.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
      int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
      int operationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "operationType");
      int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int timestampReadableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestampReadable");
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        // id is nullable and becomes an Integer only when present. timestamp is read with getLong
        // so values beyond the int range survive, and a NULL in an int column reads as 0.
        arrayList.add(new UserOperationEntity(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)), cursor.getInt(serviceIdIndex), cursor.getInt(contentTypeIndex), cursor.getInt(operationTypeIndex), cursor.getLong(timestampIndex), cursor.isNull(timestampReadableIndex) ? null : cursor.getString(timestampReadableIndex)));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.UserOperationDao
  public List<UserOperationEntity> querySpecificOperationInSpecificTimeAgo(final int contentType, final int operationType, final long timeAgoMs) {
    // Same as the previous query with an extra operationType filter; arguments bind in placeholder
    // order: contentType, operationType, cutoff.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserOperation WHERE contentType == ? AND operationType == ? AND timestamp > ? ORDER BY timestamp desc", 3);
    query.bindLong(1, contentType);
    query.bindLong(2, operationType);
    query.bindLong(3, timeAgoMs);
    this.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
      int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
      int operationTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "operationType");
      int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int timestampReadableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestampReadable");
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(new UserOperationEntity(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)), cursor.getInt(serviceIdIndex), cursor.getInt(contentTypeIndex), cursor.getInt(operationTypeIndex), cursor.getLong(timestampIndex), cursor.isNull(timestampReadableIndex) ? null : cursor.getString(timestampReadableIndex)));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.release();
    }
  }
}
