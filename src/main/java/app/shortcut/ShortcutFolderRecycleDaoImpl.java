/*
 * Stores and reads shortcut-folder recycle records in the shortcut_folder_mapping_recycle table
 * through Room. The constructor builds one insert adapter, a delete adapter, an update adapter and
 * two shared delete statements, each pairing an SQL string with a binding routine. The write
 * methods run those objects inside one database transaction each. The read methods build a query,
 * run it with DBUtil and turn each cursor row into a ShortcutFolderRecycleEntity. Every database
 * method first calls assertNotSuspendingTransaction, so these are blocking calls, and each one
 * frees its cursor, query or statement in a finally block.
 */
package app.shortcut;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.oplus.filemanager.room.model.ShortcutFolderRecycleEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Every adapter and statement below is bound to the same RoomDatabase, so all writes and reads
 * here share its connection and transaction state.
 */
public final class ShortcutFolderRecycleDaoImpl implements ShortcutFolderRecycleDao {
   public final RoomDatabase database;
   /**
    * Runs INSERT OR REPLACE, so inserting an entity whose key already exists overwrites that row
    * rather than failing.
    */
   public final EntityInsertionAdapter insertAdapter;
   /**
    * Deletes rows by key only; the entity's other fields are never read.
    */
   public final EntityDeletionOrUpdateAdapter deleteAdapter;
   /**
    * Rewrites every column of the row whose key equals the entity's id.
    */
   public final EntityDeletionOrUpdateAdapter updateAdapter;
   /**
    * Shared statements compile their SQL once and hand the same statement out through acquire and
    * release, so each caller must bind, execute and release before another caller uses it.
    */
   public final SharedSQLiteStatement deleteByFilePathStatement;
   public final SharedSQLiteStatement deleteByDeletePathStatement;

   public ShortcutFolderRecycleDaoImpl(RoomDatabase __db) {
      this.database = __db;
      this.insertAdapter = new EntityInsertionAdapter<ShortcutFolderRecycleEntity>(__db) {
         @Override
         public String createQuery() {
            // nullif turns an id of 0 into NULL, so SQLite can assign the key; any other id is
            // stored as given. Example: an entity with id 0 gets a new key, while one with id 5
            // replaces row 5 if it exists.
            return "INSERT OR REPLACE INTO `shortcut_folder_mapping_recycle` (`_id`,`file_path`,`delete_file_path`,`local_type`,`mime_type`,`temp1`,`temp2`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutFolderRecycleEntity entity) {
            // Bind positions 1 to 7 follow the column order in createQuery; reordering columns
            // there means renumbering every bind here.
            statement.bindLong(1, entity.getId());
            // Room statements need an explicit bindNull for a null string, so each nullable column
            // is checked before binding.
            if (entity.getFilePath() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getFilePath());
            }

            if (entity.getDeleteFilePath() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getDeleteFilePath());
            }

            // localType is a primitive, so it is always bound as a number and never as NULL.
            statement.bindLong(4, entity.getLocalType());
            if (entity.getMimeType() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getMimeType());
            }

