/*
 * Turns a list of storage paths into StorageItem entries, each with a display name and an icon,
 * and publishes them through the storages LiveData. loadStorages works on the IO dispatcher. It
 * resolves the external SD path, the OTG path and the DFM device bundle once before walking the
 * list. It posts one item per input path, in input order.
 */
package storage

import androidx.lifecycle.MutableLiveData
import app.animation.VolumeEnvironment
import app.base.BaseViewModel
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoreStorageViewModel : BaseViewModel() {

    val storages = MutableLiveData<ArrayList<StorageItem>>()

    /**
     * Load storages.
     */
    fun loadStorages(paths: ArrayList<String?>?) {
        // A null list posts nothing, so observers keep whatever value storages already had.
        if (paths == null) return

        launchSafe {
            withContext(Dispatchers.IO) {
                val externalSdPath =
                    VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
                val externalOtgPath =
                    VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
                val deviceBundle = DFMManager.deviceBundle
                val result = ArrayList<StorageItem>()
                for (path in paths) {
                    FileLogger.debugWithTag("MoreStorageViewModel", "path $path")
                    // Branch order matters. A path equal to the external SD path matches before
                    // the DFM check, and the OTG comparison runs only when neither applies. The
                    // comparisons ignore case.
                    val item: StorageItem = when {
                        path.equals(externalSdPath, true) -> {
                            StorageItem(
                                externalSdPath!!, MyApplication.getAppContext().resources.getString(
                                    FileManagerStringIds.string_all_files
                                ),
                                if (ModelUtils.isTablet()) {
                                    DrawableResources.ic_storage_pad
                                } else {
                                    DrawableResources.ic_storage_phone
                                }
                            )
                        }
                        // A DFM path is labelled as a device only when the bundle exists. Without
                        // the bundle, the path falls through to the OTG or generic branch.
                        StorageUtils.isDfmPath(path) && deviceBundle != null -> {
                            val name = deviceBundle.getString("device_name")
                            // device type 10 is a pad
                            val drawable = if (deviceBundle.getInt("device_type", 0) == 10) {
                                DrawableResources.ic_dfs_storage_pad
                            } else {
                                DrawableResources.ic_dfs_storage_phone
                            }
                            // The device_name from the bundle is preferred. If it is missing, the
                            // path's display name is used, or an empty string.
                            if (name != null) {
                                StorageItem(
                                    path!!, name, drawable
                                )
                            } else {
                                StorageItem(
                                    path!!, PathFileWrapper(path).displayName ?: "", drawable
                                )
                            }
                        }
                        externalOtgPath != null && path.equals(externalOtgPath, true) -> {
                            StorageItem(
                                externalOtgPath,
                                MyApplication.getAppContext().resources.getString(
                                    FileManagerStringIds.storage_external
                                ),
                                DrawableResources.ic_otg_icon
                            )
                        }
                        else -> {
                            // Any unmatched path still gets an item, named from its display name
                            // or left empty, and shown with the OTG icon.
                            StorageItem(
                                path!!,
                                PathFileWrapper(path).displayName ?: "",
                                DrawableResources.ic_otg_icon
                            ).also {
                                FileLogger.debugWithTag(
                                    "MoreStorageViewModel",
                                    "initLoader else: path=$path, name=${it.name}"
                                )
                            }
                        }
                    }
                    result.add(item)
                }
                // postValue is used because this runs on an IO thread, and the new list replaces
                // the previous value in one step.
                storages.postValue(result)
            }
        }
    }
}
