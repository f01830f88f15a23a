/*
 * Implements the database for Room. It supplies an open helper that creates, validates and drops
 * the four tables at schema version 2, an invalidation tracker over those tables, a bulk clear,
 * and lazily built DAO instances. Room calls createOpenHelper when the database is built. The
 * delegate's createAllTables runs on a new file, onValidateSchema runs after migrations, and
 * onOpen runs each time the connection opens. Each DAO getter creates its implementation once per
 * database object and caches it in a volatile field.
 */
package com.oplus.questionnaire.data.local;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDao;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDao_Impl;
import com.oplus.questionnaire.data.entity.useroperation.UserOperationDao;
import com.oplus.questionnaire.data.entity.useroperation.UserOperationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Caches for the DAO getters below, volatile so the unlocked read in each getter sees a fully
  // constructed DAO.
  private volatile QuestionnaireDao _questionnaireDao;

  private volatile IgnoredServiceDao _ignoredServiceDao;

  private volatile AntiFatigueStrategyDao _antiFatigueStrategyDao;

  private volatile UserOperationDao _userOperationDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 is the schema version, and it must agree with the version MIGRATION_1_2 upgrades to.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Fresh installs get the version 2 layout directly, so the type column here has no
        // default, unlike the one MIGRATION_1_2 adds.
        db.execSQL("CREATE TABLE IF NOT EXISTS `questionnaires` (`serviceId` INTEGER NOT NULL, `moduleId` TEXT NOT NULL, `timestamp` TEXT, `version` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `content` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ignoredRecord` (`serviceId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `antiFatigueStrategy` (`contentTypeId` INTEGER NOT NULL, `antiFatigueStrategyId` INTEGER NOT NULL, `closeContinueTimeLimit` INTEGER NOT NULL, `closeSumTimeLimit` INTEGER NOT NULL, `invisiblePeriod` INTEGER NOT NULL, PRIMARY KEY(`contentTypeId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `userOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceId` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `operationType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timestampReadable` TEXT NOT NULL)");
        // Room reads this row on each open and compares the stored hash with the hashes passed to
        // RoomOpenHelper below; if they don't match, Room refuses to open the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4f448af6dd8324c92134e5b8fd99654')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used when Room recreates the schema destructively; the registered callbacks are told
        // only after all four tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `questionnaires`");
        db.execSQL("DROP TABLE IF EXISTS `ignoredRecord`");
        db.execSQL("DROP TABLE IF EXISTS `antiFatigueStrategy`");
        db.execSQL("DROP TABLE IF EXISTS `userOperation`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored and the invalidation tracker initialised before the registered
        // callbacks run, so those callbacks already see a usable database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes full-text search sync triggers before migrating; none of the tables declared
        // here are full-text tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected layout of each table and compares it with what TableInfo.read finds
        // in the file. The first table that differs returns a failure whose message shows both
        // layouts, and Room then throws rather than open a mismatched schema.
        final HashMap<String, TableInfo.Column> _columnsQuestionnaires = new HashMap<String, TableInfo.Column>(7);
        // The Column arguments are name, SQL type, not-null flag, primary-key position, default
        // value and the source of the definition. Here serviceId is key column 1, and columns with
        // 0 are outside the key.
        _columnsQuestionnaires.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 1, null, 1));
        _columnsQuestionnaires.put("moduleId", new TableInfo.Column("moduleId", "TEXT", true, 0, null, 1));
        _columnsQuestionnaires.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, 1));
        _columnsQuestionnaires.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsQuestionnaires.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, 1));
        _columnsQuestionnaires.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        _columnsQuestionnaires.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaires = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaires = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaires = new TableInfo("questionnaires", _columnsQuestionnaires, _foreignKeysQuestionnaires, _indicesQuestionnaires);
        final TableInfo _existingQuestionnaires = TableInfo.read(db, "questionnaires");
        if (!_infoQuestionnaires.equals(_existingQuestionnaires)) {
          return new RoomOpenHelper.ValidationResult(false, "questionnaires(com.oplus.questionnaire.data.entity.Questionnaire).\n"
                  + " Expected:\n" + _infoQuestionnaires + "\n"
                  + " Found:\n" + _existingQuestionnaires);
        }
        final HashMap<String, TableInfo.Column> _columnsIgnoredRecord = new HashMap<String, TableInfo.Column>(2);
        _columnsIgnoredRecord.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 1, null, 1));
        _columnsIgnoredRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIgnoredRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIgnoredRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIgnoredRecord = new TableInfo("ignoredRecord", _columnsIgnoredRecord, _foreignKeysIgnoredRecord, _indicesIgnoredRecord);
        final TableInfo _existingIgnoredRecord = TableInfo.read(db, "ignoredRecord");
        if (!_infoIgnoredRecord.equals(_existingIgnoredRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "ignoredRecord(com.oplus.questionnaire.data.entity.IgnoredRecord).\n"
                  + " Expected:\n" + _infoIgnoredRecord + "\n"
                  + " Found:\n" + _existingIgnoredRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsAntiFatigueStrategy = new HashMap<String, TableInfo.Column>(5);
        _columnsAntiFatigueStrategy.put("contentTypeId", new TableInfo.Column("contentTypeId", "INTEGER", true, 1, null, 1));
        _columnsAntiFatigueStrategy.put("antiFatigueStrategyId", new TableInfo.Column("antiFatigueStrategyId", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("closeContinueTimeLimit", new TableInfo.Column("closeContinueTimeLimit", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("closeSumTimeLimit", new TableInfo.Column("closeSumTimeLimit", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("invisiblePeriod", new TableInfo.Column("invisiblePeriod", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAntiFatigueStrategy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAntiFatigueStrategy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAntiFatigueStrategy = new TableInfo("antiFatigueStrategy", _columnsAntiFatigueStrategy, _foreignKeysAntiFatigueStrategy, _indicesAntiFatigueStrategy);
        final TableInfo _existingAntiFatigueStrategy = TableInfo.read(db, "antiFatigueStrategy");
        if (!_infoAntiFatigueStrategy.equals(_existingAntiFatigueStrategy)) {
          return new RoomOpenHelper.ValidationResult(false, "antiFatigueStrategy(com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategy).\n"
                  + " Expected:\n" + _infoAntiFatigueStrategy + "\n"
                  + " Found:\n" + _existingAntiFatigueStrategy);
        }
        final HashMap<String, TableInfo.Column> _columnsUserOperation = new HashMap<String, TableInfo.Column>(6);
        // id is marked nullable because the CREATE statement gives it no NOT NULL, even though it
        // is the auto-increment key.
        _columnsUserOperation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsUserOperation.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("operationType", new TableInfo.Column("operationType", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("timestampReadable", new TableInfo.Column("timestampReadable", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserOperation = new TableInfo("userOperation", _columnsUserOperation, _foreignKeysUserOperation, _indicesUserOperation);
        final TableInfo _existingUserOperation = TableInfo.read(db, "userOperation");
        if (!_infoUserOperation.equals(_existingUserOperation)) {
          return new RoomOpenHelper.ValidationResult(false, "userOperation(com.oplus.questionnaire.data.entity.useroperation.UserOperation).\n"
                  + " Expected:\n" + _infoUserOperation + "\n"
                  + " Found:\n" + _existingUserOperation);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d4f448af6dd8324c92134e5b8fd99654", "d4164537e7ad6f04ba6a7f6e8b4d4b00");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration decides which SQLite helper backs the database, and
    // the callback connects that helper to the delegate above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the four tables whose writes notify observers, such as Room-backed Flow queries; there
    // are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "questionnaires","ignoredRecord","antiFatigueStrategy","userOperation");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread, since the deletes and VACUUM block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, on an
      // exception, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `questionnaires`");
      _db.execSQL("DELETE FROM `ignoredRecord`");
      _db.execSQL("DELETE FROM `antiFatigueStrategy`");
      // Deleting rows leaves the AUTOINCREMENT counter of userOperation in place, so new ids
      // continue above the old highest id.
      _db.execSQL("DELETE FROM `userOperation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, the full WAL checkpoint and VACUUM shrink the file. VACUUM is
      // skipped while an outer transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, which Room checks
    // against the converters supplied at build time; IgnoredServiceDao_Impl needs none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(QuestionnaireDao.class, QuestionnaireDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IgnoredServiceDao.class, IgnoredServiceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AntiFatigueStrategyDao.class, AntiFatigueStrategyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserOperationDao.class, UserOperationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: this database declares no auto-migration specs and, below, no auto-migrations, so
    // upgrades rely only on MIGRATION_1_2.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public QuestionnaireDao questionnaireDao() {
    // Double-checked creation: the unlocked read serves the common case, and the second check
    // under the lock keeps two threads from building separate DAO objects. The same pattern
    // repeats in the other three getters.
    if (_questionnaireDao != null) {
      return _questionnaireDao;
    } else {
      synchronized(this) {
        if(_questionnaireDao == null) {
          _questionnaireDao = new QuestionnaireDao_Impl(this);
        }
        return _questionnaireDao;
      }
    }
  }

  @Override
  public IgnoredServiceDao ignoredServiceDao() {
    if (_ignoredServiceDao != null) {
      return _ignoredServiceDao;
    } else {
      synchronized(this) {
        if(_ignoredServiceDao == null) {
          _ignoredServiceDao = new IgnoredServiceDao_Impl(this);
        }
        return _ignoredServiceDao;
      }
    }
  }

  @Override
  public AntiFatigueStrategyDao antiFatigueStrategyDao() {
    if (_antiFatigueStrategyDao != null) {
      return _antiFatigueStrategyDao;
    } else {
      synchronized(this) {
        if(_antiFatigueStrategyDao == null) {
          _antiFatigueStrategyDao = new AntiFatigueStrategyDao_Impl(this);
        }
        return _antiFatigueStrategyDao;
      }
    }
  }

  @Override
  public UserOperationDao userOperationDao() {
    if (_userOperationDao != null) {
      return _userOperationDao;
    } else {
      synchronized(this) {
        if(_userOperationDao == null) {
          _userOperationDao = new UserOperationDao_Impl(this);
        }
        return _userOperationDao;
      }
    }
  }
}
