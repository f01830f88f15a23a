/*
 * Stores, changes and reads CloudIOFile records through Room on SQLite. One insert adapter writes
 * a whole entity, pooled shared statements run fixed UPDATE and DELETE commands, and each query
 * method copies every column of its result into new CloudIOFile objects. Rows are picked by one of
 * two keys: a URI key (module, zone, type, file_uri, md5, share_info) or a path key (module, zone,
 * type, file_path, md5, cloud_id, thumb_info, share_info), and each update sets only its own few
 * columns. The insert adapter and every SELECT use the CloudIOFile table, while every UPDATE and
 * DELETE, including the one built in deleteByIds, names calraDexFile. Each DAO method checks for a
 * suspending transaction and marks its own transaction successful only after the statement or
 * cursor loop finishes. Keys are compared with = or !=, so a null argument binds SQL NULL and
 * matches no row.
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
 * All state lives in the final fields set in the constructor: the database and twenty statement
 * holders (the insert adapter plus nineteen shared statements), each tied to that one database.
 */
public final class CalraDexFileDao implements CalraDexFileRoomDao {
    /**
     * Every statement, query and transaction in this class runs on this database, and deleteByIds
     * compiles its per-call statement here.
     */
    public final RoomDatabase database;
    /**
     * Used only by insertFileRow to write one full CloudIOFile row. Its bind order must match the
     * 32-name column list in createQuery, where placeholder 17 is _id.
     */
    public final EntityInsertionAdapter insertAdapter;
    /**
     * Used by updateUploadResult to set status, error_code, sub_error_code, error_msg and
     * update_time on calraDexFile rows that match the URI key.
     */
    public final SharedSQLiteStatement updateStatusByUri;
    /**
     * Used by updateFileStatus. It sets the same five status columns plus priority, extra,
     * record_id, space_id, limit_type and ignore_space_logic, selecting rows by the URI key.
     */
    public final SharedSQLiteStatement updateDetailsByUri;
    /**
     * Used by updateDownloadResult. It sets the five status columns on rows picked by the path
     * key, so cloud_id and thumb_info act only as filters here.
     */
    public final SharedSQLiteStatement updateStatusByPath;
    /**
     * Used by updateFileResult. It sets the five status columns plus priority, extra, record_id
     * and limit_type on rows that match the path key.
     */
    public final SharedSQLiteStatement updateStatusDetailsByPath;
    /**
     * Used by updateSliceProgress. It has the same SET list as updateStatusDetailsByPath with
     * file_size added last, and it also uses the path key.
     */
    public final SharedSQLiteStatement updateProgressByPath;
    /**
     * Used by updateFileUri to write space_id and server_extra on rows that match the URI key.
     */
    public final SharedSQLiteStatement updateSpaceAndServerExtra;
    /**
     * Used by updateSizeById to write only file_size, on rows chosen by the URI key.
     */
    public final SharedSQLiteStatement updateFileSizeStatement;
    /**
     * Used by updateUploadByUri to write cloud_id and check_payload on rows with the URI key.
     * cloud_id is a value being set here, not part of the key.
     */
    public final SharedSQLiteStatement updateCloudIdAndPayload;
    /**
     * Used by updateFileInfoByUri to write slice_rule_id and user_route on rows that match the URI
     * key.
     */
    public final SharedSQLiteStatement updateSliceRuleAndRouteStatement;
    /**
     * Used by deleteUploadByUri. It only overwrites io_url and complete_url on rows matching the
     * URI key and removes no row.
     */
    public final SharedSQLiteStatement updateUrlsStatement;
    /**
     * Used by updateFileDetails to overwrite eight columns at once (space_id, cloud_id,
     * check_payload, io_url, complete_url, user_route, server_extra, slice_rule_id) on rows
     * matching the URI key.
     */
    public final SharedSQLiteStatement updateAllFieldsByUri;
    /**
     * Used by updateByPath to write slice_rule_id alone on rows picked by the path key.
     */
    public final SharedSQLiteStatement updateSliceRuleByPathStatement;
    /**
     * Used by deleteByFilePath. It writes cache_uri on rows matching the path key and deletes
     * nothing.
     */
    public final SharedSQLiteStatement updateCacheUriStatement;
    /**
     * Used by updateCloudId to write io_url and file_size on rows picked by the path key. cloud_id
     * is only compared there and is never written.
     */
    public final SharedSQLiteStatement updateUrlAndFileSizeByPath;
    /**
     * Used by deleteUploadFile to remove calraDexFile rows that match the six-part URI key.
     */
    public final SharedSQLiteStatement deleteByUri;
    /**
     * Used by deleteFileByPath to remove rows that match the eight-part path key.
     */
    public final SharedSQLiteStatement deleteByPath;
    /**
     * Used by the method of the same name. Java keeps field and method names apart, so
     * this.deleteByModule always means this statement holder.
     */
    public final SharedSQLiteStatement deleteByModule;
    /**
     * Used by deleteByModuleZone to remove every row of one module within one zone, whatever its
     * type or status.
     */
    public final SharedSQLiteStatement deleteByModuleAndZone;
    /**
     * Used by countFiles. Its DELETE has no WHERE clause, so running it empties calraDexFile.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only builds the statement holders here; none of the SQL is compiled yet. Room compiles each
     * statement from its createQuery text the first time it is acquired, then keeps it for reuse.
     */
    public CalraDexFileDao(RoomDatabase database) {
        this.database = database;
        // Room calls bind once per entity with a statement compiled from createQuery. Any column
        // added to the list needs a matching bind at the same index, or every later value shifts
        // by one.
        this.insertAdapter = new EntityInsertionAdapter<CloudIOFile>(database) {
            // Each nullable String getter is tested first so that a Java null becomes SQL NULL.
            // bindString is given only non-null values.
            @Override
            public void bind(SupportSQLiteStatement statement, CloudIOFile value) {
                if (value.getRecordId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getRecordId());
                }
                if (value.getModule() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getModule());
                }
                if (value.getZone() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getZone());
                }
                // type and the other int or long getters (priority, limit_type, _id, file_size,
                // status, the error codes, update_time and the remaining flags) have no null case
                // and are bound directly as 64-bit integers.
                statement.bindLong(4, value.getType());
                if (value.getFileUri() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getFileUri());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMd5());
                }
                if (value.getCloudId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getCloudId());
                }
                if (value.getFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getFilePath());
                }
                if (value.getShareInfo() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getShareInfo());
                }
                if (value.getCacheUri() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getCacheUri());
                }
                if (value.getCloudThumbInfo() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getCloudThumbInfo());
                }
                // priority lands at 12 between thumb_info and extra, following the column list
                // rather than any grouping of the getters.
                statement.bindLong(12, value.getPriority());
                if (value.getExtra() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getExtra());
                }
                if (value.getServerExtra() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getServerExtra());
                }
                if (value.getCheckPayload() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getCheckPayload());
                }
                statement.bindLong(16, value.getLimitType());
                // _id is placeholder 17, which the SQL wraps in nullif(?, 0). An id of 0 is stored
                // as NULL, so SQLite picks a new row id when _id is the integer primary key. A
                // nonzero id aims at that exact row, and OR REPLACE then replaces it.
                statement.bindLong(17, value.getId());
                statement.bindLong(18, value.getFileSize());
                statement.bindLong(19, value.getStatus());
                if (value.getSliceRuleId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getSliceRuleId());
                }
                if (value.getSpaceId() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getSpaceId());
                }
                if (value.getIoUrl() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, value.getIoUrl());
                }
                if (value.getCompleteUrl() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, value.getCompleteUrl());
                }
                statement.bindLong(24, value.getErrorCode());
                statement.bindLong(25, value.getSubErrorCode());
                if (value.getErrorMsg() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getErrorMsg());
                }
                // update_time is bound with bindLong, so the full long value is stored; query
                // methods read it back with getLong.
                statement.bindLong(27, value.getUpdateTime());
                statement.bindLong(28, value.getIgnoreSpaceLogic());
                if (value.getServerMd5() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, value.getServerMd5());
                }
                statement.bindLong(30, value.getSubDownloadType());
                // getIsSupportRange feeds the download_support_range column. The getter and column
                // names differ, so a rename must keep this index and the column list in step.
                statement.bindLong(31, value.getIsSupportRange());
                if (value.getUserRoute() == null) {
                    statement.bindNull(32);
                } else {
                    // user_route is the last of the 32 placeholders. A new column appended to
                    // createQuery needs its bind at index 33.
                    statement.bindString(32, value.getUserRoute());
                }
            }

            // Room caches the compiled insert, so this text is read once per compile, not once per
            // row.
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that clashes on the primary key or a unique
                // constraint replaces the stored row instead of failing. SQLite does this by
                // deleting the old row and inserting the new one.
                return "INSERT OR REPLACE INTO `CloudIOFile` (`record_id`,`module`,`zone`,`type`,`file_uri`,`md5`,`cloud_id`,`file_path`,`share_info`,`cache_uri`,`thumb_info`,`priority`,`extra`,`server_extra`,`check_payload`,`limit_type`,`_id`,`file_size`,`status`,`slice_rule_id`,`space_id`,`io_url`,`complete_url`,`error_code`,`sub_error_code`,`error_msg`,`update_time`,`ignore_space_logic`,`server_md5`,`sub_download_type`,`download_support_range`,`user_route`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Placeholders 1 to 5 are the new values and 6 to 11 the URI key. updateUploadResult binds
        // them in exactly this numbering.
        this.updateStatusByUri = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The extra space before WHERE does not matter to SQLite. Each key column is
                // matched with =, so a NULL stored in, say, share_info can never be matched by
                // this statement.
                return "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?  WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // Eleven SET placeholders (1 to 11) come before the six key placeholders (12 to 17), 17 in
        // all.
        this.updateDetailsByUri = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, space_id=?, limit_type=?, ignore_space_logic=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // The path key needs eight values, at 6 to 13, after the five SET values. This one
        // statement matches on both file_path and cloud_id.
        this.updateStatusByPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // The first nine placeholders set values and the last eight (10 to 17) form the path key.
        this.updateStatusDetailsByPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, limit_type=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // Eighteen placeholders: ten new values, with file_size at 10, then the path key at 11 to
        // 18.
        this.updateProgressByPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET status=?, error_code=?, sub_error_code=?, error_msg=?, update_time=?, priority=?, extra=?, record_id=?, limit_type=?, file_size=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // Placeholder 1 is space_id, 2 is server_extra, and 3 to 8 are the URI key.
        this.updateSpaceAndServerExtra = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET space_id=?, server_extra=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // Only file_size changes. Its value is placeholder 1 and the key follows at 2 to 7.
        this.updateFileSizeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET file_size=? WHERE module=? AND zone=?  AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // cloud_id sits in the SET part here, so this statement can give a row its first cloud_id
        // even though the path-key statements later match on it.
        this.updateCloudIdAndPayload = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET cloud_id=?, check_payload=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // Two values (slice_rule_id, user_route) come before the six-part URI key.
        this.updateSliceRuleAndRouteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET slice_rule_id=?, user_route=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // io_url and complete_url are placeholders 1 and 2, and the URI key is 3 to 8.
        this.updateUrlsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET io_url=?, complete_url=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // The eight SET placeholders come in the order space_id, cloud_id, check_payload, io_url,
        // complete_url, user_route, server_extra, slice_rule_id. This differs from the column list
        // in the insert, so binding code must follow this string.
        this.updateAllFieldsByUri = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET space_id=?, cloud_id=?, check_payload=?, io_url=?, complete_url=?, user_route=?, server_extra=?, slice_rule_id=? WHERE module=? AND zone=? AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // slice_rule_id is placeholder 1 and the path key takes 2 to 9.
        this.updateSliceRuleByPathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET slice_rule_id=? WHERE module=? AND zone=?  AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // cache_uri is placeholder 1 and the path key takes 2 to 9.
        this.updateCacheUriStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET cache_uri=? WHERE module=? AND zone=?  AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // io_url and file_size are 1 and 2, and the path key runs from 3 to 10.
        this.updateUrlAndFileSizeByPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE calraDexFile SET io_url=?, file_size=? WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // Six placeholders, all of them key parts, so a row is removed only when every part
        // compares equal.
        this.deleteByUri = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from calraDexFile WHERE module=? AND zone=?  AND type=? AND file_uri=? AND md5=? AND share_info=?";
            }
        };
        // Eight key placeholders. A row whose cloud_id or thumb_info is NULL can never be deleted
        // through this statement.
        this.deleteByPath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from calraDexFile WHERE module=? AND zone=? AND type=? AND file_path=? AND md5=? AND cloud_id =? AND thumb_info=? AND share_info=?";
            }
        };
        // One placeholder, so every row of the module goes, across all zones and types.
        this.deleteByModule = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from calraDexFile WHERE module=?";
            }
        };
        // The lower-case and is the same SQL keyword as AND.
        this.deleteByModuleAndZone = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from calraDexFile WHERE module=? and zone=?";
            }
        };
        // No placeholders and no WHERE clause: every execution empties the table.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from calraDexFile";
            }
        };
    }

    // No type converters are needed by this DAO.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns rows of one module, zone and type whose status and space_id both differ from the
     * arguments. Example: status 3 and cloudSpaceId "s1" keep a row with status 1 and space_id
     * "s2", but drop a row with status 3 or with space_id "s1". A row with space_id NULL is
     * dropped too, because NULL != "s1" is not true. The result is an empty list, never null, when
     * nothing matches.
     */
    @Override
    public List<CloudIOFile> queryByModuleZoneStatusType(String module, String zone, int status, int type, String cloudSpaceId) {
        // acquire takes a query object from Room's pool, sized for the five placeholders. The
        // inner finally hands it back with release() for reuse.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=? and zone=? and status !=? and type=? and space_id !=?", 5);

        // module is placeholder 1 and zone is placeholder 2. A null in either binds NULL and the
        // result is empty.
        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        // status and type are ints widened to long for binding. SQLite compares them with the
        // stored integers directly.
        acquire.bindLong(3, status);
        acquire.bindLong(4, type);

        if (cloudSpaceId == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, cloudSpaceId);
        }

        // Throws if this thread is inside a Room suspending transaction, where blocking database
        // work like the code below must not run.
        this.database.assertNotSuspendingTransaction();
        // The read runs inside a transaction. If the result is bigger than one cursor window and
        // the cursor refills, each refill then sees the same data.
        this.database.beginTransaction();
        try {
            // false tells DBUtil not to copy the cursor into memory, and null means no
            // cancellation signal. The cursor stays open until the inner finally closes it.
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                // Columns are found by name, so their order in the table does not matter. If
                // SELECT * lacks any of these 32 names, getColumnIndexOrThrow throws before a
                // single row is read.
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // The list is sized up front from getCount, which makes the cursor run the query
                // and count every matching row before the loop begins.
                ArrayList arrayList = new ArrayList(query.getCount());
                // The cursor starts before the first row, so moveToNext on an empty result returns
                // false at once and an empty list is returned.
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    // Each nullable text column turns SQL NULL into Java null. The numeric columns
                    // below are read with getInt or getLong, which give 0 for a NULL value.
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    // type is read with getInt. A stored value outside int range would keep only
                    // its low 32 bits.
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    // _id, file_size and update_time are read as long to match how they are bound.
                    // The other numeric columns are read as int.
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    // Every setter is called on a fresh entity, so no value carries over from the
                    // previous row.
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                // Success is marked only after every row has been mapped. An exception during
                // mapping skips this line, and endTransaction then rolls back, which changes
                // nothing for a read.
                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                // Closing the cursor and releasing the query happen in the inner finally, so both
                // are done before the transaction ends, even on an exception.
                query.close();
                acquire.release();
            }
        } finally {
            // Runs last on every path. When the caller already holds a transaction, this ends only
            // the nested level, and the outer one decides the commit.
            this.database.endTransaction();
        }
    }

    /**
     * Writes io_url and file_size on calraDexFile rows that match the full path key, where
     * cloud_id is one of the filters and is left unchanged. Returns the number of rows updated: 0
     * when nothing matches or when any key argument is null.
     */
    @Override
    public int updateCloudId(String ioUrl, long fileSize, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // acquire returns the cached compiled statement if no other call holds it, and a new one
        // otherwise. The finally gives it back with release().
        SupportSQLiteStatement acquire = this.updateUrlAndFileSizeByPath.acquire();

        // Placeholder 1 is io_url. A null ioUrl writes NULL into the column instead of leaving the
        // old value.
        if (ioUrl == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, ioUrl);
        }

        // fileSize is bound as a 64-bit value, so sizes beyond the int range are stored whole.
        acquire.bindLong(2, fileSize);

        if (module == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, module);
        }

        if (zone == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, zone);
        }

        // type is placeholder 5, between zone and file_path, in the same order as the WHERE
        // clause.
        acquire.bindLong(5, type);

        if (filePath == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, shareInfo);
        }

        // Binding is finished before the transaction opens, so only the execute call runs inside
        // it.
        this.database.beginTransaction();
        try {
            // Gives the number of rows the UPDATE matched. SQLite counts a matched row even when
            // its new values equal the old ones.
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            // Released only after the transaction ends, and released even if execute threw, so the
            // shared statement is always returned.
            this.updateUrlAndFileSizeByPath.release(acquire);
        }
    }

    /**
     * Returns one page of rows across every module and zone: the given type, status and space_id
     * both different from the arguments, and _id above lastId, with at most limit rows. Example:
     * lastId 0 and limit 20 give up to 20 rows with _id above 0. Passing the largest _id from that
     * page as the next lastId asks for the rows after it.
     */
    @Override
    public List<CloudIOFile> queryByStatusTypeAndPage(int status, int type, String cloudSpaceId, int limit, long lastId) {
        // The parentheses around the two placeholders change nothing in SQLite. The five
        // placeholders are status, type, space_id, lastId and limit, in that order.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where status !=? and type=? and space_id !=? and _id > (?) LIMIT (?)", 5);
        acquire.bindLong(1, status);
        acquire.bindLong(2, type);

        if (cloudSpaceId == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, cloudSpaceId);
        }

        // lastId is placeholder 4 and limit is 5, while the method receives limit before lastId.
        // Swapping these two binds would silently change the page.
        acquire.bindLong(4, lastId);
        // SQLite reads a negative LIMIT as no limit and LIMIT 0 as no rows at all.
        acquire.bindLong(5, limit);

        // The check comes after binding, as in the other query methods. It still runs before any
        // database work begins.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // Same 32-column mapping as every other query here. A column added to the entity
                // must be added to each copy, or those lists will leave it unset.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                // Marked successful only after the loop has consumed the whole page.
                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites eight columns on rows that match the URI key. Every argument is written, so
     * passing null clears that column rather than keeping its old value. Returns how many rows
     * were updated, 0 if the key matched none.
     */
    @Override
    public int updateFileDetails(String spaceId, String cloudId, String checkPayload, String ioUrl, String completeUrl, String userRoute, String serverExtra, String sliceRuleId, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is held from here until the finally releases it. Another call made
        // meanwhile gets its own compiled copy.
        SupportSQLiteStatement acquire = this.updateAllFieldsByUri.acquire();

        // Placeholders 1 to 8 follow the SET order of the statement, not the order of the entity's
        // columns.
        if (spaceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, spaceId);
        }

        if (cloudId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, cloudId);
        }

        if (checkPayload == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, checkPayload);
        }

        if (ioUrl == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, ioUrl);
        }

        if (completeUrl == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, completeUrl);
        }

        if (userRoute == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, userRoute);
        }

        if (serverExtra == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, serverExtra);
        }

        if (sliceRuleId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, sliceRuleId);
        }

        // The key starts at placeholder 9: module, zone, type, file_uri, md5, share_info.
        if (module == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, module);
        }

        if (zone == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, zone);
        }

        acquire.bindLong(11, type);

        if (fileUri == null) {
            acquire.bindNull(12);
        } else {
            acquire.bindString(12, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(13);
        } else {
            acquire.bindString(13, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(14);
        } else {
            acquire.bindString(14, shareInfo);
        }

        // The single UPDATE is atomic on its own. The transaction adds Room's begin and end
        // handling around it, which also lets Room's invalidation tracking notice the write.
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateAllFieldsByUri.release(acquire);
        }
    }

    /**
     * Returns every row of one module and zone, with no filter on status, type or space_id.
     */
    @Override
    public List<CloudIOFile> queryByModuleZone(String module, String zone) {
        // Two placeholders. A null module or zone returns an empty list, because module=NULL is
        // never true.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=? and zone=?", 2);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        // Runs the same check, transaction and mapping steps as the other query methods.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // With no status filter, rows of every state come back here, including ones the
                // status-filtered queries would skip.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes a status change together with error details, update_time, priority, extra, record_id,
     * limit_type and file_size in one UPDATE on rows that match the path key. Returns how many
     * rows changed. Placeholders 1 to 10 are values and 11 to 18 the key.
     */
    @Override
    public int updateSliceProgress(int status, int errorCode, int subErrorCode, String errorMsg, long updateTime, int priority, String extra, String recordId, int limitType, long fileSize, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateProgressByPath until the finally releases it.
        SupportSQLiteStatement acquire = this.updateProgressByPath.acquire();
        // status, errorCode and subErrorCode are ints bound as longs to placeholders 1 to 3.
        acquire.bindLong(1, status);
        acquire.bindLong(2, errorCode);
        acquire.bindLong(3, subErrorCode);

        if (errorMsg == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, errorMsg);
        }

        // updateTime is stored as given. The method does not take the time from any clock.
        acquire.bindLong(5, updateTime);
        acquire.bindLong(6, priority);

        if (extra == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, extra);
        }

        if (recordId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, recordId);
        }

        acquire.bindLong(9, limitType);
        // fileSize is the last value, at placeholder 10, just before module opens the key at 11.
        acquire.bindLong(10, fileSize);

        if (module == null) {
            acquire.bindNull(11);
        } else {
            acquire.bindString(11, module);
        }

        if (zone == null) {
            acquire.bindNull(12);
        } else {
            acquire.bindString(12, zone);
        }

        acquire.bindLong(13, type);

        if (filePath == null) {
            acquire.bindNull(14);
        } else {
            acquire.bindString(14, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(15);
        } else {
            acquire.bindString(15, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(16);
        } else {
            acquire.bindString(16, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(17);
        } else {
            acquire.bindString(17, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(18);
        } else {
            acquire.bindString(18, shareInfo);
        }

        // An exception from execute skips setTransactionSuccessful, so endTransaction rolls the
        // update back.
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateProgressByPath.release(acquire);
        }
    }

    /**
     * Writes slice_rule_id and user_route on rows with the URI key and returns how many changed. A
     * null argument clears that column.
     */
    @Override
    public int updateFileInfoByUri(String sliceRuleId, String userRoute, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Binds the two values first, then the six-part key from placeholder 3.
        SupportSQLiteStatement acquire = this.updateSliceRuleAndRouteStatement.acquire();

        if (sliceRuleId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, sliceRuleId);
        }

        if (userRoute == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, userRoute);
        }

        if (module == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, module);
        }

        if (zone == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, zone);
        }

        acquire.bindLong(5, type);

        if (fileUri == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateSliceRuleAndRouteStatement.release(acquire);
        }
    }

    /**
     * Deletes every row of calraDexFile through the WHERE-less shared DELETE and returns how many
     * rows were removed: 0 when the table was already empty. It counts only by deleting.
     */
    @Override
    public int countFiles() {
        this.database.assertNotSuspendingTransaction();
        // The statement has no placeholders, so nothing is bound before it runs.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // The returned number is rows deleted, not rows left, and the table is empty
            // afterwards.
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    /**
     * Returns count(*) over every CloudIOFile row, with no filter on module, status or type.
     */
    @Override
    public int countPending() {
        // Zero arguments: the pooled query carries no bindings.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select count(*) from CloudIOFile", 0);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            // Starts at 0, so the method returns 0 if the cursor has no first row.
            int count = 0;
            try {
                // count(*) without GROUP BY always yields exactly one row, so this reads the
                // single number in column 0.
                if (query.moveToFirst()) {
                    count = query.getInt(0);
                }
                this.database.setTransactionSuccessful();
                return count;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Loads every CloudIOFile row into memory in one list. The list grows with the table, since no
     * limit is applied.
     */
    @Override
    public List<CloudIOFile> queryAll() {
        // No placeholders, so release() only returns the empty query object to the pool.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile", 0);
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // Sized to the full row count, which for this method is the whole table.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns rows whose update_time is strictly less than the argument. Example: updateTime 1000
     * keeps rows stamped 999 and drops those stamped 1000 or later.
     */
    @Override
    public List<CloudIOFile> queryByTaskId(long updateTime) {
        // A single long placeholder compared with <, so equal timestamps are excluded.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM CloudIOFile WHERE update_time < ?", 1);
        acquire.bindLong(1, updateTime);

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // Row order is whatever SQLite returns, because the SQL has no ORDER BY.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes every calraDexFile row of the given module across all zones and types, and returns
     * the number removed.
     */
    @Override
    public int deleteByModule(String module) {
        this.database.assertNotSuspendingTransaction();
        // this.deleteByModule is the statement field, not this method, so the call is not
        // recursive.
        SupportSQLiteStatement acquire = this.deleteByModule.acquire();

        // A null module binds NULL and deletes nothing, because module=NULL is never true.
        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.deleteByModule.release(acquire);
        }
    }

    /**
     * Deletes rows matching both module and zone and returns how many went. A null in either
     * argument deletes nothing.
     */
    @Override
    public int deleteByModuleZone(String module, String zone) {
        this.database.assertNotSuspendingTransaction();
        // Holds the two-placeholder shared DELETE until the finally releases it.
        SupportSQLiteStatement acquire = this.deleteByModuleAndZone.acquire();

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.deleteByModuleAndZone.release(acquire);
        }
    }

    /**
     * Deletes rows that match all six URI-key parts and returns how many were removed. Rows that
     * differ in any part, such as another md5 or share_info, stay.
     */
    @Override
    public int deleteUploadFile(String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Every placeholder is a key part, so the bind sequence is the key itself.
        SupportSQLiteStatement acquire = this.deleteByUri.acquire();

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        // type is placeholder 3, between zone and file_uri.
        acquire.bindLong(3, type);

        if (fileUri == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.deleteByUri.release(acquire);
        }
    }

    /**
     * Writes cloud_id and check_payload on rows with the URI key and returns the number changed. A
     * null argument stores NULL in that column.
     */
    @Override
    public int updateUploadByUri(String cloudId, String checkPayload, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Placeholders 1 and 2 are the new values, and 3 to 8 select the rows.
        SupportSQLiteStatement acquire = this.updateCloudIdAndPayload.acquire();

        if (cloudId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, cloudId);
        }

        if (checkPayload == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, checkPayload);
        }

        if (module == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, module);
        }

        if (zone == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, zone);
        }

        acquire.bindLong(5, type);

        if (fileUri == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateCloudIdAndPayload.release(acquire);
        }
    }

    /**
     * Like queryByModuleZoneStatusType without a zone filter. It returns rows of one module and
     * type whose status and space_id differ from the arguments, and rows with a NULL space_id are
     * left out.
     */
    @Override
    public List<CloudIOFile> queryByModuleStatusType(String module, int status, int type, String cloudSpaceId) {
        // Four placeholders: module, status, type and space_id.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=? and status !=? and type=? and space_id !=?", 4);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        acquire.bindLong(2, status);
        acquire.bindLong(3, type);

        // A null cloudSpaceId binds NULL, space_id != NULL is never true, and the list comes back
        // empty.
        if (cloudSpaceId == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, cloudSpaceId);
        }

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // Each row becomes a new CloudIOFile. The returned objects are not tied to the
                // cursor, which is closed below.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every row of one module in all zones, types and states.
     */
    @Override
    public List<CloudIOFile> queryByModule(String module) {
        // One placeholder. A null module matches no row.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=?", 1);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // For a module with many rows this list can be large, since nothing limits it.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes rows that match the eight-part path key and returns how many were removed. A row
     * with a NULL cloud_id or thumb_info cannot be matched.
     */
    @Override
    public int deleteFileByPath(String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds the shared path-key DELETE until the finally releases it.
        SupportSQLiteStatement acquire = this.deleteByPath.acquire();

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        // type is placeholder 3, followed by file_path, md5, cloud_id, thumb_info and share_info
        // at 4 to 8.
        acquire.bindLong(3, type);

        if (filePath == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.deleteByPath.release(acquire);
        }
    }

    /**
     * Writes only file_size on rows that match the URI key and returns how many changed. No id
     * column is used to find the rows.
     */
    @Override
    public int updateSizeById(long fileSize, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateFileSizeStatement until the finally releases it.
        SupportSQLiteStatement acquire = this.updateFileSizeStatement.acquire();
        // fileSize takes placeholder 1 as a 64-bit value, and the six key parts follow at 2 to 7.
        acquire.bindLong(1, fileSize);

        if (module == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, module);
        }

        if (zone == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, zone);
        }

        acquire.bindLong(4, type);

        if (fileUri == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateFileSizeStatement.release(acquire);
        }
    }

    /**
     * Writes status, error details, update_time, priority, extra, record_id and limit_type on rows
     * matching the path key, and returns how many changed. It matches updateSliceProgress minus
     * file_size, which is left as stored.
     */
    @Override
    public int updateFileResult(int status, int errorCode, int subErrorCode, String errorMsg, long updateTime, int priority, String extra, String recordId, int limitType, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateStatusDetailsByPath. Its nine value placeholders come before the eight key
        // placeholders.
        SupportSQLiteStatement acquire = this.updateStatusDetailsByPath.acquire();
        acquire.bindLong(1, status);
        acquire.bindLong(2, errorCode);
        acquire.bindLong(3, subErrorCode);

        if (errorMsg == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, errorMsg);
        }

        acquire.bindLong(5, updateTime);
        acquire.bindLong(6, priority);

        if (extra == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, extra);
        }

        if (recordId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, recordId);
        }

        // limitType is value 9, the last one, and the key starts at placeholder 10.
        acquire.bindLong(9, limitType);

        if (module == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, module);
        }

        if (zone == null) {
            acquire.bindNull(11);
        } else {
            acquire.bindString(11, zone);
        }

        acquire.bindLong(12, type);

        if (filePath == null) {
            acquire.bindNull(13);
        } else {
            acquire.bindString(13, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(14);
        } else {
            acquire.bindString(14, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(15);
        } else {
            acquire.bindString(15, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(16);
        } else {
            acquire.bindString(16, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(17);
        } else {
            acquire.bindString(17, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateStatusDetailsByPath.release(acquire);
        }
    }

    /**
     * Returns rows that match every part of the path key. This is the only query that filters on
     * file_path, cloud_id and thumb_info.
     */
    @Override
    public List<CloudIOFile> queryByFileInfo(String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        // Eight placeholders in the same order as the path-key UPDATE and DELETE statements, so a
        // row found here is one those statements would hit.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=? and zone=? and type=? and file_path=? and md5=? and cloud_id=? and thumb_info=? and share_info=?", 8);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        acquire.bindLong(3, type);

        if (filePath == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        // As in the other queries, the check and the transaction start only after binding is done.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    // The thumb_info column fills setCloudThumbInfo. The SQL key and the entity
                    // property have different names.
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes status, both error codes, error_msg and update_time on rows with the URI key, and
     * returns how many changed. All other columns are left as they are.
     */
    @Override
    public int updateUploadResult(int status, int errorCode, int subErrorCode, String errorMsg, long updateTime, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateStatusByUri. Five values come first, then the six key parts at 6 to 11.
        SupportSQLiteStatement acquire = this.updateStatusByUri.acquire();
        acquire.bindLong(1, status);
        acquire.bindLong(2, errorCode);
        acquire.bindLong(3, subErrorCode);

        if (errorMsg == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, errorMsg);
        }

        // updateTime goes to placeholder 5 as given, closing the value part of the statement.
        acquire.bindLong(5, updateTime);

        if (module == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, module);
        }

        if (zone == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, zone);
        }

        acquire.bindLong(8, type);

        if (fileUri == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(11);
        } else {
            acquire.bindString(11, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateStatusByUri.release(acquire);
        }
    }

    /**
     * Writes the same five status columns as updateUploadResult, but on rows chosen by the path
     * key. Returns the number of rows changed.
     */
    @Override
    public int updateDownloadResult(int status, int errorCode, int subErrorCode, String errorMsg, long updateTime, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateStatusByPath. The key begins at placeholder 6 and ends with share_info at
        // 13.
        SupportSQLiteStatement acquire = this.updateStatusByPath.acquire();
        acquire.bindLong(1, status);
        acquire.bindLong(2, errorCode);
        acquire.bindLong(3, subErrorCode);

        if (errorMsg == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, errorMsg);
        }

        acquire.bindLong(5, updateTime);

        if (module == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, module);
        }

        if (zone == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, zone);
        }

        acquire.bindLong(8, type);

        if (filePath == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(10);
        } else {
            acquire.bindString(10, md5);
        }

        // cloudId is a filter here at placeholder 11. A null value means no row can match.
        if (cloudId == null) {
            acquire.bindNull(11);
        } else {
            acquire.bindString(11, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(12);
        } else {
            acquire.bindString(12, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(13);
        } else {
            acquire.bindString(13, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateStatusByPath.release(acquire);
        }
    }

    /**
     * Writes slice_rule_id on rows matching the path key and returns how many changed. A null
     * sliceRuleId clears the column.
     */
    @Override
    public int updateByPath(String sliceRuleId, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateSliceRuleByPathStatement until the finally releases it.
        SupportSQLiteStatement acquire = this.updateSliceRuleByPathStatement.acquire();

        if (sliceRuleId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, sliceRuleId);
        }

        if (module == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, module);
        }

        if (zone == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, zone);
        }

        acquire.bindLong(4, type);

        if (filePath == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateSliceRuleByPathStatement.release(acquire);
        }
    }

    /**
     * Returns up to limit rows of one module. Only module is filtered, so rows of every type, zone
     * and status can appear.
     */
    @Override
    public List<CloudIOFile> queryByModuleType(String module, int limit) {
        // The lower-case limit is the same SQL keyword as LIMIT. Placeholder 2 caps the row count.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM CloudIOFile WHERE module =? limit ?", 2);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        // limit is bound as a long. A negative value means no cap in SQLite, and 0 returns
        // nothing.
        acquire.bindLong(2, limit);

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // At most limit entries, or fewer when the module has fewer rows.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes eleven columns, covering status and errors, update_time, priority, extra, record_id,
     * space_id, limit_type and ignore_space_logic, on rows with the URI key. Returns how many rows
     * changed.
     */
    @Override
    public int updateFileStatus(int status, int errorCode, int subErrorCode, String errorMsg, long updateTime, int priority, String extra, String recordId, String spaceId, int limitType, int ignoreSpaceLogic, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateDetailsByUri. Values take placeholders 1 to 11 and the key takes 12 to 17.
        SupportSQLiteStatement acquire = this.updateDetailsByUri.acquire();
        acquire.bindLong(1, status);
        acquire.bindLong(2, errorCode);
        acquire.bindLong(3, subErrorCode);

        if (errorMsg == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, errorMsg);
        }

        acquire.bindLong(5, updateTime);
        acquire.bindLong(6, priority);

        if (extra == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, extra);
        }

        if (recordId == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, recordId);
        }

        // spaceId is value 9. Unlike the other status updates, this one can move a row to a
        // different space_id.
        if (spaceId == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, spaceId);
        }

        acquire.bindLong(10, limitType);
        // ignoreSpaceLogic is an int bound as a long at placeholder 11, the last value before the
        // key.
        acquire.bindLong(11, ignoreSpaceLogic);

        if (module == null) {
            acquire.bindNull(12);
        } else {
            acquire.bindString(12, module);
        }

        if (zone == null) {
            acquire.bindNull(13);
        } else {
            acquire.bindString(13, zone);
        }

        acquire.bindLong(14, type);

        if (fileUri == null) {
            acquire.bindNull(15);
        } else {
            acquire.bindString(15, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(16);
        } else {
            acquire.bindString(16, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(17);
        } else {
            acquire.bindString(17, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateDetailsByUri.release(acquire);
        }
    }

    /**
     * Writes space_id and server_extra on rows with the URI key and returns how many changed.
     * file_uri itself is only matched, never written.
     */
    @Override
    public int updateFileUri(String spaceId, String serverExtra, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateSpaceAndServerExtra. Two values come first, then the key at 3 to 8.
        SupportSQLiteStatement acquire = this.updateSpaceAndServerExtra.acquire();

        if (spaceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, spaceId);
        }

        if (serverExtra == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, serverExtra);
        }

        if (module == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, module);
        }

        if (zone == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, zone);
        }

        acquire.bindLong(5, type);

        if (fileUri == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateSpaceAndServerExtra.release(acquire);
        }
    }

    /**
     * Looks up rows by the six-part URI key and returns them. It only reads and never inserts. An
     * empty list means no row with that key exists in CloudIOFile.
     */
    @Override
    public List<CloudIOFile> insertUploadFile(String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        // Same key order as the URI-key UPDATE and DELETE statements, so it finds the rows those
        // would touch.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where module=? and zone=? and type=? and file_uri=? and md5=? and share_info=?", 6);

        if (module == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, module);
        }

        if (zone == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, zone);
        }

        acquire.bindLong(3, type);

        if (fileUri == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, shareInfo);
        }

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                // More than one entry means several rows share the same URI key, and each one is
                // returned.
                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Moves rows from any of the old space ids to spaceId by rewriting space_id in calraDexFile.
     * No row is deleted. Returns the number of rows changed.
     */
    @Override
    public int deleteByIds(String spaceId, List<String> oldSpaceIds) {
        this.database.assertNotSuspendingTransaction();
        // The IN clause needs one placeholder per value, so this statement is built per call.
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("UPDATE calraDexFile SET space_id=");
        stringBuilder.append("?");
        stringBuilder.append(" WHERE space_id in (");
        // Example: two old ids give "UPDATE calraDexFile SET space_id=? WHERE space_id in (?,?)",
        // with spaceId at 1 and the old ids at 2 and 3. An empty list yields "in ()", which SQLite
        // accepts as matching nothing, so 0 is returned. A null list throws at size(). The list
        // size plus one must stay within SQLite's limit on bound parameters, or compiling fails.
        int size = oldSpaceIds.size();
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(")");
        String string = stringBuilder.toString();

        // compileStatement makes a fresh statement on each call instead of using a shared holder,
        // because the SQL text changes with the size of the list.
        SupportSQLiteStatement acquire = this.database.compileStatement(string);

        if (spaceId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, spaceId);
        }

        // Old ids start at index 2 because index 1 holds the new spaceId. A null entry binds NULL,
        // which an IN list never matches.
        int index = 2;
        for (String oldSpaceId : oldSpaceIds) {
            if (oldSpaceId == null) {
                acquire.bindNull(index);
            } else {
                acquire.bindString(index, oldSpaceId);
            }
            index++;
        }

        // The UPDATE runs in a transaction like the shared statements, so a throw from execute
        // leaves no change committed.
        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Writes cache_uri on rows matching the path key and removes no row. A null cacheUri clears
     * the column. Returns the number of rows changed.
     */
    @Override
    public int deleteByFilePath(String cacheUri, String module, String zone, int type, String filePath, String md5, String cloudId, String thumbInfo, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateCacheUriStatement. cache_uri takes placeholder 1 and the key takes 2 to 9.
        SupportSQLiteStatement acquire = this.updateCacheUriStatement.acquire();

        if (cacheUri == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, cacheUri);
        }

        if (module == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, module);
        }

        if (zone == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, zone);
        }

        acquire.bindLong(4, type);

        if (filePath == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, filePath);
        }

        if (md5 == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, md5);
        }

        if (cloudId == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, cloudId);
        }

        if (thumbInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, thumbInfo);
        }

        if (shareInfo == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            this.database.endTransaction();
            this.updateCacheUriStatement.release(acquire);
        }
    }

    /**
     * Inserts or replaces one full CloudIOFile row through the insert adapter and returns its row
     * id. An entity whose id is 0 gets a new id assigned.
     */
    @Override
    public long insertFileRow(CloudIOFile file) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAndReturnId binds the entity through the adapter and returns the inserted row
            // id, or -1 when SQLite reports that no row was inserted.
            long rowId = this.insertAdapter.insertAndReturnId(file);
            this.database.setTransactionSuccessful();
            return rowId;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns rows of every module and zone that have the given type and whose status and space_id
     * differ from the arguments. It is the same filter as the paged query, without paging.
     */
    @Override
    public List<CloudIOFile> queryUploadedList(int status, int type, String cloudSpaceId) {
        // Three placeholders. Rows whose space_id is NULL never pass space_id != ?, so they are
        // not returned.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from CloudIOFile where status !=? and type=? and space_id !=?", 3);
        acquire.bindLong(1, status);
        acquire.bindLong(2, type);

        if (cloudSpaceId == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, cloudSpaceId);
        }

        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            Cursor query = DBUtil.query(this.database, acquire, false, null);
            try {
                int column = CursorUtil.getColumnIndexOrThrow(query, "record_id");
                int column2 = CursorUtil.getColumnIndexOrThrow(query, "module");
                int column3 = CursorUtil.getColumnIndexOrThrow(query, "zone");
                int column4 = CursorUtil.getColumnIndexOrThrow(query, "type");
                int column5 = CursorUtil.getColumnIndexOrThrow(query, "file_uri");
                int column6 = CursorUtil.getColumnIndexOrThrow(query, "md5");
                int column7 = CursorUtil.getColumnIndexOrThrow(query, "cloud_id");
                int column8 = CursorUtil.getColumnIndexOrThrow(query, "file_path");
                int column9 = CursorUtil.getColumnIndexOrThrow(query, "share_info");
                int column10 = CursorUtil.getColumnIndexOrThrow(query, "cache_uri");
                int column11 = CursorUtil.getColumnIndexOrThrow(query, "thumb_info");
                int column12 = CursorUtil.getColumnIndexOrThrow(query, "priority");
                int column13 = CursorUtil.getColumnIndexOrThrow(query, "extra");
                int column14 = CursorUtil.getColumnIndexOrThrow(query, "server_extra");
                int column15 = CursorUtil.getColumnIndexOrThrow(query, "check_payload");
                int column16 = CursorUtil.getColumnIndexOrThrow(query, "limit_type");
                int column17 = CursorUtil.getColumnIndexOrThrow(query, "_id");
                int column18 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
                int column19 = CursorUtil.getColumnIndexOrThrow(query, "status");
                int column20 = CursorUtil.getColumnIndexOrThrow(query, "slice_rule_id");
                int column21 = CursorUtil.getColumnIndexOrThrow(query, "space_id");
                int column22 = CursorUtil.getColumnIndexOrThrow(query, "io_url");
                int column23 = CursorUtil.getColumnIndexOrThrow(query, "complete_url");
                int column24 = CursorUtil.getColumnIndexOrThrow(query, "error_code");
                int column25 = CursorUtil.getColumnIndexOrThrow(query, "sub_error_code");
                int column26 = CursorUtil.getColumnIndexOrThrow(query, "error_msg");
                int column27 = CursorUtil.getColumnIndexOrThrow(query, "update_time");
                int column28 = CursorUtil.getColumnIndexOrThrow(query, "ignore_space_logic");
                int column29 = CursorUtil.getColumnIndexOrThrow(query, "server_md5");
                int column30 = CursorUtil.getColumnIndexOrThrow(query, "sub_download_type");
                int column31 = CursorUtil.getColumnIndexOrThrow(query, "download_support_range");
                int column32 = CursorUtil.getColumnIndexOrThrow(query, "user_route");

                ArrayList arrayList = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    CloudIOFile entity = new CloudIOFile();
                    entity.setRecordId(query.isNull(column) ? null : query.getString(column));
                    entity.setModule(query.isNull(column2) ? null : query.getString(column2));
                    entity.setZone(query.isNull(column3) ? null : query.getString(column3));
                    entity.setType(query.getInt(column4));
                    entity.setFileUri(query.isNull(column5) ? null : query.getString(column5));
                    entity.setMd5(query.isNull(column6) ? null : query.getString(column6));
                    entity.setCloudId(query.isNull(column7) ? null : query.getString(column7));
                    entity.setFilePath(query.isNull(column8) ? null : query.getString(column8));
                    entity.setShareInfo(query.isNull(column9) ? null : query.getString(column9));
                    entity.setCacheUri(query.isNull(column10) ? null : query.getString(column10));
                    entity.setCloudThumbInfo(query.isNull(column11) ? null : query.getString(column11));
                    entity.setPriority(query.getInt(column12));
                    entity.setExtra(query.isNull(column13) ? null : query.getString(column13));
                    entity.setServerExtra(query.isNull(column14) ? null : query.getString(column14));
                    entity.setCheckPayload(query.isNull(column15) ? null : query.getString(column15));
                    entity.setLimitType(query.getInt(column16));
                    entity.setId(query.getLong(column17));
                    entity.setFileSize(query.getLong(column18));
                    entity.setStatus(query.getInt(column19));
                    entity.setSliceRuleId(query.isNull(column20) ? null : query.getString(column20));
                    entity.setSpaceId(query.isNull(column21) ? null : query.getString(column21));
                    entity.setIoUrl(query.isNull(column22) ? null : query.getString(column22));
                    entity.setCompleteUrl(query.isNull(column23) ? null : query.getString(column23));
                    entity.setErrorCode(query.getInt(column24));
                    entity.setSubErrorCode(query.getInt(column25));
                    entity.setErrorMsg(query.isNull(column26) ? null : query.getString(column26));
                    entity.setUpdateTime(query.getLong(column27));
                    entity.setIgnoreSpaceLogic(query.getInt(column28));
                    entity.setServerMd5(query.isNull(column29) ? null : query.getString(column29));
                    entity.setSubDownloadType(query.getInt(column30));
                    entity.setIsSupportRange(query.getInt(column31));
                    entity.setUserRoute(query.isNull(column32) ? null : query.getString(column32));
                    arrayList.add(entity);
                }

                // Marked successful only after the full list is built, as in each query above.
                this.database.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Overwrites io_url and complete_url on rows with the URI key and returns how many changed. No
     * row is deleted. A null argument clears that column.
     */
    @Override
    public int deleteUploadByUri(String ioUrl, String completeUrl, String module, String zone, int type, String fileUri, String md5, String shareInfo) {
        this.database.assertNotSuspendingTransaction();
        // Holds updateUrlsStatement. Two values come first, then the key at 3 to 8.
        SupportSQLiteStatement acquire = this.updateUrlsStatement.acquire();

        if (ioUrl == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, ioUrl);
        }

        if (completeUrl == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, completeUrl);
        }

        if (module == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, module);
        }

        if (zone == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, zone);
        }

        acquire.bindLong(5, type);

        if (fileUri == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, fileUri);
        }

        if (md5 == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, md5);
        }

        if (shareInfo == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, shareInfo);
        }

        this.database.beginTransaction();
        try {
            int affectedRows = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return affectedRows;
        } finally {
            // The transaction ends before the statement is released, matching the other update
            // methods, and both run even if execute threw.
            this.database.endTransaction();
            this.updateUrlsStatement.release(acquire);
        }
    }
}
