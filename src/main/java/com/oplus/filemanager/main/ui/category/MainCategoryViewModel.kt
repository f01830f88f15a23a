/*
 * Backs the main category screen and its side list: it builds a flat side list of group headers
 * and children, keeps the storage entries in a StateFlow, and refreshes the home grid's counts,
 * shortcut folders and source items in the background. Storage loading runs StorageInfoFetcher and
 * then caches the OTG path from the entries the state now holds, while the small update helpers
 * change entry objects in place and publish a copied state. Source items get their order and
 * on/off switch from one JSON list in preferences, which the sort step reads and writes back.
 * Clicks resolve a module through Injector and open an Activity on small phones or a Fragment
 * otherwise, followed by statistics events. Two daily reports, apk counts and source switch
 * status, are each gated by a stored timestamp.
 */
package com.oplus.filemanager.main.ui.category

import album.ICategoryAlbumSetApi
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import filemanager.category.CategoryItem
import cloud.CloudDriveService
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.FileLog
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.ResourceUtils
import com.velvatra.common.utils.ToastUtils
import com.google.gson.JsonSyntaxException
import com.oplus.filemanager.bean.SuperAppBean
import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.ui.uistate.StorageUiState
import com.oplus.filemanager.main.ui.usecase.ApkCountInfoQuery
import com.oplus.filemanager.main.ui.usecase.GetShortcutFoldersUseCase
import com.oplus.filemanager.main.ui.usecase.GetSuperAppItemsUseCase
import com.oplus.filemanager.main.utils.ClassBeanUtil
import compress.ICategoryCompressApi
import app.compat2.FeatureCompat
import app.compat2.StoragePathCompat
import com.velvatra.common.utils.UserManagerUtils
import document.ICategoryDocumentApi
import entry.IEntryLauncherApi
import entry.IEntryPageApi
import cloud2.CloudDriveNavigator
import java.text.Collator
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ICategoryMediaApi
import app.fileaction.FileActionProvider
import app.fileaction.ResultListener
import app.sidebar.SideCategory
import app.ui.collapse.GroupCollapsePrefs
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.ToastUtil
import filemanager.category.FileCategoryProvider
import app.animation.VolumeEnvironment

/**
 * Most loaders launch on viewModelScope, so their work is cancelled with the view model, and
 * results reach observers through LiveData posted from background threads or through uiState; the
 * open members let subclasses replace individual loaders.
 */
