/*
 * Stores and looks up records of ignored services in the ignoredRecord table through the shared
 * Room database. Inserts go through a reusable insertion adapter inside a transaction. Lookups
 * bind the service id into a pooled query and map each cursor row to an IgnoredRecord.
 */
package com.oplus.questionnaire.data.local;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.oplus.questionnaire.data.entity.IgnoredRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IgnoredServiceDao_Impl implements IgnoredServiceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<IgnoredRecord> __insertionAdapterOfIgnoredRecord;

  public IgnoredServiceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIgnoredRecord = new EntityInsertionAdapter<IgnoredRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE keeps serviceId, the primary key, unique per service: ignoring a service
        // again overwrites its timestamp instead of failing.
        return "INSERT OR REPLACE INTO `ignoredRecord` (`serviceId`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final IgnoredRecord entity) {
        // Bind positions are 1-based and follow the column order in the INSERT, serviceId first
        // and then timestamp.
        statement.bindLong(1, entity.getServiceId());
        statement.bindLong(2, entity.getTimestamp());
      }
    };
  }

  @Override
  public long insertIgnoredService(final IgnoredRecord ignoredRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. Since serviceId is a single INTEGER primary key it serves as the
      // rowid, so inserting serviceId 7 returns 7.
      final long _result = __insertionAdapterOfIgnoredRecord.insertAndReturnId(ignoredRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<IgnoredRecord> getIgnoredServiceByServiceId(final int id) {
    final String _sql = "SELECT * FROM ignoredRecord WHERE serviceId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Because serviceId is the primary key, the list holds one record, or is empty when the
      // service was never ignored.
      final List<IgnoredRecord> _result = new ArrayList<IgnoredRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final IgnoredRecord _item;
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new IgnoredRecord(_tmpServiceId,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to Room's pool, so it must not be used after this.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
