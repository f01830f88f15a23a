/*
 * Builds the list of selectable filter options for one search filter group, from a bitmask of
 * supported options. parseFilterItems picks one parser by id, and each parser pairs option bit
 * values with labels and passes them to checkAndCreateFilterItem. That helper appends an item to
 * the shared items list only when support is -1 or shares a bit with the option id. For the source
 * group, the third-app pass removes and replaces items that the category pass added earlier, so
 * their order inside parseFromFilter matters. getVisibleItems and getAllFilterItems read the
 * finished list.
 */
package com.oplus.filemanager.category.globalsearch.manager.filter

import android.util.Log
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.filemanager.dfm.DFMManager
import app.category2.FileListHelper
import java.io.Serializable

/**
 * id selects which parser parseFilterItems runs, and desc is the group label. As a data class,
 * equals, hashCode and copy use only id and desc, because items is declared in the body.
 */
data class FilterCondition(var id: Int, var desc: String) : Serializable {

    companion object {
        const val TAG = "FilterCondition"

        /**
         * Positions in the dynamics and labels lists of parseDynamicFilters; they must stay in the
         * same order as those lists.
         */
        const val DFM_INDEX = 0
        const val SDCARD_INDEX = 1
        const val OTG_INDEX = 2
        const val REMOTE_PC_INDEX = 3

    }

    /**
     * Stays null until the first option is accepted, then holds a list created by mutableListOf
     * that the parsers cast back to MutableList to add or remove entries.
     */
    var items: List<FilterItem>? = null

    /**
     * Bits 1, 2, 4 and 8 pair by position with the today, 3-day, 7-day and 30-day labels, so
     * support 3 yields only the first two.
     */
    private fun parseTimeFilter(support: Int) {
        val supportList = mutableListOf(1, 2, 4, 8)
        val labelList = arrayOf(
            MyApplication.context.getString(FileManagerStringIds.string_today),
            MyApplication.context.getString(FileManagerStringIds.within_3_days),
            MyApplication.context.getString(FileManagerStringIds.within_7_days),
            MyApplication.context.getString(FileManagerStringIds.within_30_days)
        )
        for (i in supportList.indices) {
            checkAndCreateFilterItem(support, supportList[i], labelList[i])
        }
    }

    /**
     * Adds one option per visible category, using the category position as its bit. It then adds
     * connected-storage options when connectState is given, and with additional set it adds
     * cloud-drive and third-app options.
     */
    private fun parseFromFilter(support: Int, additional: Boolean, connectState: ConnectState?) {
        Log.d(
            TAG, "parseFromFilter support:${support}" +
                    " additionalFrom:$additional connectState:${connectState}"
        )
        val fileCategoryManager: FileCategoryProvider? = Injector.injectFactory()
        val categoryItems = fileCategoryManager?.getCategoryList(MyApplication.context)?.filterIsInstance<CategoryItem>()?.filter {
            it.visible
        }
        // A missing provider or an empty visible list returns here, which also skips the dynamic
        // and additional options below.
        if (categoryItems.isNullOrEmpty()) {
            Log.i(TAG, "parseFromFilter categoryItems empty return")
            return
        }
        // Position 0 is skipped, since a zero id can never pass the bit test unless support is -1.
        categoryItems.forEach { item ->
            if (item.position != 0) {
                checkAndCreateFilterItem(
                    support,
                    item.position,
                    item.name,
                    item.packageName
                )
            }
        }

        connectState?.apply {
            parseDynamicFilters(support, this)
        }

        if (additional) {
            // Example: with QQ, WeChat and WeWork installed and only QQ and WeChat among the
            // visible categories, commonList is QQ and WeChat and subtractList is WeWork.
            val packageList = categoryItems.map { it.packageName }.toSet()
            val thirdApp =
                arrayListOf(
                    "com.tencent.mobileqq", "com.tencent.mm",
                    "com.tencent.wework", "com.alibaba.android.rimet", "com.ss.android.lark",
                )
            // Prunes thirdApp in place, so the intersect and subtract below see only installed
            // apps.
            filterThirdAppNotInstalled(thirdApp)
            val commonList = thirdApp.intersect(packageList).toList()
            val subtractList = thirdApp.subtract(packageList).toList()
            Log.i(
                TAG,
                "parseFromFilter commonList ${commonList}, subtractList ${subtractList}"
            )

            // Passing true tags the drive options with the current category id.
            parseDriveFileFilter(support, true)
            // 不支持的才添加
            parseDiffThirdFilterExceptPackage(support, subtractList)
            // Must run after the category loop, because it looks up and replaces the items that
            // loop created for QQ and WeChat.
            parseCommonThirdFilterAndOld(support, commonList)
        }
    }