open class MainCategoryViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "MainCategoryViewModel"
        /**
         * First weight handed out by assignSortOrder, which counts upward from here one item at a
         * time.
         */
        private const val START_ORDER = 3000001
    }

    /**
     * Holds the id returned by resolveFileName and is passed back on the next call, so each load
     * hands the provider the previous registration id.
     */
    private var recycleBinListenerId: String? = null

    /**
     * Filled lazily by getInternalRootPath and not cleared anywhere in this class; volatile so a
     * value written on an IO thread is visible on the main thread, though two threads can both
     * compute it on first use.
     */
    @Volatile
    private var internalStoragePath: String? = null

    /**
     * Set on demand by getOtgRootPath and after each storage load by updateStoragePaths, which
     * also clears it when an OTG entry reports state 0.
     */
    @Volatile
    private var otgPath: String? = null

    @Volatile
    var recentFiles: List<*>? = null

    /**
     * Posted only from the recycle bin listener registered in loadRecycleBinSize.
     */
    var recycleBinSize = MutableLiveData<Pair<Int, Int>>()
        private set

    /**
     * Home grid categories; onCategoryItemClick reads them by position and loadMainCategoryItem
     * rewrites their counts in place.
     */
    var categoryItems = MutableLiveData<List<CategoryItem>>()
        private set

    var storageInfo = MutableLiveData<Any>()
        private set

    var superAppItems = MutableLiveData<List<CategoryItem>>()
        private set

    /**
     * Flat side list mixing group headers and children; a child is added only when its group is
     * open, while the header keeps it in its items either way.
     */
    val categoryList = MutableLiveData<List<Any>>()

    val shortcutFolders = MutableLiveData<List<CategoryItem>>()

    /** The side list of categories (side navigation, picker). */
    val categoryData = MutableLiveData<ArrayList<SideCategory>>()

    /** The home categories in their saved order, as side entries. */
    val categoryAppLiveData = MutableLiveData<ArrayList<SideCategory>>()

    /**
     * Written by StorageInfoFetcher and by the helpers below, which mutate entry objects and then
     * copy the state with a fresh list.
     */
    val uiState = MutableStateFlow(StorageUiState())

    /**
     * Only requestRefresh writes it in this class, and always with true.
     */
    private val _refreshFlow = MutableStateFlow(false)
    val refreshRequestFlow: StateFlow<Boolean> = _refreshFlow.asStateFlow()

    /**
     * Starts at -1; switchCloudDriveState moves it to 0 or 1, and only 1 counts as enabled in
     * isCloudDriveEnable.
     */
    var cloudDriveState = MutableLiveData<Int>(-1)
        private set

    /**
     * Resolved once on first access; when no implementation is injected it stays null and each
     * call made through it is skipped.
     */
    val cloudDrive: CloudDriveService? by lazy {
        Injector.injectFactory<CloudDriveService>()
    }

    /**
     * Fire-and-forget wrapper around loadStorageInfo; the dispatcher is forwarded, so the fetch
     * itself runs there rather than on viewModelScope's default.
     */
    open fun fetchStorageInfo(
        forceReload: Boolean,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        viewModelScope.launch {
            loadStorageInfo(forceReload, dispatcher)
        }
    }

    /**
     * Suspends the caller until the fetch and the path caching are both done, so code that awaits
     * it sees the updated OTG path.
     */
    suspend fun loadStorageInfo(forceReload: Boolean, dispatcher: CoroutineDispatcher) {
        withContext(dispatcher) {
            StorageInfoFetcher(forceReload, this@MainCategoryViewModel).fetch()
            // Paths are cached after the state update from the items the state now holds.
            updateStoragePaths(uiState.value.storageItems)
        }
    }

    /**
     * Merges an incoming DFM snapshot into each DfmStorage entry unless that entry is newer.
     * Example: entry refreshed at 200 and snapshot at 150 is skipped; a snapshot at 200 is copied,
     * since equal times do not count as older.
     */
    fun updateDfmItemFromState(dfmItem: StorageState.DfmStorage) {
        FileLog.d(TAG, "updateDFMItem $dfmItem")
        // This is a new list instance holding the same element objects, so copyFrom changes
        // items that the current state already holds.
        val newList = ArrayList(uiState.value.storageItems)
        for (item in newList) {
            if (item is StorageState.DfmStorage) {
                if (dfmItem.refreshTime < item.refreshTime) {
                    FileLog.d(TAG, "updateDFMItem item is old")
                    continue
                }
                item.copyFrom(dfmItem)
            }
        }

        // The entries were already changed in place above; this step publishes a state holding the
        // new list.
        uiState.update { oldState ->
            oldState.copy(storageItems = newList)
        }
    }

    /**
     * Sets the state of each device whose deviceId matches; entries with a null deviceList are
     * skipped, and an unknown id changes nothing but still publishes a copied state.
     */
    fun updateDeviceStatus(deviceId: String, status: Int) {
        FileLog.d(TAG, "updateDeviceStatus deviceId=$deviceId status=$status")
        val newList = ArrayList(uiState.value.storageItems)
        // Every device with a matching deviceId is updated, across all remote device entries.
        for (item in newList) {
            if (item is StorageState.RemoteDeviceStorage) {
                item.deviceList?.forEach {
                    if (it.deviceId == deviceId) {
                        it.state = status
                    }
                }
            }
        }

        uiState.update { oldState ->
            oldState.copy(storageItems = newList)
        }
    }

    /**
     * The add order fixes the side list order: files, the source group, fast folders, the file
     * list, then the recycle bin; the list is posted once, so observers never see it half built.
     */
    fun loadCategoryItemsAsync() {
        viewModelScope.launch(Dispatchers.IO) {
            val tempList = arrayListOf<Any>()
            addFileItems(tempList)
            addSuperAppItems(tempList)
            addFastFolderItems(tempList)
            addFileListItems(tempList)
            addRecycleBinItem(tempList)
            categoryList.postValue(tempList)
        }
    }

    fun updateOTGState(defaultDispatcher: CoroutineDispatcher = Dispatchers.IO) {
        // Launches resetItemSelection, which marks OTG entries as checking until the next storage
        // load replaces them.
        viewModelScope.launch { resetItemSelection(defaultDispatcher) }
    }

    /**
     * Marks every OTG entry as being checked (state 1) until the next storage load.
     */
    suspend fun resetItemSelection(
        dispatcher: CoroutineDispatcher
    ) {
        // The caller's coroutine waits for this block; the entries are mutated in place before the
        // copied state is published.
        withContext(dispatcher) {
            val updatedItems = ArrayList(uiState.value.storageItems)
            updatedItems.forEach {
                if (it is StorageState.OtgStorage) {
                    it.state = 1
                }
            }
            uiState.update {
                it.copy(storageItems = updatedItems)
            }
        }
    }

    /**
     * Subclasses may override this to do more than rebuild the side list.
     */
    open fun reload() {
        loadCategoryItemsAsync()
    }

    fun requestRefresh() {
        _refreshFlow.value = true
    }

    /**
     * Adds the fast folder header (id 4000000, type 1) with its open state from
     * GroupCollapsePrefs, plus one child of type 8.
     */
    fun addFastFolderItems(categoryList: ArrayList<Any>) {
        val fastFolderItem = SideCategory(4000000, 1)
        fastFolderItem.name = ResourceUtils2.getStringRes(R.string.string_fast_folder)
        fastFolderItem.expanded = GroupCollapsePrefs.isGroupOpen(4000000)
        categoryList.add(fastFolderItem)

        val emptyTipsItem = SideCategory(-1, 8)
        // The child always goes into the header's items, but into the flat list only when the
        // group is open.
        fastFolderItem.items.add(emptyTipsItem)
        if (fastFolderItem.expanded) {
            categoryList.add(emptyTipsItem)
        }
    }

    /**
     * Same pattern as the fast folder group: header 5000000 of type 1 and a single child
     * SideCategory(9, 9), shown only when open.
     */
    fun addFileListItems(categoryList: ArrayList<Any>) {
        val fileListItem = SideCategory(5000000, 1)
        fileListItem.name = ResourceUtils2.getStringRes(R.string.menu_file_list_label)
        fileListItem.expanded = GroupCollapsePrefs.isGroupOpen(5000000)
        categoryList.add(fileListItem)

        val fileListImageModel = SideCategory(9, 9)
        fileListItem.items.add(fileListImageModel)
        if (fileListItem.expanded) {
            categoryList.add(fileListImageModel)
        }
    }

    /**
     * Gives every item a sort weight; the items 2052 and 2053 use their item type as weight
     */
    private fun assignSortOrder(list: List<CategoryItem>): ArrayList<CategoryItem> {
        val newList = arrayListOf<CategoryItem>()
        // Example: item types [1, 2052, 3] get weights 3000001, 2052 and 3000002; the counter
        // advances only for items that take it. Callers use the weights set on the items, not the
        // returned list.
        var currentSortOrder = START_ORDER
        list.forEach {
            val itemType = it.itemType
            if (itemType == 2053 || itemType == 2052) {
                it.setSortWeight(it.itemType)
            } else {
                it.setSortWeight(currentSortOrder)
                currentSortOrder++
            }
        }
        return newList
    }

    /**
     * Both -1 and 0 switch to 1, any other value to 0. postValue applies later on the main thread,
     * so reading value right after this still gives the old state.
     */
    fun switchCloudDriveState() {
        val state = cloudDriveState.value ?: -1
        if (state != -1 && state != 0) {
            cloudDriveState.postValue(0)
        } else {
            cloudDriveState.postValue(1)
        }
    }

    /**
     * Queries only while the cache is empty; a null result leaves it empty, so the next call
     * queries again.
     */
    fun getOtgRootPath(): String? {
        if (otgPath == null) {
            otgPath = VolumeEnvironment.getOtgSdPath(MyApplication.appContext)
        }
        return otgPath
    }

    fun getExternalSdPath(): String? = VolumeEnvironment.getOtgSdPath(MyApplication.appContext)

    /** Paths of the mounted OTG volumes, from the last storage state. */
    fun getOtgPaths(): List<String>? =
        (uiState.value.storageItems.firstOrNull { it is StorageState.OtgStorage } as? StorageState.OtgStorage)?.otgPath

    /**
     * Same lazy caching as getOtgRootPath, with the internal storage path.
     */
    fun getInternalRootPath(): String? {
        if (internalStoragePath == null) {
            internalStoragePath = StoragePathCompat.getInternalStoragePath(MyApplication.appContext)
        }
        return internalStoragePath
    }

    fun isCloudDriveEnable(): Boolean {
        return (cloudDriveState.value ?: -1) == 1
    }

    /**
     * Returns at once until the privacy policy is agreed. Otherwise it rewrites counts on the
     * current item objects, reports each count for privacy collection, reposts the list and then
     * runs the daily apk report; an unset list posts an empty one.
     */
    open fun loadMainCategoryItem(hasStoragePermission: Boolean, ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
        if (!PrivacyPolicyController.hasAgreePrivacy()) {
            FileLog.d(TAG, "loadMainCategoryItem not hasAgreePrivacy")
            return
        }
        viewModelScope.launch(ioDispatcher) {
            val helper = CategoryHelperFactory()
            val items = categoryItems.value.orEmpty().onEach {
                // countByCategory's value is narrowed with toInt.
                it.count = helper.countByCategory(it.itemType).toInt()
            }
            items.forEach {
                CollectPrivacyUtils.collectByType(it.itemType, it.count.toLong())
            }
            categoryItems.postValue(items)
            reportApkCountInfo(hasStoragePermission)
        }
    }

    /**
     * Sets the side list synchronously through value, so it must run on the main thread; this
     * first list has no source group, which the async load started next adds.
     */
    fun initCategoryItems() {
        val tempList = arrayListOf<Any>()
        addFileItems(tempList)
        addFastFolderItems(tempList)
        addFileListItems(tempList)
        addRecycleBinItem(tempList)
        categoryList.value = tempList
        loadCategoryItemsAsync()
    }

    fun loadRecycleBinSize() {
        FileLog.d(TAG, "loadRecycleBinSize ")
        // Only the system user registers a listener; for other users recycleBinSize is never
        // posted here.
        if (UserManagerUtils.isSystemUser2(MyApplication.appContext)) {
            val recycleBinApi = Injector.injectFactory<FileActionProvider>()
            recycleBinListenerId = recycleBinApi?.resolveFileName(
                TAG,
                recycleBinListenerId,
                object : ResultListener {
                    // Each Long is narrowed with toInt; a missing result or a non-Long element
                    // becomes 0.
                    override fun onResult(result: kotlin.Pair<*, *>?) {
                        // (total bytes, file count)
                        recycleBinSize.postValue(Pair(((result?.first as? Long) ?: 0L).toInt(), ((result?.second as? Long) ?: 0L).toInt()))
                    }
                }
            )
        }
    }

    fun loadShortcutFolders() {
        FileLog.d(TAG, "loadShortcutFolders start ...")
        viewModelScope.launch(Dispatchers.IO) {
            // The use case runs on the IO dispatcher and its list is posted unchanged.
            val folders = GetShortcutFoldersUseCase().invoke()
            shortcutFolders.postValue(folders)
        }
    }

    fun loadSuperAppData(defaultDispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            // sortSuperAppItems also saves the switched-on items and posts them to superAppItems.
            // categoryItems stays the home grid's categories, which a tap on the grid reads by position.
            withContext(defaultDispatcher) {
                GetSuperAppItemsUseCase(MyApplication.appContext).invoke().also {
                    // Weights come from the use case's order, before sortSuperAppItems reorders
                    // the list by the saved order, so they reflect the unsorted order.
                    assignSortOrder(it)
                    sortSuperAppItems(it)
                }
            }
        }
    }

    fun addRecycleBinItem(categoryList: ArrayList<Any>) {
        // The recycle bin entry has no header and is always added, whatever the open state of any
        // group.
        categoryList.add(SideCategory(12, 12))
    }

    fun addSuperAppItems(categoryList: ArrayList<Any>) {
        // Before the first save there is no stored list: nothing is switched off yet.
        val superAppList = GsonUtil.toListSafe(
            PreferencesUtils.getString("super_app_status_list", "super_app_status_list_key"),
            SuperAppBean::class.java
        ).filterIsInstance<SuperAppBean>()

        // none is true for an empty list, which is why the next line also requires a non-empty
        // list.
        val isAllSwitchOff = superAppList.none { it.switchStatus }

        // Example: cloud drive off and two saved beans both switched off hides the group; an empty
        // saved list, any switched-on bean or an enabled cloud drive shows it.
        val shouldHideOfficeItem = !isCloudDriveEnable() && isAllSwitchOff && superAppList.isNotEmpty()

        if (shouldHideOfficeItem) {
            FileLog.d(TAG, "SuperApp items need to be hidden")
            return
        }

        val officeItem = SideCategory(3000000, 1)
        officeItem.name = ResourceUtils2.getStringRes(R.string.text_file_source)
        officeItem.expanded = GroupCollapsePrefs.isGroupOpen(3000000)
        categoryList.add(officeItem)

        // Single child of type 7, stored in the header's items and shown only when the group is
        // open.
        val emptyTipsItem = SideCategory(7, 7)

        officeItem.items.add(emptyTipsItem)

        if (officeItem.expanded) {
            categoryList.add(emptyTipsItem)
        }
    }

    /**
     * position indexes categoryItems, so get throws when it is out of range; with no list set, the
     * item is null and nothing happens. Types 901, 905, 1008 and 16 act from any Activity, all
     * others only from MainActivity.
     */
    fun onCategoryItemClick(activity: Activity, position: Int) {
        val categoryItem = categoryItems.value?.get(position)
        when (categoryItem?.itemType) {
            901 -> {
                openDalneTia(activity)
            }

            905 -> {
                val entryPageApi = Injector.injectFactory<IEntryPageApi>()
                entryPageApi?.openPage(activity)
            }

            1008 -> {
                val entryLauncherApi = Injector.injectFactory<IEntryLauncherApi>()
                entryLauncherApi?.startEntry(activity)
            }

            16 -> {
                categoryItem?.let { openApkPage(activity, it) }
            }

            else -> {
                if (activity is MainActivity && categoryItem != null) {
                    FileLog.d(TAG, "data.getItemType()  =  " + categoryItem.itemType)
                    when (categoryItem.itemType) {
                        // Each branch follows one pattern: small phones start an Activity, others
                        // a Fragment hosted by MainActivity, then a page exposure event with a
                        // fixed page name.
                        3 -> {
                            val documentApi = Injector.injectFactory<ICategoryDocumentApi>()
                            if (FeatureCompat.isSmallPhone()) {
                                documentApi?.startCategoryDocumentActivity(activity, categoryItem.name)
                            } else {
                                documentApi?.startCategoryDocumentFragment(activity, categoryItem.name)
                            }
                            StatisticsUtils.reportPageExposure(activity, "", "category_doc", "main")
                        }

                        1 -> {
                            val albumSetApi = Injector.injectFactory<ICategoryAlbumSetApi>()
                            if (FeatureCompat.isSmallPhone()) {
                                albumSetApi?.startAlbumSetActivity(activity)
                            } else {
                                albumSetApi?.startAlbumSetFragment(activity)
                            }
                            StatisticsUtils.reportPageExposure(activity, "", "category_image_set", "main")
                        }

                        32 -> {
                            val compressApi = Injector.injectFactory<ICategoryCompressApi>()
                            if (FeatureCompat.isSmallPhone()) {
                                compressApi?.startCompressActivity(activity, categoryItem.name)
                            } else {
                                compressApi?.startCompressFragment(activity, categoryItem.name)
                            }
                            StatisticsUtils.reportPageExposure(activity, "", "category_compress", "main")
                        }

                        2 -> {
                            val mediaApi = Injector.injectFactory<ICategoryMediaApi>()
                            if (FeatureCompat.isSmallPhone()) {
                                mediaApi?.startAudioActivity(activity)
                            } else {
                                mediaApi?.startAudioFragment(activity)
                            }
                            StatisticsUtils.reportPageExposure(activity, "", "category_audio", "main")
                        }

                        4 -> {
                            val mediaApi = Injector.injectFactory<ICategoryMediaApi>()
                            if (FeatureCompat.isSmallPhone()) {
                                mediaApi?.startVideoActivity(activity)
                            } else {
                                mediaApi?.startVideoFragment(activity)
                            }
                            StatisticsUtils.reportPageExposure(activity, "", "category_video", "main")
                        }
                    }
                    // Sent for each item type reaching this branch, including types with no
                    // matching case above.
                    StatisticsUtils.statisticsOnItemClick(activity, categoryItem.itemType)
                }
            }
        }
    }

    fun onSuperItemClick(activity: Activity, data: CategoryItem) {
        if (activity !is MainActivity) {
            return
        }
        val itemType = data.itemType
        val isSmallPhone = FeatureCompat.isSmallPhone()
        FileLog.d(
            TAG,
            "onSupperItemClick -> data = $itemType ; isSmallPhone = $isSmallPhone"
        )
        // 2052 and 2053, the same types assignSortOrder weights by their own type, open the cloud
        // drive page; every other item goes to FileCategoryProvider.
        if (data.itemType == 2052 || data.itemType == 2053) {
            Injector.injectFactory<CloudDriveNavigator>()?.startCloudDriveFragment(activity, data.itemType, false, false)
        } else {
            val superAppApi = Injector.injectFactory<FileCategoryProvider>()
            if (FeatureCompat.isSmallPhone()) {
                superAppApi?.onItemClick(activity, data)
            } else {
                superAppApi?.startSuperAppFragment(activity, data)
            }
        }
        // The extra 1005 event comes on top of the exposure and click events that follow for every
        // item.
        if (data.itemType == 1005) {
            StatisticsUtils.statisticsSimpleEvent(activity, "click_pc_connect")
        }
        StatisticsUtils.reportPageExposure(activity, "", data.name, "main")

        StatisticsUtils.statisticsOnItemClick(activity, data.itemType)
    }

    /**
     * Navigation happens only from MainActivity, but both statistics events are sent for any
     * Activity.
     */
    private fun openApkPage(activity: Activity, data: CategoryItem) {
        if (activity is MainActivity) {
            val welmeMexApi = Injector.injectFactory<IWelmeMexApi>()
            if (FeatureCompat.isSmallPhone()) {
                welmeMexApi?.startWelmeMexActivity(activity, data.name)
            } else {
                welmeMexApi?.startWelmeMexFragment(activity, data.name)
            }
        }
        StatisticsUtils.statisticsOnItemClick(activity, data.itemType)
        StatisticsUtils.reportPageExposure(activity, "", "category_apk", "main")
    }

    fun openDalneTia(activity: Activity, clouddriver_subtitle: String? = null) {
        // The enablement check runs on whatever package name cloudDrive gives; when it fails, the
        // method returns before any toast or event.
        val cloudName = cloudDrive?.getCloudPackageName(activity) ?: ""
        if (!KtAppUtils.checkAppEnabledWithDialog(activity, cloudName, R.string.cloud_service_disable_message)) {
            return
        }

        // The toast only informs; the cloud page is still opened below.
        if (UIConfigMonitor.isZoomWindowShowing()) {
            ToastUtil.show(R.string.toast_opened_without_window_mode)
        }

        // If openDalneTia throws, none of the tracking events below are sent.
        try {
            cloudDrive?.openDalneTia(activity)
            // A null subtitle sends the plain click event; any subtitle, including an empty one,
            // sends it as a parameter.
            if (clouddriver_subtitle == null) {
                StatisticsUtils.statisticsSimpleEvent(activity, "clouddriver_click")
            } else {
                StatisticsUtils.statisticsEvent(activity, "clouddriver_click", mapOf("cloud_driver_subtitle" to clouddriver_subtitle))
            }
            StatisticsUtils.reportPageExposure(activity, "", "cloud_disk", "main")
        } catch (e: Exception) {
            FileLog.e(TAG, "startCategoryActivity start DalneTia Error ->${e.message}")
        }
    }

    /**
     * Reports the apk counts at most once a day
     */
    fun reportApkCountInfo(hasStoragePermission: Boolean) {
        if (!hasStoragePermission) {
            FileLog.d(TAG, "reportApkCountInfo no storage permission.")
            return
        }
        val currentTimestamp = System.currentTimeMillis()
        // Example: last report at T and now T plus 23 hours skips; T plus 25 hours reports and
        // moves the stamp. The default 0 makes the first call report, and a clock set back before
        // T gives a negative gap, which skips.
        if (currentTimestamp - PreferencesUtils.getLong(key = "report_apk_count_time_stamp", default = 0L) < 86400000L) {
            FileLog.d(TAG, "reportApkCountInfo interval less than one day.")
            return
        }
        val apkCount = ApkCountInfoQuery().getApkCountInfo()
        val unInstalledCount = apkCount.first
        val installedCount = apkCount.second
        val context = MyApplication.appContext
        StatisticsUtils.statisticsEvent(
            context,
            "apk_count_info",
            mapOf(
                "un_installed_apk_count" to unInstalledCount.toString(),
                "install_apk_count" to installedCount.toString()
            )
        )
        // Stored only after the event is sent, so if the count query throws, the next call tries
        // again.
        PreferencesUtils.put(key = "report_apk_count_time_stamp", value = currentTimestamp)
    }

    /**
     * Writes package name, order and switch of every item as JSON under the keys that
     * addSuperAppItems and sortSuperAppItems read; with needNotify the same list is also posted.
     */
    fun saveMainSuperAppData(superAppList: List<CategoryItem>, needNotify: Boolean = false) {
        FileLog.d(TAG, "saveMainEditSourceData start")
        viewModelScope.launch(Dispatchers.IO) {
            val beans = superAppList.map { SuperAppBean(it.packageName, it.order, it.isSwitchOn) }
            PreferencesUtils.putString("super_app_status_list", "super_app_status_list_key", GsonUtil.toJson2(beans))
            if (needNotify) {
                superAppItems.postValue(superAppList)
            }
        }
    }

    /**
     * State 2 queries the OTG path again, state 0 clears it and other states leave it as is; with
     * several OTG entries the last matching one decides.
     */
    private fun updateStoragePaths(list: List<StorageState>) {
        for (item in list) {
            if (item is StorageState.OtgStorage) {
                if (item.state == 2) {
                    otgPath = VolumeEnvironment.getOtgSdPath(MyApplication.appContext)
                    continue
                }
                if (item.state == 0) {
                    otgPath = null
                }
            }
        }
    }

    /**
     * Applies the saved order and switch status, sorts by order and then by name
     */
    internal fun sortSuperAppItems(list: MutableList<CategoryItem>) {
        // Before the first save there is no stored list: every item is switched on.
        val superAppList = GsonUtil.toListSafe(
            PreferencesUtils.getString("super_app_status_list", "super_app_status_list_key"),
            SuperAppBean::class.java
        ).filterIsInstance<SuperAppBean>()
        // An item with no saved bean gets Int.MAX_VALUE and stays switched on, so newly found
        // sources sort after saved ones.
        list.forEach { item ->
            val bean = superAppList.find { it.packageName == item.packageName }
            item.setOrder(bean?.order ?: Int.MAX_VALUE)
            item.setSwitchOn(bean?.switchStatus ?: true)
        }
        val collator = Collator.getInstance(Locale.getDefault())
        // Sorts the caller's list in place. Example: orders 2, MAX and MAX named B and A give the
        // order-2 item first, then A, then B by locale collation.
        list.sortWith(compareBy<CategoryItem> { it.order }.thenBy(collator) { it.name })
        // Every item is written back with its switch, so a switched-off source stays off at the
        // next start, and posted to superAppItems (the side list hides switched-off ones outside
        // edit mode). The full sorted list also goes to the daily tracking.
        saveMainSuperAppData(list.toMutableList(), true)
        // Receives the list in its sorted order.
        trackSourceSwitchDaily(list)
    }

    private fun addFileItems(categoryList: ArrayList<Any>) {
        categoryList.add(SideCategory(5, 5))
    }

    /**
     * The stamp is stored before the upload is launched, so a failed upload is not repeated until
     * another day passes; the catches cover only the synchronous part, not the launched coroutine.
     */
    private fun trackSourceSwitchDaily(list: List<CategoryItem>) {
        try {
            val lastInTimestamp = PreferencesUtils.getLong(
                key = "source_switch_first_in_timestamp",
                default = 0L
            )

            val currentTimestamp = System.currentTimeMillis()
            // abs lets a clock set back by more than a day also count as a day passed.
            val duration = abs(currentTimestamp - lastInTimestamp)

            // 86,400,000 ms, the same one-day gap as the literal in reportApkCountInfo.
            val oneDay = 24L * 60 * 60 * 1000

            if (duration > oneDay) {
                PreferencesUtils.put(key = "source_switch_first_in_timestamp", value = currentTimestamp)

                viewModelScope.launch(Dispatchers.IO) {
                    SourceSwitchStatusUploader(
                        list,
                        duration
                    ).upload()
                }
            }

        } catch (e: JsonSyntaxException) {
            FileLog.w(
                TAG,
                "JSON parsing error: ${e.message}"
            )
        } catch (e: NumberFormatException) {
            FileLog.w(
                TAG,
                "Error converting string to Long: ${e.message}"
            )
        }
    }


    /**
     * These getters return the same LiveData instances the fields hold, so callers can observe
     * them or set values on them.
     */
    fun getSideCategoryData(): MutableLiveData<ArrayList<SideCategory>> = categoryData

    fun getMainCategoryData(): MutableLiveData<List<CategoryItem>> = categoryItems

    fun getShortcutFolderData(): MutableLiveData<List<CategoryItem>> = shortcutFolders

    fun getSuperAppData(): MutableLiveData<List<CategoryItem>> = superAppItems

    /**
     * Runs the block on viewModelScope's default dispatcher and returns its Job.
     */
    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    open fun reloadCategories() {
        reload()
    }

    open fun loadCategoryItems() {
        loadCategoryItemsAsync()
    }

    /** Loads the home categories; the first-partner check is the subclasses' concern. */
    open fun loadMainCategories(skipCheckFirstPartner: Boolean, ioDispatcher: CoroutineDispatcher) {
        // skipCheckFirstPartner is not used here, and storage permission is passed as granted.
        loadMainCategoryItem(true, ioDispatcher)
    }

    /**
     * skipFilter is ignored here; subclasses may use it.
     */
    open fun loadShortcutFolders(skipFilter: Boolean) {
        loadShortcutFolders()
    }

    open fun loadSuperAppItems(defaultDispatcher: CoroutineDispatcher, isRefresh: Boolean, filterEmptyPaths: Boolean) {
        // isRefresh and filterEmptyPaths are ignored here and only the dispatcher is forwarded.
        loadSuperAppData(defaultDispatcher)
    }

    /** After the home categories are posted: the daily apk count report. */
    fun onMainCategoryLoaded(forceRefresh: Boolean) {
        // forceRefresh goes in as the hasStoragePermission argument, so false skips the report.
        reportApkCountInfo(forceRefresh)
    }

    fun saveSuperAppItems(list: List<CategoryItem>) {
        saveMainSuperAppData(list)
    }

    /**
     * Weights are set on the caller's items in place; the list is posted only when isRefresh is
     * true.
     */
    fun updateSuperAppItems(list: MutableList<CategoryItem>, isRefresh: Boolean) {
        assignSortOrder(list)
        if (isRefresh) {
            superAppItems.postValue(list)
        }
    }

    /** Header of the home categories in the side list. */
    open fun addSectionIfNotEmpty(categoryList: ArrayList<SideCategory>) {
        // Added without any check here; subclasses may override it.
        categoryList.add(SideCategory(5, 5))
    }

    /** The private safe entry (1013). */
    fun addPrivateCategory(categoryList: ArrayList<SideCategory>, hint: String = "") {
        // Type 11, as used by the recycle bin entry in addTrailingCategories.
        val category = SideCategory(1013, 11)
        category.hint = hint
        categoryList.add(category)
    }

    /** The storages of other devices: DFM (2054) and remote devices. */
    fun addOtherDeviceCategories(categoryList: ArrayList<SideCategory>) {
        // Adds one 2054 entry for each DfmStorage entry in the current state; no entries in state
        // means nothing is added.
        for (item in uiState.value.storageItems) {
            if (item is StorageState.DfmStorage) {
                categoryList.add(SideCategory(2054, 10))
            }
        }
    }

    open fun addFastFolderCategory(categoryList: ArrayList<SideCategory>) {
        // Unlike addFastFolderItems, this header gets no name and no child, only its open state.
        val category = SideCategory(4000000, 1)
        category.expanded = GroupCollapsePrefs.isGroupOpen(4000000)
        categoryList.add(category)
    }

    /** The last entries of the side list: the recycle bin and the closing divider. */
    fun addTrailingCategories(categoryList: ArrayList<SideCategory>) {
        categoryList.add(SideCategory(1001, 11))
        categoryList.add(SideCategory(1014, 3))
    }
}
