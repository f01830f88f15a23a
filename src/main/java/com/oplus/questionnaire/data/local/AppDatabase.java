/*
 * Provides one lazily built Room database, stored in questionnaire.db, that exposes four DAOs and
 * upgrades schema version 1 to 2. Callers go through Companion.getInstance, which builds the
 * database once through buildDatabase and registers MIGRATION_1_2. That migration creates the
 * antiFatigueStrategy and userOperation tables and adds a type column to questionnaires. It then
 * fills the column row by row, parsing each row's content JSON with Gson and taking its content
 * type id.
 */
package com.oplus.questionnaire.data.local;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.oplus.questionnaire.data.entity.ServiceContentsInfo;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategyDao;
import com.oplus.questionnaire.data.entity.useroperation.UserOperationDao;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 问卷数据库
 */
public abstract class AppDatabase extends RoomDatabase {
    public static final String TAG = "AppDatabase";
    public abstract QuestionnaireDao questionnaireDao();
    public abstract IgnoredServiceDao ignoredServiceDao();
    public abstract AntiFatigueStrategyDao antiFatigueStrategyDao();
    public abstract UserOperationDao userOperationDao();
    /**
     * Shared singleton, volatile so that a thread which sees it non-null in getInstance's unlocked
     * check also sees a fully built database.
     */
    private static volatile AppDatabase INSTANCE;

    public static final Companion Companion = new Companion(null);

    /**
     *  1-2 升级
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            cl.g_2.a.g("AppDatabase", "MIGRATION_1_2 begin");
            database.execSQL("CREATE TABLE `antiFatigueStrategy` (`contentTypeId` INTEGER NOT NULL, `antiFatigueStrategyId` INTEGER NOT NULL, `closeContinueTimeLimit` INTEGER NOT NULL, `closeSumTimeLimit` INTEGER NOT NULL, `invisiblePeriod` INTEGER NOT NULL, PRIMARY KEY(`contentTypeId`))");
            database.execSQL("CREATE TABLE `userOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceId` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `operationType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timestampReadable` TEXT NOT NULL)");
            // The column must exist before refreshQuestionnaireType writes to it, and rows whose
            // JSON fails to parse keep this default of 0.
            database.execSQL("ALTER TABLE 'questionnaires' ADD COLUMN 'type' INTEGER NOT NULL default 0");
            AppDatabase.Companion.refreshQuestionnaireType(database);
            cl.g_2.a.g("AppDatabase", "MIGRATION_1_2 end");
        }
    };

    public final static class Companion {
        private Companion() {
        }

        /**
         * Takes an unused marker argument and delegates to the private constructor; the static
         * Companion field holds the instance built this way.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 获取实例
         * @param context 上下文
         * @return 数据库
         */
        public final AppDatabase getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppDatabase instance = AppDatabase.INSTANCE;
            if (instance == null) {
                // The second null check under the lock stops two threads that both passed the
                // first check from building two databases.
                synchronized (this) {
                    instance = AppDatabase.INSTANCE;
                    if (instance == null) {
                        AppDatabase.Companion companion = AppDatabase.Companion;
                        // The application context is kept instead of the caller's, so the
                        // singleton holds no shorter-lived context such as an activity.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                        instance = companion.buildDatabase(applicationContext);
                        INSTANCE = instance;
                    }
                }
            }
            return instance;
        }

        private final AppDatabase buildDatabase(Context context) {
            RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "questionnaire.db");
            Intrinsics.checkNotNullExpressionValue(builder, "databaseBuilder(context,\u2026lass.java, DATABASE_NAME)");
            // Only the 1 to 2 path is registered and no destructive fallback is set, so Room
            // throws when it opens a file whose version has no registered path to 2, instead of
            // recreating the tables.
            builder.addMigrations(MIGRATION_1_2);
            RoomDatabase database = builder.build();
            Intrinsics.checkNotNullExpressionValue(database, "builder.build()");
            return (AppDatabase) database;
        }

        /**
         * Walks every questionnaires row, derives its type from the content JSON and writes it
         * back by serviceId. A row whose JSON fails to parse is skipped and keeps 0. Any other
         * exception ends the pass and is swallowed so the migration still completes, and rows
         * already updated keep their new type. For example, content that parses to a contentTypeId
         * of 3 for serviceId 12 sets type 3 on that row.
         */
        @SuppressLint("Range")
        private final void refreshQuestionnaireType(SupportSQLiteDatabase db) {
            Cursor cursor = null;
            try {
                cursor = db.query("SELECT * FROM questionnaires");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int serviceId = cursor.getInt(cursor.getColumnIndex("serviceId"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        Intrinsics.checkNotNullExpressionValue(content, "contentJson");
                        int type;
                        try {
                            type = getTypeFromContentJson(content);
                        } catch (Exception e) {
                            cl.g_2.a.d(TAG, Intrinsics.stringPlus("refreshQuestionnaireType exception = ", e.getMessage()));
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // the loop goes on with the next row.
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("type", Integer.valueOf(type));
                        // Matching on serviceId, the table's primary key, updates exactly the
                        // current row.
                        db.update("questionnaires", 5, values,
                                "serviceId = ?",
                                new String[]{String.valueOf(serviceId)}
                        );
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                cl.g_2.a.d(TAG, Intrinsics.stringPlus("refreshQuestionnaireType exception = ", e.getMessage()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Throws if Gson rejects the JSON, and a null parse result also throws once
         * getContentTypeId is called; the caller treats both cases as a skipped row.
         */
        private final int getTypeFromContentJson(String contentJson) {
            return new Gson().fromJson(contentJson,
                    ServiceContentsInfo.Content.class
            ).getContentTypeId();
        }
    }
}
