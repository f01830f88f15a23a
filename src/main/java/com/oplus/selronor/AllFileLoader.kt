package com.oplus.selronor

import android.net.Uri
import androidx.lifecycle.LifecycleOwner as p0_2
import app.base.ContentObservers
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.utils.Logger2
import filetime.SelroNorUtil
import loader.BaseUriLoadResult

object AllFileLoader {
    @JvmStatic
    fun loadAll(owner: p0_2) {
        val allFileSortTypeLabel = MyApplication.appContext.getString(FileManagerStringIds.total)
        val fileUri = Uri.parse("content://media/external/file")
        // Type 0 with an empty keyword builds the selection from the default formats; the label
        // passed as extension is ignored for type 0.
        val loader = FileTimeLoader(
            MyApplication.appContext,
            fileUri,
            "",
            0,
            allFileSortTypeLabel,
            FileTimeLoader.defaultFormats
        )
        val mLoaderViewModel = LoaderViewModel.getLoaderViewModel(owner)
        mLoaderViewModel.initLoader(0, object : LoaderCallbacks<BaseUriLoadResult<*>> {
            override fun onCreateLoader(): ContentObservers {
                return loader
            }

            override fun onLoadComplete(loadResult: BaseUriLoadResult<*>?) {
                val baseFileBeans = loadResult?.resultList
                // A null result passes null through to addDefaultOpenTimes.
                SelroNorUtil.addDefaultOpenTimes(baseFileBeans)
                Logger2.debugWithTag(
                    "LoadAllFile",
                    "onLoadComplete File Size: ${loadResult?.resultList?.size}"
                )
            }
        })
        loader.forceLoad()
    }

}
