/*
 * Stores CloudIOFile records in one SQLite table through Room and reads them back. The constructor
 * builds one insert adapter and a set of fixed-text statements; each write method acquires its
 * statement, binds its arguments by position, runs it in a transaction and releases it. Each read
 * method binds a pooled RoomSQLiteQuery, walks the cursor and copies all thirty-two columns into
 * new CloudIOFile objects, which it returns in an ArrayList. updateSpaceIds is the one write whose
 * SQL is built at call time, because its IN list grows with its argument. Every method that
 * touches the database first checks that it is not running inside a Room suspending transaction.
 */
package app.calradex.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.heytap.cloudkit.libsync.service.CloudIOFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the CloudIOFile table. SQLite table names ignore case, so calraDexFile in the
 * write statements and CloudIOFile in the queries name the same table. Rows are addressed by one
 * of two keys. The URI key is module, zone, type, file_uri, md5 and share_info. The path key is
 * module, zone, type, file_path, md5, cloud_id, thumb_info and share_info. Every key test uses =,
 * and in SQL a comparison with NULL is never true. Passing null for any key part therefore matches
 * no row: updates and deletes return 0, and queries return an empty list. Each write runs in its
 * own transaction, and each read runs inside one too.
 */
public final class CalraDexFileDaoImpl2 implements CalraDexFileRoomDao {
  /**
   * Database that every statement, query and transaction of this DAO goes through. The shared
   * statements below are bound to this instance when they are created, so they cannot be moved to
   * another database later.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter used only by insertFileRow. It pairs the INSERT OR REPLACE text with a bind
   * step that fills all thirty-two placeholders from one CloudIOFile, so the entity's fields and
   * the column list have to stay in step.
   */
  public final EntityInsertionAdapter<CloudIOFile> __insertionAdapterOfCalraDexFile;

  /**
   * Statement behind updateUploadResult. It writes status, error_code, sub_error_code, error_msg
   * and update_time to the rows that match the URI key and changes no other column.
   */
  public final SharedSQLiteStatement __updateStatusByUri;

  /**
   * Statement behind updateFileStatus. It sets the same five status columns as updateUploadResult,
   * plus priority, extra, record_id, space_id, limit_type and ignore_space_logic, on rows that
   * match the URI key.
   */
  public final SharedSQLiteStatement __updateStatusPriorityByUri;

  /**
   * Statement behind updateDownloadResult. It writes the five status columns, as the URI version
   * does, but finds its rows by the eight-part path key.
   */
  public final SharedSQLiteStatement __updateStatusByPath;

  /**
   * Statement behind updateFileResult. It sets the five status columns plus priority, extra,
   * record_id and limit_type on rows found by the path key. Unlike the URI counterpart it leaves
   * space_id and ignore_space_logic unchanged.
   */
  public final SharedSQLiteStatement __updateStatusPriorityLimitByPath;

  /**
   * Statement behind updateFileResultAndSize. It sets the same columns as the updateFileResult
   * statement and also file_size, still through the path key.
   */
  public final SharedSQLiteStatement __updateStatusPriorityLimitSizeByPath;

  /**
   * Statement behind updateSpaceIdAndServerExtra. It sets space_id and server_extra on rows that
   * match the URI key.
   */
  public final SharedSQLiteStatement __updateSpaceAndServerExtra;

  /**
   * Statement behind updateFileSize. It changes only file_size on rows that match the URI key.
   */
  public final SharedSQLiteStatement __updateFileSize;

  /**
   * Statement behind updateCloudId. It sets cloud_id and check_payload through the URI key.
   * cloud_id is also one of the path-key columns, so this write changes which arguments the
   * path-key methods need to reach the row.
   */
  public final SharedSQLiteStatement __updateCloudIdAndPayload;

  /**
   * Statement behind updateSliceRuleAndUserRoute. It sets slice_rule_id and user_route on rows
   * that match the URI key.
   */
  public final SharedSQLiteStatement __updateSliceRuleAndRoute;

  /**
   * Statement behind updateIoUrlAndCompleteUrl. It sets io_url and complete_url on rows that match
   * the URI key.
   */
  public final SharedSQLiteStatement __updateIoAndCompleteUrl;

  /**
   * Statement behind updateFileInfoByUri. It overwrites eight descriptive columns in one pass
   * through the URI key, including the io_url, complete_url, cloud_id and slice_rule_id values
   * that narrower statements also write.
   */
  public final SharedSQLiteStatement __updateDetailsByUri;

  /**
   * Statement behind updateSliceRuleId. It sets slice_rule_id through the path key, where
   * __updateSliceRuleAndRoute uses the URI key.
   */
  public final SharedSQLiteStatement __updateSliceRuleByPath;

  /**
   * Statement behind updateCacheUri. It sets cache_uri on rows that match the path key. No other
   * statement in this DAO writes cache_uri except the full-row insert.
   */
  public final SharedSQLiteStatement __updateCacheUri;

  /**
   * Statement behind updateIoUrlAndFileSize. It sets io_url and file_size on rows that match the
   * path key.
   */
  public final SharedSQLiteStatement __updateIoUrlAndFileSize;

  /**
   * Statement behind deleteUploadByUri. It removes the rows that match the URI key.
   */
  public final SharedSQLiteStatement __deleteByUri;

  /**
   * Statement behind deleteFileByPath. It removes the rows that match the path key.
   */
  public final SharedSQLiteStatement __deleteByPath;

  /**
   * Statement behind deleteByModule. It removes every row of one module, whatever its zone, type
   * or other columns.
   */
  public final SharedSQLiteStatement __deleteByModule;

  /**
   * Statement behind deleteByModuleZone. It removes every row that has both the given module and
   * the given zone.
   */
  public final SharedSQLiteStatement __deleteByModuleZone;

  /**
   * Statement behind deleteAll. It has no WHERE clause and empties the table.
   */
  public final SharedSQLiteStatement __deleteAll;

