/*
 * Gives the process one Room database, questionnaire.db at schema version 3, with four DAOs over
 * the four listed entities. The companion keeps the context passed to initDB and builds the
 * database lazily the first time db is read. Two migrations are registered for upgrades and are
 * also replayed when the file is first created. initDB has to run before db or Migration2To3 is
 * used, because both read the lateinit context.
 */
package com.oplus.questionnaire.data

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.questionnaire.data.dao.AntiFatigueDao
import com.oplus.questionnaire.data.dao.IgnoredServiceDao
import com.oplus.questionnaire.data.dao.SpaceDataDao
import com.oplus.questionnaire.data.dao.UserOperationDao
import com.oplus.questionnaire.data.entity.AntiFatigueEntity
import com.oplus.questionnaire.data.entity.IgnoredRecord
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.oplus.questionnaire.data.entity.UserOperationEntity
import com.oplus.questionnaire.utils.PreferenceUtils
import com.velvatra.common.utils.Logger2

@Database(
    entities = [
        AntiFatigueEntity::class,
        UserOperationEntity::class,
        IgnoredRecord::class,
        SpaceDataEntity::class],
    version = 3
)
abstract class AppDatabase: RoomDatabase() {

    abstract fun spaceDataDao(): SpaceDataDao

    abstract fun antiFatigueStrategyDao(): AntiFatigueDao

    abstract fun userOperationDao(): UserOperationDao

    abstract fun ignoredServiceDao(): IgnoredServiceDao

    companion object {

        const val TAG = "AppDatabase"

        /**
         * Set only through initDB. Reading it earlier throws UninitializedPropertyAccessException,
         * which both the db builder and Migration2To3 would hit.
         */
        private lateinit var application: Context

        fun initDB(application: Context) {
            // Stores the application context rather than the one passed in, so this static holder
            // does not keep a shorter-lived context such as an Activity alive.
            AppDatabase.application = application.applicationContext
        }

        // Runs every migration on a freshly created database so the schema matches upgraded ones
        object CreatedCallback : RoomDatabase.Callback() {
            /**
             * Room calls this only when the database file is first created. Every statement in the
             * migrations uses IF NOT EXISTS or IF EXISTS, so replaying them does not fail on
             * tables that are already there.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                MIGRATIONS.forEach {
                    it.migrate(db)
                }
                Log.d(TAG, "CreatedCallBack")
            }
        }

        /**
         * Upgrades version 1 to 2 by adding the antiFatigueStrategy table keyed by contentTypeId
         * and the userOperation log with an autoincrement id.
         */
        object Migration1To2 : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger2.d(TAG, "MIGRATION_1_2 begin")
                database.execSQL("CREATE TABLE IF NOT EXISTS `antiFatigueStrategy` (`contentTypeId` INTEGER NOT NULL, `antiFatigueStrategyId` INTEGER NOT NULL, `closeContinueTimeLimit` INTEGER NOT NULL, `closeSumTimeLimit` INTEGER NOT NULL, `invisiblePeriod` INTEGER NOT NULL, PRIMARY KEY(`contentTypeId`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `userOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceId` INTEGER NOT NULL, `contentType` INTEGER NOT NULL, `operationType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `timestampReadable` TEXT NOT NULL)")
                Logger2.d(TAG, "MIGRATION_1_2 end")
            }
        }

        /**
         * Upgrades version 2 to 3. It adds spaceData keyed by serviceId, drops questionnaires and
         * clears two stored preference keys, so it needs the context from initDB.
         */
        object Migration2To3 : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger2.d(TAG, "MIGRATION_2_3 begin")
                database.execSQL("CREATE TABLE IF NOT EXISTS `spaceData` (`serviceId` INTEGER NOT NULL, `moduleId` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `version` INTEGER NOT NULL, `spaceType` TEXT NOT NULL, `spaceCode` TEXT NOT NULL, `priority` INTEGER NOT NULL, `contentInfo` TEXT NOT NULL, `contentTypeId` INTEGER NOT NULL, `antifatigueExposureMax` INTEGER NOT NULL, `cornerRadius` REAL NOT NULL, PRIMARY KEY(`serviceId`))")
                database.execSQL("DROP TABLE IF EXISTS `questionnaires`")
                PreferenceUtils.clearPreferences(application, "questionnaire_preferences", "serviceInfoParams")
                PreferenceUtils.clearPreferences(application, "questionnaire_preferences", "ignoreTimestamp")
                Logger2.d(TAG, "MIGRATION_2_3 end")
            }
        }

        /**
         * Built once, on the first read. lazy is synchronized by default, so concurrent first
         * callers share one instance. A version 1 file is opened by running Migration1To2 and then
         * Migration2To3.
         */
        val db: AppDatabase by lazy {
            Room
                .databaseBuilder(application, AppDatabase::class.java, "questionnaire.db")
                .addCallback(CreatedCallback)
                .addMigrations(*MIGRATIONS)
                .build()
        }

        /**
         * Kept in version order because CreatedCallback replays the array in that order. A new
         * migration added here is both registered and replayed.
         */
        private val MIGRATIONS = arrayOf(
            Migration1To2,
            Migration2To3
        )
    }
}
