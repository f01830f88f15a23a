/*
 * Builds the side panel's flat row list and publishes it in categoryData, in a fixed order: recent
 * and the new group, classification, tools, storage, cloud, then the source, shortcut folder and
 * label sections, closed by a divider. loadInitialCategories posts a first list straight away and
 * then calls loadCategoriesAsync, which rebuilds the list on the IO dispatcher with the tool rows
 * added and posts it again. Storage rows come from the shared uiState. Edit mode is an Int in
 * editState. Reordered rows are saved either as source status JSON or by item type.
 */
package app.category3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.res.DrawableResources
import app.sidebar.SideCategory
import app.ui.collapse.GroupCollapsePrefs
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.ResourceUtils2
import com.oplus.filemanager.bean.SuperAppBean
import com.oplus.filemanager.main.ui.category.MainCategoryViewModel
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.utils.ClassBeanUtil
import filemanager.category.CategoryItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.lifecycle.LiveData
import com.velvatra.common.utils.Injector
import shortcutapi.ShortcutFolderApi
import com.oplus.filemanager.parentchild.ui.saveItemTypesLambda

class CategoryListViewModel : MainCategoryViewModel() {

    companion object {
        private const val TAG = "MainParentViewModel"
        private const val CATEGORY_NEW_ID = 1000000
        private const val CATEGORY_CLASSIFY_ID = 2000000
    }

    init {
        // Seeds the storage state with a phone entry, so addStorageItems emits the phone row
        // (1006) before any real storage info has loaded.
        val storageStates = arrayListOf<StorageState>(StorageState.PhoneStorage(0, 0, false))
        uiState.update { state ->
            state.copy(storageItems = ArrayList(storageStates))
        }
    }

    override fun reloadCategories() {
        loadCategoriesAsync()
    }

    /**
     * Maps each item to a type 11 row whose id is its sortIndex. With resetSortIndex, the input
     * items' sortIndex is rewritten in place; for example, types [null, 2052, 5] give 3000001,
     * 2052, 3000002.
     */
    fun buildSuperAppItems(superAppList: List<CategoryItem>, resetSortIndex: Boolean = true): ArrayList<SideCategory> {
        val items = ArrayList<SideCategory>()
        var sortIndex = 3000001
        for (superApp in superAppList) {
            if (resetSortIndex) {
                // Types 2052 and 2053 use their type as sort index, all others get consecutive indexes
                if (superApp.type == null || superApp.type != 2053) {
                    if (superApp.type == null || superApp.type != 2052) {
                        superApp.sortIndex = sortIndex
                        sortIndex++
                    } else {
                        superApp.sortIndex = superApp.type
                    }
                } else {
                    superApp.sortIndex = superApp.type
                }
            }
            // sortIndex can only still be null here when resetSortIndex is false, and then the !!
            // throws.
            val category = SideCategory(superApp.sortIndex!!.toInt(), 11)
            category.name = superApp.name!!
            // A side row takes its icon resource in itemCount (the item holds it in its icon res).
            category.itemCount = superApp.iconRes
            category.icon = superApp.icon
            // Every source row gets the same position, 3000000.
            category.position = 3000000
            category.selected = superApp.isSelected
            // The side list's switch shows and sets the saved switch status under this name.
            category.visible = superApp.isSwitchOn
            category.packageName = superApp.packageName
            items.add(category)
        }
        return items
    }

