/*
 * Room database holding a single entity table, shared as one lazily built instance per process
 * through double-checked locking on the companion object. exportSchema is on, so Room can write
 * the schema to JSON at build time.
 */
package com.oplus.filemanager.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import collect.privacy.dao.CollectPrivacyDao
import com.oplus.filemanager.room.model.CollectPrivacyEntity

@Database(
    entities = [CollectPrivacyEntity::class],
    version = 1,
    exportSchema = true)
abstract class CollectPrivacyDatabase : RoomDatabase() {
    abstract val privacyDao: CollectPrivacyDao

    companion object {
        @Volatile
        private var instance: CollectPrivacyDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): CollectPrivacyDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context.applicationContext)
                    .also {
                        instance = it
                    }
            }
        }


        @JvmStatic
        private fun buildDatabase(context: Context): CollectPrivacyDatabase {
            return Room.databaseBuilder(
                context,
                CollectPrivacyDatabase::class.java, "collect-privacy.db"
            ).fallbackToDestructiveMigration().build()
        }
    }
}
