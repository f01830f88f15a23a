/*
 * Deletes rows from a content URI in batches, gathering two kinds of keys: exact values matched
 * with IN on the first column and patterns matched with LIKE on the second. appendCondition grows
 * the matching SQL fragment next to the arguments that super.add stores. flushInBatch and
 * flushLikeBatch each send one delete for their kind, then reset both fragment and arguments, so
 * the text and its bound values stay in step. The base class gets a batch size of 100 and a retry
 * count of 1.
 */
package com.velvatra.recyclebin.operation.action

import android.content.ContentResolver
import android.net.Uri
import com.velvatra.common.AppContext
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.Logger
import batch.BatchAction

/**
 * @Desc: 双删除操作.
 */
internal class DoubleDeleteAction(
    private val mUri: Uri = RecycleStore.Files.getContentUri(),
    private val mColumnName1: String,
    private val mColumnName2: String
) : BatchAction<String, String>(BATCH_SIZE, RETRY_COUNT) {
    /**
     * Lazy, so the resolver is fetched from the app context only at the first flush.
     */
    private val mResolver: ContentResolver by lazy {
        AppContext.getContext().contentResolver
    }

    /**
     * One "?" per non-empty in-param, comma separated: three values give "?,?,?".
     */
    private val placeholders = StringBuilder()
    private val likeClause = StringBuilder()

    override fun flushInBatch() {
        val batchSize = getFirstArgs().size
        if (batchSize <= 0) {
            return
        }
        try {
            val args = getFirstArgs().toTypedArray()
            // The arguments bind to the placeholders in order.
            val numrows = mResolver.delete(mUri, "$mColumnName1 IN ($placeholders)", args)
            Logger.d(TAG, "flush size: $batchSize numrows: $numrows")
        } catch (e: Exception) {
            Logger.w(TAG, "flush Failed $e")
        } finally {
            placeholders.setLength(0)
            getFirstArgs().clear()
        }
    }

    override fun flushLikeBatch() {
        val batchSize = getSecondArgs().size
        if (batchSize <= 0) {
            return
        }
        try {
            val args = getSecondArgs().toTypedArray()
            // Two patterns give " (col LIKE  ?  OR col LIKE  ? )", where col is the second column
            // name.
            val numrows = mResolver.delete(mUri, " ($likeClause)", args)
            Logger.d(TAG, "flush size: $batchSize numrows: $numrows")
        } catch (e: Exception) {
            Logger.w(TAG, "flush Failed $e")
        } finally {
            likeClause.setLength(0)
            getSecondArgs().clear()
        }
    }

    /**
     * A null or empty param adds no SQL for its kind, yet both still go to super.add.
     */
    override fun appendCondition(inParam: String?, likeParam: String?) {
        if (!inParam.isNullOrEmpty()) {
            if (placeholders.isNotEmpty()) {
                placeholders.append(",")
            }
            placeholders.append("?")
        }
        if (!likeParam.isNullOrEmpty()) {
            if (likeClause.isNotEmpty()) {
                likeClause.append(" OR ")
            }
            likeClause.append(mColumnName2)
            likeClause.append(" LIKE ")
            likeClause.append(" ? ")
        }
        super.add(inParam, likeParam)
    }

    companion object {
        private const val TAG = "DoubleParamsDeleteAction"
        private const val BATCH_SIZE = 100
        private const val RETRY_COUNT = 1
    }
}
