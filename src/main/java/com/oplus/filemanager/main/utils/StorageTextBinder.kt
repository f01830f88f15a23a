/*
 * Shows used and total storage on a FormatTextView by formatting both sizes and passing them to
 * setAmplifiedText at the view's current amplified size, so a size already reduced by
 * fitTextToWidth stays reduced.
 */
package com.oplus.filemanager.main.utils

import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.main.view.FormatTextView
import app.compat2.FeatureCompat
import app.res.StringIds

fun FormatTextView.setStorageSizeText(
    availableSize: Long,
    totalSize: Long,
    listener: FormatTextView.OnTextSizeChangeListener?,
) {
    listener?.let {
        setCallBack(it)
    }
    var tempTotalSize = totalSize
    // Used space is total minus available: 64 GB total with 52 GB free shows 12 GB used.
    var tempUsedSize = tempTotalSize - availableSize
    if (FeatureCompat.isStorageInfoHidden()) {
        tempTotalSize = 0
        tempUsedSize = 0
    }
    val amplifyString = FileManagerUtils.formatSize(tempUsedSize)
    val originString = FileManagerUtils.formatSize(tempTotalSize)
    val stringId = StringIds.total_size_and_available_size
    setAmplifiedText(stringId, amplifyString!!, originString!!, mCurrentTextSize)
}
