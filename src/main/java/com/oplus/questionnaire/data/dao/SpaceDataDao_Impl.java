/*
 * Implements the spaceData DAO on a Room database. Writes go through entity adapters or shared
 * delete statements, each in its own transaction that commits only if setTransactionSuccessful is
 * reached. Reads map cursor columns by name into SpaceDataEntity objects. Shared statements follow
 * an acquire, bind, execute, release order, and the release sits in finally so a failing delete
 * still hands the statement back. Every blocking method first calls
 * assertNotSuspendingTransaction, while getSpaceDataNeedToShowFlow returns a Flow that reruns its
 * query whenever the spaceData table changes.
 */
package com.oplus.questionnaire.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import com.oplus.questionnaire.data.entity.SpaceDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SpaceDataDao_Impl implements SpaceDataDao {
  /**
   * Database shared by every adapter and statement below; all transactions and queries in this
   * class run on it.
   */
  private final RoomDatabase __db;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSpaceDataEntity;
  private final EntityInsertionAdapter __insertionAdapterOfSpaceDataEntity;
  /**
   * Cached compiled statements: acquire hands out the same compiled object while it is free, so
   * every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSpaceData;
  private final SharedSQLiteStatement __preparedStmtOfDeleteSpaceDataByServiceId;
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSpaceDataEntity;

  /**
   * Builds one adapter or statement per kind of write up front; each compiles its SQL on first
   * acquire and reuses it afterwards.
   */
  public SpaceDataDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpaceDataEntity = new SpaceDataInsertionAdapter(__db);
    this.__deletionAdapterOfSpaceDataEntity = new SpaceDataDeletionAdapter(__db);
    this.__updateAdapterOfSpaceDataEntity = new SpaceDataUpdateAdapter(__db);
    this.__preparedStmtOfDeleteSpaceDataByServiceId = new DeleteSpaceDataByServiceIdQuery(__db);
    this.__preparedStmtOfDeleteAllSpaceData = new DeleteAllSpaceDataQuery(__db);
  }

  /**
   * Empty because every column maps to an int, float or String, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public long[] insertSpaceDataList(final List<SpaceDataEntity> spaceDataList) {
    // Room check that throws if this blocking call is made while a suspending transaction is
    // active but not on this thread; the other blocking methods start with the same check.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Each entity is written with INSERT OR REPLACE, so a stored row with a conflicting key is
      // replaced. The array holds one row id per list entry, in list order. If any entity fails,
      // setTransactionSuccessful is skipped and the whole batch rolls back.
      long[] ids = this.__insertionAdapterOfSpaceDataEntity.insertAndReturnIdsArray(spaceDataList);
      this.__db.setTransactionSuccessful();
      return ids;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public void deleteSpaceData(final SpaceDataEntity spaceData) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Only serviceId is bound, so any entity with a matching serviceId removes that row whatever
      // its other fields hold; an entity with no matching row deletes nothing and raises no error.
      this.__deletionAdapterOfSpaceDataEntity.handle(spaceData);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public int updateSpaceData(final List<SpaceDataEntity> spaceData) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the total number of rows changed across the list. Entities whose serviceId matches
      // no row add 0, so three entities with two of them stored give 2.
      int updatedCount = this.__updateAdapterOfSpaceDataEntity.handleMultiple(spaceData);
      this.__db.setTransactionSuccessful();
      return updatedCount;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public void deleteSpaceDataByServiceId(final int serviceId) {
    this.__db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and the finally block
    // releases it only after endTransaction.
    SupportSQLiteStatement statement = this.__preparedStmtOfDeleteSpaceDataByServiceId.acquire();
    statement.bindLong(1, serviceId);
    this.__db.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteSpaceDataByServiceId.release(statement);
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public void deleteSpaceDataNotInServiceIdList(final List<Integer> serviceIds) {
    this.__db.assertNotSuspendingTransaction();
    // The IN list is built at call time because its length varies: three ids give NOT IN (?,?,?),
    // bound at indexes 1 to 3. For that reason the statement is compiled fresh on each call rather
    // than shared; an empty list produces NOT IN ().
    StringBuilder builder = StringUtil.newStringBuilder();
    builder.append("DELETE FROM spaceData WHERE serviceId NOT IN (");
    StringUtil.appendPlaceholders(builder, serviceIds.size());
    builder.append(")");
    SupportSQLiteStatement statement = this.__db.compileStatement(builder.toString());
    int index = 1;
    for (Integer num : serviceIds) {
      // A null element is bound as SQL NULL instead of being unboxed, which would throw.
      if (num == null) {
        statement.bindNull(index);
      } else {
        statement.bindLong(index, num.intValue());
      }
      index++;
    }
    this.__db.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public void deleteAllSpaceData() {
    this.__db.assertNotSuspendingTransaction();
    // Same acquire and release pairing as deleteSpaceDataByServiceId, with no argument to bind.
    SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAllSpaceData.acquire();
    this.__db.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAllSpaceData.release(statement);
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public SpaceDataEntity getSpaceDataByServiceId(final int serviceId) {
    // Pooled query object with one argument slot; the finally block releases it to return it to
    // the pool.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM spaceData WHERE serviceId == ?", 1);
    query.bindLong(1, serviceId);
    this.__db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null passes no cancellation
    // signal.
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      // Column positions are looked up by name once, so the mapping does not depend on the table's
      // column order; a missing column throws.
      int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
      int moduleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moduleId");
      int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      int spaceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceType");
      int spaceCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceCode");
      int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
      int contentInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentInfo");
      int contentTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentTypeId");
      int antifatigueExposureMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "antifatigueExposureMax");
      int cornerRadiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cornerRadius");
      SpaceDataEntity spaceDataEntity = null;
      // Only the first row is read, and with no match the method returns null. Nullable text
      // columns are checked with isNull, while int columns are read directly, which gives 0 for a
      // stored NULL.
      if (cursor.moveToFirst()) {
        spaceDataEntity = new SpaceDataEntity(cursor.getInt(serviceIdIndex), cursor.isNull(moduleIdIndex) ? null : cursor.getString(moduleIdIndex), cursor.isNull(timestampIndex) ? null : cursor.getString(timestampIndex), cursor.getInt(versionIndex), cursor.isNull(spaceTypeIndex) ? null : cursor.getString(spaceTypeIndex), cursor.isNull(spaceCodeIndex) ? null : cursor.getString(spaceCodeIndex), cursor.getInt(priorityIndex), cursor.isNull(contentInfoIndex) ? null : cursor.getString(contentInfoIndex), cursor.getInt(contentTypeIdIndex), cursor.getInt(antifatigueExposureMaxIndex), cursor.getFloat(cornerRadiusIndex));
      }
      return spaceDataEntity;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public List<SpaceDataEntity> getAllSpaceData() {
    // Rows are ordered by priority ascending, then by timestamp descending among rows of equal
    // priority, comparing timestamp as it is stored.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM spaceData ORDER BY priority, timestamp DESC", 0);
    this.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.__db, query, false, null);
    try {
      int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
      int moduleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moduleId");
      int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
      int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
      int spaceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceType");
      int spaceCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceCode");
      int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
      int contentInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentInfo");
      int contentTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentTypeId");
      int antifatigueExposureMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "antifatigueExposureMax");
      int cornerRadiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cornerRadius");
      // Sized to the row count to avoid regrowth; an empty table yields an empty list, not null.
      ArrayList arrayList = new ArrayList(cursor.getCount());
      while (cursor.moveToNext()) {
        arrayList.add(new SpaceDataEntity(cursor.getInt(serviceIdIndex), cursor.isNull(moduleIdIndex) ? null : cursor.getString(moduleIdIndex), cursor.isNull(timestampIndex) ? null : cursor.getString(timestampIndex), cursor.getInt(versionIndex), cursor.isNull(spaceTypeIndex) ? null : cursor.getString(spaceTypeIndex), cursor.isNull(spaceCodeIndex) ? null : cursor.getString(spaceCodeIndex), cursor.getInt(priorityIndex), cursor.isNull(contentInfoIndex) ? null : cursor.getString(contentInfoIndex), cursor.getInt(contentTypeIdIndex), cursor.getInt(antifatigueExposureMaxIndex), cursor.getFloat(cornerRadiusIndex)));
      }
      return arrayList;
    } finally {
      cursor.close();
      query.release();
    }
  }

  @Override // com.oplus.questionnaire.data.dao.SpaceDataDao
  public kotlinx.coroutines.flow.Flow<List<SpaceDataEntity>> getSpaceDataNeedToShowFlow() {
    // Keeps only rows sharing the smallest priority. Priorities 2, 1, 1 and 3 return the two rows
    // with priority 1, newest timestamp first; an empty table returns an empty list.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM spaceData WHERE priority = (SELECT MIN(priority) FROM spaceData) ORDER BY timestamp DESC", 0);
    // createFlow watches the spaceData table and reruns the callable on every invalidation, so the
    // same query object serves every run and is not released inside call.
    return CoroutinesRoom.createFlow(this.__db, false, new String[]{"spaceData"}, new Callable<List<SpaceDataEntity>>() {
      @Override // java.lang.Object
      public void finalize() {
        query.release();
      }

      @Override // java.util.concurrent.Callable
      public List<SpaceDataEntity> call() throws Exception {
        // Same column mapping as getAllSpaceData; the cursor is closed after each run, but the
        // query is kept for the next one.
        Cursor cursor = DBUtil.query(SpaceDataDao_Impl.this.__db, query, false, null);
        try {
          int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serviceId");
          int moduleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "moduleId");
          int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
          int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
          int spaceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceType");
          int spaceCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "spaceCode");
          int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
          int contentInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentInfo");
          int contentTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentTypeId");
          int antifatigueExposureMaxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "antifatigueExposureMax");
          int cornerRadiusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cornerRadius");
          ArrayList arrayList = new ArrayList(cursor.getCount());
          while (cursor.moveToNext()) {
            arrayList.add(new SpaceDataEntity(cursor.getInt(serviceIdIndex), cursor.isNull(moduleIdIndex) ? null : cursor.getString(moduleIdIndex), cursor.isNull(timestampIndex) ? null : cursor.getString(timestampIndex), cursor.getInt(versionIndex), cursor.isNull(spaceTypeIndex) ? null : cursor.getString(spaceTypeIndex), cursor.isNull(spaceCodeIndex) ? null : cursor.getString(spaceCodeIndex), cursor.getInt(priorityIndex), cursor.isNull(contentInfoIndex) ? null : cursor.getString(contentInfoIndex), cursor.getInt(contentTypeIdIndex), cursor.getInt(antifatigueExposureMaxIndex), cursor.getFloat(cornerRadiusIndex)));
          }
          return arrayList;
        } finally {
          cursor.close();
        }
      }
    });
  }
}
