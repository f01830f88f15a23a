/*
 * Passes the timestamps of the side categories, in their new order, to the shortcut folder API's
 * refreshModifyTimes.
 */
package com.oplus.filemanager.parentchild.ui

import app.sidebar.SideCategory
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import shortcutapi.ShortcutFolderApi
import org.koin.mp.KoinPlatformTools

internal suspend inline fun MainParentFragment.itemDragUpdateCoroutine(newTypes: List<SideCategory>){
    // Order is kept: categories with timestamps 300 then 100 give [300, 100].
    val categorySortOrder = newTypes.map { it.timestamp }
    // An injection failure is logged and yields null, so the refresh is skipped instead of
    // throwing.
    val shortcutFolderApi: ShortcutFolderApi? = runCatching {
        lazy(KoinPlatformTools.defaultLazyMode()) { Injector.itemDragInjectLambda() }.value
    }.onFailure {
        FileLogger.e("Injector", "inject has error:${it.message}")
    }.getOrNull()
    shortcutFolderApi?.refreshModifyTimes(categorySortOrder)
}
