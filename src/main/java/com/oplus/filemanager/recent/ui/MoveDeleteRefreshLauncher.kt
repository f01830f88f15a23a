/*
 * After a move or delete, removes from the model every entry in list whose file no longer exists,
 * working on the IO dispatcher. It then refreshes the UI data from the current source list. Only
 * when successCleanSelection is false does it switch the selection mode to 1 afterwards.
 */
package com.oplus.filemanager.recent.ui

import app.base.BaseFileBean
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun moveDeleteRefresh(
    successCleanSelection: Boolean,
    model: MainRecentViewModel,
    list: List<BaseFileBean>,
    mainDispatcher: CoroutineDispatcher,
) {
    withContext(Dispatchers.IO) {
        FileLogger.d(MainRecentViewModel.TAG, "moveDeleteCompleteRefreshUI start")
        for (item in list) {
            val file = JavaFileHelper.exists2(item)
            // Files that still exist are only logged and stay in the model.
            if (!file) {
                model.removeDeletedItems(item)
            } else {
                FileLogger.d(MainRecentViewModel.TAG, "deleteFile file is null or not update")
            }
        }
        // sourceList is null when the live value is null or not a RecentViewState; mainDispatcher
        // is forwarded for setUiData to use.
        model.setUiData((model.selectionLiveData.value as? MainRecentViewModel.RecentViewState)?.sourceList, mainDispatcher)
        FileLogger.d(MainRecentViewModel.TAG, "moveDeleteCompleteRefreshUI end")
    }
    // This runs only after the IO block completes, so the mode change follows the refresh.
    if (!successCleanSelection) {
        model.setSelectionMode(1)
    }
}
