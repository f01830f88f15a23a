/*
 * Narrows search results by where a file comes from, or by size, picture or file-type rules,
 * chosen by the filter item's id. At construction it collects the mounted storage roots (external
 * SD, OTG and, when multi-app is supported, the multi-app directory) as path prefixes. applyFilter
 * either delegates to one of four filter objects or resolves relative directories and hands them
 * to filterByPaths, which looks for them under every prefix. Ids with no branch of their own go to
 * the injected category provider.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import app.animation.VolumeEnvironment
import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.category.OtaConfig
import app.category.PathConfig
import app.category.SharePaths
import app.compat2.FeatureCompat
import app.db.entity.FileLabelMappingEntity
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PCConnectAction
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import data.RecycleFileWrapper
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import java.io.File
import java.util.LinkedHashSet
import java.util.Locale

class FilterFromDataHelper: FilterStrategy  {
    companion object {
    }
    /**
     * Filled in init, and every entry ends with File.separator; if no root is mounted it stays
     * empty and filterByPaths then matches nothing.
     */
    val pathPrefixes =mutableListOf<String>()
    val  categoryFilter = DriveFileFilter()
    val  sizeFilter = ThirdAppFilter()
    val  pictureFilter = ThirdAppAndOldFilter()
    val  searchLabelFilter = RemoteFileFilter()

    init {
        val volumeSdcardRootDir = VolumeEnvironment.resolveExternalSdDir(MyApplication.getContext())
        val otgRootValue = VolumeEnvironment.getOtgSdPath(MyApplication.getContext())
        val hiddenVaultRootPath =
            if (FeatureCompat.isMultiAppSupported()) OtaConfig.multiAppSdDir else  ""

        listOf(volumeSdcardRootDir, otgRootValue, hiddenVaultRootPath).forEach {
            if (!VolumeEnvironment.isUnmountedPath(MyApplication.getContext(), it)) {
                // For example, "/mnt/sd" becomes "/mnt/sd/", so joining it with "Download" gives
                // "/mnt/sd/Download".
                pathPrefixes.add(if (it!!.endsWith(File.separator)) it else it + File.separator)
            }
        }
        pictureFilter.setHelper(this)
    }
    override fun applyFilter(filterItem: FilterItem, dataList: MutableList<BaseFileBean>): MutableList<BaseFileBean> {
            var result =dataList
            // Each call takes exactly one branch, and the results of delegated filters are copied
            // into a new mutable list.
            when (filterItem.id) {
                4,
                8,
                -> {
                    result = categoryFilter.applyFilter(filterItem,result).toMutableList()
                }

                11 -> {
                    result = searchLabelFilter.applyFilter(filterItem,result).toMutableList()
                }

                32 -> {
                    result = filterByPaths(SharePaths.downloadDirs, result)
                }
                64 -> {
                    val paths = if (FileManagerUtils.isSubBrand()) SharePaths.realmeDirs + SharePaths.onePlusDirs else SharePaths.oppoDirs
                    result = filterByPaths(paths, result)
                }

                128 -> {
                    result = filterByPaths(SharePaths.bluetoothDirs, result)
                }

                256 -> {
                    // When no PC is connected, the list is returned unfiltered, as it is when
                    // packageName is null in the 512 branch.
                    if (PCConnectAction.isPcConnected()) {
                        result = filterByPaths(PCConnectAction.getPcPaths(), result)
                    }
                }

                // 去掉路径前缀后，按包名对应的相对路径过滤
                512 -> {
                    val itemPackageName = filterItem.packageName
                    if (itemPackageName != null) {
                        var packageName: String = itemPackageName
                        for (prefix in pathPrefixes) {
                            // Each root prefix is removed to leave a relative path; for example,
                            // "/mnt/sd/Apps/x" with prefix "/mnt/sd/" gives "Apps/x". If a prefix
                            // starts with the package name, the name is cleared. filterByPaths
                            // then searches for the bare prefixes, which matches any item under a
                            // mounted root.
                            if (prefix.startsWith(packageName)) {
                                packageName = ""// 路径前缀以包名开头时，直接置空
                            }
                            packageName = packageName.replace(prefix, "")
                        }
                        result = filterByPaths(arrayOf(packageName), result)
                    }
                }

                1024 -> {
                    val provider = Injector.injectFactory<FileCategoryProvider>()
                    // A missing provider or a denied storage permission leaves the list unchanged.
                    if (provider?.hasStoragePermission(MyApplication.getContext()) == true) {
                        result = filterByPaths(PathConfig.downloadDirs, result)
                    }
                }
                2048,
                4096,
                8192,
                16384,
                32768,
                -> {
                    result = sizeFilter.applyFilter(filterItem,result).toMutableList()
                }

                65536,
                131072,
                -> {
                    result =  pictureFilter.applyFilter(filterItem, result).toMutableList()
                }

                1048576 -> {
                    result = filterByTypeThree(result)
                }

                262144 -> {
                    result = filterByTypeFour(result)

                }

                524288 -> {
                    result = filterByTypeTwo(result)
                }

                else -> {
                    // 获取CategoryProvider的注入。
                    val provider = Injector.injectFactory<FileCategoryProvider>()
                    // Uses the first CategoryItem whose position and packageName equal the
                    // filter's. With no provider or no match, the input is returned unchanged. A
                    // match with null filePaths yields an empty list.
                    val categoryItems = provider?.getCategoryList(MyApplication.getContext())
                    var matchedItem: CategoryItem? = null
                    categoryItems?.let { items ->
                        for (item in items.filterIsInstance<CategoryItem>()) {
                            if (item.position == filterItem.id && item.packageName == filterItem.packageName) {
                                matchedItem = item
                                break
                            }
                        }
                        matchedItem?.let {
                            filterByPaths(it.filePaths ?: emptyArray(), result)?.let {
                                result = it
                            }
                        }
                    }
                }
            }

        return result
    }

    /** 过滤出文件类型为4的数据
     *
     */
    fun filterByTypeFour( dataList: MutableList<BaseFileBean>): MutableList<BaseFileBean> {
        val matchedItems = mutableListOf<BaseFileBean>()
        dataList.forEach {
            val fileType = CommonUtil.getFileType(MyApplication.getContext(), it)

            if (fileType == 4) {
                matchedItems.add(it)
            }
        }
        return matchedItems
    }

    /**
     * Each relative path is joined to every prefix and uppercased with the default locale. An item
     * matches when its uppercased path contains any of these values anywhere, not only at the
     * start. For example, "Download" under "/mnt/sd/" gives "/MNT/SD/DOWNLOAD", which matches
     * "/mnt/sd/Download/a.txt".
     */
    fun filterByPaths(
        pathArray: Array<String>,
        dataList: List<BaseFileBean>
    ): MutableList<BaseFileBean>{
        val newList = mutableListOf<String>()

        for (item in pathArray) {
            val list = pathPrefixes.map {
                (it + item).uppercase(Locale.getDefault())
            }
            newList.addAll(list)
        }

        val matchedItems = mutableListOf<BaseFileBean>()
        // 遍历 dataList 中的每一项，检查其路径是否包含 newList 中任意一项
        dataList.forEach {
            var matched = true
            // The bean's children are rewritten in place to hold only the matching mappings, in
            // first-match order with no duplicates. The bean is kept only if at least one child
            // matched, so the input objects change as well.
            if (it is SearchLabelBean) {
                val matchedItems = LinkedHashSet<FileLabelMappingEntity>()
                newList.forEach { prefix ->
                    it.children.forEach { fileItem ->
                        if (fileItem.filePath.uppercase(Locale.getDefault()).contains(prefix)) {
                            matchedItems.add(fileItem)
                        }
                    }
                }
                FileLogger.verboseWithTag(
                    "FilterFromDataHelper",
                    "filterDataByFrom SearchLabelWrapper: ${it.labelEntity.labelName} matchedItems.size = ${matchedItems.size}"
                )
                if (matchedItems.size > 0) {
                    it.children.clear()
                    it.children.addAll(matchedItems)
                } else {
                    matched = false
                }
            } else {
                matched = newList.any { prefix ->
                    val path = if (it is RecycleFileWrapper) it.originPath else it.path
                    path?.uppercase(Locale.getDefault())?.contains(prefix) == true
                }
            }

            if (matched) {
                matchedItems.add(it)
            }
        }
        return matchedItems
    }


    /**
     * Unlike filterByTypeTwo and filterByTypeFour, this also requires a BaseCursorItem, so other
     * bean kinds of type 3 are dropped.
     */
    fun filterByTypeThree( dataList: MutableList<BaseFileBean>): MutableList<BaseFileBean> {
        val matchedItems = mutableListOf<BaseFileBean>()
        dataList.forEach { item ->
            val checkLocal = item is BaseCursorItem
            val fileType = CommonUtil.getFileType(MyApplication.getContext(), item)
            if (fileType == 3 && checkLocal) {
                matchedItems.add(item)
            }
        }
        return matchedItems
    }

    fun filterByTypeTwo( dataList: MutableList<BaseFileBean>): MutableList<BaseFileBean> {
        val matchedItems = mutableListOf<BaseFileBean>()
        // 遍历 dataList 中的每一项
        dataList.forEach {
            val fileType = CommonUtil.getFileType(MyApplication.getContext(), it)

            if (fileType == 2) {
                matchedItems.add(it)
            }
        }
        return matchedItems
    }
}
