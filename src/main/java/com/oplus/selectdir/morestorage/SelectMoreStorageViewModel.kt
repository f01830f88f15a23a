/*
 * Turns a list of storage root paths into labelled StorageItem entries and publishes them through
 * the storages LiveData. initLoader does the work on the IO dispatcher. It looks up the internal
 * storage path and the optional OTG path, and compares each input path against them without regard
 * to case. Recognised roots get a fixed label and icon. Any other path takes its display name from
 * LocalFileBean. The whole list is posted at once.
 */
package com.oplus.selectdir.morestorage

import androidx.lifecycle.MutableLiveData
import data.PathFileWrapper as LocalFileBean
import com.velvatra.common.AppContext
import app.base.BaseViewModel
import app.animation.VolumeEnvironment
import com.velvatra.common.utils.Logger
import com.oplus.selectdir.R
import kotlinx.coroutines.Dispatchers
import storage.StorageItem
import kotlinx.coroutines.withContext

class SelectMoreStorageViewModel : BaseViewModel() {

    /**
     * Holds the most recently loaded list; each load replaces it with a new list rather than
     * appending.
     */
    val storages = MutableLiveData<ArrayList<StorageItem>>()

    fun initLoader(paths: ArrayList<String>?) {
        // A null argument loads nothing and leaves storages unchanged, while an empty list still
        // posts an empty result.
        paths ?: return
        launchInScope {
            withContext(Dispatchers.IO) {
                val internalPath = VolumeEnvironment.resolveExternalSdDir(AppContext.sAppContext)
                val externalStoragePath: String? = VolumeEnvironment.getOtgSdPath(AppContext.sAppContext)
                val data = ArrayList<StorageItem>()
                for (path in paths) {
                    // The internal path is checked first, so a path equal to both reference paths
                    // gets the device-storage label. For example, "/storage/EMULATED/0" matches an
                    // internal path "/storage/emulated/0" and the item stores the internal path's
                    // spelling.
                    val item = if (path.equals(internalPath, ignoreCase = true)) {
                        StorageItem(
                            internalPath,
                            AppContext.sAppContext.resources.getString(R.string.device_storage),
                            R.drawable.internal_icon
                        )
                    } else if (externalStoragePath != null && path.equals(externalStoragePath, ignoreCase = true)) {
                        StorageItem(
                            externalStoragePath,
                            AppContext.sAppContext.resources.getString(R.string.storage_external),
                            R.drawable.external_icon
                        )
                    } else {
                        // Every unrecognised path gets the external icon; a null display name
                        // becomes an empty label, and the case is logged.
                        StorageItem(path, LocalFileBean(path).displayName ?: "", R.drawable.external_icon).also {
                            Logger.d(
                                "MoreStorageViewModel",
                                "initLoader else: path=${path}, name=${it.name}"
                            )
                        }
                    }
                    data.add(item)
                }
                // postValue is used because this runs on an IO thread, not the main thread.
                storages.postValue(data)
            }
        }
    }
}
