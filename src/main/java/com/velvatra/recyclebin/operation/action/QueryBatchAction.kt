/*
 * Runs one batched lookup against the recycle-file content URI. The caller fills batchBuilder with
 * an IN list for columnName, and runQuery turns each returned row into ContentValues stored in
 * resultMap. The batch is then emptied for the next round. resultMap is never cleared, so rows
 * from every earlier runQuery call gather in one map.
 */
package com.velvatra.recyclebin.operation.action

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore.MediaColumns
import batch.BatchAction
import com.velvatra.common.MyApplication
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.Logger2

class QueryBatchAction(
  private val mUri: Uri = RecycleStore.RecycleFiles.fileUri,
  columnName: String,
  mode: Int = defaultMode(),
  batchSize: Int = BATCH_SIZE,
) :
  BatchAction(batchSize) {

  private val contentResolver: ContentResolver by lazy {
    MyApplication.appContext.contentResolver
  }

  override val resultMap = HashMap<String, ContentValues>()
  private val mode: Int

  init {
    // Decides the resultMap key: _ID keys rows by id, and any other column, not only recycle_path,
    // keys them by recycle_path, unless the caller names the mode.
    this.mode = if (mode != MODE_DEFAULT) mode else when (columnName) {
      MediaColumns._ID -> MODE_ID
      "recycle_path" -> MODE_RECYCLE_PATH
      else -> MODE_RECYCLE_PATH
    }
    // Puts the batch in the same empty state that runQuery leaves after each query.
    resetBatch(0)
  }

  /**
   * init reads the constructor parameter, not this property, so declaring it after init causes no
   * problem.
   */
  private val columnName = columnName

  override fun runQuery() {
    // The text already in batchBuilder goes into the IN list as is, with no selection arguments,
    // so it must already be formatted as SQL values.
    val selection =
      "$columnName IN ($batchBuilder)"
    try {
      contentResolver.query(
        mUri,
        PROJECTION,
        selection,
        null,
        null,
        null
      )?.use { cursor ->
        while (cursor.moveToNext()) {
          val originPath = cursor.getString(COLUMN_ORIGIN_PATH)
          // Rows with an empty origin_path are dropped and never reach resultMap.
          if (originPath.isEmpty()) {
            continue
          }
          // MODE_ID (0) and MODE_RECYCLE_PATH (2) also serve as cursor indexes, matching _ID and
          // recycle_path in PROJECTION.
          val id = cursor.getString(MODE_ID)
          val recyclePath = cursor.getString(MODE_RECYCLE_PATH)
          val recycleDate = cursor.getLong(COLUMN_RECYCLE_DATE)

          val values = ContentValues().apply {
            put(MediaColumns._ID, id)
            put("origin_path", originPath)
            put("recycle_path", recyclePath)
            put("recycle_date", recycleDate)
          }
          // A repeated key overwrites the earlier row.
          resultMap[if (mode == MODE_ID) id else recyclePath] = values
        }
      }
    } catch (e: Exception) {
      // A failed query is only logged, and rows read before the failure stay in resultMap.
      Logger2.warnWithTag(TAG, "flush error: $e")
    } finally {
      // Runs on both success and failure, so a failed batch is dropped rather than retried.
      resetBatch(0)
      batchBuilder.clear()
    }
  }


  companion object {
    private const val TAG = "QueryBatchAction"
    private val PROJECTION = arrayOf(
      MediaColumns._ID,
      "origin_path",
      "recycle_path",
      "recycle_date"
    )

    const val BATCH_SIZE = 50
    private const val MODE_ID = 0
    private const val MODE_RECYCLE_PATH = 2
    const val COLUMN_ORIGIN_PATH = 1
    const val COLUMN_RECYCLE_DATE = 3
    private const val MAX_QUERY_COUNT = 3000

    private const val MODE_DEFAULT = -1

    fun defaultMode(): Int = MODE_DEFAULT

    fun getMaxCount(): Int {
      return MAX_QUERY_COUNT
    }
  }

}