  /**
   * Creates the adapter and the shared statements but runs no SQL. Room calls createQuery only
   * when a statement is first compiled during acquire, so a mistake in one SQL text shows up on
   * the first call of the method that uses it, not here. When a shared statement is already held
   * by one call, Room's acquire compiles a separate copy for a second concurrent call.
   */
  public CalraDexFileDaoImpl2(final RoomDatabase __db) {
    this.__db = __db;
    // The adapter's createQuery and bind are called back by EntityInsertionAdapter when
    // insertAndReturnId runs. The adapter then executes the statement and returns the new rowid.
    this.__insertionAdapterOfCalraDexFile = new EntityInsertionAdapter<CloudIOFile>(__db) {
      @Override
      public String createQuery() {
        // The column list and the VALUES list must match the bind indexes one to one: record_id is
        // slot 1, _id slot 17, user_route slot 32. nullif(?, 0) stores NULL in _id when the id is
        // 0 and the id itself otherwise, so 42 stays 42. OR REPLACE deletes any existing row that
        // the new one would clash with on a unique or primary key constraint, so a clash replaces
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `CloudIOFile` (`record_id`,`module`,`zone`,`type`,`file_uri`,`md5`,`cloud_id`,`file_path`,`share_info`,`cache_uri`,`thumb_info`,`priority`,`extra`,`server_extra`,`check_payload`,`limit_type`,`_id`,`file_size`,`status`,`slice_rule_id`,`space_id`,`io_url`,`complete_url`,`error_code`,`sub_error_code`,`error_msg`,`update_time`,`ignore_space_logic`,`server_md5`,`sub_download_type`,`download_support_range`,`user_route`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders in column order. bindString rejects a null value, so each nullable
      // String getter is checked first and a null field is written as SQL NULL. int and long
      // getters cannot be null and go straight to bindLong.
      @Override
      public void bind(final SupportSQLiteStatement statement, final CloudIOFile entity) {
        if (entity.getRecordId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRecordId());
        }
        if (entity.getModule() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getModule());
        }
        if (entity.getZone() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getZone());
        }
        // type is a primitive int widened to long by bindLong, so the type column always receives
        // a number and never NULL.
        statement.bindLong(4, entity.getType());
        if (entity.getFileUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFileUri());
        }
        if (entity.getMd5() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMd5());
        }
        if (entity.getCloudId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCloudId());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFilePath());
        }
        if (entity.getShareInfo() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getShareInfo());
        }
        if (entity.getCacheUri() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCacheUri());
        }
        // getCloudThumbInfo feeds the thumb_info column. The Java name and the column name differ,
        // so a search for either finds only half of the mapping.
        if (entity.getCloudThumbInfo() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCloudThumbInfo());
        }
        // priority, like the other primitive fields, is bound without a null check. An unset int
        // field in a new CloudIOFile reaches the row as 0.
        statement.bindLong(12, entity.getPriority());
        if (entity.getExtra() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getExtra());
        }
        if (entity.getServerExtra() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getServerExtra());
        }
        if (entity.getCheckPayload() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCheckPayload());
        }
        // limit_type is bound at slot 16, just before the _id slot. Inserting a new column in the
        // list shifts every later index in this method and in the VALUES text.
        statement.bindLong(16, entity.getLimitType());
        // Slot 17 is the one that nullif wraps. An entity whose getId returns 0 therefore writes
        // NULL into _id; any other id is written as given.
        statement.bindLong(17, entity.getId());
        // file_size is a long, so sizes beyond the int range, such as 5000000000 bytes, are kept
        // whole.
        statement.bindLong(18, entity.getFileSize());
        statement.bindLong(19, entity.getStatus());
        if (entity.getSliceRuleId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSliceRuleId());
        }
        if (entity.getSpaceId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSpaceId());
        }
        if (entity.getIoUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getIoUrl());
        }
        if (entity.getCompleteUrl() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getCompleteUrl());
        }
        statement.bindLong(24, entity.getErrorCode());
        statement.bindLong(25, entity.getSubErrorCode());
        if (entity.getErrorMsg() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getErrorMsg());
        }
        // update_time is stored as the raw long from the entity. No clock is read here, so the
        // caller decides the value and its unit.
        statement.bindLong(27, entity.getUpdateTime());
        statement.bindLong(28, entity.getIgnoreSpaceLogic());
        if (entity.getServerMd5() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getServerMd5());
        }
        statement.bindLong(30, entity.getSubDownloadType());
        // getIsSupportRange feeds the download_support_range column. The read side calls
        // setIsSupportRange with the same column, so renaming either name means changing both
        // places.
        statement.bindLong(31, entity.getIsSupportRange());
        if (entity.getUserRoute() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getUserRoute());
        }
      }
    };
    this.__updateStatusByUri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders. Slots 1 to 5 are the SET values in the written order, and slots 6
        // to 11 are the URI key in the order module, zone, type, file_uri, md5, share_info.
        // updateUploadResult binds in exactly that order.
        final String _query = "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?  WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateStatusPriorityByUri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders. Slots 1 to 11 set status, error_code, sub_error_code, error_msg,
        // update_time, priority, extra, record_id, space_id, limit_type and ignore_space_logic.
        // Slots 12 to 17 hold the URI key.
        final String _query = "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, space_id=?, limit_type=?, ignore_space_logic=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateStatusByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders. Slots 1 to 5 are the status values, and slots 6 to 13 are the
        // path key in the order module, zone, type, file_path, md5, cloud_id, thumb_info,
        // share_info.
        final String _query = "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__updateStatusPriorityLimitByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders. Slots 1 to 9 end with extra, record_id and limit_type, and slots
        // 10 to 17 carry the path key.
        final String _query = "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, limit_type=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__updateStatusPriorityLimitSizeByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders. These are the same nine SET values as the updateFileResult
        // statement, then file_size at slot 10, then the path key at 11 to 18.
        final String _query = "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, limit_type=?, file_size=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__updateSpaceAndServerExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: space_id at 1, server_extra at 2, then the URI key at 3 to 8.
        final String _query = "UPDATE calraDexFile SET space_id=?, server_extra=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateFileSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: file_size at 1, then the URI key at 2 to 7.
        final String _query = "UPDATE calraDexFile SET file_size=? WHERE module=? AND zone=?  AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateCloudIdAndPayload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: cloud_id at 1, check_payload at 2, and the URI key at 3 to 8.
        final String _query = "UPDATE calraDexFile SET cloud_id=?, check_payload=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateSliceRuleAndRoute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: slice_rule_id at 1, user_route at 2, and the URI key at 3 to 8.
        final String _query = "UPDATE calraDexFile SET slice_rule_id=?, user_route=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateIoAndCompleteUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: io_url at 1, complete_url at 2, and the URI key at 3 to 8.
        final String _query = "UPDATE calraDexFile SET io_url=?, complete_url=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateDetailsByUri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders. Slots 1 to 8 take space_id, cloud_id, check_payload, io_url,
        // complete_url, user_route, server_extra and slice_rule_id. Slots 9 to 14 take the URI
        // key.
        final String _query = "UPDATE calraDexFile SET space_id=?, cloud_id=?, check_payload=?, io_url=?, complete_url=?, user_route=?, server_extra=?, slice_rule_id=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__updateSliceRuleByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: slice_rule_id at 1, then the path key at 2 to 9.
        final String _query = "UPDATE calraDexFile SET slice_rule_id=? WHERE module=? AND zone=?  AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__updateCacheUri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: cache_uri at 1, then the path key at 2 to 9.
        final String _query = "UPDATE calraDexFile SET cache_uri=? WHERE module=? AND zone=?  AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__updateIoUrlAndFileSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: io_url at 1, file_size at 2, then the path key at 3 to 10.
        final String _query = "UPDATE calraDexFile SET io_url=?, file_size=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__deleteByUri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Six placeholders, all of them URI key parts, in the same order the URI-key updates use
        // after their SET values.
        final String _query = "DELETE from calraDexFile WHERE module=? AND zone=?  AND type=? AND file_uri=? AND md5=? AND share_info=?";
        return _query;
      }
    };
    this.__deleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders, all of them path key parts, in the same order the path-key updates
        // use.
        final String _query = "DELETE from calraDexFile WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
        return _query;
      }
    };
    this.__deleteByModule = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder for module. Rows of every zone and type in that module go.
        final String _query = "DELETE from calraDexFile WHERE module=?";
        return _query;
      }
    };
    this.__deleteByModuleZone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders, module then zone. Both must match for a row to be removed.
        final String _query = "DELETE from calraDexFile WHERE module=? and zone=?";
        return _query;
      }
    };
    this.__deleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders, so deleteAll binds nothing before running it.
        final String _query = "DELETE from calraDexFile";
        return _query;
      }
    };
  }

  // This DAO needs no type converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes one CloudIOFile through the insert adapter and returns the rowid that SQLite reports
   * for the inserted row. When OR REPLACE removed a clashing row, the returned rowid belongs to
   * the new row that took its place. The write runs in its own transaction, so either the whole
   * row lands or nothing changes.
   */
  @Override
  public long insertFileRow(final CloudIOFile ioFile) {
    // Throws IllegalStateException when the calling thread is inside a Room suspending
    // transaction, where this blocking call is not allowed. It runs before any transaction is
    // opened, so a failed check leaves nothing to clean up.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCalraDexFile.insertAndReturnId(ioFile);
      // Marks success only after the insert returned. An exception from binding or inserting skips
      // this line, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits or rolls back in finally. If the caller already holds a transaction, this one
      // nests inside it and nothing is committed until the outer one ends. A failure here also
      // makes that outer transaction roll back.
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the five status columns and six more columns (priority, extra, record_id, space_id,
   * limit_type, ignore_space_logic) on every row that matches the URI key, and returns how many
   * rows changed. For example, status 2, priority 5 and the key (m, z, 1, u, h, s) change only
   * rows whose six key columns hold exactly those values. When no row matches, the result is 0 and
   * no exception is thrown.
   */
  @Override
  public int updateFileStatus(final int status, final int errorCode, final int subErrorCode,
      final String errorMsg, final long updateTime, final int priority, final String extra,
      final String recordId, final String spaceId, final int limitType, final int ignoreSpace,
      final String module, final String zone, final int type, final String fileUri,
      final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. From here on it must reach release on every path, and
    // the finally block below does that.
    final SupportSQLiteStatement _stmt = __updateStatusPriorityByUri.acquire();
    // Slots are counted by their position in the SQL text, not by the order of the Java
    // parameters. In this method the two orders happen to agree.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subErrorCode);
    _argIndex = 4;
    // A null errorMsg writes SQL NULL, which clears any message stored by an earlier call rather
    // than keeping it.
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, priority);
    _argIndex = 7;
    if (extra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extra);
    }
    _argIndex = 8;
    // A null recordId likewise clears record_id. Callers that want to keep the old value must pass
    // it back in.
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
    }
    _argIndex = 9;
    // space_id is written from spaceId here, so the value that queryUploadedList and the other !=
    // filters later compare against comes from this argument.
    if (spaceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, spaceId);
    }
    _argIndex = 10;
    _stmt.bindLong(_argIndex, limitType);
    _argIndex = 11;
    _stmt.bindLong(_argIndex, ignoreSpace);
    // The URI key starts at slot 12, after the eleven SET values. Adding a SET column shifts every
    // key index below.
    _argIndex = 12;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 13;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 14;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 15;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 16;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 17;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    // The transaction opens only after all seventeen values are bound, so it covers nothing but
    // the single executeUpdateDelete.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows that SQLite changed. With several rows
      // sharing one URI key, all of them are updated and counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hands the statement back for reuse after the transaction has ended. Bindings are not
      // cleared, but each call rebinds every slot, so values left by an earlier call are never
      // used.
      __updateStatusPriorityByUri.release(_stmt);
    }
  }

  /**
   * Path-key counterpart of updateFileStatus. It sets the five status columns plus priority,
   * extra, record_id and limit_type, returns the changed-row count, and leaves space_id and
   * ignore_space_logic as they were. The cloudThumbInfo parameter is matched against the
   * thumb_info column.
   */
  @Override
  public int updateFileResult(final int status, final int errorCode, final int subErrorCode,
      final String errorMsg, final long updateTime, final int priority, final String extra,
      final String recordId, final int limitType, final String module, final String zone,
      final int type, final String filePath, final String md5, final String cloudId,
      final String cloudThumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusPriorityLimitByPath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subErrorCode);
    _argIndex = 4;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, priority);
    _argIndex = 7;
    if (extra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extra);
    }
    _argIndex = 8;
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
    }
    _argIndex = 9;
    // limitType fills slot 9, the last SET value. The path key follows from slot 10.
    _stmt.bindLong(_argIndex, limitType);
    _argIndex = 10;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 11;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 12;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 13;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 14;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 15;
    // cloudId is one of the key parts. A row whose cloud_id is still NULL can never match here,
    // because cloud_id = ? is never true for NULL.
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 16;
    // cloudThumbInfo is compared with thumb_info. The parameter name differs from the column, but
    // the slot is the path key's seventh part.
    if (cloudThumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudThumbInfo);
    }
    _argIndex = 17;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusPriorityLimitByPath.release(_stmt);
    }
  }

  /**
   * Sets file_size on rows that match the URI key and returns how many rows changed. No other
   * column is touched, so status and error fields keep their values.
   */
  @Override
  public int updateFileSize(final long fileSize, final String module, final String zone,
      final int type, final String fileUri, final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateFileSize.acquire();
    int _argIndex = 1;
    // The long is stored without a range check. A size of -1 is kept as -1, and 1048576 as
    // 1048576.
    _stmt.bindLong(_argIndex, fileSize);
    _argIndex = 2;
    // The URI key starts at slot 2, right after the single SET value.
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 3;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 5;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 6;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 7;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateFileSize.release(_stmt);
    }
  }

  /**
   * Overwrites eight descriptive columns in one statement on rows that match the URI key, and
   * returns the changed-row count. Every argument is written, including nulls, so this is not a
   * partial update. For example, passing a null ioUrl clears an io_url set earlier by
   * updateIoUrlAndCompleteUrl.
   */
  @Override
  public int updateFileInfoByUri(final String spaceId, final String cloudId,
      final String checkPayload, final String ioUrl, final String completeUrl,
      final String userRoute, final String serverExtra, final String sliceRuleId,
      final String module, final String zone, final int type, final String fileUri,
      final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateDetailsByUri.acquire();
    int _argIndex = 1;
    if (spaceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, spaceId);
    }
    _argIndex = 2;
    // cloudId is written here as a plain value. It becomes a path-key part for later calls, so
    // path-key methods must then pass this same value to reach the row.
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 3;
    if (checkPayload == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, checkPayload);
    }
    _argIndex = 4;
    if (ioUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ioUrl);
    }
    _argIndex = 5;
    if (completeUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, completeUrl);
    }
    _argIndex = 6;
    if (userRoute == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userRoute);
    }
    _argIndex = 7;
    if (serverExtra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serverExtra);
    }
    _argIndex = 8;
    // sliceRuleId fills slot 8, the last SET value. The URI key takes slots 9 to 14.
    if (sliceRuleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sliceRuleId);
    }
    _argIndex = 9;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 10;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 11;
    // type is the only key part that is a primitive. A wrong type value, not a null, is therefore
    // the usual way for this key to miss.
    _stmt.bindLong(_argIndex, type);
    _argIndex = 12;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 13;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 14;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateDetailsByUri.release(_stmt);
    }
  }

  /**
   * Sets space_id and server_extra on rows that match the URI key and returns the changed-row
   * count. Both values are written as given, so a null clears the column.
   */
  @Override
  public int updateSpaceIdAndServerExtra(final String spaceId, final String serverExtra,
      final String module, final String zone, final int type, final String fileUri,
      final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateSpaceAndServerExtra.acquire();
    int _argIndex = 1;
    // A null spaceId stores NULL in space_id. Such a row is then skipped by every query here that
    // filters with space_id != ?.
    if (spaceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, spaceId);
    }
    _argIndex = 2;
    if (serverExtra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, serverExtra);
    }
    // The URI key starts at slot 3, after the two SET values.
    _argIndex = 3;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 4;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 7;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateSpaceAndServerExtra.release(_stmt);
    }
  }

  /**
   * Sets slice_rule_id on rows that match the path key and returns the changed-row count.
   * updateSliceRuleAndUserRoute writes the same column through the URI key and also sets
   * user_route.
   */
  @Override
  public int updateSliceRuleId(final String sliceRuleId, final String module, final String zone,
      final int type, final String filePath, final String md5, final String cloudId,
      final String thumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateSliceRuleByPath.acquire();
    int _argIndex = 1;
    if (sliceRuleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sliceRuleId);
    }
    // The path key fills slots 2 to 9, in the same order the path-key updates and deletes use.
    _argIndex = 2;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 3;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 5;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 6;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 7;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 8;
    // thumbInfo is compared with thumb_info. A row whose thumb_info is NULL is never reached by
    // this method.
    if (thumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 9;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateSliceRuleByPath.release(_stmt);
    }
  }

  /**
   * Sets cloud_id and check_payload on rows that match the URI key and returns the changed-row
   * count. Because cloud_id is part of the path key, a row with a NULL cloud_id becomes reachable
   * by path-key methods only after this call stores a value, and only with that value.
   */
  @Override
  public int updateCloudId(final String cloudId, final String checkPayload, final String module,
      final String zone, final int type, final String fileUri, final String md5,
      final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateCloudIdAndPayload.acquire();
    int _argIndex = 1;
    // cloudId is the new value, not a match condition: the WHERE clause here does not test
    // cloud_id.
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 2;
    if (checkPayload == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, checkPayload);
    }
    // The URI key starts at slot 3.
    _argIndex = 3;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 4;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 7;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateCloudIdAndPayload.release(_stmt);
    }
  }

  /**
   * Does what updateFileResult does and also stores fileSize, all in one statement on rows that
   * match the path key. It returns the changed-row count.
   */
  @Override
  public int updateFileResultAndSize(final int status, final int errorCode,
      final int subErrorCode, final String errorMsg, final long updateTime, final int priority,
      final String extra, final String recordId, final int limitType, final long fileSize,
      final String module, final String zone, final int type, final String filePath,
      final String md5, final String cloudId, final String thumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusPriorityLimitSizeByPath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subErrorCode);
    _argIndex = 4;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, priority);
    _argIndex = 7;
    if (extra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extra);
    }
    _argIndex = 8;
    if (recordId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, recordId);
    }
    _argIndex = 9;
    // limitType at slot 9 and fileSize at slot 10 are bound back to back. Mixing them up would
    // compile and run, writing each value into the other's column.
    _stmt.bindLong(_argIndex, limitType);
    _argIndex = 10;
    _stmt.bindLong(_argIndex, fileSize);
    _argIndex = 11;
    // The path key starts at slot 11, one later than in updateFileResult, because of the extra
    // file_size value.
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 12;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 13;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 14;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 15;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 16;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 17;
    if (thumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 18;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusPriorityLimitSizeByPath.release(_stmt);
    }
  }

  /**
   * Writes only the five status columns on rows that match the URI key and returns the changed-row
   * count. priority, extra, record_id and space_id are left as they are, unlike in
   * updateFileStatus.
   */
  @Override
  public int updateUploadResult(final int status, final int errorCode, final int subErrorCode,
      final String errorMsg, final long updateTime, final String module, final String zone,
      final int type, final String fileUri, final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusByUri.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subErrorCode);
    _argIndex = 4;
    // A null errorMsg clears error_msg. A success report that passes null therefore also removes
    // an earlier failure message.
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 6;
    // The URI key starts at slot 6, after the five status values.
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 7;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 8;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 9;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 10;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 11;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusByUri.release(_stmt);
    }
  }

  /**
   * Writes only the five status columns on rows that match the path key and returns the
   * changed-row count. It is the path-key counterpart of updateUploadResult.
   */
  @Override
  public int updateDownloadResult(final int status, final int errorCode, final int subErrorCode,
      final String errorMsg, final long updateTime, final String module, final String zone,
      final int type, final String filePath, final String md5, final String cloudId,
      final String cloudThumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStatusByPath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, subErrorCode);
    _argIndex = 4;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 6;
    // The path key fills slots 6 to 13. cloudThumbInfo, bound at slot 12, is compared with
    // thumb_info.
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 7;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 8;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 9;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 10;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 11;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 12;
    if (cloudThumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudThumbInfo);
    }
    _argIndex = 13;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateStatusByPath.release(_stmt);
    }
  }

  /**
   * Returns every row whose module equals the argument, as new CloudIOFile objects. The SQL has no
   * ORDER BY, so the list follows whatever order SQLite produces. When nothing matches, the result
   * is an empty list, not null.
   */
  @Override
  public List<CloudIOFile> queryByModule(final String module) {
    final String _sql = "select * from CloudIOFile where module=?";
    final int _argCount = 1;
    // Takes a pooled query object with room for one argument. It goes back to the pool in the
    // inner finally, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    // Binding comes before the check and the transaction. Only the database work sits inside the
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Reading inside a transaction keeps all rows loaded by the cursor on one database state, even
    // when the cursor fetches its results in several windows.
    __db.beginTransaction();
    try {
      // maybeCopy false returns the live cursor without copying it, and null means the query has
      // no cancellation signal.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow
        // throws IllegalArgumentException if the result lacks a column, such as user_route, so the
        // call fails before any row is read.
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        // The list is sized from the row count. An empty result gives an empty list of capacity
        // zero.
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        // A new cursor sits before the first row, so the first moveToNext lands on row one. The
        // loop ends when it returns false.
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          // A fresh object per row, filled only through setters. All thirty-two columns are
          // copied, so no field keeps its constructor default.
          _item = new CloudIOFile();
          final String _tmpRecordId;
          // String columns are tested with isNull first, so a SQL NULL reaches the setter as Java
          // null.
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          // Integer columns are read without a null test. On Android's SQLite cursor a NULL in
          // such a column reads as 0.
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          // _id is read as a long, and setId takes it unchanged. This is the value that
          // insertFileRow's nullif turns into NULL when it is 0.
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          // download_support_range is read into setIsSupportRange, the mirror of getIsSupportRange
          // on the insert side.
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        // Success is marked after the loop. An exception while reading rows skips it, and
        // endTransaction then rolls back, though a read changes nothing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closes the cursor before the pooled query is released, so the query object is not handed
        // to another call while its cursor is still open.
        _cursor.close();
        _statement.release();
      }
    } finally {
      // The transaction ends only after the cursor is closed, so the whole read ran on one
      // database state.
      __db.endTransaction();
    }
  }

  /**
   * Like queryByModule, but with at most limit rows. SQLite treats a negative LIMIT as no limit
   * and LIMIT 0 as an empty result. With 25 matching rows and limit 10, ten rows come back, and
   * without ORDER BY which ten is not fixed.
   */
  @Override
  public List<CloudIOFile> queryByModuleLimited(final String module, final int limit) {
    final String _sql = "SELECT * FROM CloudIOFile WHERE module =? limit ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    // limit is bound as a number at slot 2. The SQL text writes it unparenthesized as limit ?,
    // which SQLite accepts the same way.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        // Capacity comes from the cursor count, which LIMIT already caps, so it is at most the
        // limit argument.
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose module and zone both equal the arguments. Two rows that differ only in
   * type or file come back as separate objects.
   */
  @Override
  public List<CloudIOFile> queryByModuleZone(final String module, final String zone) {
    final String _sql = "select * from CloudIOFile where module=? and zone=?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    // zone is bound as NULL when null. The test zone = NULL is never true, so the list comes back
    // empty.
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads every row of the table into memory at once. The list grows with the table, so a caller
   * that only needs the number of rows should use countFiles.
   */
  @Override
  public List<CloudIOFile> queryAll() {
    final String _sql = "select * from CloudIOFile";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns rows whose status differs from the given one, whose type equals the given one, and
   * whose space_id differs from the given id. With status 4, type 1 and space id s1, the row (2,
   * 1, s2) is returned; (4, 1, s2) and (2, 1, NULL) are not, because NULL != s1 is not true.
   */
  @Override
  public List<CloudIOFile> queryUploadedList(final int status, final int type,
      final String spaceId) {
    final String _sql = "select * from CloudIOFile where status !=? and type=? and space_id !=?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    // A null spaceId makes space_id != NULL unknown for every row, so the result is an empty list
    // rather than all rows.
    if (spaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, spaceId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Like queryUploadedList, but also restricted to one module and zone. The status and space id
   * arguments exclude rows, while type must match. Rows whose space_id is NULL are never returned.
   */
  @Override
  public List<CloudIOFile> queryByModuleZoneStatusType(final String module, final String zone,
      final int statusToExclude, final int type, final String excludeSpaceId) {
    final String _sql = "select * from CloudIOFile where module=? and zone=? and status !=? and type=? and space_id !=?";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    _argIndex = 3;
    // statusToExclude fills the status != slot at 3. Passing a status that no row has turns this
    // test into no restriction.
    _statement.bindLong(_argIndex, statusToExclude);
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    _argIndex = 5;
    if (excludeSpaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, excludeSpaceId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Like queryByModuleZoneStatusType without the zone test, so rows of every zone in the module
   * are considered.
   */
  @Override
  public List<CloudIOFile> queryByModuleStatusType(final String module,
      final int statusToExclude, final int type, final String excludeSpaceId) {
    final String _sql = "select * from CloudIOFile where module=? and status !=? and type=? and space_id !=?";
    final int _argCount = 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, statusToExclude);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    // excludeSpaceId follows the same rule as the other != filters: null gives an empty list, and
    // NULL space_id rows are never included.
    if (excludeSpaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, excludeSpaceId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns at most pageSize rows that pass the status, type and space_id tests and have _id
   * greater than lastId. With lastId 100 and pageSize 20, only rows with _id above 100 are
   * eligible and no more than 20 come back.
   */
  @Override
  public List<CloudIOFile> queryByStatusTypeAndPage(final int status, final int type,
      final String excludeSpaceId, final int pageSize, final long lastId) {
    final String _sql = "select * from CloudIOFile where status !=? and type=? and space_id !=? and _id > (?) LIMIT (?)";
    final int _argCount = 5;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    if (excludeSpaceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, excludeSpaceId);
    }
    _argIndex = 4;
    // lastId is bound at slot 4 and pageSize at slot 5, the reverse of their order in the Java
    // signature. Swapping these two lines would still run but would change the meaning of both
    // values.
    _statement.bindLong(_argIndex, lastId);
    _argIndex = 5;
    // A pageSize of 0 gives an empty list, and a negative pageSize removes the limit in SQLite.
    _statement.bindLong(_argIndex, pageSize);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up rows by the full eight-part path key and returns all of them. The result is a list
   * because nothing in this DAO stops two rows from sharing one key. An empty list means no row
   * matched.
   */
  @Override
  public List<CloudIOFile> queryByFileInfo(final String module, final String zone, final int type,
      final String filePath, final String md5, final String cloudId, final String thumbInfo,
      final String shareInfo) {
    final String _sql = "select * from CloudIOFile where module=? and zone=? and type=? and file_path=? and md5=? and cloud_id=? and thumb_info=? and share_info=?";
    final int _argCount = 8;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    _argIndex = 5;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    _argIndex = 6;
    if (cloudId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cloudId);
    }
    _argIndex = 7;
    if (thumbInfo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shareInfo);
    }
    // The eight key parts are bound in the same order the path-key updates and deletes use after
    // their SET values.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row and returns the number removed, or 0 when the table was already empty.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments to bind, so the shared statement runs as soon as it is acquired inside the
    // transaction.
    final SupportSQLiteStatement _stmt = __deleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteAll.release(_stmt);
    }
  }

  /**
   * Returns the number of rows in the table as an int, read from column 0 of the single count(*)
   * row.
   */
  @Override
  public int countFiles() {
    final String _sql = "select count(*) from CloudIOFile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        // count(*) without GROUP BY always yields one row, so moveToFirst normally succeeds. The
        // else branch gives 0 if the cursor is empty anyway.
        if (_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets slice_rule_id and user_route on rows that match the URI key and returns the changed-row
   * count. Both values are written as given, and a null clears its column.
   */
  @Override
  public int updateSliceRuleAndUserRoute(final String sliceRuleId, final String userRoute,
      final String module, final String zone, final int type, final String fileUri,
      final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateSliceRuleAndRoute.acquire();
    int _argIndex = 1;
    if (sliceRuleId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sliceRuleId);
    }
    _argIndex = 2;
    if (userRoute == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userRoute);
    }
    // The URI key starts at slot 3, after the two SET values.
    _argIndex = 3;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 4;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 7;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateSliceRuleAndRoute.release(_stmt);
    }
  }

  /**
   * Sets io_url and complete_url on rows that match the URI key and returns the changed-row count.
   * updateFileInfoByUri writes the same two columns along with six others.
   */
  @Override
  public int updateIoUrlAndCompleteUrl(final String ioUrl, final String completeUrl,
      final String module, final String zone, final int type, final String fileUri,
      final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateIoAndCompleteUrl.acquire();
    int _argIndex = 1;
    if (ioUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ioUrl);
    }
    _argIndex = 2;
    if (completeUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, completeUrl);
    }
    // The URI key starts at slot 3.
    _argIndex = 3;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 4;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 7;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateIoAndCompleteUrl.release(_stmt);
    }
  }

  /**
   * Sets io_url and file_size on rows that match the path key and returns the changed-row count.
   * Its URI-key relatives split these columns: updateIoUrlAndCompleteUrl writes io_url and
   * updateFileSize writes file_size.
   */
  @Override
  public int updateIoUrlAndFileSize(final String ioUrl, final long fileSize, final String module,
      final String zone, final int type, final String filePath, final String md5,
      final String cloudId, final String thumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateIoUrlAndFileSize.acquire();
    int _argIndex = 1;
    if (ioUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ioUrl);
    }
    _argIndex = 2;
    // fileSize is a primitive long at slot 2, so it is always written. A null ioUrl still clears
    // io_url.
    _stmt.bindLong(_argIndex, fileSize);
    // The path key starts at slot 3.
    _argIndex = 3;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 4;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 6;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 7;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 8;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 9;
    if (thumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 10;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateIoUrlAndFileSize.release(_stmt);
    }
  }

  /**
   * Sets cache_uri on rows that match the path key and returns the changed-row count. A null
   * cacheUri clears the column.
   */
  @Override
  public int updateCacheUri(final String cacheUri, final String module, final String zone,
      final int type, final String filePath, final String md5, final String cloudId,
      final String thumbInfo, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateCacheUri.acquire();
    int _argIndex = 1;
    if (cacheUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cacheUri);
    }
    // The path key starts at slot 2.
    _argIndex = 2;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 3;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 5;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 6;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 7;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 8;
    if (thumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 9;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateCacheUri.release(_stmt);
    }
  }

  /**
   * Returns rows whose update_time is strictly below the argument. With 1000, a row at 999 is
   * included and one at 1000 is not. Rows with NULL update_time are never included, since NULL <
   * 1000 is not true.
   */
  @Override
  public List<CloudIOFile> queryByUpdateTimeBefore(final long updateTime) {
    final String _sql = "SELECT * FROM CloudIOFile WHERE update_time < ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The bound value is compared as a raw number. It must use the same unit as the update_time
    // values stored by the status updates and inserts.
    _statement.bindLong(_argIndex, updateTime);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows that match the URI key and returns how many were removed. Two rows that share
   * the key are both removed.
   */
  @Override
  public int deleteUploadByUri(final String module, final String zone, final int type,
      final String fileUri, final String md5, final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByUri.acquire();
    int _argIndex = 1;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 3;
    // type is the third slot here, because a delete has no SET values in front of the key.
    _stmt.bindLong(_argIndex, type);
    _argIndex = 4;
    if (fileUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileUri);
    }
    _argIndex = 5;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 6;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByUri.release(_stmt);
    }
  }

  /**
   * Deletes the rows that match the path key and returns how many were removed. A row with NULL
   * cloud_id or thumb_info cannot be removed this way.
   */
  @Override
  public int deleteFileByPath(final String module, final String zone, final int type,
      final String filePath, final String md5, final String cloudId, final String thumbInfo,
      final String shareInfo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByPath.acquire();
    int _argIndex = 1;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, type);
    _argIndex = 4;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 5;
    if (md5 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, md5);
    }
    _argIndex = 6;
    if (cloudId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudId);
    }
    _argIndex = 7;
    if (thumbInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, thumbInfo);
    }
    _argIndex = 8;
    if (shareInfo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shareInfo);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByPath.release(_stmt);
    }
  }

  /**
   * Moves every row whose space_id is in oldSpaceIds over to spaceId and returns the changed-row
   * count. The SQL is rebuilt on each call because the number of placeholders follows the list
   * size. A null list throws NullPointerException at size(), and an empty list gives in (), which
   * SQLite accepts and which matches nothing, so the result is 0.
   */
  @Override
  public int updateSpaceIds(final String spaceId, final List<String> oldSpaceIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // For oldSpaceIds of "a" and "b" the text becomes UPDATE calraDexFile SET space_id=? WHERE
    // space_id in (?,?). spaceId is bound at 1, "a" at 2 and "b" at 3.
    _stringBuilder.append("UPDATE calraDexFile SET space_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE space_id in (");
    // The list size is read once and sets the placeholder count. The list must not change between
    // here and the binding loop, or the count and the binds disagree.
    final int _inputSize = oldSpaceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement makes a fresh statement on every call. It does not come from the shared
    // pool, so there is nothing to release at the end.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (spaceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, spaceId);
    }
    _argIndex = 2;
    // Binds the list in iteration order from slot 2. A null element binds NULL, which matches no
    // row, and a repeated id simply matches the same rows twice in the IN test.
    for (String _item : oldSpaceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row of one module, across all zones and types, and returns how many were
   * removed. A null module removes nothing.
   */
  @Override
  public int deleteByModule(final String module) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByModule.acquire();
    int _argIndex = 1;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByModule.release(_stmt);
    }
  }

  /**
   * Deletes every row that has the given module and zone and returns how many were removed. Rows
   * of the same module in other zones stay.
   */
  @Override
  public int deleteByModuleZone(final String module, final String zone) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteByModuleZone.acquire();
    int _argIndex = 1;
    if (module == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, zone);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteByModuleZone.release(_stmt);
    }
  }

  /**
   * Looks up rows by the six-part URI key and returns all that match, or an empty list. It is the
   * read counterpart of the URI-key updates and of deleteUploadByUri.
   */
  @Override
  public List<CloudIOFile> queryByFileUri(final String module, final String zone, final int type,
      final String fileUri, final String md5, final String shareInfo) {
    final String _sql = "select * from CloudIOFile where module=? and zone=? and type=? and file_uri=? and md5=? and share_info=?";
    final int _argCount = 6;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (module == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, module);
    }
    _argIndex = 2;
    if (zone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zone);
    }
    _argIndex = 3;
    // type is bound at slot 3 as a number, in the same key order the URI-key updates use after
    // their SET values.
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    if (fileUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileUri);
    }
    _argIndex = 5;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    _argIndex = 6;
    if (shareInfo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shareInfo);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
        final int _cursorIndexOfModule = CursorUtil.getColumnIndexOrThrow(_cursor, "module");
        final int _cursorIndexOfZone = CursorUtil.getColumnIndexOrThrow(_cursor, "zone");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
        final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
        final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
        final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "share_info");
        final int _cursorIndexOfCacheUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_uri");
        final int _cursorIndexOfCloudThumbInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_info");
        final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
        final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
        final int _cursorIndexOfServerExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "server_extra");
        final int _cursorIndexOfCheckPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "check_payload");
        final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_type");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSliceRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "slice_rule_id");
        final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
        final int _cursorIndexOfIoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "io_url");
        final int _cursorIndexOfCompleteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "complete_url");
        final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
        final int _cursorIndexOfSubErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_error_code");
        final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "error_msg");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
        final int _cursorIndexOfIgnoreSpaceLogic = CursorUtil.getColumnIndexOrThrow(_cursor, "ignore_space_logic");
        final int _cursorIndexOfServerMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "server_md5");
        final int _cursorIndexOfSubDownloadType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_download_type");
        final int _cursorIndexOfIsSupportRange = CursorUtil.getColumnIndexOrThrow(_cursor, "download_support_range");
        final int _cursorIndexOfUserRoute = CursorUtil.getColumnIndexOrThrow(_cursor, "user_route");
        final List<CloudIOFile> _result = new ArrayList<CloudIOFile>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CloudIOFile _item;
          _item = new CloudIOFile();
          final String _tmpRecordId;
          if (_cursor.isNull(_cursorIndexOfRecordId)) {
            _tmpRecordId = null;
          } else {
            _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
          }
          _item.setRecordId(_tmpRecordId);
          final String _tmpModule;
          if (_cursor.isNull(_cursorIndexOfModule)) {
            _tmpModule = null;
          } else {
            _tmpModule = _cursor.getString(_cursorIndexOfModule);
          }
          _item.setModule(_tmpModule);
          final String _tmpZone;
          if (_cursor.isNull(_cursorIndexOfZone)) {
            _tmpZone = null;
          } else {
            _tmpZone = _cursor.getString(_cursorIndexOfZone);
          }
          _item.setZone(_tmpZone);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFileUri;
          if (_cursor.isNull(_cursorIndexOfFileUri)) {
            _tmpFileUri = null;
          } else {
            _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
          }
          _item.setFileUri(_tmpFileUri);
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item.setMd5(_tmpMd5);
          final String _tmpCloudId;
          if (_cursor.isNull(_cursorIndexOfCloudId)) {
            _tmpCloudId = null;
          } else {
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
          }
          _item.setCloudId(_tmpCloudId);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item.setFilePath(_tmpFilePath);
          final String _tmpShareInfo;
          if (_cursor.isNull(_cursorIndexOfShareInfo)) {
            _tmpShareInfo = null;
          } else {
            _tmpShareInfo = _cursor.getString(_cursorIndexOfShareInfo);
          }
          _item.setShareInfo(_tmpShareInfo);
          final String _tmpCacheUri;
          if (_cursor.isNull(_cursorIndexOfCacheUri)) {
            _tmpCacheUri = null;
          } else {
            _tmpCacheUri = _cursor.getString(_cursorIndexOfCacheUri);
          }
          _item.setCacheUri(_tmpCacheUri);
          final String _tmpCloudThumbInfo;
          if (_cursor.isNull(_cursorIndexOfCloudThumbInfo)) {
            _tmpCloudThumbInfo = null;
          } else {
            _tmpCloudThumbInfo = _cursor.getString(_cursorIndexOfCloudThumbInfo);
          }
          _item.setCloudThumbInfo(_tmpCloudThumbInfo);
          final int _tmpPriority;
          _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpExtra;
          if (_cursor.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
          }
          _item.setExtra(_tmpExtra);
          final String _tmpServerExtra;
          if (_cursor.isNull(_cursorIndexOfServerExtra)) {
            _tmpServerExtra = null;
          } else {
            _tmpServerExtra = _cursor.getString(_cursorIndexOfServerExtra);
          }
          _item.setServerExtra(_tmpServerExtra);
          final String _tmpCheckPayload;
          if (_cursor.isNull(_cursorIndexOfCheckPayload)) {
            _tmpCheckPayload = null;
          } else {
            _tmpCheckPayload = _cursor.getString(_cursorIndexOfCheckPayload);
          }
          _item.setCheckPayload(_tmpCheckPayload);
          final int _tmpLimitType;
          _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
          _item.setLimitType(_tmpLimitType);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _item.setFileSize(_tmpFileSize);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final String _tmpSliceRuleId;
          if (_cursor.isNull(_cursorIndexOfSliceRuleId)) {
            _tmpSliceRuleId = null;
          } else {
            _tmpSliceRuleId = _cursor.getString(_cursorIndexOfSliceRuleId);
          }
          _item.setSliceRuleId(_tmpSliceRuleId);
          final String _tmpSpaceId;
          if (_cursor.isNull(_cursorIndexOfSpaceId)) {
            _tmpSpaceId = null;
          } else {
            _tmpSpaceId = _cursor.getString(_cursorIndexOfSpaceId);
          }
          _item.setSpaceId(_tmpSpaceId);
          final String _tmpIoUrl;
          if (_cursor.isNull(_cursorIndexOfIoUrl)) {
            _tmpIoUrl = null;
          } else {
            _tmpIoUrl = _cursor.getString(_cursorIndexOfIoUrl);
          }
          _item.setIoUrl(_tmpIoUrl);
          final String _tmpCompleteUrl;
          if (_cursor.isNull(_cursorIndexOfCompleteUrl)) {
            _tmpCompleteUrl = null;
          } else {
            _tmpCompleteUrl = _cursor.getString(_cursorIndexOfCompleteUrl);
          }
          _item.setCompleteUrl(_tmpCompleteUrl);
          final int _tmpErrorCode;
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
          _item.setErrorCode(_tmpErrorCode);
          final int _tmpSubErrorCode;
          _tmpSubErrorCode = _cursor.getInt(_cursorIndexOfSubErrorCode);
          _item.setSubErrorCode(_tmpSubErrorCode);
          final String _tmpErrorMsg;
          if (_cursor.isNull(_cursorIndexOfErrorMsg)) {
            _tmpErrorMsg = null;
          } else {
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
          }
          _item.setErrorMsg(_tmpErrorMsg);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _item.setUpdateTime(_tmpUpdateTime);
          final int _tmpIgnoreSpaceLogic;
          _tmpIgnoreSpaceLogic = _cursor.getInt(_cursorIndexOfIgnoreSpaceLogic);
          _item.setIgnoreSpaceLogic(_tmpIgnoreSpaceLogic);
          final String _tmpServerMd5;
          if (_cursor.isNull(_cursorIndexOfServerMd5)) {
            _tmpServerMd5 = null;
          } else {
            _tmpServerMd5 = _cursor.getString(_cursorIndexOfServerMd5);
          }
          _item.setServerMd5(_tmpServerMd5);
          final int _tmpSubDownloadType;
          _tmpSubDownloadType = _cursor.getInt(_cursorIndexOfSubDownloadType);
          _item.setSubDownloadType(_tmpSubDownloadType);
          final int _tmpIsSupportRange;
          _tmpIsSupportRange = _cursor.getInt(_cursorIndexOfIsSupportRange);
          _item.setIsSupportRange(_tmpIsSupportRange);
          final String _tmpUserRoute;
          if (_cursor.isNull(_cursorIndexOfUserRoute)) {
            _tmpUserRoute = null;
          } else {
            _tmpUserRoute = _cursor.getString(_cursorIndexOfUserRoute);
          }
          _item.setUserRoute(_tmpUserRoute);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
