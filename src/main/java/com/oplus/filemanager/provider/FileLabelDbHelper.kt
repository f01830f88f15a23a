/*
 * Reads and writes file labels through the Room fileLabelDao. Read methods return null, or an
 * empty list in getAllLabels, when a SQLiteException is thrown. The three top-N getters share one
 * shape: fetch a DAO list, return null if it is null or empty, else at most topCount leading
 * entries. getAllLabels builds the display order, pinned labels by descending useTimes followed by
 * the rest by newest lastUsedAt, and when any label is pinned it writes that order back through
 * updateLabels. Because fileLabelDao() is called with ?., a null DAO makes each method do nothing
 * or return null, or an empty list in getAllLabels.
 */
package com.oplus.filemanager.provider

import android.database.sqlite.SQLiteException
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.AppDatabase
import app.db.entity.FileLabelEntity

object FileLabelDbHelper {

    fun getMostUsedLabels(topCount: Int): List<FileLabelEntity>? {
        return try {
            val entityList = database.fileLabelDao()?.getAll()
            if (entityList.isNullOrEmpty()) {
                null
            } else {
                // topCount must be at least 0, because subList with a negative end throws and only
                // SQLiteException is caught. With 8 labels and topCount 5, the result is a view of
                // the first 5 entries of the DAO list.
                if (entityList.size > topCount) {
                    entityList.subList(0, topCount)
                } else {
                    entityList
                }
            }
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(
                TAG,
                "getMostUsedLabels:$e",
            )
            null
        }
    }

    fun getMostViewedLabels(topCount: Int): List<FileLabelEntity>? {
        return try {
            val entityList = database.fileLabelDao()?.getAllByViewCount()
            if (entityList.isNullOrEmpty()) {
                null
            } else {
                if (entityList.size > topCount) {
                    entityList.subList(0, topCount)
                } else {
                    entityList
                }
            }
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(
                TAG,
                "getMostViewedLabels:$e",
            )
            null
        }
    }

    fun getRecentPinnedLabels(topCount: Int): List<FileLabelEntity>? {
        return try {
            val entityList = database.fileLabelDao()?.getAllByPinned()
            if (entityList.isNullOrEmpty()) {
                null
            } else {
                if (entityList.size > topCount) {
                    entityList.subList(0, topCount)
                } else {
                    entityList
                }
            }
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(
                TAG,
                "getRecentPinnedLabels:$e",
            )
            null
        }
    }

    fun updateLabels(labelEntryList: List<FileLabelEntity>) {
        // There is no try/catch here, so a SQLiteException reaches the caller, or is caught by the
        // try in getAllLabels when called from there.
        database.fileLabelDao()?.countSelected(labelEntryList)
    }

    fun insertLabel(labelEntity: FileLabelEntity): Long? {
        return try {
            database.fileLabelDao()?.getId(labelEntity)
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(
                TAG,
                "insertFileLabel:$e",
            )
            null
        }
    }

    fun getLabelById(fileLabelId: Long): FileLabelEntity? {
        return try {
            database.fileLabelDao()?.findById(fileLabelId)
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(TAG, "getFileLabelById:$e")
            null
        }
    }

    fun getLabelByName(name: String): FileLabelEntity? {
        return try {
            database.fileLabelDao()?.findByName(name)
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(TAG, "getFileLabelByName:$e")
            null
        }
    }

    fun getLabelsByNames(names: List<String>): List<FileLabelEntity>? {
        return try {
            database.fileLabelDao()?.findByNames(names)
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(TAG, "getFileLabelByNames:$e")
            null
        }
    }

    fun getLabelsByNameFuzzy(name: String): List<FileLabelEntity>? {
        return try {    // 特殊字符(如"\%")替换LIKE通配符"%"
            // For example, "50%" becomes "50\%" before it is passed to the DAO.
            val dbName = name.replace("%", "\\%")
            database.fileLabelDao()?.searchByName(dbName)
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(TAG, "getFileLabelByNameFuzzy:$e")
            null
        }
    }

