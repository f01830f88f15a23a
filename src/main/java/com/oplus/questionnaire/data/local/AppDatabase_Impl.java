package com.oplus.questionnaire.data.local;

import androidx.room.l_2;
import androidx.room.m_2;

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

import p1.a_2;
import p1.b_2;

import s1.g_2;
import s1.h_2;

/**
 * Schema version 2: four tables, a schema check on open, and DAOs created lazily once per
 * database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile fields back the double-checked creation in the DAO getters below.
  private volatile QuestionnaireDao _questionnaireDao;

  private volatile IgnoredServiceDao _ignoredServiceDao;

  private volatile AntiFatigueStrategyDao _antiFatigueStrategyDao;

  private volatile UserOperationDao _userOperationDao;

  @Override
  public h_2 createOpenHelper(androidx.room.a_2 config) {
    // Version 2 here must match DATABASE_VERSION and MIGRATION_1_2's target.
    final m_2 _openCallback = new m_2(config, new m_2.a_2(2) {
      @Override
      public void createAllTables(g_2 db) {
        // Each CREATE statement here must agree with the expected columns in onValidateSchema and
        // with the tables MIGRATION_1_2 produces.
        db.p("CREATE TABLE IF NOT EXISTS `questionnaires` (`serviceId` INTEGER NOT NULL, `moduleId` TEXT NOT NULL, `timestamp` TEXT, `version` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `content` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))");
        db.p("CREATE TABLE IF NOT EXISTS `ignoredRecord` (`serviceId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))");
        db.p("CREATE TABLE IF NOT EXISTS `antiFatigueStrategy` (`contentTypeId` INTEGER NOT NULL, `antiFatigueStrategyId` INTEGER NOT NULL, `closeContinueTimeLimit` INTEGER NOT NULL, `closeSumTimeLimit` INTEGER NOT NULL, `invisiblePeriod` INTEGER NOT NULL, PRIMARY KEY(`contentTypeId`))");
        db.p("CREATE TABLE IF NOT EXISTS `userOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceId` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `operationType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timestampReadable` TEXT NOT NULL)");
        db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed as the first hash to this callback
        // below. A schema change means changing both.
        db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd4f448af6dd8324c92134e5b8fd99654')");
      }

      @Override
      public void dropAllTables(g_2 db) {
        db.p("DROP TABLE IF EXISTS `questionnaires`");
        db.p("DROP TABLE IF EXISTS `ignoredRecord`");
        db.p("DROP TABLE IF EXISTS `antiFatigueStrategy`");
        db.p("DROP TABLE IF EXISTS `userOperation`");
        // Drops all four tables first, then notifies the registered callbacks in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(g_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(g_2 db) {
        // The database is stored and the invalidation tracker set up before user callbacks run.
        // This means callbacks already see an initialised database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 db) {
        q1.c_2.a(db);
      }

      @Override
      public void onPostMigrate(g_2 db) {
      }

      @Override
      public m_2.b_2 onValidateSchema(g_2 db) {
        // Expected layout of questionnaires, mirroring its CREATE statement. Adding, renaming or
        // retyping a column there needs the same change here.
        final HashMap<String, q1.g_2.a_2> _columnsQuestionnaires = new HashMap<String, q1.g_2.a_2>(7);
        _columnsQuestionnaires.put("serviceId", new q1.g_2.a_2("serviceId", "INTEGER", true, 1, null, 1));
        _columnsQuestionnaires.put("moduleId", new q1.g_2.a_2("moduleId", "TEXT", true, 0, null, 1));
        _columnsQuestionnaires.put("timestamp", new q1.g_2.a_2("timestamp", "TEXT", false, 0, null, 1));
        _columnsQuestionnaires.put("version", new q1.g_2.a_2("version", "INTEGER", true, 0, null, 1));
        _columnsQuestionnaires.put("sort", new q1.g_2.a_2("sort", "INTEGER", true, 0, null, 1));
        _columnsQuestionnaires.put("content", new q1.g_2.a_2("content", "TEXT", true, 0, null, 1));
        _columnsQuestionnaires.put("type", new q1.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        final HashSet<q1.g_2.b_2> _foreignKeysQuestionnaires = new HashSet<q1.g_2.b_2>(0);
        final HashSet<q1.g_2.d_2> _indicesQuestionnaires = new HashSet<q1.g_2.d_2>(0);
        final q1.g_2 _infoQuestionnaires = new q1.g_2("questionnaires", _columnsQuestionnaires, _foreignKeysQuestionnaires, _indicesQuestionnaires);
        final q1.g_2 _existingQuestionnaires = q1.g_2.a(db, "questionnaires");
        // Tables are checked in a fixed order. The first mismatch returns failure with the
        // expected and found layouts, and later tables are not checked.
        if (!_infoQuestionnaires.equals(_existingQuestionnaires)) {
          return new m_2.b_2(false, "questionnaires(com.oplus.questionnaire.data.entity.Questionnaire).\n"
                  + " Expected:\n" + _infoQuestionnaires + "\n"
                  + " Found:\n" + _existingQuestionnaires);
        }
        final HashMap<String, q1.g_2.a_2> _columnsIgnoredRecord = new HashMap<String, q1.g_2.a_2>(2);
        _columnsIgnoredRecord.put("serviceId", new q1.g_2.a_2("serviceId", "INTEGER", true, 1, null, 1));
        _columnsIgnoredRecord.put("timestamp", new q1.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<q1.g_2.b_2> _foreignKeysIgnoredRecord = new HashSet<q1.g_2.b_2>(0);
        final HashSet<q1.g_2.d_2> _indicesIgnoredRecord = new HashSet<q1.g_2.d_2>(0);
        final q1.g_2 _infoIgnoredRecord = new q1.g_2("ignoredRecord", _columnsIgnoredRecord, _foreignKeysIgnoredRecord, _indicesIgnoredRecord);
        final q1.g_2 _existingIgnoredRecord = q1.g_2.a(db, "ignoredRecord");
        if (!_infoIgnoredRecord.equals(_existingIgnoredRecord)) {
          return new m_2.b_2(false, "ignoredRecord(com.oplus.questionnaire.data.entity.IgnoredRecord).\n"
                  + " Expected:\n" + _infoIgnoredRecord + "\n"
                  + " Found:\n" + _existingIgnoredRecord);
        }
        final HashMap<String, q1.g_2.a_2> _columnsAntiFatigueStrategy = new HashMap<String, q1.g_2.a_2>(5);
        _columnsAntiFatigueStrategy.put("contentTypeId", new q1.g_2.a_2("contentTypeId", "INTEGER", true, 1, null, 1));
        _columnsAntiFatigueStrategy.put("antiFatigueStrategyId", new q1.g_2.a_2("antiFatigueStrategyId", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("closeContinueTimeLimit", new q1.g_2.a_2("closeContinueTimeLimit", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("closeSumTimeLimit", new q1.g_2.a_2("closeSumTimeLimit", "INTEGER", true, 0, null, 1));
        _columnsAntiFatigueStrategy.put("invisiblePeriod", new q1.g_2.a_2("invisiblePeriod", "INTEGER", true, 0, null, 1));
        final HashSet<q1.g_2.b_2> _foreignKeysAntiFatigueStrategy = new HashSet<q1.g_2.b_2>(0);
        final HashSet<q1.g_2.d_2> _indicesAntiFatigueStrategy = new HashSet<q1.g_2.d_2>(0);
        final q1.g_2 _infoAntiFatigueStrategy = new q1.g_2("antiFatigueStrategy", _columnsAntiFatigueStrategy, _foreignKeysAntiFatigueStrategy, _indicesAntiFatigueStrategy);
        final q1.g_2 _existingAntiFatigueStrategy = q1.g_2.a(db, "antiFatigueStrategy");
        if (!_infoAntiFatigueStrategy.equals(_existingAntiFatigueStrategy)) {
          return new m_2.b_2(false, "antiFatigueStrategy(com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategy).\n"
                  + " Expected:\n" + _infoAntiFatigueStrategy + "\n"
                  + " Found:\n" + _existingAntiFatigueStrategy);
        }
        final HashMap<String, q1.g_2.a_2> _columnsUserOperation = new HashMap<String, q1.g_2.a_2>(6);
        // id is listed as nullable because its CREATE statement has no NOT NULL, only INTEGER
        // PRIMARY KEY AUTOINCREMENT.
        _columnsUserOperation.put("id", new q1.g_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsUserOperation.put("serviceId", new q1.g_2.a_2("serviceId", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("contentType", new q1.g_2.a_2("contentType", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("operationType", new q1.g_2.a_2("operationType", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("timestamp", new q1.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsUserOperation.put("timestampReadable", new q1.g_2.a_2("timestampReadable", "TEXT", true, 0, null, 1));
        final HashSet<q1.g_2.b_2> _foreignKeysUserOperation = new HashSet<q1.g_2.b_2>(0);
        final HashSet<q1.g_2.d_2> _indicesUserOperation = new HashSet<q1.g_2.d_2>(0);
        final q1.g_2 _infoUserOperation = new q1.g_2("userOperation", _columnsUserOperation, _foreignKeysUserOperation, _indicesUserOperation);
        final q1.g_2 _existingUserOperation = q1.g_2.a(db, "userOperation");
        if (!_infoUserOperation.equals(_existingUserOperation)) {
          return new m_2.b_2(false, "userOperation(com.oplus.questionnaire.data.entity.useroperation.UserOperation).\n"
                  + " Expected:\n" + _infoUserOperation + "\n"
                  + " Found:\n" + _existingUserOperation);
        }
        // Reached only when all four tables match their expected layout.
        return new m_2.b_2(true, null);
      }
    }, "d4f448af6dd8324c92134e5b8fd99654", "d4164537e7ad6f04ba6a7f6e8b4d4b00");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.e_2 createInvalidationTracker() {
    // There are no shadow tables or views. A new table must be added to the list of observed table
    // names, or changes to it raise no invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.e_2(this, _shadowTablesMap, _viewTables, "questionnaires","ignoredRecord","antiFatigueStrategy","userOperation");
  }

  // Empties all four tables inside one transaction, so either all or none are cleared. It must not
  // run on the main thread.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().Q();
    try {
      super.beginTransaction();
      _db.p("DELETE FROM `questionnaires`");
      _db.p("DELETE FROM `ignoredRecord`");
      _db.p("DELETE FROM `antiFatigueStrategy`");
      _db.p("DELETE FROM `userOperation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after endTransaction, because SQLite refuses VACUUM
      // inside an open transaction.
      _db.S("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.n0()) {
        _db.p("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(QuestionnaireDao.class, QuestionnaireDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IgnoredServiceDao.class, IgnoredServiceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AntiFatigueStrategyDao.class, AntiFatigueStrategyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserOperationDao.class, UserOperationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends a_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<b_2> getAutoMigrations(
      final Map<Class<? extends a_2>, a_2> autoMigrationSpecs) {
    // There are no automatic migrations. The 1 to 2 step comes from MIGRATION_1_2 in AppDatabase.
    final List<b_2> _autoMigrations = Arrays.asList(new b_2[0]);
    return _autoMigrations;
  }

  // The fast path returns without locking. The second null check under the lock ensures only one
  // DAO is built even when threads race. The other getters follow the same pattern.
  @Override
  public QuestionnaireDao questionnaireDao() {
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
