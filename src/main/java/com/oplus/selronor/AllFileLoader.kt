/*
 * Runs one query over the external media files table for the page passed in as owner, then hands
 * the loaded items to the open-times helper. It builds a FileTimeLoader with an empty keyword,
 * selection type 0, the total label as extension and the default formats. It registers that loader
 * with the owner's loader view model under id 0 and then forces the load. The completion callback
 * casts the result and keeps only MediaFileWrapper entries.
 */
package com.oplus.selronor

import android.net.Uri
import androidx.lifecycle.LifecycleOwner as p0_2
import app.base.ContentObservers
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.utils.Logger2
import androidx.lifecycle.ViewModelStoreOwner
import data.MediaFileWrapper
import filetime.FileTimeUtil as SelroNorUtil
import filemanager.loader.UriLoadResult as BaseUriLoadResult

object AllFileLoader {
    @JvmStatic
    fun loadAll(owner: p0_2) {
        val allFileSortTypeLabel = MyApplication.appContext.getString(FileManagerStringIds.total)
        val fileUri = Uri.parse("content://media/external/file")
        val loader = FileTimeLoader(
            MyApplication.appContext,
            fileUri,
            "",
            0,
            allFileSortTypeLabel,
            FileTimeLoader.defaultFormats
        )
        // The owner is the page that asked, which keeps its view models too.
        val mLoaderViewModel = LoaderViewModel.getLoaderController(owner as ViewModelStoreOwner)
        // The cast above throws ClassCastException if the owner is not also a ViewModelStoreOwner;
        // id 0 names this loader within that controller.
        mLoaderViewModel.initLoader(0, object : LoaderCallbacks {
            override fun onCreateLoader(): ContentObservers {
                return loader
            }

            override fun onLoadComplete(result: Any?) {
                val loadResult = result as? BaseUriLoadResult
                // A result of another type, or a null list, leaves this null, and null is what
                // addDefaultOpenTimes then receives.
                val baseFileBeans = loadResult?.resultList?.filterIsInstance<MediaFileWrapper>()
                SelroNorUtil.addDefaultOpenTimes(baseFileBeans)
                Logger2.debugWithTag(
                    "LoadAllFile",
                    "onLoadComplete File Size: ${loadResult?.resultList?.size}"
                )
            }
        })
        // The callbacks are registered by initLoader before this call starts the query.
        loader.forceLoad()
    }

}
