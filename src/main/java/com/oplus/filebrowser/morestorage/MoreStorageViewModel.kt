/*
 * Turns a list of storage paths into display items and publishes them through LiveData.
 * loadStorages works on the IO dispatcher inside launchSafe. It reads the external SD path, the
 * OTG path and the DFM device bundle once per call, then sorts each path into a case in this
 * order: external SD, DFM path with a device bundle, OTG, and otherwise a generic item. The whole
 * list is posted in one call, so observers get the full result at once rather than one item at a
 * time.
 */
package com.oplus.filebrowser.morestorage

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

/**
 * More-Storage页面主VM，负责加载storage
 */
class MoreStorageViewModel : BaseViewModel() {

    /**
     * In this class it is only written with postValue, and it stays null until the first call with
     * a non-null list completes.
     */
    val storages = MutableLiveData<ArrayList<MoreStorageItem>>()

    /**
     * A null list does nothing and leaves storages unchanged, while an empty list posts an empty
     * list. Each input path gives exactly one item, in input order, and duplicates are kept.
     */
    fun loadStorages(sdPathList: ArrayList<String>?) {
        sdPathList?.let { sdList ->
            launchSafe {
                withContext(Dispatchers.IO) {
                    val externalSdPath =
                        VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
                    val otgPath = VolumeEnvironment.getOtgSdPath(MyApplication.getAppContext())
                    val deviceList = DFMManager.deviceBundle
                    val temp = ArrayList<MoreStorageItem>()
                    for (path in sdList) {
                        val item = when {
                            // This is a case-insensitive prefix match, and the item stores
                            // externalSdPath instead of the given path. A path to a folder under
                            // the SD root therefore shows as the root itself.
                            path.startsWith(externalSdPath, true) -> {
                                val icon =
                                    if (ModelUtils.isTablet()) DrawableResources.ic_storage_pad else DrawableResources.ic_storage_phone
                                val name =
                                    MyApplication.getAppContext().resources.getString(FileManagerStringIds.string_all_files)
                                MoreStorageItem(name = name, path = externalSdPath, drawable = icon)
                            }

                            // This case is reached only when the SD prefix did not match. Without
                            // a device bundle, a DFM path falls through to the OTG or generic
                            // case.
                            StorageUtils.isDfmPath(path) && deviceList != null -> {
                                val deviceName = deviceList.getString("device_name")
                                val type = deviceList.getInt("device_type", 0)
                                // device type 10 is shown with the pad icon
                                val drawable = if (type == 10) {
                                    DrawableResources.ic_dfs_storage_pad
                                } else {
                                    DrawableResources.ic_dfs_storage_phone
                                }
                                // When the bundle has no device name, the label is the path's
                                // display name, or an empty string if that is null.
                                if (deviceName != null) {
                                    MoreStorageItem(name = deviceName, path = path, drawable = drawable)
                                } else {
                                    MoreStorageItem(
                                        name = PathFileWrapper(path).displayName ?: "",
                                        path = path,
                                        drawable = drawable,
                                    )
                                }
                            }

                            else -> {
                                // A matching path is replaced by the OTG root, as in the SD case.
                                // When otgPath is null, the path goes straight to the generic
                                // item.
                                if (otgPath != null && path.startsWith(otgPath, true)) {
                                    val name =
                                        MyApplication.getAppContext().resources.getString(FileManagerStringIds.storage_external)
                                    MoreStorageItem(
                                        name = name,
                                        path = otgPath,
                                        drawable = DrawableResources.ic_otg_icon,
                                    )
                                } else {
                                    // Paths that match no case still get the OTG icon and are
                                    // written to the debug log.
                                    val item = MoreStorageItem(
                                        name = PathFileWrapper(path).displayName ?: "",
                                        path = path,
                                        drawable = DrawableResources.ic_otg_icon,
                                    )
                                    FileLogger.d(
                                        TAG,
                                        "initLoader else: path=$path, name=${item.name}"
                                    )
                                    item
                                }
                            }
                        }
                        temp.add(item)
                    }
                    // postValue is used because this code runs on the IO dispatcher, not the main
                    // thread.
                    storages.postValue(temp)
                }
            }
        }
    }

    companion object {
        private const val TAG = "MoreStorageViewModel"
    }
}
