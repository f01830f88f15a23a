/*
 * Deletes a shortcut folder by id through a ShortcutFolderApi resolved from Koin and passes the
 * boolean outcome to an optional callback. deleteShortcutFolder runs the work on the IO
 * dispatcher, and a failed lookup is logged and reported as false.
 */
package com.oplus.filemanager.parentchild.ui

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import shortcutapi.ShortcutFolderApi
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.mp.KoinPlatformTools

/**
 * 删除快捷文件夹并把结果交给 callback；接口注入失败时按删除失败处理。
 */
internal suspend fun showDeleteShortcutFolderDialog(folderId: Long, callback: Consumer<Boolean>?) {
  val injector = LazyResolver
  val result = runCatching {
    // The lazy is built and read at once, so lookup runs on every call and its exceptions reach
    // runCatching.
    lazy(KoinPlatformTools.defaultLazyMode(), ShortcutFolderDeleteInjector(injector, null, null)).value
  }
  result.exceptionOrNull()?.let { FileLogger.e("Injector", "inject has error:" + it.message) }
  val api = result.getOrNull() as ShortcutFolderApi?
  val deleted = if (api == null) false else api.deleteShortcutFolder(folderId)
  FileLogger.d("MainCombineFragment", "showDeleteShortcutFolderDialog delete $folderId result:$deleted")
  // Under deleteShortcutFolder this callback runs on an IO dispatcher thread, not the caller's
  // thread.
  callback?.accept(deleted)
}

suspend fun deleteShortcutFolder(folderId: Long, callback: Consumer<Boolean>?) {
    withContext(Dispatchers.IO) {
        showDeleteShortcutFolderDialog(folderId, callback)
    }
}
