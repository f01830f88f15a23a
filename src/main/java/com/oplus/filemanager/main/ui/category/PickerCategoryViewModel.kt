/*
 * Drives the category screen of a file picker. It builds the sidebar list of SideCategory entries
 * and loads the main category items, shortcut folders and super-app items on background
 * coroutines, filtering them first. Taps are routed to picker pages through factories obtained
 * from Injector. The public selectionEnabled and items fields feed every category filter, so they
 * should be set before a load for the result to reflect them. Synchronous rebuilds assign the
 * sidebar LiveData value directly, while coroutine loads use postValue, and clicks read the main
 * category list that a load has already posted.
 */
package com.oplus.filemanager.main.ui.category

import android.app.Activity
import androidx.lifecycle.viewModelScope
import album.ICategoryAlbumSetApi
import app.ui.collapse.GroupCollapsePrefs
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import filemanager.category.CategoryItem
import com.oplus.filemanager.main.ui.usecase.GetShortcutFoldersUseCase
import com.oplus.filemanager.main.ui.usecase.GetSuperAppItemsUseCase
import com.oplus.filemanager.main.utils.ClassBeanUtil
import com.oplus.filemanager.picker.PickerActivity
import app.compat2.FeatureCompat
import compress.ICategoryCompressApi
import document.ICategoryDocumentApi
import cloud2.CloudDriveNavigator
import entry.IEntryLauncherApi
import entry.IEntryPageApi
import filemanager.category.FileCategoryProvider
import media.ICategoryMediaApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.sidebar.SideCategory

open class PickerCategoryViewModel : MainCategoryViewModel() {
    /**
     * Passed together with items to ClassBeanUtil and FileTypeUtils whenever the main category
     * list or its section header is computed.
     */
    open var selectionEnabled: Boolean = false
    /**
     * Item-type values read with selectionEnabled by the same filters; a change only takes effect
     * on the next load.
     */
    open var items: List<Int> = emptyList()

    companion object {
        private const val TAG = "PickerCategoryViewModel"
    }

    /**
     * Builds the full sidebar on the IO dispatcher, appending entries in the order they are shown.
     * Unlike reloadCategories, it also adds the other-device entries.
     */
    override fun loadCategoryItems() {
        viewModelScope.launch(Dispatchers.IO) {
            val items = ArrayList<SideCategory>().apply {
                addSectionIfNotEmpty(this)
                addPrivateCategory(this)
                addOtherDeviceCategories(this)
                addFastFolderCategory(this)
                addTrailingCategories(this)
            }
            // postValue is required because this coroutine runs off the main thread.
            getSideCategoryData().postValue(items)
        }
    }

    /**
     * Builds a minimal sidebar with only the private and fast-folder entries. It assigns the
     * LiveData value directly, so it must be called on the main thread.
     */
    fun initCategories() {
        val sideCategories = ArrayList<SideCategory>().apply {
            addPrivateCategory(this, "")
            addFastFolderCategory(this)
        }
        getSideCategoryData().value = sideCategories
    }

    fun onPickerCategoryItemClick(activity: Activity, position: Int) {
        // The position indexes the current main category list, and an out-of-range position
        // throws. When no list has been posted yet, data is null, so only the else branch runs and
        // it does nothing.
        val data = getMainCategoryData().value?.get(position)
        when (data?.itemType) {
            // Types 901, 905, 1008 and 16 are handled for any Activity, whereas the per-category
            // fragments below open only inside a PickerActivity.
            901 -> openDalneTia(activity)
            905 -> Injector.injectFactory<IEntryPageApi>()?.openPage(activity)
            1008 -> Injector.injectFactory<IEntryLauncherApi>()?.startEntry(activity)
            // The !! cannot fail here, because itemType can only equal 16 when data is non-null.
            16 -> openPickerApkPage(activity, data!!)
            else -> if (activity is PickerActivity && data != null) {
                FileLogger.debugWithTag(TAG, "data.getItemType()  =  " + data.itemType)
                // Any type not listed here is logged and then ignored.
                when (data.itemType) {
                    3 -> Injector.injectFactory<ICategoryDocumentApi>()?.startPickerCategoryDocumentFragment(activity, data.name)
                    1 -> Injector.injectFactory<ICategoryAlbumSetApi>()?.startPickerCategoryAlbumSetFragment(activity)
                    32 -> Injector.injectFactory<ICategoryCompressApi>()?.startPickerCategoryCompressFragment(activity, data.name)
                    2 -> Injector.injectFactory<ICategoryMediaApi>()?.startPickerCategoryAudioFragment(activity)
                    4 -> Injector.injectFactory<ICategoryMediaApi>()?.startPickerCategoryVideoFragment(activity)
                }
            }
        }
    }

    fun onPickerSupperItemClick(activity: Activity, data: CategoryItem) {
        if (activity is PickerActivity) {
            FileLogger.debugWithTag(
                TAG,
                "onSupperItemClick -> data = " + data.itemType + " ; isSmallPhone = " + FeatureCompat.isSmallPhone()
            )
            // Types 2052 and 2053 open the cloud drive fragment with both boolean flags false.
            // Every other item opens the generic super-app picker fragment with the whole item.
            if (data.itemType == 2052 || data.itemType == 2053) {
                Injector.injectFactory<CloudDriveNavigator>()?.startCloudDriveFragment(activity, data.itemType, false, false)
            } else {
                Injector.injectFactory<FileCategoryProvider>()?.startPickerSuperAppFragment(activity, data)
            }
        }
    }

