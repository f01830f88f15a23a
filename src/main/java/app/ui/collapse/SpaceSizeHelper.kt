/*
 * Writes used and total storage as text and sets a progress bar from the free and total byte
 * counts.
 */
package app.ui.collapse

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.main.utils.ProgressBarUtil
import com.oplus.filemanager.main.view.HorizontalProgressBar

class SpaceSizeHelper {

    companion object {
        private const val TAG = "ExternalStorageHelper"
    }

    internal fun showSpaceSize(
        tvInfo: TextView?,
        tgPercent: HorizontalProgressBar?,
        free: Long,
        total: Long,
        context: Context
    ) {
        tvInfo?.apply { visibility = View.VISIBLE }

        // Used space is total minus free: total 64 GB with 16 GB free shows 48 GB used.
        val spaceInfo = FileManagerUtils.formatSize(total - free)
        val totalInfo = FileManagerUtils.formatSize(total)
        tvInfo?.text =
            FileManagerUtils.formatSpannedInfo(context, spaceInfo, totalInfo, "\uFF5C")

        tgPercent?.apply {
            // The bar's range is fixed at 0–1000, the scale the value from getPercent is set on.
            max = 1000
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // While the bar is animating, the text is still updated but the progress value is left
        // alone.
        if (tgPercent?.isAnimating == true) {
            FileLogger.d(TAG, "showSpaceSize in animating")
            return
        }
        ProgressBarUtil.setProgress(tgPercent, FileManagerUtils.getPercent(free, total))
    }
}
