/*
 * Mirrors third-party app file records into a search index through DmpSearchApi. Each trig method
 * resolves the API through LazyResolver on every call and returns false when none is available.
 * Otherwise it returns the outcome of the index operation as a Boolean and logs any failure.
 * Insert and update first convert the entity with convertToSearchIndexBean. Insert then writes the
 * identification and checksum returned by the index back to the database row through
 * ThirdAppFileDbHelper. Insert and update failures are also reported through StatisticsUploader
 * with a distinct numeric code per path.
 */
package com.coloros.filemanager.appswitch.index

import android.util.Log
import app.db.entity.ThirdAppFileDataEntity
import dmp.DmpSearchApi
import app.search.result.IndexOperationResult
import com.coloros.filemanager.appswitch.util.StatisticsUploader
import com.velvatra.common.bean.SearchDataBean
import com.velvatra.common.bean.SearchIndexBean
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.provider.ThirdAppFileDbHelper
import java.util.UUID

class IndexHelper {
    /**
     * Returns true only when deleteDocument succeeds. Returns false if no DortaVanApi can be
     * resolved or the delete fails.
     */
    fun trigIndexDelete(identification: String): Boolean {
        var result = false
        // The bean is built from the identification alone, so no entity or file data is needed to
        // delete.
        val indexBean = SearchIndexBean(identification)
        val searchApi = LazyResolver.injectFactory<DmpSearchApi>()
        if (searchApi == null) {
            Log.i(TAG, "trigIndexInsert null, return $result")
            return result
        }
        val indexOperationResult = searchApi.deleteDocument(indexBean)
        when (indexOperationResult.isSuccess) {
            true -> {
                result = true
                Log.i(TAG, "trigIndexDelete delete index result $indexOperationResult")
            }
            false -> {
                result = false
                // The error description is only used for the log line below; the caller gets just
                // false.
                val errorMsg = IndexOperationResult.describeError(indexOperationResult.errorCode)
                val errorCode = indexOperationResult.errorCode
                Log.e(TAG, "trigIndexDelete deleteDocument $indexBean err, errorCode $errorCode, errorMsg: $errorMsg")
            }
        }
        return result
    }

    /**
     * Copies the entity's file fields into a SearchDataBean and wraps it with an id and checksum.
     */
    fun convertToSearchIndexBean(thirdAppFileDataEntity: ThirdAppFileDataEntity): SearchIndexBean {
        val identification = thirdAppFileDataEntity.identification
        // A missing identification gets a fresh id and a zero checksum
        val isIdentificationEmpty: Boolean = identification.isNullOrEmpty()
        // Each call on an entity with a null or empty identification produces a different random
        // UUID. Converting the same such entity twice therefore yields two different ids.
        val indexId: String = if (identification.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            identification
        }
        val indexChecksum: Long = if (isIdentificationEmpty) {
            0
        } else {
            thirdAppFileDataEntity.indexCheckSum
        }
        val searchDataBean = SearchDataBean().also {
            it.fileName = thirdAppFileDataEntity.fileName
            //package name
            it.sourcePackage = thirdAppFileDataEntity.detectedPackage
            it.sourceName = thirdAppFileDataEntity.sourceName
            // A null send time or file size becomes 0L rather than failing.
            it.fileTime = thirdAppFileDataEntity.fileSendTime ?: 0L
            it.sourceType = thirdAppFileDataEntity.sourceType
            it.fileSize = thirdAppFileDataEntity.fileSize ?: 0L
            it.detectTime = thirdAppFileDataEntity.detectTime
        }
        val indexBean = SearchIndexBean(
                indexId, indexChecksum,
                searchDataBean)
        Log.i(TAG, "convertThirdAppFileDataEntityToSearchIndexBean input $thirdAppFileDataEntity, output $indexBean")
        return indexBean
    }

    fun trigIndexInsert(entity: ThirdAppFileDataEntity): Boolean {
        var result = false
        val indexBean = convertToSearchIndexBean(entity)
        val searchApi = LazyResolver.injectFactory<DmpSearchApi>()
        if (searchApi == null) {
            Log.i(TAG, "trigIndexInsert null, return $result")
            return result
        }
        // The bean's id may be a freshly generated UUID, when the entity had no identification.
        val indexOperationResult = searchApi.addDocument(indexBean)
        when (indexOperationResult.isSuccess) {
            true -> {
                // Stores the identification and checksum taken from the result's indexBean rather
                // than from the bean that was sent.
                val updateRow = ThirdAppFileDbHelper.updateIdentificationAndChecksum(
                        entity, indexOperationResult.indexBean.identification,
                        indexOperationResult.indexBean.checkSum)
                // Success needs both a successful addDocument and at least one updated row. An
                // indexed document whose row update touched 0 rows returns false and reports code
                // 22.
                if (updateRow > 0) {
                    result = true
                }
                if (!result) {
                    StatisticsUploader.uploadDbOrDmpErrorStatic(entity, 22)
                }
                Log.i(TAG, "trigIndexInsert update db result $result")
            }
            false -> {
                result = false
                val errorMsg = IndexOperationResult.describeError(indexOperationResult.errorCode)
                val errorCode = indexOperationResult.errorCode
                Log.e(TAG, "trigIndexInsert addDocument $indexBean err, errorCode $errorCode, errorMsg: $errorMsg")
                // Code 30 marks a failed addDocument; the database is left untouched.
                StatisticsUploader.uploadDbOrDmpErrorStatic(entity, 30)
            }
        }
        return result
    }

    fun trigIndexUpdate(entity: ThirdAppFileDataEntity): Boolean {
        var result = false
        val indexBean = convertToSearchIndexBean(entity)
        val searchApi = LazyResolver.injectFactory<DmpSearchApi>()
        if (searchApi == null) {
            Log.i(TAG, "trigIndexInsert null, return $result")
            return result
        }
        // Unlike insert, a successful update writes nothing back to the database. For an entity
        // with no identification, the id sent is the random UUID from convertToSearchIndexBean.
        val indexOperationResult = searchApi.updateDocument(indexBean)
        when (indexOperationResult.isSuccess) {
            true -> {
                result = true
                Log.i(TAG, "trigIndexUpdate update db result $indexOperationResult")
            }
            false -> {
                result = false
                val errorMsg = IndexOperationResult.describeError(indexOperationResult.errorCode)
                val errorCode = indexOperationResult.errorCode
                Log.e(TAG, "trigIndexUpdate addDocument $indexBean err, errorCode $errorCode, errorMsg: $errorMsg")
                // Code 31 marks a failed updateDocument.
                StatisticsUploader.uploadDbOrDmpErrorStatic(entity, 31)
            }
        }
        return result
    }

    companion object {
        /**
         * Log tag shared by every log line in this class.
         */
        private const val TAG = "IndexHelper"
    }
}