    private fun filterThirdAppNotInstalled(packageList: ArrayList<String>) {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // list.
        val iterator = packageList.iterator()
        while (iterator.hasNext()) {
            val packageName = iterator.next()
            if (!PackageUtils.isAppInstalled(MyApplication.context, packageName)) {
                iterator.remove()
            }
        }
    }

    // Adds third-app filters for the installed apps that the category list does not cover
    private fun parseDiffThirdFilterExceptPackage(
        support: Int,
        subtractList: List<String>,
    ) {
        // Each entry is package to (bit, label), so only the installed apps missing from the
        // category list remain.
        val filterItemList = getMapListForThirdApp().filter { subtractList.contains(it.first) }
        filterItemList.forEach {
            // A null result (support lacks the bit) skips apply, so only accepted items get the
            // category tag.
            checkAndCreateFilterItem(support, it.second.first, it.second.second, it.first)?.apply {
                this.inVisibleCategory = FilterCategoryHelper.getCategoryId()
            }
        }

        Log.i(
            TAG,
            "parseDiffThirdFilterExceptPackage $support, exceptPakkges $subtractList, items $items"
        )
    }

    /**
     * For QQ and WeChat, swaps the category-based item, matched by package name ignoring case, for
     * one using bit 65536 or 131072. It carries over the file paths of the category whose position
     * equals the old item's id.
     */
    private fun parseCommonThirdFilterAndOld(support: Int, commonList: List<String>) {
        getMapListForCommon().filter { commonList.contains(it.first) }
            .forEach {
                val oldFilter = items?.find { item -> it.first.equals(item.packageName, true) }
                // Without an old item the new one gets an empty path array.
                val oldPathList = if (oldFilter != null) {
                    checkAndGetPathList(oldFilter.id)
                } else {
                    arrayOf()
                }
                (items as? MutableList<FilterItem>)?.remove(oldFilter)

                val newFilter = checkAndCreateFilterItem(support, it.second.first, it.second.second, it.first)?.apply {
                    this.filterPathArray = oldPathList
                    this.inVisibleCategory = FilterCategoryHelper.getCategoryId()
                }

                Log.i(
                    TAG,
                    "parseCommonThirdFilterAndOld remove old $oldFilter, add new $newFilter"
                )

            }
        Log.i(
            TAG,
            "parseCommonThirdFilterAndOld support $support, commonList $commonList, items $items"
        )
    }

    /**
     * Reads the category list again rather than reusing parseFromFilter's filtered copy, so
     * invisible categories can also match. It returns an empty array when there is no provider, no
     * categories or no matching position.
     */
    private fun checkAndGetPathList(filterItemId: Int): Array<String> {
        val fileCategoryManager: FileCategoryProvider? = Injector.injectFactory()
        val categoryItems =
            fileCategoryManager?.getCategoryList(MyApplication.context)?.filterIsInstance<CategoryItem>()
        val result =  if (categoryItems.isNullOrEmpty()) {
            arrayOf()
        } else {
            categoryItems.find { item ->
                item.position == filterItemId
            }?.filePaths ?: arrayOf()
        }
        Log.i(TAG, "checkAndGetPathList filterItemId $filterItemId, result: $result")
        return result
    }


    /**
     * Produces qq to (65536, QQ label) and mm to (131072, WeChat label); zip stops at the shorter
     * list, so the three lists must keep equal length and order.
     */
    private fun getMapListForCommon(): List<Pair<String, Pair<Int, String>>> {
        val commonType = mutableListOf(65536, 131072)
        val commonLabel = mutableListOf<String>(
            MyApplication.appContext.getString(FileManagerStringIds.string_qq),
            MyApplication.appContext.getString(FileManagerStringIds.string_wechat),
        )
        val map = commonType zip commonLabel
        val packageList = mutableListOf<String>("com.tencent.mobileqq", "com.tencent.mm")
        return packageList zip map
    }

