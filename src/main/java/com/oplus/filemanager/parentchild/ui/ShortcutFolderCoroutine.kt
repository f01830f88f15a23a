/*
 * Finds the shortcut folder IDs for the given side categories, selects the first one as the
 * storage, then refreshes the categories if a view model exists.
 */
package com.oplus.filemanager.parentchild.ui

import shortcutapi.ShortcutFolderApi
import app.sidebar.SideCategory
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import org.koin.mp.KoinPlatformTools

internal suspend fun MainParentFragment.shortcutFolderCoroutine(info: List<SideCategory>) {
    // An injection failure is logged and leaves the API null.
    val shortcutFolderApi: ShortcutFolderApi? = runCatching {
        lazy(KoinPlatformTools.defaultLazyMode()) { Injector.shortcutInjectLambda() }.value
    }.onFailure {
        FileLogger.e("Injector", "inject has error:${it.message}")
    }.getOrNull()
    val folderIds = shortcutFolderApi?.findShortcutIds(info)
    // A null API, a null result or an empty list selects -1; the IDs [7, 9] select 7.
    val currentFolderId = if (folderIds.isNullOrEmpty()) -1L else folderIds.first()
    setSelectedStorage(currentFolderId)
    categoryViewModel?.let { viewModel ->
        viewModel.refreshCategories()
    }
}
