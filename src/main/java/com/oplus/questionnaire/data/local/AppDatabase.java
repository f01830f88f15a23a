package com.oplus.questionnaire.data.local;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.l_2;

import ap.j_2;
import ap.q_2;

import com.google.gson.Gson;
import com.oplus.questionnaire.data.entity.ServiceContentsInfo;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDao;
import com.oplus.questionnaire.data.entity.useroperation.UserOperationDao;

import p1.b_2;

import s1.g_2;

/**
 * 问卷数据库
 */
public abstract class AppDatabase extends l_2 {
    public static final String TAG = "AppDatabase";
    public abstract QuestionnaireDao questionnaireDao();
    public abstract IgnoredServiceDao ignoredServiceDao();
    public abstract AntiFatigueStrategyDao antiFatigueStrategyDao();
    public abstract UserOperationDao userOperationDao();
    /**
     * Volatile is needed so the double-checked lock in getInstance publishes a fully built
     * instance to every thread.
     */
    private static volatile AppDatabase INSTANCE;

    public static final Companion Companion = new Companion(null);

    /**
     *  1-2 升级
     */
    private static final b_2 MIGRATION_1_2 = new b_2(1, 2) {
        @Override
        public void migrate(g_2 database) {
            q_2.g(database, "database");
            cl.g_2.a.g("AppDatabase", "MIGRATION_1_2 begin");
            // These two tables match the CREATE statements in AppDatabase_Impl except for IF NOT
            // EXISTS. Keep them in step, because the schema check fails if any column differs.
            database.p("CREATE TABLE `antiFatigueStrategy` (`contentTypeId` INTEGER NOT NULL, `antiFatigueStrategyId` INTEGER NOT NULL, `closeContinueTimeLimit` INTEGER NOT NULL, `closeSumTimeLimit` INTEGER NOT NULL, `invisiblePeriod` INTEGER NOT NULL, PRIMARY KEY(`contentTypeId`))");
            database.p("CREATE TABLE `userOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceId` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `operationType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timestampReadable` TEXT NOT NULL)");
            // SQLite rejects a NOT NULL column added to existing rows without a default. Rows keep
            // 0 until refreshQuestionnaireType overwrites them.
            database.p("ALTER TABLE 'questionnaires' ADD COLUMN 'type' INTEGER NOT NULL default 0");
            // This must come after the ALTER above, because it writes the new type column.
            AppDatabase.Companion.refreshQuestionnaireType(database);
            cl.g_2.a.g("AppDatabase", "MIGRATION_1_2 end");
        }
    };

    public final static class Companion {
        private Companion() {
        }

        public Companion(j_2 marker) {
            this();
        }

        /**
         * 获取实例
         * @param context 上下文
         * @return 数据库
         */
        public final AppDatabase getInstance(Context context) {
            q_2.g(context, "context");
            AppDatabase instance = AppDatabase.INSTANCE;
            if (instance == null) {
                synchronized (this) {
                    // Read again under the lock, since another thread may have built the database
                    // while this one waited.
                    instance = AppDatabase.INSTANCE;
                    if (instance == null) {
                        AppDatabase.Companion companion = AppDatabase.Companion;
                        Context applicationContext = context.getApplicationContext();
                        q_2.f(applicationContext, "context.applicationContext");
                        instance = companion.buildDatabase(applicationContext);
                        INSTANCE = instance;
                    }
                }
            }
            return instance;
        }

        private final AppDatabase buildDatabase(Context context) {
            // The name must stay equal to DATABASE_NAME in AppDatabaseKt, or a different file is
            // opened.
            l_2.a_2<AppDatabase> builder = k_2.a(context, AppDatabase.class, "questionnaire.db");
            q_2.f(builder, "databaseBuilder(context,\u2026lass.java, DATABASE_NAME)");
            builder.b(MIGRATION_1_2);
            l_2 database = builder.c();
            q_2.f(database, "builder.build()");
            return (AppDatabase) database;
        }

        @SuppressLint("Range")
        private final void refreshQuestionnaireType(g_2 db) {
            try {
                Cursor cursor = db.S("SELECT * FROM questionnaires");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int serviceId = cursor.getInt(cursor.getColumnIndex("serviceId"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        q_2.f(content, "contentJson");
                        int type = getTypeFromContentJson(content);
                        ContentValues values = new ContentValues();
                        values.put("type", Integer.valueOf(type));
                        // serviceId is the primary key, so each update touches at most one row.
                        db.L("questionnaires", 5, values,
                                "serviceId = ?",
                                new String[]{String.valueOf(serviceId)}
                        );
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                cl.g_2.a.d(TAG, q_2.n("refreshQuestionnaireType exception = ", e.getMessage()));
            }
        }

        /**
         * A new Gson is built for every row. Only contentTypeId is read from the parsed content.
         */
        private final int getTypeFromContentJson(String contentJson) {
            return new Gson().fromJson(contentJson,
                    ServiceContentsInfo.Content.class
            ).getContentTypeId();
        }
    }
}
