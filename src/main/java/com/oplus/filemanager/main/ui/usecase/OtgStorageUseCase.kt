/*
 * Appends exactly one OTG storage entry to the caller's list on each call. The volume queries run
 * on the injected dispatcher, which is Dispatchers.Default unless overridden. The entry carries
 * volume paths, space and 2 only when a mounted volume is found and the user is not a container
 * user. Otherwise it holds nulls and 0.
 */
package com.oplus.filemanager.main.ui.usecase

import app.animation.VolumeEnvironment
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.main.ui.uistate.StorageState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OtgStorageUseCase(private val dispatcher: CoroutineDispatcher = Dispatchers.Default) {
    companion object {
        private const val TAG = "GetOTGStorageUseCase"
    }
    suspend operator fun invoke(list : MutableList<StorageState>) = withContext(dispatcher){
        // Both conditions must hold, so a container user always gets the empty entry even when a
        // volume is mounted. hasMountedVolume is called with false.
        if (VolumeEnvironment.hasMountedVolume(MyApplication.getAppContext(), false) && !FileManagerUtils.isContainerUser(
                MyApplication.getAppContext()
            )) {
            FileLogger.debugWithTag(TAG, "loadSizeState otgMounted")
            // Paths and space come from two separate calls, so they are read at slightly different
            // moments.
            val otgPaths = VolumeEnvironment.getStorageVolumePaths(MyApplication.getAppContext())
            val otgSizes = VolumeEnvironment.getVolumeSpace(MyApplication.getAppContext())
            list.add(StorageState.OtgStorage(otgPaths, otgSizes, 2))
            FileLogger.infoWithTag(TAG, "invoke otgPaths $otgPaths, otgSizes $otgSizes")
        }else{
            list.add(StorageState.OtgStorage(null,null, 0))
        }
    }
}