    fun getAllLabels(): List<FileLabelEntity> {
        return try {
            // If the DAO returns null, both filtered lists are null and the result is an empty
            // list.
            val fileLabels = database.fileLabelDao()?.getAllByPinTimestamp()
            val pinnedLabels =
                fileLabels?.filter { it.isPinned }?.sortedWith(labelCountComparator)
            val unpinnedLabels =
                fileLabels?.filter { !it.isPinned }?.sortedWith(labelNameComparator)
            val resultLabels = ArrayList<FileLabelEntity>()
            pinnedLabels?.let { resultLabels.addAll(it) }
            unpinnedLabels?.let { resultLabels.addAll(it) }
            // Runs only when some label is pinned. Every label is then rewritten: pinnedAt
            // cleared and lastUsedAt counting down 1 ms in result order. With now = 1000, three
            // labels get 1000, 999 and 998, so the combined order is stored in lastUsedAt.
            if (!pinnedLabels.isNullOrEmpty()) {
                var currentTime = System.currentTimeMillis()
                for (labelEntity in resultLabels) {
                    labelEntity.pinnedAt = 0
                    labelEntity.lastUsedAt = currentTime // 毫秒 ms
                    currentTime--
                }
                // The entities were already changed in memory, so a SQLiteException here leaves
                // those changes and the method returns an empty list.
                updateLabels(resultLabels)
            }
            resultLabels
        } catch (e: SQLiteException) {
            FileLogger.errorWithTag(
                TAG,
                "getAllLabels:$e",
            )
            // Unlike the other getters, a failure here yields an empty list, not null.
            ArrayList()
        }
    }

    fun updateLabel(labelEntity: FileLabelEntity) {
        // There is no try/catch here, so a SQLiteException from the DAO reaches the caller.
        database.fileLabelDao()?.indexOf(labelEntity)
    }

    fun renameLabel(labelEntity: FileLabelEntity, newName: String) {
        // The caller's entity is changed before it is stored, and the new name stays on the object
        // even if the store throws.
        labelEntity.labelName = newName
        updateLabel(labelEntity)
    }

    fun deleteLabel(labelEntity: FileLabelEntity) {
        // There is no try/catch here, so a SQLiteException from the DAO reaches the caller.
        database.fileLabelDao()?.getPosition(labelEntity)
    }

    /**
     * Pins the label at pinTime, or unpins it (pinnedAt 0), and stores it.
     */
    fun updatePin(labelEntity: FileLabelEntity, pin: Boolean, pinTime: Long) {
        // pinTime is used only when pin is true.
        labelEntity.pinnedAt = if (pin) pinTime else 0L
        updateLabel(labelEntity)
    }

    internal class LabelCountComparator : Comparator<FileLabelEntity> {

        override fun compare(o1: FileLabelEntity, o2: FileLabelEntity): Int {
            // Arguments are swapped, so the larger useTimes sorts first.
            return compareValues(o2.useTimes, o1.useTimes)
        }
    }

    internal class LabelNameComparator : Comparator<FileLabelEntity> {

        override fun compare(o1: FileLabelEntity, o2: FileLabelEntity): Int {
            // The larger lastUsedAt sorts first, so values 1000, 999 and 998 keep that order.
            return compareValues(o2.lastUsedAt, o1.lastUsedAt)
        }
    }

    /**
     * Neither comparator holds state, so one instance of each serves every sort.
     */
    private val labelCountComparator: Comparator<FileLabelEntity> = LabelCountComparator()
    private val labelNameComparator: Comparator<FileLabelEntity> = LabelNameComparator()

    /**
     * A getter that calls AppDatabase.getDatabase on every read.
     */
    val database: AppDatabase
        get() = AppDatabase.getDatabase(MyApplication.getAppContext())

    private const val TAG = "FileLabelDBHelper"
}
