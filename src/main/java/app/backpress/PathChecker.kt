/*
 * Reports root state from an optional path helper; check logs that state and returns it, and
 * subclasses replace isRootState.
 */
package app.backpress

import app.browse.path.FilePathHelper
import com.velvatra.common.utils.FileLogger

open class PathChecker(val rootPath: FilePathHelper?, val showRoot: Boolean) :
    BackChecker {

    override fun check(): Boolean {
        val isRoot = isRootState()
        FileLogger.d(TAG, "isNormalState showRoot:$showRoot isRoot:$isRoot")
        return isRoot
    }

    protected open fun isRootState(): Boolean {
        val fileManagerRoot = this.rootPath ?: return true
        // Only with the root shown does depth matter: then true once hasParent is false, otherwise
        // always true.
        return when (showRoot) {
            true -> !fileManagerRoot.hasParent()
            false -> true
        }
    }

    companion object {
        private const val TAG = "PredictiveBackPathChecker"
    }
}
