/*
 * Picker search delegates to a DMP or plain local loader, chosen once at construction from the
 * injected provider, and then filters its results. Selected files are always dropped. When
 * supportSpecialAllTab is set, files not matching searchTypes are dropped too. The base class is
 * always given false, and no category header is added.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import com.velvatra.common.utils.FileExtensions
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector

import app.base.BaseFileBean

import dmp.DmpSearchApi

class PickerSearchLoader(
    supportSpecialAllTab: Boolean,
    searchTypes: Array<out String>?
) : NormalFileSearchLoader(false) {

    companion object {
        const val TAG = "PickerSearchLoader"
    }

    /**
     * isSupportSpecialAllTab() always returns false, but this flag is what turns on type filtering
     * in search().
     */
    var supportSpecialAllTab = false
    var searchTypes: Array<out String>? = null

    private val dfmProvider: DmpSearchApi? = Injector.injectFactory<DmpSearchApi>()
    private var localLoader: NormalFileSearchLoader? = null

    init {
        this.supportSpecialAllTab = supportSpecialAllTab
        this.searchTypes = searchTypes
        initLoaders()
    }

    private fun initLoaders() {
        val hasDmp = dfmProvider?.isShouldLoadDMP() ?: false
        FileLogger.d(TAG, "initLoaders $hasDmp")
        localLoader = if (hasDmp) {
            GlobalSearchDMPLoader()
        } else {
            NormalFileSearchLoader()
        }
    }

    override fun addCategoryHeader(items: ArrayList<BaseFileBean>, allTab: Boolean): Int {
        return 0
    }

    override fun isSupportSpecialAllTab(): Boolean = false

    override fun onDestroy() {
        FileLogger.i(TAG, "onDestroy")
        localLoader = null
        super.onDestroy()
    }

    @Synchronized
    override fun search(): List<BaseFileBean> {
        val fileBeanList: MutableList<BaseFileBean> = mutableListOf()
        localLoader?.let {
            val localFileResult: List<BaseFileBean>? = it.search()
            if (localFileResult != null) {
                // Example: with supportSpecialAllTab true and searchTypes given, an unselected
                // file is kept only if matchesSelectedTypes accepts it; a selected file is dropped
                // in every case.
                fileBeanList.addAll(
                    localFileResult
                        .filterNot { fileItem ->
                            fileItem.isSelected ||
                                (supportSpecialAllTab == true && !FileExtensions.matchesSelectedTypes(
                                    fileItem,
                                    searchTypes?.let { arrayOf(*it) },
                                    listOf("*/*")
                                ))
                        }
                )
                // The logged size is the count before filtering.
                FileLogger.d(TAG, "search local size ${localFileResult.size}")
            }
        }
        return fileBeanList
    }

    override fun setSearchKey(searchKey: String) {
        super.setSearchKey(searchKey)
        localLoader?.setSearchKey(searchKey)
    }
}
