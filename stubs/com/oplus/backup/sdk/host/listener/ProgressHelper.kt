/*
 * Stand-in for the phone maker's backup SDK (com.oplus.backup.sdk; no registry serves it): the
 * keys of the progress and result bundles a plugin hands back to the backup app.
 */
package com.oplus.backup.sdk.host.listener

import android.os.Bundle

object ProgressHelper {
    const val MAX_COUNT = "max_count"
    const val COMPLETED_COUNT = "completed_count"
    const val BR_RESULT = "br_result"
    const val PREVIEW_DATA_SIZE = "preview_data_size"

    @JvmStatic
    fun putMaxCount(bundle: Bundle, count: Int) = bundle.putInt(MAX_COUNT, count)

    @JvmStatic
    fun putCompletedCount(bundle: Bundle, count: Int) = bundle.putInt(COMPLETED_COUNT, count)

    @JvmStatic
    fun putBRResult(bundle: Bundle, result: Int) = bundle.putInt(BR_RESULT, result)

    @JvmStatic
    fun putPreviewDataSize(bundle: Bundle, size: Long) = bundle.putLong(PREVIEW_DATA_SIZE, size)
}
