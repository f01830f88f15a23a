/*
 * Permanently erases recycle-bin entries on internal storage. execute keeps only entries whose
 * original path lies under the internal storage root and looks up their recycle rows in one
 * QueryBatchAction. It hands each found row to eraseEntry, which queues the row on recycleDb when
 * its recycle path is valid. recycleDb.flushAll then runs the queued deletions. The origin paths
 * collected in erasedOriginPaths are then passed to ActivityCallbacks for removal.
 */
package com.oplus.fileservice.operate.internal.delete

import android.content.ContentValues
import android.content.Context
import app.activity.ActivityCallbacks
import app.animation.VolumeEnvironment
import app.call.FileInfo2
import app.call.FileOperateResult
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.Logger2
import com.velvatra.recyclebin.operation.action.DoubleParamsDeleteAction
import com.velvatra.recyclebin.operation.action.QueryBatchAction
import java.io.File
import recycle.BaseDataRetriever
import app.operate.OperateResult

internal class InternalErase(val context: Context) : DeleteExecutor {
    companion object {}

    /**
     * Each queued pair matches on _id and recycle_path. eraseEntry supplies the id and, for
     * directories only, a recycle_path pattern.
     */
    val recycleDb: DoubleParamsDeleteAction =
        DoubleParamsDeleteAction(
            mColumnName1 = "_id",
            mColumnName2 = "recycle_path"
        )
    /**
     * Filled by eraseEntry and passed to ActivityCallbacks after flushing. It holds every origin
     * path queued on this instance.
     */
    val erasedOriginPaths = ArrayList<String?>()

    override fun execute(list: List<FileInfo2>?): OperateResult {
        Logger2.debugWithTag("InternalErase", "delete -> fileInfos = $list")
        if (list == null || list.isEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        val internalPath  = VolumeEnvironment.resolveExternalSdDir(context.applicationContext)
        if (internalPath.isEmpty()) {
            // Without an internal storage root no entry could qualify, so the call fails early
            // with no detail result.
            return OperateResult(false)
        }
        val queryAction = QueryBatchAction(
            RecycleStore.RecycleFiles.fileUri,
            "_id",
            QueryBatchAction.defaultMode()
        )
        val innerRecycleFileId = mutableListOf<String>()
        var successCount = 0
        var failCount = 0
        list.forEach { fileInfo ->
            Logger2.debugWithTag("InternalErase", "delete -> recycleId = ${fileInfo.recycleId}")
            val recycleId = fileInfo.recycleId
            if (!recycleId.isNullOrEmpty()) {
                val originPath = fileInfo.data
                val recyclePath = fileInfo.recycleId
                // The recycle id serves as both the query key and the recorded id. An entry
                // lacking it or the data path, or whose data path lies outside internal storage,
                // counts as a failure and is not queried.
                if (
                    !originPath.isNullOrEmpty() &&
                    originPath.startsWith(internalPath) &&
                    !recyclePath.isNullOrEmpty()
                ) {
                    queryAction.addId(recyclePath)
                    innerRecycleFileId.add(recyclePath)
                } else {
                    failCount += 1
                }
            } else {
                failCount += 1
            }
        }
        queryAction.runQuery()
        val retrievedData = queryAction.resultMap
        val dataRetriever = BaseDataRetriever.getInstance()
        Logger2.debugWithTag("InternalErase", "delete -> ids = $innerRecycleFileId")

        // Ids with no row in the query result are skipped without touching successCount, so any
        // missing row makes the final size check fail.
        innerRecycleFileId.forEach { id ->
            val data = retrievedData[id]
            if (data != null) {
                if (!eraseEntry(dataRetriever, data)) {
                    failCount += 1
                }
                successCount += 1
            }
        }
        // All deletions run in this one flush, after every row has been examined.
        recycleDb.flushAll()
        val activityCallbacks = LazyResolver.injectFactory<ActivityCallbacks>()
        activityCallbacks?.removeItems(erasedOriginPaths)

        // For example, three queried ids of which two returned rows give 3 - 2 > 0, which is a
        // failure result.
        return if (failCount > 0 || (innerRecycleFileId.size - successCount) > 0) {
            OperateResult(false, FileOperateResult.operateFailure())
        } else {
            OperateResult(true, FileOperateResult.ok())
        }
    }

    private fun eraseEntry(dataRetriever: BaseDataRetriever, entry: ContentValues): Boolean {
        try {
            val recycleTargetPath = entry.getAsString("recycle_path")
            val originPath = entry.getAsString("origin_path")
            if (dataRetriever.isValidRecycleFile(recycleTargetPath)) {
                val id = entry.getAsString("_id")
                // A directory passes its recycle path plus separator plus %, so /r/dir becomes
                // /r/dir/%, as the second match value. A file passes null.
                if (File(recycleTargetPath).isDirectory) {
                    recycleDb.addParams(id, StringBuilder().append(recycleTargetPath).append(File.separator).append("%").toString())
                } else {
                    recycleDb.addParams(id, null)
                }
                erasedOriginPaths.add(originPath)
                // Reached only for rows that pass isValidRecycleFile. Invalid rows, and any
                // exception while reading or queuing, return false.
                return true
            }
        } catch (e: Exception) {
            Logger2.errorWithTag("InternalErase", "internalInnerErase -> error = ${e.message}")
        }
        return false
    }

}
