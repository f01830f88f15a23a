/*
 * Wraps the label-path DAO for recycled label mappings and looks up the label entities mapped to a
 * path. Each method reaches the DAO through a database getter that calls AppDatabase.getDatabase
 * on every access, and most calls go through the nullable labelPathDao. The single-entity writes
 * and the path-pattern lookup catch any Throwable and only log it. queryLabelsByPath and
 * queryFileIdsByPaths let errors propagate, and they pass long lists through BatchUtils.split so
 * each DAO call sees one batch.
 */
package com.oplus.filemanager.provider

import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingRecycleEntity
import batch.BatchUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.AppDatabase

object FileLabelMappingRecycleDbHelper {
    private val database: AppDatabase
        get() {
            return AppDatabase.getDatabase(MyApplication.getAppContext())
        }

    /**
     * Hands the entity to labelPathDao().getId and drops the result; a null DAO makes this a
     * no-op, and a failure is only logged.
     */
    fun insertEntity(entity: FileLabelMappingRecycleEntity) {
        try {
            database.labelPathDao()?.getId(entity)
        } catch (e: Throwable) {
            FileLogger.debugWithTag("FileLabelMappingRecycleDBHelper",
                "insertFileLabelMappingEntity error ${e.message}")
        }
    }

    /**
     * Each entity is handled on its own, so a failure on one is logged and the rest still go
     * through.
     */
    fun insertEntities(entities: MutableList<FileLabelMappingRecycleEntity>) {
        FileLogger.debugWithTag("FileLabelMappingRecycleDBHelper",
            "insertFileLabelMappingRecycleEntities:  entities size :${entities.size}")
        entities.forEach {
            insertEntity(it)
        }
    }

    fun getFileLabelsByDeletePath(deleteFilePath: String): MutableList<FileLabelMappingRecycleEntity>? {
        // There are three outcomes: a failed query leaves this empty list, a null DAO assigns
        // null, and otherwise the DAO's list is returned.
        var entities: MutableList<FileLabelMappingRecycleEntity>? = mutableListOf()
        try {
            entities = database.labelPathDao()?.findByPathPattern(deleteFilePath)
        } catch (e: Throwable) {
            FileLogger.debugWithTag("FileLabelMappingRecycleDBHelper",
                "getFileLabelsByDeleteFilePath error ${e.message}")
        }
        return entities
    }

    /**
     * Returns null when the path has no mappings, which keeps "no labels" apart from an empty
     * list; a null fileLabelDao adds nothing for that batch.
     */
    fun queryLabelsByPath(path:String): MutableList<FileLabelEntity>? {
        val labelIds =database.labelPathDao()?.findByPath(path)
        var fileLabelEntities: MutableList<FileLabelEntity>? = null
        if (!labelIds.isNullOrEmpty()) {
            fileLabelEntities = mutableListOf()
            val ids = labelIds.map { it.labelId }
            // The ids are queried in the batches BatchUtils.split returns, and the results are
            // appended in batch order.
            val paths = BatchUtils.split(ids)
            paths.forEach { path ->
                val fileLabelDao = database.fileLabelDao()
                val fileLabelEntity =
                    fileLabelDao?.findByIds(path.items) ?: mutableListOf()
                fileLabelEntities.addAll(fileLabelEntity)
            }
        }
        return fileLabelEntities
    }

    /**
     * Collects the filePath of every mapping found for the given paths, one batch at a time;
     * nothing is caught here.
     */
    fun queryFileIdsByPaths(paths: MutableList<String>): MutableList<String> {
        val chunks= BatchUtils.split(paths)
        val mutableList = mutableListOf<String>()
        chunks.forEach { chunk->
            val entities = database.labelPathDao()?.findByPaths(chunk.items)
            val filePaths = entities?.map { it.filePath } ?: mutableListOf()
            mutableList.addAll(filePaths)
        }
        return mutableList
    }

    fun deleteEntities(entities: MutableList<FileLabelMappingRecycleEntity>) {
        entities.forEach {
            deleteEntity(it)
        }
    }

    fun deleteEntity(entity: FileLabelMappingRecycleEntity) {
        try {
            database.labelPathDao()?.getPosition(entity)
        } catch (e: Throwable) {
            FileLogger.debugWithTag("FileLabelMappingRecycleDBHelper",
                "deleteFileLabelMappingEntity error ${e.message}")
        }
    }
}
