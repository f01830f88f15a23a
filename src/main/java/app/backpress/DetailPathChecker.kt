/*
 * Reports root state for a detail path: true with no helper or no current path, with the root
 * shown, or when the helper calls the detail path a root.
 */
package app.backpress

import android.text.TextUtils
import app.browse.path.FilePathHelper
import com.velvatra.common.utils.FileLogger

class DetailPathChecker(
    rootPath: FilePathHelper?,
    private val detailPath: String,
    hideRoot: Boolean,
) : PathChecker(rootPath, !hideRoot) {
    override fun isRootState(): Boolean {
        val rootPath = rootPath
        val positionPath = rootPath?.getCurrentPath() ?: return true
        if (showRoot) {
            return true
        }
        val isRootPath = rootPath.isRootPath(detailPath)
        if (isRootPath) {
            return true
        }
        // Also true when the current path equals or prefixes the detail path: current /a with
        // detail /a/b gives true.
        val isRoot = TextUtils.equals(positionPath, detailPath) || detailPath.startsWith(positionPath)
        FileLogger.d(TAG, "isRootPath positionPath:$positionPath detailPath:$detailPath-> $isRoot")
        return isRoot
    }

    companion object {
        private const val TAG = "PredictiveBackDetailPathChecker"
    }
}
