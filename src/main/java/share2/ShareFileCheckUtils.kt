/*
 * Decides whether files from a given category may be shared. It rejects the selection and shows a
 * long toast when there are too many files, when the category is refused, or when the files are
 * not local. Checks run in a fixed order, and the first one that fails returns false. Toasts go
 * through showToastAsync, which posts them via CoroutineUtils.runOnMain.
 */
package share2

import app.animation.CategoryHelper
import app.base.BaseFileBean
import app.base.DFMMediaFile
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import app.thread.CoroutineUtils
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils

object ShareFileCheckUtils {

    private const val TAG = "ShareFileCheckUtils"

    /**
     * Up to 99 files pass this check, while 100 or more are rejected before any category check
     * runs.
     */
    private const val MAX_SHARE_FILE_COUNT = 99

    // 需要检查是否含有非本地文件的分类类型
    val supportTypes: Set<Int> by lazy {
        val types = LinkedHashSet<Int>()
        types.add(Int.MIN_VALUE)
        types.add(1)
        types.add(4)
        types.add(2)
        types.add(3)
        types.add(16)
        types.add(32)
        types.add(1002)
        types.add(2055)
        types.add(2056)
        types.add(2057)
        types.add(1010000)
        types
    }

    @JvmStatic
    fun isSupported(category: Int, files: List<BaseFileBean>): Boolean {
        if (files.size > MAX_SHARE_FILE_COUNT) {
            FileLogger.errorWithTag(
                TAG,
                "isSupport file count:" + files.size + " > $MAX_SHARE_FILE_COUNT !!!"
            )
            showToastAsync(FileManagerStringIds.share_over_count_toast)
            return false
        }
        // Categories 1001 and 1013 are refused outright with their own toasts, whatever the files
        // are.
        if (1001 == category) {
            FileLogger.errorWithTag(TAG, "isSupport file has deleted")
            showToastAsync(FileManagerStringIds.share_not_support_deleted_file_toast)
            return false
        } else if (1013 == category) {
            FileLogger.errorWithTag(TAG, "isSupport file is private")
            showToastAsync(FileManagerStringIds.touch_share_not_support_private_file_toast)
            return false
        }
        // Whole categories that CategoryHelper reports as non-local are refused without looking at
        // the files, using the same toast as the per-file check below.
        if (CategoryHelper.isDfmType(category)
            || CategoryHelper.isCloudDriveCategoryType(category)
            || CategoryHelper.isMiddleCategory(category)
        ) {
            //含有其他非本地支持分享文件类型 文件需要联网
            FileLogger.errorWithTag(TAG, "isSupport file is non local file")
            showToastAsync(FileManagerStringIds.share_non_local_file_need_download_toast)
            return false
        }
        val isSupport = supportTypes.contains(category)
        if (isSupport) {
            // One wrapper of any of the four non-local kinds anywhere in the list rejects the
            // whole share, while an empty list passes.
            val isNonLocalFile = files
                .filter { it is DriveFileWrapper || it is RemoteFileBean || it is DFMMediaFile || it is ThirdAppFileWrapper }
                .isNotEmpty()
            FileLogger.infoWithTag(
                TAG,
                "isSupport file is from search, has non local file:$isNonLocalFile"
            )
            if (isNonLocalFile) {
                showToastAsync(FileManagerStringIds.share_non_local_file_need_download_toast)
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun showToastAsync(resId: Int) {
        CoroutineUtils.runOnMain {
            showToast(resId)
        }
    }

    @JvmStatic
    fun showToast(resId: Int) {
        ToastUtils.showLongToast(resId)
    }
}