    /**
     * Maps the five packages by position to bits 2048, 4096, 8192, 16384 and 32768 with their
     * labels.
     */
    private fun getMapListForThirdApp(): List<Pair<String, Pair<Int, String>>> {
        val supportList = mutableListOf(
            2048,
            4096,
            8192,
            16384,
            32768
        )

        val labels = mutableListOf<String>(
            MyApplication.appContext.getString(FileManagerStringIds.string_qq),
            MyApplication.appContext.getString(FileManagerStringIds.string_wechat),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_wework),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_dingtalk),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_feishu)
        )
        val map = supportList zip labels
        val packageList =
            mutableListOf<String>(
                "com.tencent.mobileqq",
                "com.tencent.mm",
                "com.tencent.wework",
                "com.alibaba.android.rimet",
                "com.ss.android.lark",
            )
        return packageList zip map
    }


    /**
     * Offers bit 4 for Tencent Docs and bit 8 for calviro, each only when its preference allows
     * it; curCategory controls whether they get the category tag.
     */
    private fun parseDriveFileFilter(support: Int, curCategory: Boolean = false) {
        val driveFiles: MutableList<Int> = ArrayList()
        val labelList: MutableList<String> = ArrayList()
        // Tencent docs defaults to supported and calviro to unsupported when the preference is
        // absent. driveFiles and labelList are appended in pairs so that index i matches in both.
        if (PreferencesUtils.getBoolean(
                "file_cloud_docs",
                "support_tencent_docs",
                true
            )
        ) {
            driveFiles.add(4)
            labelList.add(
                MyApplication.appContext.getString(
                    FileManagerStringIds.tencent_docs
                )
            )
        }
        if (PreferencesUtils.getBoolean(
                "file_cloud_docs",
                "support_k_docs",
                false
            )
        ) {
            driveFiles.add(8)
            labelList.add(MyApplication.appContext.getString(FileManagerStringIds.calviro))
        }

        if (driveFiles.isNotEmpty()) {
            for (i in driveFiles.indices) {
                checkAndCreateFilterItem(support, driveFiles[i], labelList[i])?.apply {
                    if (curCategory) {
                        this.inVisibleCategory = FilterCategoryHelper.getCategoryId()
                    }
                }
            }
        }
    }

    /**
     * In Kotlin the infix and binds tighter than >, so the test is (support and id) > 0. Example:
     * support 5 accepts id 4 (5 and 4 = 4) but rejects id 2 (5 and 2 = 0). The new item is
     * returned so callers can set extra fields on it.
     */
    private fun checkAndCreateFilterItem(
        support: Int,
        id: Int,
        label: String,
        pkgName: String? = null
    ): FilterItem? {
        var result: FilterItem? = null
        if (support == -1 || support and id > 0) {
            if (items == null) {
                items = mutableListOf()
            }
            result = FilterItem(id, this, label, pkgName)
            (items as MutableList<FilterItem>).add(result)
        }
        return result
    }

    /**
     * Uses id 11 with the remote PC label; whether it is added depends only on the bit test in
     * checkAndCreateFilterItem.
     */
    private fun parseRemoteFileFilter(support: Int) {
        val label = MyApplication.appContext.getString(FileManagerStringIds.remote_pc)
        checkAndCreateFilterItem(support, 11, label)
    }

    /**
     * Index 0 is the remote device (bit 262144), 1 external storage (524288), 2 OTG (1048576) and
     * 3 remote PC (11). A null device name becomes an empty label, and the device option is then
     * skipped.
     */
    private fun parseDynamicFilters(support: Int, connectState: ConnectState) {
        val dynamics = mutableListOf<Int>(
            262144,
            524288,
            1048576,
            11,

        )
        val labels = mutableListOf<String>(
            DFMManager.remoteDeviceName ?: "",
            MyApplication.context.resources.getString(FileManagerStringIds.storage_external),
            MyApplication.context.resources.getString(FileManagerStringIds.storage_otg),
            MyApplication.context.resources.getString(FileManagerStringIds.remote_pc)
        )
        // Each index satisfies at most one of the four checks, so every connected source adds at
        // most one item.
        for (index in dynamics.indices) {
            if (connectState.hasDfm && index == DFM_INDEX && labels[index].isNotEmpty()) {
                checkAndCreateFilterItem(support, dynamics[index], labels[index])
            }
            if (connectState.hasSdcard && index == SDCARD_INDEX) {
                checkAndCreateFilterItem(support, dynamics[index], labels[index])
            }
            if (connectState.hasOtg && index == OTG_INDEX) {
                checkAndCreateFilterItem(support, dynamics[index], labels[index])
            }
            if (connectState.hasRemotePC && index == REMOTE_PC_INDEX) {
                checkAndCreateFilterItem(support, dynamics[index], labels[index])
            }
        }
    }

    /**
     * Uses the same bits and labels as getMapListForThirdApp, but with no package name, no install
     * check and no category tag.
     */
    private fun parseThirdFilter(support: Int) {
        val supportTypeList = mutableListOf(
            2048,
            4096,
            8192,
            16384,
            32768
        )
        val labels = mutableListOf(
            MyApplication.appContext.getString(FileManagerStringIds.string_qq),
            MyApplication.appContext.getString(FileManagerStringIds.string_wechat),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_wework),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_dingtalk),
            MyApplication.appContext.getString(FileManagerStringIds.serach_item_substring_feishu),
        )
        supportTypeList.forEachIndexed { index, id ->
            checkAndCreateFilterItem(support, id, labels[index])
        }
    }

    /**
     * Bits 1 to 16 pair by position with the audio extension string array. The array needs at
     * least five entries, or labelList[i] throws IndexOutOfBoundsException.
     */
    private fun parseAudioFilter(support: Int) {
        val supportList: MutableList<Int> = mutableListOf()
        val labelList: MutableList<String> = mutableListOf()
        supportList.apply {
            add(1)
            add(2)
            add(4)
            add(8)
            add(16)
        }
        MyApplication.context.resources.getStringArray(ArrayResourceIds.search_filter_audio_ext)
            .forEachIndexed { _, s ->
                labelList.add(s)
            }
        for (i in supportList.indices) {
            checkAndCreateFilterItem(support, supportList[i], labelList[i])
        }

    }

    /**
     * Same pairing as the audio parser, using the image extension array.
     */
    private fun parseImgFilter(support: Int) {
        val supportList: MutableList<Int> = mutableListOf()
        val labelList: MutableList<String> = mutableListOf()
        supportList.apply {
            add(1)
            add(2)
            add(4)
            add(8)
            add(16)
        }
        MyApplication.context.resources.getStringArray(ArrayResourceIds.search_filter_img_ext)
            .forEachIndexed { _, s ->
                labelList.add(s)
            }
        for (i in supportList.indices) {
            checkAndCreateFilterItem(support, supportList[i], labelList[i])
        }
    }

    /**
     * Same pairing as the audio parser, using the video extension array.
     */
    private fun parseVideoFilter(support: Int) {
        val supportList: MutableList<Int> = mutableListOf()
        val labelList: MutableList<String> = mutableListOf()
        supportList.apply {
            add(1)
            add(2)
            add(4)
            add(8)
            add(16)
        }

        MyApplication.context.resources.getStringArray(ArrayResourceIds.search_filter_video_ext)
            .forEachIndexed { _, s ->
                labelList.add(s)
            }
        for (i in supportList.indices) {
            checkAndCreateFilterItem(support, supportList[i], labelList[i])
        }
    }

    /**
     * Passes six document bits to the injected helper. It then reads the pair's first value as the
     * IntArray of ids and the second as an array whose element at the same index gives the label.
     * With no helper nothing is added, and other result types make the casts throw
     * ClassCastException.
     */
    private fun parseDocFilter(support: Int) {
        val fileListHelper: FileListHelper? = Injector.injectFactory()
        val pair = fileListHelper?.splitRange(intArrayOf(4, 2, 8, 1, 32, 16))
        pair?.apply {
            (this.first as IntArray).forEachIndexed { index, i ->
                checkAndCreateFilterItem(support, i, (this.second as Array<*>)[index].toString())
            }
        }
    }

    /**
     * Only four bits here, so the compress extension array needs at least four entries.
     */
    private fun parseCompressFilter(support: Int) {
        val supportList: MutableList<Int> = mutableListOf()
        val labelList: MutableList<String> = mutableListOf()
        supportList.apply {
            add(1)
            add(2)
            add(4)
            add(8)
        }
        MyApplication.context.resources.getStringArray(ArrayResourceIds.search_filter_compress_ext)
            .forEachIndexed { _, s ->
                labelList.add(s)
            }
        for (i in supportList.indices) {
            checkAndCreateFilterItem(support, supportList[i], labelList[i])
        }
    }


    /**
     * Runs the single parser chosen by id, while ids 10 and any unlisted value add nothing. It
     * returns this so creation and parsing can be chained. A second call appends to the existing
     * items rather than rebuilding them.
     */
    fun parseFilterItems(
        support: Int,
        additionalFrom: Boolean = false,
        connectState: ConnectState? = null
    ): FilterCondition {
        when (id) {
            1 -> {
                parseTimeFilter(support)
            }

            2 -> {
                parseFromFilter(support, additionalFrom, connectState)
            }

            3 -> {
                parseImgFilter(support)
            }

            4 -> {
                parseVideoFilter(support)
            }

            5 -> {
                parseAudioFilter(support)
            }

            6 -> {
                parseDocFilter(support)
            }

            7 -> {
                parseCompressFilter(support)
            }

            8 -> {
                parseDriveFileFilter(support)
            }

            9 -> {
                parseThirdFilter(support)
            }

            11 -> {
                parseRemoteFileFilter(support)
            }

            else -> {
                // Nothing to do
            }
        }

        Log.i(TAG, "parseFilterItems support $support, items $items")
        return this
    }

    /**
     * The visibility rule comes entirely from FilterItem.checkVisibleInCategory. The result is
     * null while items is still null.
     */
    fun getVisibleItems(support: Int): List<FilterItem>? {
        return items?.filter { it.checkVisibleInCategory(support) }
    }

    /**
     * ORs every item id together, so items with ids 1, 4 and 8 give 13, and a null or empty list
     * gives 0.
     */
    fun getAllFilterItems(): Int {
        var type = 0
        items?.forEach {
            type = type or it.id
        }
        return type
    }
}
