/*
 * Appends exactly one `Otg` storage item to the caller's list on a background dispatcher and
 * returns the result of that add. The item carries root paths, size and visible 2 only when OTG is
 * mounted and its size is not zero. Otherwise paths and size are null and visible is 0.
 */
package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.AppContext
import app.animation.PathHelper
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.main.ui.uistate.StorageItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetOTGStorageUseCase(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * The passed list is changed in place, so the caller sees the new item.
     */
    suspend operator fun invoke(items: MutableList<StorageItem>): Boolean {
        return withContext(defaultDispatcher) {
            // A mounted device whose size check reports zero is handled like no device.
            if (PathHelper.isOtgMounted(AppContext.context, false) && !FileSizeUtils.isOtgSizeZero(
                    AppContext.context
                )
            ) {
                Logger.d(TAG, "loadSizeState otgMounted")
                val otgRootPaths = PathHelper.getOtgPaths(AppContext.context)
                val size = PathHelper.getOtgSize(AppContext.context)

                items.add(
                    StorageItem.Otg(
                        rootPaths = otgRootPaths,
                        size = size,
                        visible = 2
                    )
                )
            } else {
                items.add(
                    StorageItem.Otg(
                        rootPaths = null,
                        size = null,
                        visible = 0
                    )
                )
            }
        }
    }

    companion object {
        private const val TAG = "GetOTGStorageUseCase"
    }
}
