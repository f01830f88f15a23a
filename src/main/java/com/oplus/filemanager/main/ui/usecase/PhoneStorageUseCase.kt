/*
 * Appends a phone storage entry to the caller's list, but only when VolumeEnvironment reports the
 * external SD as mounted. Unlike the sibling use cases, it adds nothing when that check fails, so
 * the list can end up with no phone entry.
 */
package com.oplus.filemanager.main.ui.usecase

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.utils.StorageInfoUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhoneStorageUseCase (private val dispatcher:CoroutineDispatcher = Dispatchers.Default){
    companion object{
        private const val TAG = "GetPhoneStorageUseCase"
    }
    /**
     * withContext suspends until the block finishes, so the list is complete once invoke returns.
     */
    suspend operator fun invoke(list: MutableList<StorageState>) = withContext(dispatcher){
        if (VolumeEnvironment.isExternalSdMounted(MyApplication.getAppContext())){
            FileLogger.debugWithTag(TAG,"loadSizeState internalSdMounted")
            // The resolved directory feeds both size helpers. Total comes from the after-format
            // helper, while available comes from the plain one.
            VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext()).let {
                val totalSize = FileManagerUtils.getStorageTotalSizeAfterFormat(it)
                val availableSize = FileManagerUtils.getStorageAvailableSize(it)
                // The clear-support flag is fetched alongside the sizes and stored in the same
                // entry.
                val isClearable = StorageInfoUtils.isClearPhoneStorageSupported()
                list.add(StorageState.PhoneStorage(totalSize,availableSize,isClearable))
            }
        }
    }
}
