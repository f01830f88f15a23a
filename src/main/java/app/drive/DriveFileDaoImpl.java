/*
 * Reads and writes the drive_file table through Room, turning each row into a DriveFileEntity and
 * back. The constructor compiles the insert, delete and update adapters and four shared statements
 * once, and every write method then reuses them on the shared RoomDatabase. Each write runs inside
 * its own transaction that commits only when the statement finishes without throwing. Read methods
 * build a fresh RoomSQLiteQuery, bind the filter values, copy each cursor row into a new entity,
 * and release the query afterwards. The two paging methods instead hand the bound query to a
 * ListPagingSource that calls back into the same row mapping.
 */
package app.drive;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.db.entity.DriveFileEntity;
import paging.ListPagingSource;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every method is expected to run on a thread outside a Room suspending transaction, because each
 * one starts with that check before touching the database.
 */
public final class DriveFileDaoImpl implements FileDao {
   /**
    * Shared by all adapters and statements below; every transaction and query in this class goes
    * through this one database.
    */
   public final RoomDatabase database;
   /**
    * Used for single and bulk inserts; existing rows that conflict are replaced rather than
    * rejected.
    */
   public final EntityInsertionAdapter insertionAdapter;
   /**
    * Deletes match on _id only, so the other fields of the entity passed in do not affect which
    * row goes.
    */
   public final EntityDeletionOrUpdateAdapter deletionAdapter;
   /**
    * Writes all thirteen columns of the row whose _id matches the entity's id.
    */
   public final EntityDeletionOrUpdateAdapter updateAdapter;
   /**
    * The four statements below are compiled once and borrowed with acquire and given back with
    * release, so each call must return its statement in a finally block for the next call to reuse
    * it.
    */
   public final SharedSQLiteStatement deleteBySourceAndParentStatement;
   public final SharedSQLiteStatement deleteBySourceAndFileIdStatement;
   public final SharedSQLiteStatement renameByFileIdStatement;
   public final SharedSQLiteStatement deleteBySourceStatement;
   /**
    * The sort column is passed as a bound parameter and chosen by this CASE, so a caller's string
    * is never pasted into the SQL. For example, binding "size" makes every row sort by its size
    * value; a name that matches no WHEN branch, or a null, makes the CASE yield NULL for every
    * row, so no ordering is applied.
    */
   private static final String ORDER_BY_COLUMN = "CASE ? WHEN '_id' THEN _id WHEN 'name' THEN name WHEN 'size' THEN size WHEN 'uri' THEN uri WHEN 'type' THEN type WHEN 'mimeType' THEN mimeType WHEN 'createTime' THEN createTime WHEN 'lastModifyTime' THEN lastModifyTime WHEN 'lastBrowserTime' THEN lastBrowserTime WHEN 'fileId' THEN fileId WHEN 'parentId' THEN parentId WHEN 'openType' THEN openType WHEN 'source' THEN source END";

   /**
    * Builds every adapter and statement up front; none of them runs any SQL until a method below
    * uses it.
    */
   public DriveFileDaoImpl(RoomDatabase __db) {
      super();
      this.database = __db;
      // SQLite treats table names without regard to case, so drive_file here and DRIVE_FILE in the
      // other statements refer to the same table.
      this.insertionAdapter = new EntityInsertionAdapter<DriveFileEntity>(__db) {
         public String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL in the _id column, while any other id is
            // stored as given. OR REPLACE means a row that clashes on a unique key is deleted and
            // the new one takes its place.
            return "INSERT OR REPLACE INTO `drive_file` (`_id`,`name`,`size`,`uri`,`type`,`mimeType`,`createTime`,`lastModifyTime`,`lastBrowserTime`,`fileId`,`parentId`,`openType`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Binding order must follow the column list in the insert query exactly, from _id at
         // position 1 to source at position 13.
         public void bind(SupportSQLiteStatement statement, DriveFileEntity entity) {
            // Bound as is; the nullif in the SQL, not this code, handles the 0 case.
            statement.bindLong(1, entity.getId());
            // Each nullable string is bound as SQL NULL when absent and as text otherwise, so the
            // same pattern repeats for uri, type, mimeType, fileId, parentId and source.
            if (entity.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getName());
            }

            // Numeric fields are widened to long for binding; they come back from the cursor
            // through getInt.
            statement.bindLong(3, (long)entity.getSize());
            if (entity.getUri() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getUri());
            }

            if (entity.getType() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getType());
            }

