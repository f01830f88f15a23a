/*
 * Restores recycle-bin entries to their original paths and reports one overall result.
 * restoreFiles collects the sources' recycle ids, looks them all up in one batch query and
 * restores each row found through BaseDataRetriever. Each successful restore buffers its id and
 * origin path in restoreAction. performOperate always publishes the restored paths as the selected
 * items and flushes restoreAction afterwards. That way, rows already restored are removed from the
 * recycle database and their paths scanned even when restoring stops early or throws.
 */
package com.oplus.fileservice.operate.internal.restore

import android.content.ContentValues
import android.content.Context
import app.activity.ActivityCallbacks
import app.call.BaseFileOperate
import app.call.FileOperateResult
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.recyclebin.operation.action.QueryBatchAction
import app.operate.OperateRequest
import app.operate.OperateResult
import java.util.ArrayList
import recycle.BaseDataRetriever

class RestoreFileOperate(context: Context) : BaseFileOperate() {

    private val restoreAction = RecycleBinRestoreAction(context, columnName = "_id")
    /**
     * Origin paths of the rows restored successfully; they are handed to setSelectedItems once the
     * operation ends.
     */
    private val restoredPaths: ArrayList<String?> = ArrayList()
    override fun onFinished(result: OperateResult) {
        FileLogger.debugWithTag(LOG_TAG, "afterRun -> result = $result")
    }

    override fun doRecycle() {

    }

    override fun performOperate(operateRequest: OperateRequest): OperateResult {
        FileLogger.infoWithTag(LOG_TAG, "run -> operateRequest = $operateRequest")
        // Stays a plain failure when restoreFiles throws; the error is only logged.
        var ret = OperateResult(false)
        try {
            ret = restoreFiles(operateRequest)
        } catch (e: Exception) {
            FileLogger.errorWithTag(LOG_TAG, "run -> restoreFiles has error: ${e.message}")
        } finally {
            LazyResolver.injectFactory<ActivityCallbacks>()?.run {
                setSelectedItems(restoredPaths)
            }
            restoreAction.flushAll()
        }
        return ret
    }



    /**
     * Returns the status from restoreToOriginPath, where 0 means restored and -2 is read by
     * restoreFiles as lack of space; any exception becomes -1. Only on 0 are the path and id
     * buffered, so a failed row stays in the recycle database.
     */
    private fun internalRestore(
        recyclerClient: BaseDataRetriever,
        row: ContentValues
    ): Int {
        try {
            val returnInt = recyclerClient.restoreToOriginPath(row)
            if (returnInt == 0) {
                val originPath = row.getAsString("origin_path")
                val recycleId = row.getAsString("_id")
                restoredPaths.add(originPath)
                restoreAction.addRecycleId(recycleId, originPath)
            }
            return returnInt
        } catch (e: Exception) {
            FileLogger.warnWithTag(LOG_TAG, "internalRestore error: ${e.message}")
            return -1
        }
    }

    private fun restoreFiles(operateRequest: OperateRequest): OperateResult {
        val fileInfos = operateRequest.sourceFileInfos
        if (fileInfos.isNullOrEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }

        val total = fileInfos.size

        // 1. 收集 recycleId，构建批量查询条件
        val queryAction = QueryBatchAction(columnName = "_id", batchSize = 3000)
        val recycleIds = mutableListOf<String>()
        // Sources whose recycleId is null or empty are never queried; they are counted as failures
        // through accepted.
        fileInfos.forEach { info ->
            if (info.recycleId == null) {
                FileLogger.debugWithTag(LOG_TAG, "restoreFiles file is not recycle bin file")
                return@forEach
            }
            val id = info.recycleId
            if (id.isNullOrEmpty()) {
                FileLogger.debugWithTag(LOG_TAG, "restoreFiles recycleId is null")
            } else {
                queryAction.addId(id)
                recycleIds.add(id)
            }
        }

        // 2. 执行批量查询 & 得到可用 id
        queryAction.runQuery()
        // Ids the query did not return are absent from the map, so the loop treats them as status
        // -1.
        val availableMap: Map<String, ContentValues?> = queryAction.resultMap
        // 查询不到的记录计为失败
        val accepted = total - recycleIds.size

        // 3. 循环恢复
        val recycleClient = BaseDataRetriever.getInstance()
        // Starts from the sources with no usable recycleId; ids the query did not find are
        // counted in the loop.
        var failed = accepted
        // Example: 5 sources, one without an id, leave 4 ids and failed starting at 1. If the
        // first two ids succeed and the third returns -2, the result is notEnoughSpace with the
        // message fail count is 3.
        var success = 0
        for (id in recycleIds) {
            val values = availableMap[id]
            val statusCode = values?.let { internalRestore(recycleClient, it) } ?: -1
            FileLogger.debugWithTag(LOG_TAG, "restoreFiles -> id:$id statusCode: $statusCode")
            // -2 表示空间不足，终止恢复
            if (statusCode == -2) {
                failed++
                return OperateResult(
                    false,
                    FileOperateResult.notEnoughSpace(),
                    "fail count is ${total - success}"
                )
            }
            if (statusCode != 0) {
                failed++
                FileLogger.debugWithTag(LOG_TAG, "restoreFiles -> index: $success ; failedCount: $failed")
            } else success++
        }

        // Flushing here issues the remaining deletes and scans before the result is returned.
        restoreAction.flushAll()
        val leftCount = recycleIds.size - success
        // Any skipped source or failed id makes the whole result a failure, even when every
        // queried id was restored; only a run in which every source is restored returns ok.
        if ((failed + leftCount) > 0) return OperateResult(false, FileOperateResult.operateFailure())
        else return OperateResult(true, FileOperateResult.ok())
    }

    companion object {
        private const val LOG_TAG = "RestoreFileOperate"
    }
}