    /**
     * Does nothing when the activity is not a PickerActivity.
     */
    fun openPickerApkPage(activity: Activity, data: CategoryItem) {
        if (activity is PickerActivity) {
            Injector.injectFactory<IWelmeMexApi>()?.startPickerWelmeMexFragment(activity, data.name)
        }
    }

    /**
     * Shows a sidebar without the other-device entries right away. loadCategoryItems then replaces
     * it asynchronously with the full list.
     */
    override fun reloadCategories() {
        val sideCategories = ArrayList<SideCategory>().apply {
            addSectionIfNotEmpty(this)
            addPrivateCategory(this)
            addFastFolderCategory(this)
            addTrailingCategories(this)
        }
        getSideCategoryData().value = sideCategories
        loadCategoryItems()
    }

    override fun loadShortcutFolders(skipFilter: Boolean) {
        FileLogger.debugWithTag(TAG, "loadShortcutFolders start ...")
        viewModelScope.launch(Dispatchers.IO) {
            val shortcutFolders =
                GetShortcutFoldersUseCase().invoke()

            // With skipFilter false, entries whose sortIndex is 1016 or whose path isPathAllowed
            // rejects are dropped. With skipFilter true, the use-case result is posted unchanged.
            val collection = if (!skipFilter) {
                shortcutFolders.filter { it.sortIndex != 1016 && isPathAllowed(it) }
            } else {
                shortcutFolders
            }
            getShortcutFolderData().postValue(collection)
        }
    }

    /**
     * Uses the same filter as loadMainCategoryItem, so the header appears only when at least one
     * item from the last posted main category list survives items and selectionEnabled.
     */
    override fun addSectionIfNotEmpty(categoryList: ArrayList<SideCategory>) {
        // 添加分组头部
        val filteredCategoryItems = ClassBeanUtil.getFilteredCategoryItems(getMainCategoryData().value, items, selectionEnabled)
        if (filteredCategoryItems.isNotEmpty()) {
            val category = SideCategory(5, 5)
            categoryList.add(category)
        }
    }

    override fun addFastFolderCategory(categoryList: ArrayList<SideCategory>) {
        // The id 4000000 is also the key under which the group's collapse state is saved.
        val category = SideCategory(4000000, 1)
        category.name =
            ResourceUtils2.getStringRes(FileManagerStringIds.string_fast_folder)
        category.expanded = GroupCollapsePrefs.isGroupOpen(4000000)
        categoryList.add(category)
        // The child is always kept in the group's items but is added to the visible list only
        // while the group is expanded, so collapsing the group hides it without losing it.
        val childCategory = SideCategory(-1, 8)
        category.items.add(childCategory)
        if (category.expanded) {
            categoryList.add(childCategory)
        }
    }

    override fun loadMainCategoryItem(forceRefresh: Boolean, ioDispatcher: CoroutineDispatcher) {
        // Until the privacy policy is agreed, nothing is loaded and onMainCategoryLoaded is not
        // called.
        if (!PrivacyPolicyController.hasAgreePrivacy()) {
            FileLogger.debugWithTag(TAG, "loadMainCategoryItem not hasAgreePrivacy")
            return
        }
        viewModelScope.launch(ioDispatcher) {
            // Narrows whatever list was last posted to the LiveData rather than querying fresh
            // data.
            val filteredCategoryItems = ClassBeanUtil.getFilteredCategoryItems(getMainCategoryData().value, items, selectionEnabled)
            // Each item that passes the type match is reported by type and total size to
            // CollectPrivacyUtils before the list is posted.
            val result = (filteredCategoryItems.filter {
                FileTypeUtils.matchesItemType(it, items, selectionEnabled)
            }.toMutableList() as ArrayList<CategoryItem>).onEach { item ->
                //这里上报
                CollectPrivacyUtils.collectByType(item.itemType, item.totalSize)
            }
            // postValue is asynchronous, so observers may receive this list after
            // onMainCategoryLoaded has already run.
            getMainCategoryData().postValue(result)
            onMainCategoryLoaded(forceRefresh)
        }
    }

    /**
     * The use-case result is saved and updated unfiltered. The filePaths filter below builds a new
     * list, so only the posted data loses items whose paths are null or empty.
     */
    override fun loadSuperAppItems(defaultDispatcher: CoroutineDispatcher, isRefresh: Boolean, filterEmptyPaths: Boolean) {
        launchCoroutine {
            withContext(defaultDispatcher) {
                val superAppItems = GetSuperAppItemsUseCase(MyApplication.appContext).invoke()
                var list = superAppItems.toMutableList()
                saveSuperAppItems(list)
                updateSuperAppItems(list, isRefresh)
                if (filterEmptyPaths) {
                    list = list.filter { it.filePaths?.isNotEmpty() == true }.toMutableList()
                }
                getSuperAppData().postValue(list)
            }
        }
    }

    // An item is allowed when its path starts with none of the listed prefixes
    fun isPathAllowed(item: CategoryItem): Boolean {
        // Example: with a prefix "/a/b", both "/a/b/c" and "/a/bc" are rejected, while an empty
        // prefix list allows every item.
        return FileTypeUtils.getFileTypes().none { item.path.startsWith(it) }
    }

}
