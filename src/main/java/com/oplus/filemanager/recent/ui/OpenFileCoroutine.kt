/*
 * Builds an open action for a recent entity that opens by another way, is flagged as recent and
 * carries a media id list, and hands it to the view model via setFileAction. An attached observer
 * reports each dialog result to the open-with callback along with the current selection.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity
import app.result.BaseRecentEntity
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver

internal class OpenFileCoroutine(
    private val model: MainRecentViewModel,
    private val hostActivity: ComponentActivity,
    private val entity: BaseRecentEntity,
    private val mediaIdList: ArrayList<Any?>
) {
    suspend fun run() {
        model.setFileAction(
            FileActionOpen.Companion.Builder(hostActivity, entity)
                .setOpenByOtherWay(true)
                .setRecent(true)
                .setMediaIdList(mediaIdList)
                .build()
                .attachObserver(
                    object : FileOpenObserver(hostActivity) {
                        override fun onDialogResult(success: Boolean, extra: Any?) {
                            // The selected items are read when the result arrives, not when the
                            // action is built, so selection changes made in between are included.
                            model.actionCallback.onOpenWithDone(
                                hostActivity,
                                success,
                                entity,
                                model.getSelectedItems()
                            )
                        }
                    }
                )
        )
    }
}
