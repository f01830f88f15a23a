/*
 * Runs when a name and path are picked for decompression, passing both to the optional callback
 * before the view model does any work.
 */
package com.oplus.filemanager.recent.ui

import androidx.activity.ComponentActivity

class DecompressSelectCallback(private val callback: ((String, String) -> Unit)?, private val model: MainRecentViewModel, private val activity: ComponentActivity) : Function2<String, String, Unit> {
    override fun invoke(name: String, path: String) {
        callback?.invoke(path, name)
        // The bottom sheet closes only when decompressFiles returns true, so a failed or refused
        // decompression leaves it open.
        if (model.decompressFiles(activity, path, name)) {
            model.dismissBottomSheet()
        }
    }
}