            if (entity.getMimeType() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getMimeType());
            }

            // The three time fields are stored as plain integers with no unit conversion in this
            // class.
            statement.bindLong(7, (long)entity.getCreateTime());
            statement.bindLong(8, (long)entity.getLastModifyTime());
            statement.bindLong(9, (long)entity.getLastBrowserTime());
            if (entity.getFileId() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getFileId());
            }

            if (entity.getParentId() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, entity.getParentId());
            }

            statement.bindLong(12, (long)entity.getOpenType());
            if (entity.getSource() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, entity.getSource());
            }

         }
      };
      // Returns the number of rows removed, which is 0 when no row has the entity's id.
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DriveFileEntity>(__db) {
         public String createQuery() {
            return "DELETE FROM `drive_file` WHERE `_id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, DriveFileEntity entity) {
            statement.bindLong(1, entity.getId());
         }
      };
      // Rebinds every column, _id included, so an update writes back the whole entity rather than
      // only changed fields.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<DriveFileEntity>(__db) {
         public String createQuery() {
            // OR REPLACE lets the update succeed when it would clash with another row on a unique
            // key, by removing that other row.
            return "UPDATE OR REPLACE `drive_file` SET `_id` = ?,`name` = ?,`size` = ?,`uri` = ?,`type` = ?,`mimeType` = ?,`createTime` = ?,`lastModifyTime` = ?,`lastBrowserTime` = ?,`fileId` = ?,`parentId` = ?,`openType` = ?,`source` = ? WHERE `_id` = ?";
         }

         // Positions 1 to 13 mirror the insert binding; position 14 feeds the WHERE clause, so the
         // entity's own id both selects the row and is written back into it.
         public void bind(SupportSQLiteStatement statement, DriveFileEntity entity) {
            statement.bindLong(1, entity.getId());
            if (entity.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getName());
            }

            statement.bindLong(3, (long)entity.getSize());
            if (entity.getUri() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getUri());
            }

            if (entity.getType() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getType());
            }

            if (entity.getMimeType() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getMimeType());
            }

            statement.bindLong(7, (long)entity.getCreateTime());
            statement.bindLong(8, (long)entity.getLastModifyTime());
            statement.bindLong(9, (long)entity.getLastBrowserTime());
            if (entity.getFileId() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getFileId());
            }

            if (entity.getParentId() == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, entity.getParentId());
            }

            statement.bindLong(12, (long)entity.getOpenType());
            if (entity.getSource() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, entity.getSource());
            }

            // WHERE `_id` = ?
            statement.bindLong(14, entity.getId());
         }
      };
      // Removes every row with a given source and parentId together.
      this.deleteBySourceAndParentStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM DRIVE_FILE WHERE source = ? AND parentId = ?";
         }
      };
      // Removes the rows with a given source and fileId.
      this.deleteBySourceAndFileIdStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM DRIVE_FILE WHERE source = ? AND fileId = ?";
         }
      };
      // Sets the name on every row with the given fileId, whatever its source; the new name is
      // bound first and the fileId second.
      this.renameByFileIdStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "UPDATE DRIVE_FILE SET name = ? WHERE fileId = ?";
         }
      };
      // Removes every row for one source.
      this.deleteBySourceStatement = new SharedSQLiteStatement(__db) {
         public String createQuery() {
            return "DELETE FROM DRIVE_FILE WHERE source = ?";
         }
      };
   }

   /**
    * Inserts one entity in its own transaction and returns the row id SQLite reports for it.
    */
   @Override
   public long getId(DriveFileEntity file) {
      // Room's guard, run before any work, that rejects a call made from inside a suspending
      // transaction.
      this.database.assertNotSuspendingTransaction();
      // Beginning the transaction before the insert and ending it in finally means an exception
      // leaves the table unchanged.
      this.database.beginTransaction();
      long _result;
      try {
         // For an entity with id 0 this is the id SQLite assigned, which callers need because the
         // entity itself still holds 0.
         _result = this.insertionAdapter.insertAndReturnId(file);
         this.database.setTransactionSuccessful();
      } finally {
         // Runs even on failure; without setTransactionSuccessful having been reached, the insert
         // is rolled back.
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Deletes one entity by its _id and returns how many rows went, 0 or 1.
    */
   @Override
   public int getPosition(DriveFileEntity file) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int _result;
      try {
         // The deletion adapter binds only the id, then executes and returns the affected-row
         // count.
         _result = this.deletionAdapter.handle(file);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Writes every field of one entity over the row with the same _id and returns the number of
    * rows changed, 0 if none matched.
    */
   @Override
   public int indexOf(DriveFileEntity file) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int _result;
      try {
         // Uses the UPDATE OR REPLACE statement, so all columns are overwritten in one step.
         _result = this.updateAdapter.handle(file);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Deletes all rows matching both source and parentId, without reporting how many were removed.
    */
   @Override
   public void updateFile(String source, String parentId) {
      this.database.assertNotSuspendingTransaction();
      // The borrowed statement must be bound fresh on every call, because it still holds the
      // values from its previous use.
      SupportSQLiteStatement _stmt = this.deleteBySourceAndParentStatement.acquire();
      // A null source is bound as NULL, and source = NULL is never true in SQL, so a null argument
      // deletes nothing.
      if (source == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, source);
      }

      if (parentId == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, parentId);
      }

      // The transaction starts after binding, so binding itself runs outside it.
      this.database.beginTransaction();

      try {
         // The affected-row count is discarded here.
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // Released after endTransaction and still inside finally, so the shared statement goes
         // back to the pool even when the delete throws.
         this.deleteBySourceAndParentStatement.release(_stmt);
      }

   }

   /**
    * Deletes every row whose source equals the argument; a null source matches no rows.
    */
   @Override
   public void deleteFile(String source) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.deleteBySourceStatement.acquire();
      // Only one placeholder exists in this statement, so only position 1 is bound.
      if (source == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, source);
      }

      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteBySourceStatement.release(_stmt);
      }

   }

   /**
    * Renames by fileId and returns the number of rows whose name was set.
    */
   @Override
   public int countFiles(String fileId, String name) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.renameByFileIdStatement.acquire();
      // The name fills position 1 because SET comes before WHERE in the SQL, so the arguments are
      // bound in the opposite order to the parameter list.
      if (name == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, name);
      }

      if (fileId == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, fileId);
      }

      this.database.beginTransaction();

      int _result;
      try {
         // For example, if three rows share the fileId, all three get the new name and this
         // returns 3; a null fileId matches nothing and returns 0.
         _result = _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.renameByFileIdStatement.release(_stmt);
      }

      return _result;
   }

   /**
    * Deletes the rows that match both source and fileId, returning nothing to the caller.
    */
   @Override
   public void moveFile(String source, String fileId) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.deleteBySourceAndFileIdStatement.acquire();
      if (source == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, source);
      }

      if (fileId == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, fileId);
      }

      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteBySourceAndFileIdStatement.release(_stmt);
      }

   }

   /**
    * Returns one page of rows for a source, newest lastModifyTime first, as a plain list read
    * right away.
    */
   @Override
   public List listFolders(String source, int limit, int offset) {
      // The query holds three parameters; acquire takes the count so the pooled query has room for
      // all bindings.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ? ORDER BY lastModifyTime DESC LIMIT ? OFFSET ?", 3);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      // LIMIT is the second argument, OFFSET the third
      _statement.bindLong(2, limit);
      // With limit 20 and offset 40, rows 41 to 60 of the ordered result are returned; a limit of
      // 0 returns an empty list.
      _statement.bindLong(3, offset);
      this.database.assertNotSuspendingTransaction();
      // The query runs here, after all bindings, with no cancellation signal and without copying
      // the cursor.
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         // Column positions are looked up by name once per call, so the loop below does not depend
         // on the column order of SELECT *.
         int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
         int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
         int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
         int _cursorIndexOfUri = CursorUtil.getColumnIndex(_cursor, "uri");
         int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(_cursor, "mimeType");
         int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
         int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(_cursor, "lastModifyTime");
         int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(_cursor, "lastBrowserTime");
         int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
         int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
         int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(_cursor, "openType");
         int _cursorIndexOfSource = CursorUtil.getColumnIndex(_cursor, "source");
         // The list is sized to the row count up front; zero matching rows give an empty list,
         // never null.
         _result = new ArrayList<>(_cursor.getCount());

         // Each pass of the loop turns the current row into one new entity, in the field order the
         // entity constructor takes.
         while(_cursor.moveToNext()) {
            // _id is read as a long, matching the long it was bound with.
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            // Nullable text columns are checked with isNull first so that SQL NULL becomes Java
            // null rather than a string.
            String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            // Integer columns are read with getInt and need no null check, since getInt yields a
            // number for every cell.
            int _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            String _tmpUri = _cursor.isNull(_cursorIndexOfUri) ? null : _cursor.getString(_cursorIndexOfUri);
            String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
            int _tmpCreateTime = _cursor.getInt(_cursorIndexOfCreateTime);
            int _tmpLastModifyTime = _cursor.getInt(_cursorIndexOfLastModifyTime);
            int _tmpLastBrowserTime = _cursor.getInt(_cursorIndexOfLastBrowserTime);
            String _tmpFileId = _cursor.isNull(_cursorIndexOfFileId) ? null : _cursor.getString(_cursorIndexOfFileId);
            String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
            int _tmpOpenType = _cursor.getInt(_cursorIndexOfOpenType);
            String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
            _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
         }
      } finally {
         // Closing the cursor and releasing the query happen in finally, so the pooled query goes
         // back even if mapping a row throws.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Returns every row directly under one parent for one source, in whatever order SQLite returns
    * them, since the query has no ORDER BY.
    */
   @Override
   public List queryFiles(String source, String parentId) {
      // Both filters must match; a null for either argument yields an empty list because comparing
      // to NULL is never true.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ? AND parentId = ?", 2);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      if (parentId == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, parentId);
      }

      // Same guard as the write methods, placed after binding and just before the query runs.
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
         int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
         int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
         int _cursorIndexOfUri = CursorUtil.getColumnIndex(_cursor, "uri");
         int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(_cursor, "mimeType");
         int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
         int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(_cursor, "lastModifyTime");
         int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(_cursor, "lastBrowserTime");
         int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
         int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
         int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(_cursor, "openType");
         int _cursorIndexOfSource = CursorUtil.getColumnIndex(_cursor, "source");
         _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            int _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            String _tmpUri = _cursor.isNull(_cursorIndexOfUri) ? null : _cursor.getString(_cursorIndexOfUri);
            String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
            int _tmpCreateTime = _cursor.getInt(_cursorIndexOfCreateTime);
            int _tmpLastModifyTime = _cursor.getInt(_cursorIndexOfLastModifyTime);
            int _tmpLastBrowserTime = _cursor.getInt(_cursorIndexOfLastBrowserTime);
            String _tmpFileId = _cursor.isNull(_cursorIndexOfFileId) ? null : _cursor.getString(_cursorIndexOfFileId);
            String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
            int _tmpOpenType = _cursor.getInt(_cursorIndexOfOpenType);
            String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
            _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Returns every row for a source, newest lastModifyTime first, with no paging.
    */
   @Override
   public List listFiles(String source) {
      // Unlike listFolders there is no LIMIT, so the whole result is read into memory at once.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ? ORDER BY lastModifyTime DESC", 1);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
         int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
         int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
         int _cursorIndexOfUri = CursorUtil.getColumnIndex(_cursor, "uri");
         int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(_cursor, "mimeType");
         int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
         int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(_cursor, "lastModifyTime");
         int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(_cursor, "lastBrowserTime");
         int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
         int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
         int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(_cursor, "openType");
         int _cursorIndexOfSource = CursorUtil.getColumnIndex(_cursor, "source");
         _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            int _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            String _tmpUri = _cursor.isNull(_cursorIndexOfUri) ? null : _cursor.getString(_cursorIndexOfUri);
            String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
            int _tmpCreateTime = _cursor.getInt(_cursorIndexOfCreateTime);
            int _tmpLastModifyTime = _cursor.getInt(_cursorIndexOfLastModifyTime);
            int _tmpLastBrowserTime = _cursor.getInt(_cursorIndexOfLastBrowserTime);
            String _tmpFileId = _cursor.isNull(_cursorIndexOfFileId) ? null : _cursor.getString(_cursorIndexOfFileId);
            String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
            int _tmpOpenType = _cursor.getInt(_cursorIndexOfOpenType);
            String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
            _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Builds a paged view of one folder for one source, sorted descending by the column named in
    * orderBy.
    */
   @Override
   public PagingSource pagedList(String source, String parentId, String orderBy) {
      // Only the constant CASE text is concatenated into the SQL; the column name itself arrives
      // as parameter 3.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ? AND parentId = ? ORDER BY " + ORDER_BY_COLUMN + " DESC", 3);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      if (parentId == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, parentId);
      }

      // A null orderBy binds NULL, the CASE then yields NULL for every row, and no column ordering
      // is applied.
      if (orderBy == null) {
         _statement.bindNull(3);
      } else {
         _statement.bindString(3, orderBy);
      }

      // The bound query, the database and the table name are handed over, and nothing runs here;
      // the paging source runs the query when it loads pages.
      return new ListPagingSource(_statement, this.database, "DRIVE_FILE") {
         @Override
         public List convertRows(Cursor cursor) {
            // This row mapping repeats the one in the list methods, and the paging source supplies
            // the cursor for each page it loads.
            int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
            int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
            int _cursorIndexOfSize = CursorUtil.getColumnIndex(cursor, "size");
            int _cursorIndexOfUri = CursorUtil.getColumnIndex(cursor, "uri");
            int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(cursor, "mimeType");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(cursor, "createTime");
            int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(cursor, "lastModifyTime");
            int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(cursor, "lastBrowserTime");
            int _cursorIndexOfFileId = CursorUtil.getColumnIndex(cursor, "fileId");
            int _cursorIndexOfParentId = CursorUtil.getColumnIndex(cursor, "parentId");
            int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(cursor, "openType");
            int _cursorIndexOfSource = CursorUtil.getColumnIndex(cursor, "source");
            // Maps only the rows the given cursor holds, which is one loaded page rather than the
            // whole table.
            List _result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
               long _tmpId = cursor.getLong(_cursorIndexOfId);
               String _tmpName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
               int _tmpSize = cursor.getInt(_cursorIndexOfSize);
               String _tmpUri = cursor.isNull(_cursorIndexOfUri) ? null : cursor.getString(_cursorIndexOfUri);
               String _tmpType = cursor.isNull(_cursorIndexOfType) ? null : cursor.getString(_cursorIndexOfType);
               String _tmpMimeType = cursor.isNull(_cursorIndexOfMimeType) ? null : cursor.getString(_cursorIndexOfMimeType);
               int _tmpCreateTime = cursor.getInt(_cursorIndexOfCreateTime);
               int _tmpLastModifyTime = cursor.getInt(_cursorIndexOfLastModifyTime);
               int _tmpLastBrowserTime = cursor.getInt(_cursorIndexOfLastBrowserTime);
               String _tmpFileId = cursor.isNull(_cursorIndexOfFileId) ? null : cursor.getString(_cursorIndexOfFileId);
               String _tmpParentId = cursor.isNull(_cursorIndexOfParentId) ? null : cursor.getString(_cursorIndexOfParentId);
               int _tmpOpenType = cursor.getInt(_cursorIndexOfOpenType);
               String _tmpSource = cursor.isNull(_cursorIndexOfSource) ? null : cursor.getString(_cursorIndexOfSource);
               _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
            }

            // The cursor is not closed in this method.
            return _result;
         }
      };
   }

   /**
    * Same query and mapping as pagedList, but sorted ascending by the chosen column.
    */
   @Override
   public PagingSource pagedSearch(String source, String parentId, String orderBy) {
      // Only the sort direction differs from pagedList, so both methods take identical arguments
      // and binding.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ? AND parentId = ? ORDER BY " + ORDER_BY_COLUMN + " ASC", 3);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      if (parentId == null) {
         _statement.bindNull(2);
      } else {
         _statement.bindString(2, parentId);
      }

      if (orderBy == null) {
         _statement.bindNull(3);
      } else {
         _statement.bindString(3, orderBy);
      }

      // Rows are turned into entities by the same field order as in every other read in this
      // class.
      return new ListPagingSource(_statement, this.database, "DRIVE_FILE") {
         @Override
         public List convertRows(Cursor cursor) {
            int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
            int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
            int _cursorIndexOfSize = CursorUtil.getColumnIndex(cursor, "size");
            int _cursorIndexOfUri = CursorUtil.getColumnIndex(cursor, "uri");
            int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(cursor, "mimeType");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(cursor, "createTime");
            int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(cursor, "lastModifyTime");
            int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(cursor, "lastBrowserTime");
            int _cursorIndexOfFileId = CursorUtil.getColumnIndex(cursor, "fileId");
            int _cursorIndexOfParentId = CursorUtil.getColumnIndex(cursor, "parentId");
            int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(cursor, "openType");
            int _cursorIndexOfSource = CursorUtil.getColumnIndex(cursor, "source");
            List _result = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
               long _tmpId = cursor.getLong(_cursorIndexOfId);
               String _tmpName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
               int _tmpSize = cursor.getInt(_cursorIndexOfSize);
               String _tmpUri = cursor.isNull(_cursorIndexOfUri) ? null : cursor.getString(_cursorIndexOfUri);
               String _tmpType = cursor.isNull(_cursorIndexOfType) ? null : cursor.getString(_cursorIndexOfType);
               String _tmpMimeType = cursor.isNull(_cursorIndexOfMimeType) ? null : cursor.getString(_cursorIndexOfMimeType);
               int _tmpCreateTime = cursor.getInt(_cursorIndexOfCreateTime);
               int _tmpLastModifyTime = cursor.getInt(_cursorIndexOfLastModifyTime);
               int _tmpLastBrowserTime = cursor.getInt(_cursorIndexOfLastBrowserTime);
               String _tmpFileId = cursor.isNull(_cursorIndexOfFileId) ? null : cursor.getString(_cursorIndexOfFileId);
               String _tmpParentId = cursor.isNull(_cursorIndexOfParentId) ? null : cursor.getString(_cursorIndexOfParentId);
               int _tmpOpenType = cursor.getInt(_cursorIndexOfOpenType);
               String _tmpSource = cursor.isNull(_cursorIndexOfSource) ? null : cursor.getString(_cursorIndexOfSource);
               _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
            }

            return _result;
         }
      };
   }

   /**
    * Returns every row for a source in no set order, read fully into a list.
    */
   @Override
   public List searchFiles(String source) {
      // With a single filter and no ORDER BY, callers that need a stable order must sort the list
      // themselves.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRIVE_FILE WHERE source = ?", 1);
      if (source == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, source);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List _result;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
         int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
         int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
         int _cursorIndexOfUri = CursorUtil.getColumnIndex(_cursor, "uri");
         int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
         int _cursorIndexOfMimeType = CursorUtil.getColumnIndex(_cursor, "mimeType");
         int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "createTime");
         int _cursorIndexOfLastModifyTime = CursorUtil.getColumnIndex(_cursor, "lastModifyTime");
         int _cursorIndexOfLastBrowserTime = CursorUtil.getColumnIndex(_cursor, "lastBrowserTime");
         int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
         int _cursorIndexOfParentId = CursorUtil.getColumnIndex(_cursor, "parentId");
         int _cursorIndexOfOpenType = CursorUtil.getColumnIndex(_cursor, "openType");
         int _cursorIndexOfSource = CursorUtil.getColumnIndex(_cursor, "source");
         _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long _tmpId = _cursor.getLong(_cursorIndexOfId);
            String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            int _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            String _tmpUri = _cursor.isNull(_cursorIndexOfUri) ? null : _cursor.getString(_cursorIndexOfUri);
            String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            String _tmpMimeType = _cursor.isNull(_cursorIndexOfMimeType) ? null : _cursor.getString(_cursorIndexOfMimeType);
            int _tmpCreateTime = _cursor.getInt(_cursorIndexOfCreateTime);
            int _tmpLastModifyTime = _cursor.getInt(_cursorIndexOfLastModifyTime);
            int _tmpLastBrowserTime = _cursor.getInt(_cursorIndexOfLastBrowserTime);
            String _tmpFileId = _cursor.isNull(_cursorIndexOfFileId) ? null : _cursor.getString(_cursorIndexOfFileId);
            String _tmpParentId = _cursor.isNull(_cursorIndexOfParentId) ? null : _cursor.getString(_cursorIndexOfParentId);
            int _tmpOpenType = _cursor.getInt(_cursorIndexOfOpenType);
            String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
            _result.add(new DriveFileEntity(_tmpId, _tmpName, _tmpSize, _tmpUri, _tmpType, _tmpMimeType, _tmpCreateTime, _tmpLastModifyTime, _tmpLastBrowserTime, _tmpFileId, _tmpParentId, _tmpOpenType, _tmpSource));
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   /**
    * Inserts a list of entities in one transaction and returns one row id per entity, in input
    * order.
    */
   @Override
   public List getIds(List files) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      List<Long> _result;
      try {
         // All inserts commit together; if any one throws, endTransaction rolls back the ones
         // before it too. An empty input gives an empty list.
         _result = this.insertionAdapter.insertAndReturnIdsList(files);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Updates each entity by its _id in one transaction and returns the total rows changed across
    * the list.
    */
   @Override
   public int countItems(List files) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int _result;
      try {
         // For example, three entities of which two match existing rows give 2.
         _result = this.updateAdapter.handleMultiple(files);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Deletes each entity by its _id in one transaction and returns how many rows were removed in
    * total.
    */
   @Override
   public int countSelected(List files) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int _result;
      try {
         // Entities with no matching row add 0 to the count, and a failure part way through undoes
         // every delete in the batch.
         _result = this.deletionAdapter.handleMultiple(files);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   /**
    * Returns the shared immutable empty list from the standard library, so adding to it throws.
    */
   public static List emptyList() {
      return Collections.emptyList();
   }
}
