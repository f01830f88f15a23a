/*
 * After a drag, maps each category item to its duration and sends that ordered list to the
 * shortcut folder API on the IO dispatcher. If the API cannot be resolved, the error is logged and
 * no update happens.
 */
package com.oplus.filemanager.main.ui.category

import filemanager.category.CategoryItem
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.mp.KoinPlatformTools

/**
 * rv item 拖拽完成后，将条目列表交给快捷文件夹接口
 */
private suspend fun onItemDraggedCoroutine(list: List<CategoryItem>) {
    withContext(Dispatchers.IO) {
        // The values follow list order; for example, items with durations 3 and 1 give [3, 1].
        val values = list.map { it.duration }
        val shortcutFolderApi = try {
            // A new lazy is created and read at once, so the API is resolved again on every call.
            lazy(KoinPlatformTools.defaultLazyMode(), ShortcutFolderApiInjector(LazyResolver, null, null)).value
        } catch (throwable: Throwable) {
            FileLogger.errorWithTag("Injector", "inject has error:" + throwable.message)
            null
        }
        shortcutFolderApi?.updateOrder(values)
    }
}