            if (entity.getTemp1() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getTemp1());
            }

            if (entity.getTemp2() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getTemp2());
            }

         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ShortcutFolderRecycleEntity>(__db) {
         @Override
         public String createQuery() {
            // Only the key is bound; an entity whose id is absent from the table deletes nothing
            // and counts as 0.
            return "DELETE FROM `shortcut_folder_mapping_recycle` WHERE `_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutFolderRecycleEntity entity) {
            statement.bindLong(1, entity.getId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<ShortcutFolderRecycleEntity>(__db) {
         @Override
         public String createQuery() {
            // The key appears twice: once in SET and once in WHERE. OR REPLACE means that if the
            // new values collide with another row's unique key, that other row is removed first.
            return "UPDATE OR REPLACE `shortcut_folder_mapping_recycle` SET `_id` = ?,`file_path` = ?,`delete_file_path` = ?,`local_type` = ?,`mime_type` = ?,`temp1` = ?,`temp2` = ? WHERE `_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutFolderRecycleEntity entity) {
            // Position 1 writes the entity's own id back into _id, so the row keeps its key.
            statement.bindLong(1, entity.getId());
            if (entity.getFilePath() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getFilePath());
            }

            if (entity.getDeleteFilePath() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getDeleteFilePath());
            }

            statement.bindLong(4, entity.getLocalType());
            if (entity.getMimeType() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getMimeType());
            }

            if (entity.getTemp1() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getTemp1());
            }

            if (entity.getTemp2() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getTemp2());
            }

            // Position 8 fills the WHERE clause; if the id matches no row, the update changes 0
            // rows and nothing is inserted.
            statement.bindLong(8, entity.getId());
         }
      };
      this.deleteByFilePathStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Removes every row whose file_path equals the bound value. With NULL bound, "= NULL"
            // is never true in SQL, so nothing is deleted.
            return "DELETE FROM shortcut_folder_mapping_recycle WHERE file_path = ?";
         }
      };
      this.deleteByDeletePathStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Same as above but matches on delete_file_path; a NULL argument likewise deletes
            // nothing.
            return "DELETE FROM shortcut_folder_mapping_recycle WHERE delete_file_path = ?";
         }
      };
   }

   @Override
   public long getId(final ShortcutFolderRecycleEntity entity) {
      // Throws if called from inside a coroutine-based Room transaction, so this method must run
      // on a blocking call path.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      long id;
      try {
         // Returns the rowid of the inserted or replaced row, which is the key SQLite chose when
         // the id was 0.
         id = this.insertAdapter.insertAndReturnId(entity);
         // Marking success before endTransaction commits the write; if the insert throws, this
         // line is skipped and endTransaction rolls back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return id;
   }

   @Override
   public List getIds(final List entities) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      List<Long> ids;
      try {
         // All entities are inserted in one transaction, so one failing insert rolls back every
         // row. The ids come back in the same order as the input list.
         ids = this.insertAdapter.insertAndReturnIdsList(entities);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return ids;
   }

   @Override
   public int countItems(final List entities) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         // handleMultiple adds up the rows each delete affects. Example: three entities where one
         // id is missing from the table gives 2.
         count = this.deleteAdapter.handleMultiple(entities);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   @Override
   public int getPosition(final ShortcutFolderRecycleEntity entity) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         // Yields 1 when a row with the entity's id existed and 0 otherwise.
         count = this.deleteAdapter.handle(entity);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   @Override
   public int countSelected(final List entities) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         // Sums rows changed across the list inside one transaction; entities whose id is absent
         // add 0.
         count = this.updateAdapter.handleMultiple(entities);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   @Override
   public int indexOf(final ShortcutFolderRecycleEntity entity) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      int count;
      try {
         // Yields 1 when the entity's id matched a row, else 0.
         count = this.updateAdapter.handle(entity);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return count;
   }

   @Override
   public int countByPath(final String filePath) {
      this.database.assertNotSuspendingTransaction();
      // Acquire takes the shared statement before binding; position 1 is rebound on every call, so
      // earlier values do not carry over.
      SupportSQLiteStatement _stmt = this.deleteByFilePathStatement.acquire();
      if (filePath == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, filePath);
      }

      this.database.beginTransaction();

      int count;
      try {
         // executeUpdateDelete returns how many rows the DELETE removed, which becomes the
         // method's result.
         count = _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // Releasing in finally hands the shared statement back even when the delete throws;
         // otherwise later calls could not reuse it.
         this.deleteByFilePathStatement.release(_stmt);
      }

      return count;
   }

   @Override
   public int countByName(final String deleteFilePath) {
      this.database.assertNotSuspendingTransaction();
      // Same flow as countByPath, but filters on delete_file_path through the second shared
      // statement.
      SupportSQLiteStatement _stmt = this.deleteByDeletePathStatement.acquire();
      if (deleteFilePath == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, deleteFilePath);
      }

      this.database.beginTransaction();

      int count;
      try {
         // The result is the number of rows whose delete_file_path equalled the argument.
         count = _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // Released after the transaction ends, whether it committed or rolled back.
         this.deleteByDeletePathStatement.release(_stmt);
      }

      return count;
   }

   @Override
   public List getAll() {
      // The second argument is the number of bind parameters, 0 here; the query object comes from
      // a pool and goes back through release in the finally block.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
         "SELECT * FROM shortcut_folder_mapping_recycle", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         // Column positions are looked up once before the loop; if a column is missing,
         // getColumnIndexOrThrow throws and no rows are read.
         int volumeStorageUuidIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         // Sizing the list to the cursor's row count avoids regrowing it while rows are added.
         ArrayList _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // The id column is read without a null check, since getLong returns a number for every
            // row.
            long localId = _cursor.getLong(volumeStorageUuidIndex);
            String file_path = null;
            String _tmp;
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            // The constructor takes the id and file_path; the remaining columns are applied
            // through setters afterward.
            ShortcutFolderRecycleEntity _item = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(filePathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(filePathIndex);
            }

            _item.setDeleteFilePath(_tmp);
            // An Android cursor returns 0 from getInt on a NULL value, so a NULL local_type reads
            // as 0.
            _item.setLocalType(_cursor.getInt(columnIndex));
            if (_cursor.isNull(sizeIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(sizeIndex);
            }

            _item.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _item.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex2)) {
               // file_path was set to null above and never changed, so a NULL temp2 column yields
               // null, just as for the other columns.
               _tmp = file_path;
            } else {
               _tmp = _cursor.getString(columnIndex2);
            }

            _item.setTemp2(_tmp);
            _result.add(_item);
         }

         return _result;
      } finally {
         // The cursor is closed before the query goes back to its pool, and both happen even if
         // mapping a row throws.
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public ShortcutFolderRecycleEntity getById(final long id) {
      // One bind parameter, filled with the id on the next line.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
         "SELECT * FROM shortcut_folder_mapping_recycle WHERE _id = ?", 1);
      _statement.bindLong(1, id);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         int localIdIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         ShortcutFolderRecycleEntity _result = null;
         // Only the first row is read; if no row has this id, the method returns null.
         if (_cursor.moveToFirst()) {
            long localId = _cursor.getLong(localIdIndex);
            String _tmp;
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            ShortcutFolderRecycleEntity _tmpResult = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(filePathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(filePathIndex);
            }

            _tmpResult.setDeleteFilePath(_tmp);
            _tmpResult.setLocalType(_cursor.getInt(sizeIndex));
            if (_cursor.isNull(columnIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex);
            }

            _tmpResult.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _tmpResult.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex2)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex2);
            }

            _tmpResult.setTemp2(_tmp);
            _result = _tmpResult;
         }

         // null when no row matched the id; otherwise a fully populated entity.
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public List getByPaths(final List filePaths) {
      // Builds "IN (" followed by one placeholder per element and ")". Example: three paths give
      // "IN (?,?,?)", and the query is acquired with 3 bind slots to match.
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM shortcut_folder_mapping_recycle WHERE file_path IN (");
      // A null list throws NullPointerException here, before any query runs.
      int _inputSize = filePaths.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
      // SQLite bind indices start at 1, so the first path goes to slot 1.
      int _argIndex = 1;
      Iterator pathIterator = filePaths.iterator();

      while(pathIterator.hasNext()) {
         // Each element is cast to String; an element of another type throws ClassCastException. A
         // null element binds NULL, which equals no file_path.
         String _item = (String)pathIterator.next();
         if (_item == null) {
            _statement.bindNull(_argIndex);
         } else {
            _statement.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         int columnsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int volumeStorageUuidIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         // Rows come back in whatever order SQLite returns them, not the order of filePaths.
         // Duplicate paths in the list do not duplicate rows.
         ArrayList _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long localId = _cursor.getLong(columnsJson);
            String file_path = null;
            String _tmp;
            if (_cursor.isNull(volumeStorageUuidIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(volumeStorageUuidIndex);
            }

            ShortcutFolderRecycleEntity _item_1 = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            _item_1.setDeleteFilePath(_tmp);
            _item_1.setLocalType(_cursor.getInt(filePathIndex));
            if (_cursor.isNull(sizeIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(sizeIndex);
            }

            _item_1.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex);
            }

            _item_1.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               // file_path stays null here, so a NULL temp2 column maps to null.
               _tmp = file_path;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _item_1.setTemp2(_tmp);
            _result.add(_item_1);
         }

         return _result;
      } finally {
         // Cleanup runs whether the loop finishes or throws.
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public List getByPathPrefix(final String filePath) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
         "SELECT * FROM shortcut_folder_mapping_recycle WHERE file_path LIKE ? || '%'", 1);
      // A NULL argument makes NULL || '%' evaluate to NULL, so no row matches and an empty list is
      // returned.
      if (filePath == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, filePath);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         int localIdIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         ArrayList _result = new ArrayList(_cursor.getCount());

         // Every matching row is mapped the same way as in getAll.
         while(_cursor.moveToNext()) {
            long localId = _cursor.getLong(localIdIndex);
            String file_path = null;
            String _tmp;
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            ShortcutFolderRecycleEntity _item = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(filePathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(filePathIndex);
            }

            _item.setDeleteFilePath(_tmp);
            _item.setLocalType(_cursor.getInt(sizeIndex));
            if (_cursor.isNull(columnIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex);
            }

            _item.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _item.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex2)) {
               // file_path is always null at this point, so a NULL temp2 stays null.
               _tmp = file_path;
            } else {
               _tmp = _cursor.getString(columnIndex2);
            }

            _item.setTemp2(_tmp);
            _result.add(_item);
         }

         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public ShortcutFolderRecycleEntity getByPath(final String filePath) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
         "SELECT * FROM shortcut_folder_mapping_recycle WHERE file_path = ?", 1);
      if (filePath == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, filePath);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         int localIdIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         ShortcutFolderRecycleEntity _result = null;
         // No matching row leaves the result null.
         if (_cursor.moveToFirst()) {
            long localId = _cursor.getLong(localIdIndex);
            String _tmp;
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            ShortcutFolderRecycleEntity _tmpResult = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(filePathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(filePathIndex);
            }

            _tmpResult.setDeleteFilePath(_tmp);
            _tmpResult.setLocalType(_cursor.getInt(sizeIndex));
            if (_cursor.isNull(columnIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex);
            }

            _tmpResult.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _tmpResult.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex2)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex2);
            }

            _tmpResult.setTemp2(_tmp);
            _result = _tmpResult;
         }

         // Returns null when nothing matched, including when filePath is null, because "= NULL"
         // never matches.
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public List getByNameLike(final String fileName) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
         "SELECT * FROM shortcut_folder_mapping_recycle WHERE delete_file_path = ?", 1);
      // A null argument binds NULL, which matches no row, so the list comes back empty.
      if (fileName == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, fileName);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      try {
         int localIdIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int localPathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
         int filePathIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "delete_file_path");
         int sizeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "local_type");
         int columnIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
         int columnIndex1 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp1");
         int columnIndex2 = CursorUtil.getColumnIndexOrThrow(_cursor, "temp2");
         ArrayList _result = new ArrayList(_cursor.getCount());

         // Each matching row becomes one entity, in cursor order.
         while(_cursor.moveToNext()) {
            long localId = _cursor.getLong(localIdIndex);
            String file_path = null;
            String _tmp;
            if (_cursor.isNull(localPathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(localPathIndex);
            }

            ShortcutFolderRecycleEntity _item = new ShortcutFolderRecycleEntity(localId, _tmp);
            if (_cursor.isNull(filePathIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(filePathIndex);
            }

            _item.setDeleteFilePath(_tmp);
            _item.setLocalType(_cursor.getInt(sizeIndex));
            if (_cursor.isNull(columnIndex)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex);
            }

            _item.setMimeType(_tmp);
            if (_cursor.isNull(columnIndex1)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getString(columnIndex1);
            }

            _item.setTemp1(_tmp);
            if (_cursor.isNull(columnIndex2)) {
               // A NULL temp2 maps to null because file_path is never reassigned.
               _tmp = file_path;
            } else {
               _tmp = _cursor.getString(columnIndex2);
            }

            _item.setTemp2(_tmp);
            _result.add(_item);
         }

         return _result;
      } finally {
         // The cursor and query are released even if reading a row throws.
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Collections.emptyList returns a shared immutable list, so calling add on the result throws
    * UnsupportedOperationException.
    */
   public static List __emptyList() {
      return Collections.emptyList();
   }
}
