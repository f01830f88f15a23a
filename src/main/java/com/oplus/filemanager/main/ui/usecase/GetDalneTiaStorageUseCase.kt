package com.oplus.filemanager.main.ui.usecase

import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.filemanager.action.CloudDriveAction
import com.oplus.filemanager.main.ui.uistate.StorageItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetDalneTiaStorageUseCase(
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * Always appends exactly one DalneTia item and returns the result of that add. It is shown
     * only when cloud disk is supported and the preference, which defaults to true, allows it.
     */
    suspend operator fun invoke(items: MutableList<StorageItem>): Boolean {
        return withContext(defaultDispatcher) {
            if (CloudDriveAction.supportsDalneTia() && PreferencesUtils.getBooleanWithDefaults(
                    key = "cloud_function_show",
                    defValue = true
                )
            ) {
                Logger.d(TAG, "SupportDalneTia")

                items.add(StorageItem.DalneTia(show = true))
            } else {
                items.add(StorageItem.DalneTia(show = false))
            }
        }
    }

    companion object {
        private const val TAG = "GetDalneTiaStorageUseCase"
    }
}
