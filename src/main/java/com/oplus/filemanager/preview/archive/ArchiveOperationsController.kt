package com.oplus.filemanager.preview.archive

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.filecheck.FileExistChecker
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.core.PreviewOperationsController
import com.oplus.filemanager.preview.core.PreviewViewModel
import kotlinx.coroutines.launch

class ArchiveOperationsController(
    fragment: Fragment,
    previewModel: PreviewViewModel,
    selectPathsCache: MutableMap<Int, List<String>>,
) : PreviewOperationsController(fragment, previewModel, selectPathsCache) {

    override fun openFile(activity: FragmentActivity, fileBean: BaseFileBean) {
        // openArchive suspends, so it runs in the view model's scope and openFile returns before
        // the archive is checked or opened.
        previewModel.viewModelScope.launch { openArchive(activity, fileBean) }
    }

    /**
     * The default opening runs only when checkExist returns false. A true result ends here after
     * logging.
     */
    private suspend fun openArchive(activity: FragmentActivity, fileBean: BaseFileBean) {
        // Archives that are handled as OTA packages need no further opening
        val openedAsPackage = FileExistChecker.checkExist(activity, fileBean)
        if (openedAsPackage) {
            FileLogger.debugWithTag(TAG, "onActionOpen: open as OTA package.")
            return
        } else {
            super.openFile(activity, fileBean)
        }
    }

    companion object {
        private const val TAG = "ArchiveOperationsController"
    }
}
