/*
 * Stores drive file rows for a source in the app's Room database and reads them back, logging each
 * call through FileLogger. The BySource methods open one transaction and loop over ids, handing
 * each id to deleteDocument or deleteFolder, which pass it to the DAO. updateDocuments wraps
 * updateDocumentsInTransaction, which may first call the parent-level updateFile step, then reads
 * the local rows, drops incoming entities whose fileId is already stored, and passes the rest to
 * the DAO's getIds. Every access fetches the database afresh through AppDatabase.getDatabase.
 */
package com.oplus.filemanager.provider

import android.database.sqlite.SQLiteException
import androidx.paging.PagingSource
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.room.AppDatabase
import app.db.entity.DriveFileEntity
import java.io.IOException

object DriveFileDbHelper {

    @JvmStatic
    fun deleteFilesBySource(source: String, fileIds: List<String>) {
        // Running the loop inside runInTransaction makes all the per-id DAO calls commit or roll
        // back together; calling deleteFiles directly gives no such grouping.
        database.runInTransaction {
            deleteFiles(fileIds, source)
        }
    }

    @JvmStatic
    fun deleteFiles(fileIds: List<String>, source: String) {
        // An empty list makes no DAO calls, and a repeated id is passed to the DAO once per
        // occurrence.
        for (fileId in fileIds) {
            deleteDocument(source, fileId)
        }
    }

    @JvmStatic
    fun deleteFoldersBySource(source: String, folderIds: List<String>) {
        database.runInTransaction {
            deleteFolders(folderIds, source)
        }
    }

    @JvmStatic
    fun deleteFolders(folderIds: List<String>, source: String) {
        for (folderId in folderIds) {
            deleteFolder(source, folderId)
        }
    }

    @JvmStatic
    fun deleteDocument(source: String, fileId: String) {
        FileLogger.debugWithTag(
            TAG, "deleteDocuments source:$source fileId:$fileId"
        )
        // There is no try/catch here, so a SQLiteException from the DAO reaches the caller and,
        // inside a transaction, rolls it back.
        database.searchHistoryDao().moveFile(source, fileId)
    }

    @JvmStatic
    fun deleteDocumentLists(source:String){
        FileLogger.debugWithTag(
            TAG, "deleteDocumentListsBySource -> source = $source"
        )
        database.searchHistoryDao().deleteFile(source)
    }

    @JvmStatic
    fun deleteDocumentsByParent(source: String, parentId: String) {
        FileLogger.debugWithTag(TAG, "deleteDocuments source:$source parentId:$parentId")
        database.searchHistoryDao().updateFile(source, parentId)
    }

    @JvmStatic
    fun deleteFolder(source: String, folderId: String) {
        // The call keyed by the folder as parent runs before the call for the folder's own id.
        deleteDocumentsByParent(source, folderId)
        deleteDocument(source, folderId)
    }

    /**
     * This is a getter, not a cached field, so each read calls AppDatabase.getDatabase again.
     */
    @JvmStatic
    val database: AppDatabase
        get() = AppDatabase.getDatabase(MyApplication.getContext())

    @JvmStatic
    fun getDocuments(source:String, parentId: String, order: String, asc: Boolean): PagingSource<Int, DriveFileEntity> {
        FileLogger.debugWithTag(
            TAG,
            "getDocuments source:$source parentId:$parentId order:$order asc:$asc"
        )
        // asc only chooses which DAO query runs; the order string goes to both unchanged, and the
        // cast to PagingSource is unchecked.
        return if (asc) {
            database.searchHistoryDao().pagedSearch(source, parentId, order) as PagingSource<Int, DriveFileEntity>
        } else {
            database.searchHistoryDao().pagedList(source, parentId, order) as PagingSource<Int, DriveFileEntity>
        }
    }

    @JvmStatic
    fun updateDocumentName(fileId: String, name: String): Boolean {
        FileLogger.debugWithTag(TAG, "updateDocumentName fileId:$fileId name:$name")
        // Returns true when the DAO count for this id and name is at least 1; for example, a count
        // of 0 gives false.
        return database.searchHistoryDao().countFiles(fileId, name) > 0
    }

    @JvmStatic
    fun updateDocuments(list: List<DriveFileEntity>, source: String, parentId: String, replace: Boolean) {
        FileLogger.debugWithTag(TAG, "updateDocuments list:${list.size} source:$source parentId:$parentId replace:$replace")
        // The database is read once into a local so that the lambda and the transaction use the
        // same instance.
        val database = database
        // Only SQLiteException and IOException are caught and logged. The transaction then ends
        // without committing and the caller gets no signal, while any other exception propagates.
        try {
            database.runInTransaction { updateDocumentsInTransaction(database, replace, source, parentId, list) }
        } catch (e: SQLiteException) {
            FileLogger.errorWithTagAndThrowable(TAG, "updateDocuments error", e)
        } catch (e: IOException) {
            FileLogger.errorWithTagAndThrowable(TAG, "updateDocuments error", e)
        }
    }

    @JvmStatic
    internal fun updateDocumentsInTransaction(database: AppDatabase, replace: Boolean, source: String, parentId: String, list: List<DriveFileEntity>) {
        val fileDao = database.searchHistoryDao()
        // With replace, updateFile runs before queryFiles in the same transaction, so the local
        // snapshot used for de-duplication is read after it.
        if (replace) {
            fileDao.updateFile(source, parentId)
        }
        FileLogger.debugWithTag(TAG, "updateDocuments start")
        val localList = fileDao.queryFiles(source, parentId)
        FileLogger.debugWithTag(TAG, "updateDocuments end")
        // For example, incoming ids a, b, c with local ids b and d leave a and c to be passed on.
        val removeResult = removeDuplicate(list, localList)
        // When every incoming entity is already stored, the DAO call is skipped.
        if (removeResult.isNotEmpty()) {
            val insertResult = fileDao.getIds(removeResult)
            FileLogger.debugWithTag(TAG, "updateDocuments insertResult:$insertResult")
        } else {
            FileLogger.debugWithTag(TAG, "after removeDuplicateList is empty")
        }
    }

    internal fun removeDuplicate(
        list: List<DriveFileEntity>,
        pageData: List<DriveFileEntity>
    ): List<DriveFileEntity> {
        // The set gives constant-time lookups of the stored ids.
        val localSet = mutableSetOf<Any?>()
        for (entity in pageData) {
            localSet.add(entity.fileId)
        }

        val result = mutableListOf<DriveFileEntity>()
        // Incoming order is kept, and repeats within the incoming list itself are not removed,
        // only ids that match stored rows.
        for (entity in list) {
            if (!localSet.contains(entity.fileId)) {
                result.add(entity)
            }
        }

        FileLogger.debugWithTag(
            TAG, "removeDuplicate list:${list.size} pager:${pageData.size} result:${result.size}"
        )
        return result
    }

    private const val TAG = "DriveFileDBHelper"
}
