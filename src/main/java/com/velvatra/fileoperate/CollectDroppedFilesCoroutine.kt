/*
 * Gathers everything the shared drop listener holds into one list of file beans and saves them
 * under the target path. URIs each become one bean. Every text or HTML entry is written to a cache
 * file named from its index, with a .txt or .html suffix. The save runs on the main dispatcher,
 * and only when at least one bean was collected.
 */
package com.velvatra.fileoperate

import android.app.Activity
import app.base.BaseFileBean
import com.velvatra.common.dragselection.DefaultDropListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CollectDroppedFilesCoroutine(
    private val activity: Activity,
    private val controller: NormalFileOperateController,
    private val path: String,
) {
    suspend operator fun invoke() {
        val list = ArrayList<BaseFileBean>()

        // A null or empty URI list is skipped, and the beans keep the order of the URIs.
        DefaultDropListener.readUriList()?.takeIf { it.isNotEmpty() }?.forEach { uri ->
            val fileBean = FileOperateUtil.getBaseFileBeanForUri(activity, uri)
            list.add(fileBean)
        }

        DefaultDropListener.readTextList()?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, text ->
            list.add(
                FileOperateUtil.createTextCacheFileBean(
                    text,
                    activity,
                    FileOperateUtil.generateTransferFileName(index, ".txt")
                )
            )
        }
        DefaultDropListener.readHtmlList()?.takeIf { it.isNotEmpty() }?.forEachIndexed { index, text ->
            list.add(
                FileOperateUtil.createTextCacheFileBean(
                    text.toString(),
                    activity,
                    FileOperateUtil.generateTransferFileName(index, ".html")
                )
            )
        }
        // When all three sources are null or empty, no save action is started.
        if (list.size > 0) {
            withContext(Dispatchers.Main) {
                SaveFilesCoroutine(controller, activity, list, path).invoke()
            }
        }
    }
}