    /**
     * The divider (type 6) is always kept as a child in the header's items, but it goes into the
     * flat list only when the saved collapse state says the group is open.
     */
    fun addClassificationItem(list: ArrayList<SideCategory>) {
        val classifyCategory = SideCategory(CATEGORY_CLASSIFY_ID, 1)
        classifyCategory.name = ResourceUtils2.getStringRes(FileManagerStringIds.string_classification)
        classifyCategory.expanded = GroupCollapsePrefs.isGroupOpen(CATEGORY_CLASSIFY_ID)
        list.add(classifyCategory)

        val divider = SideCategory(-1, 6)
        classifyCategory.items.add(divider)
        if (classifyCategory.expanded) {
            list.add(divider)
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. There is no addToolItems call here, so the
     * recycle bin row appears only once the async pass posts its list.
     */
    fun loadInitialCategories() {
        val initList = ArrayList<SideCategory>()
        addRecentAndNewItems(initList)
        addClassificationItem(initList)
        addStorageItems(initList)
        addCloudItems(initList)
        addSuperAppSideItems(initList)
        val divider = SideCategory(1014, 3)
        initList.add(divider)
        Logger2.debugWithTag(TAG, "loadInitCategoryList  $initList")
        categoryData.value = initList
        loadCategoriesAsync()
    }

    /**
     * The recent row carries its icon resource in itemCount, as the source rows do. The new group
     * follows the same child-divider pattern as classification, with a type 5 divider.
     */
    fun addRecentAndNewItems(list: ArrayList<SideCategory>) {
        val divider1 = SideCategory(1019, 13)
        list.add(divider1)

        val recent = SideCategory(1003, 2)
        recent.name = ResourceUtils2.getStringRes(FileManagerStringIds.main_tab_recently)
        recent.itemCount = DrawableResources.ic_recent_doc_pad
        list.add(recent)

        val categoryNew = SideCategory(CATEGORY_NEW_ID, 1)
        categoryNew.name = ResourceUtils2.getStringRes(FileManagerStringIds.dialog_status_file_position_new)
        categoryNew.expanded = GroupCollapsePrefs.isGroupOpen(CATEGORY_NEW_ID)
        list.add(categoryNew)

        val divider2 = SideCategory(-1, 5)
        categoryNew.items.add(divider2)
        if (categoryNew.expanded) {
            list.add(divider2)
        }
    }

    /**
     * Does nothing until privacy has been agreed. Otherwise it posts the saved home categories to
     * categoryAppLiveData, which getStorageItems exposes.
     */
    override fun loadMainCategories(skipCheckFirstPartner: Boolean, ioDispatcher: CoroutineDispatcher) {
        if (!PrivacyPolicyController.hasAgreePrivacy()) {
            Logger2.debugWithTag(TAG, "loadMainCategoryItem not hasAgreePrivacy")
            return
        }
        val items = ClassBeanUtil.getSavedCategoryItems()
        categoryAppLiveData.postValue(items)
        loadCategoryItems()
    }

    /**
     * Runs on IO, so it must use postValue. The order of the add calls is the order of the rows.
     */
    fun loadCategoriesAsync() {
        viewModelScope.launch(Dispatchers.IO) {
            val resultList = ArrayList<SideCategory>()
            addRecentAndNewItems(resultList)
            addClassificationItem(resultList)
            addToolItems(resultList)
            addStorageItems(resultList)
            addCloudItems(resultList)
            addSuperAppSideItems(resultList)
            val divider = SideCategory(1014, 3)
            resultList.add(divider)
            Logger2.debugWithTag(TAG, "loadInitCategoryList  $resultList")
            categoryData.postValue(resultList)
        }
    }

    /**
     * Each row's index becomes its saved order, and visible becomes its switch status; for
     * example, [A on, B off] is saved as (A,0,true), (B,1,false). The list is read on the IO
     * thread after this returns, so changing it afterwards changes what is saved.
     */
    fun saveEditSourceData(sourceList: ArrayList<SideCategory>) {
        Logger2.debugWithTag(TAG, "saveCategoryEditSourceData start")

        viewModelScope.launch(Dispatchers.IO) {
            val saveList = ArrayList<SuperAppBean>()
            sourceList.forEachIndexed { index, category ->
                saveList.add(SuperAppBean(category.packageName, index, category.visible))
            }

            val flatternData = GsonUtil.toJsonSafe(saveList)
            PreferenceUtils.putValue("super_app_status_list", "super_app_status_list_key", flatternData)
        }
    }

    /**
     * Starts at -1, which counts as not editing. The first changeEditState sets it to 1, and later
     * calls switch between 1 and 0.
     */
    private val editState = MutableLiveData(-1)

    /** Storage entries of the side list, built from the storage state. */
    /** Remote device entries of the side list. */
    private val deviceItems = MutableLiveData<List<SideCategory>>()

    /** (category type, count) of a category whose files were deleted. */
    private val deleteCount = MutableLiveData<Pair<Int, Long>>()

    /**
     * Emits the storage entries each time uiState changes.
     */
    val storageUiState: Flow<List<StorageState>> = uiState.map { it.storageItems }

    fun getEditState(): LiveData<Int> = editState

    fun isEditMode(): Boolean = editState.value == 1

    fun changeEditState() {
        // Uses setValue, so it must be called on the main thread.
        editState.value = if (isEditMode()) 0 else 1
    }

    /** Leaving edit mode may have switched sources on or off: the source list is read again. */
    fun onEditStateChanged() {
        if (!isEditMode()) {
            loadSuperAppData()
        }
    }

    /** The classification panel's entries (the home categories in their saved order). */
    fun getStorageItems(): LiveData<ArrayList<SideCategory>> = categoryAppLiveData

    fun getDeviceItems(): LiveData<List<SideCategory>> = deviceItems

    fun getDeleteCount(): MutableLiveData<Pair<Int, Long>> = deleteCount

    /**
     * If no ShortcutFolderApi is injected, nothing is added, but the shortcut folders are still
     * reloaded.
     */
    suspend fun addShortcutFolders(paths: List<String>) {
        Injector.injectFactory<ShortcutFolderApi>()?.addShortcutFolders(paths)
        loadShortcutFolders()
    }

    fun getMountedOtgList(): List<String> {
        // Takes the paths of the first OTG entry, or an empty list when there is no OTG entry or
        // it has no paths.
        val otg = uiState.value.storageItems.firstOrNull { it is StorageState.OtgStorage } as? StorageState.OtgStorage
        return otg?.otgPath.orEmpty()
    }

    fun initData() {
        loadInitialCategories()
    }

    /** The home categories' counts depend on which volumes are mounted. */
    fun loadCategoryData(mountedPaths: List<String>?) {
        // Logs the count (null when no list is given) and reloads through loadMainCategories,
        // which keeps its privacy check.
        Logger2.debugWithTag(TAG, "loadCategoryData mounted ${mountedPaths?.size}")
        loadMainCategories(false, Dispatchers.IO)
    }

    fun loadStorageData(forceReload: Boolean) {
        // Runs on the main dispatcher of viewModelScope. loadStorageInfo is handed the IO
        // dispatcher, and the device rows are then set with setValue on the main thread.
        viewModelScope.launch {
            loadStorageInfo(forceReload, Dispatchers.IO)
            val devices = ArrayList<SideCategory>()
            addOtherDeviceCategories(devices)
            deviceItems.value = devices
        }
    }

    fun checkOtgState() {
        updateOTGState()
    }

    fun saveCategoryOrder(list: ArrayList<SideCategory>) {
        // A row with a package name marks the list as source rows, which go to preferences. For
        // example, storage rows, all with empty package names, are saved by item type instead.
        if (list.any { it.packageName.isNotEmpty() }) {
            saveEditSourceData(list)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                saveItemTypesLambda(list)
            }
        }
    }

    /** Phone, SD card, OTG and private safe entries, in the order the storage state holds them. */
    fun addStorageItems(list: ArrayList<SideCategory>) {
        // Skips SD and OTG entries whose state is 0, a private safe that is not showing, and any
        // other state kind. For example, [Phone, SdCard state 0, Otg state 2] gives 1006, 1007.
        for (state in uiState.value.storageItems) {
            val type = when (state) {
                is StorageState.PhoneStorage -> 1006
                is StorageState.SdCardStorage -> if (state.state != 0) 1009 else continue
                is StorageState.OtgStorage -> if (state.state != 0) 1007 else continue
                is StorageState.PrivateSafeStorage -> if (state.isShowing) 1013 else continue
                else -> continue
            }
            list.add(SideCategory(type, 10))
        }
    }

    /** The cloud drive entry (901) when the cloud drive is there. */
    fun addCloudItems(list: ArrayList<SideCategory>) {
        // Adds only one cloud row, however many cloud entries the state holds.
        if (uiState.value.storageItems.any { it is StorageState.DalneTiaStorage }) {
            list.add(SideCategory(901, 10))
        }
    }

    /** The tools: the recycle bin. */
    fun addToolItems(list: ArrayList<SideCategory>) {
        // The recycle bin uses row type 2, the same type as the recent row.
        val recycleBin = SideCategory(1001, 2)
        recycleBin.name = ResourceUtils2.getStringRes(FileManagerStringIds.text_recycle_bin)
        list.add(recycleBin)
    }

    /**
     * The groups of the sources, the shortcut folders and the labels, each with the panel that lists
     * them (the panels take their lists from the side adapter).
     */
    fun addSuperAppSideItems(list: ArrayList<SideCategory>) {
        // The sections are collected as Any. filterIsInstanceTo copies only the SideCategory
        // elements into list, in order, and drops everything else.
        val sections = ArrayList<Any>()
        addSuperAppItems(sections)
        addFastFolderItems(sections)
        addFileListItems(sections)
        sections.filterIsInstanceTo(list)
    }
}
