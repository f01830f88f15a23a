/*
 * Builds and shows the "more" popup for a file selection: it decides which action titles appear
 * and sends clicks to callbacks. showMoreMenu creates the ListPopup once. loadItemsAsync then
 * works out the titles on a worker thread through getShouldDisplayList and, back on the UI thread,
 * stores them in displayItems and shows the popup at the navigation_more view. A click reads the
 * title at its position in displayItems and matches it against string resources, so displayItems
 * must stay in the same order as the rows given to the popup. onDestroy dismisses the popup and
 * cancels queued work by the tag that MoreItemTask uses.
 */
package com.velvatra.common.controller

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import app.base.BaseFileBean
import app.category.OtaConfig
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatisticsUtils
import app.compat2.FeatureCompat
import app.fileoperate.DropHandler
import ui.hooks.ActivityHook
import popup.ListItem
import popup.ListPopup
import app.thread.NamedRunnable
import app.thread.PriorityTask
import java.io.File

class MoreItemController(lifecycle: Lifecycle) : BaseLifeController {
    /**
     * Created by createPopup and set back to null in onDestroy; every use goes through ?., so
     * calls that arrive after destruction do nothing to the popup.
     */
    private var moreMenuPopup: ListPopup? = null
    /**
     * Action titles in row order: index i is the title of popup row i, which the click listener
     * reads. It is written and read only on the UI thread.
     */
    private val displayItems: MutableList<String> = mutableListOf()

    init {
        // Registering here lets the lifecycle call onDestroy, which dismisses the popup and
        // cancels queued loads.
        lifecycle.addObserver(this)
    }

    /**
     * Supplied by the caller for each request; each flag gates one action in getShouldDisplayList
     * and is combined with checks on the selection: isSupportDalneTia gates the cloud item, and
     * the others gate compress, encryption and shortcut.
     */
    data class SupportConfig(
        val isSupportCompress: Boolean,
        val isSupportDalneTia: Boolean,
        val isSupportEncryption: Boolean,
        val isSupportShortCut: Boolean,
    )

    companion object {
        /**
         * Shared by all instances and read only for titles without their own branch in
         * getShouldDisplayList: below 6 all such titles are shown, at exactly 6 only the detail
         * title, and at 7 or above none of them.
         */
        var menuLevel: Int = 0

        fun canEncrypt(selectList: List<BaseFileBean>): Boolean {
            // On AOSP the result depends only on whether one package is installed and does not
            // look at the selection; otherwise it needs the flexible-window SDK and no directory
            // in the selection.
            if (FeatureCompat.isAosp()) {
                return PackageUtils.isAppInstalled(MyApplication.context, "com.oplus.encryption")
            }
            return FeatureCompat.isFlexibleWindowSdk() && !JavaFileHelper.containsDirectory(selectList)
        }

        fun isCloudFunctionShown(): Boolean =
            PreferencesUtils.getBoolean(key = "cloud_function_show", default = true)

        /**
         * Depends only on the preference; selectList is not read.
         */
        fun isCloudMenuAllowed(selectList: List<BaseFileBean>): Boolean = isCloudFunctionShown()

        fun isShortcutAllowed(selectList: List<BaseFileBean>?): Boolean {
            // Null, empty or multi-item selections never get a shortcut; only a single item whose
            // type is outside the excluded set does.
            if (selectList == null) return false
            if (selectList.size != 1) return false
            // file types for which no shortcut is offered
            val type = selectList[0].localType
            return type != 64 &&
                type != 1895825411 &&
                type != 1895825412 &&
                type != 1895825413 &&
                type != 1895825414 &&
                type != 1895825415 &&
                type != 1895825416 &&
                type != 1895825417 &&
                type != 1895825418 &&
                type != 1895825419
        }
    }

    /**
     * Runs the menu computation through ThreadManager at HIGH priority on a normal thread. The tag
     * is the same string onDestroy passes to cancelTask, which is how queued loads are cancelled.
     */
    class MoreItemTask(
        runnable: NamedRunnable
    ) : PriorityTask(
        runnable,
        null,
        ThreadManager.getInstance()
    ) {
        override val priority: ThreadPriority
            get() = ThreadPriority.HIGH
        override val threadType: ThreadType
            get() = ThreadType.NORMAL_THREAD

        init {
             // tag is a getter that returns a constant, so reading it while the object is still
             // being initialised already gives the final string used to name the thread.
             runnable.threadName = tag
        }
        override val tag: String
            get() = "com.velvatra.common.controller.MoreItemController"
    }

    /**
     * Clears and refills displayItems in the same order as the returned list, so click positions
     * map back to action titles. It touches displayItems, so call it on the UI thread.
     */
    fun buildDisplayItems(selectList: List<BaseFileBean>, supportConfig: SupportConfig): List<ListItem> {
        val listItemList = mutableListOf<ListItem>()
        val shouldDisplayList = getShouldDisplayList(selectList, supportConfig)
        displayItems.clear()
        // One builder is reused, and reset() clears the previous item's fields before each build
        // so no title or state carries over to the next row.
        val listBuilder = ListItem.ListItemBuilder()
        shouldDisplayList.forEach { action ->
            displayItems.add(action)
            val listItem = listBuilder.reset().setTitle(action).setIsEnable(true).build()
            listItemList.add(listItem)
        }
        return listItemList
    }

    /**
     * The titles are computed off the UI thread because the open-with check queries the package
     * manager for matching activities.
     */
    fun loadItemsAsync(
        selectList: List<BaseFileBean>,
        supportConfig: SupportConfig,
        activity: ComponentActivity
    ) {
        val task = MoreItemTask(NamedRunnable({
            val actions = getShouldDisplayList(selectList, supportConfig)
            activity.runOnUiThread {
                // When the popup is already visible the fresh result is discarded, so the rows on
                // screen never get out of step with displayItems. When the popup is null this
                // still refills displayItems, but setItemList and show do nothing.
                if (moreMenuPopup?.isShowing != true) {
                    // displayItems is updated before the popup receives its rows, so a click
                    // position always maps to a title from this list.
                    displayItems.clear()
                    displayItems.addAll(actions)
                    val listBuilder = ListItem.ListItemBuilder()
                    val items = actions.map { listBuilder.reset().setTitle(it).setIsEnable(true).build() }
                    moreMenuPopup?.setItemList(items)
                    // The activity may have finished while the worker ran; the rows are still
                    // stored, but show is skipped.
                    if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                    moreMenuPopup?.show(activity.findViewById(R.id.navigation_more))
                }
            }
        }, "MoreItemController"))
        ThreadManager.getInstance().submitCancelable(task)
    }

    /**
     * False both before createPopup and after onDestroy.
     */
    fun isMenuShowing(): Boolean = moreMenuPopup?.isShowing ?: false

    fun createPopup(activity: ComponentActivity, activityHook: ActivityHook?, actionListener: MoreItemClickListener?) {
        // Only the first call creates the popup and binds the click listener; later calls with a
        // different hook or listener keep the ones bound first.
        if (moreMenuPopup == null) {
            moreMenuPopup = ListPopup(activity)
            moreMenuPopup?.setOutsideTouchDismiss(true)
            bindClickListener(activityHook, activity, actionListener)
        }
    }

    fun showMoreMenu(activity: ComponentActivity, selectList: List<BaseFileBean>, supportConfig: SupportConfig, activityHook: ActivityHook?, actionListener: MoreItemClickListener?) {
        createPopup(activity, activityHook, actionListener)
        val selectSize = selectList.size
        FileLogger.debugWithTag("MoreItemController", "MoreItemController selectList size=$selectSize")
        // An empty selection still creates the popup, but nothing is loaded or shown.
        if (selectSize == 0) return
        loadItemsAsync(selectList, supportConfig, activity)
    }

    fun showWithListener(
        mActivity: BaseVMActivity,
        selectList: List<BaseFileBean>,
        supportConfig: SupportConfig,
        moreItemClickListener: MoreItemClickListener
    ) {
        // Passes only the listener, so the hook side of every click branch does nothing.
        showMoreMenu(mActivity, selectList, supportConfig, null, moreItemClickListener)
    }

    fun showWithOperator(
        activity: ComponentActivity,
        selectList: List<BaseFileBean>,
        supportConfig: SupportConfig,
        fileOperator: ActivityHook
    ) {
        // Passes only the hook, so the listener side of every click branch does nothing.
        showMoreMenu(activity,selectList,supportConfig ,fileOperator,null)
    }

    private fun bindClickListener(activityHook: ActivityHook?, activity: ComponentActivity, actionListener: MoreItemClickListener?) {
        moreMenuPopup?.setOnItemClickListener { _, _, position, _ ->
            if (FileManagerUtils.isClickTooFastAt(101)) return@setOnItemClickListener
            // A position outside displayItems skips the dispatch but still dismisses the popup.
            if (position in displayItems.indices) {
                // The title is matched against string resources looked up at click time, so a row
                // only acts if the array entry equals one of these strings; a title with no branch
                // simply dismisses the popup.
                when (val item = displayItems[position]) {
                    MyApplication.context.getString(R.string.menu_file_list_copy) ->  {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click copy")
                        activityHook?.onSearchClosed(activity)
                        actionListener?.onActivityStarted(activity)
                    }
                    MyApplication.context.getString(R.string.menu_file_list_compress) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click compress")
                        activityHook?.onPrepareMenu(activity)
                        actionListener?.onActivityPostCreated(activity)
                        StatisticsUtils.reportEvent(activity, "compress_action")
                    }
                    MyApplication.context.getString(R.string.menu_file_list_decompress) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click decompress")
                        activityHook?.onBackPressedHandled(activity)
                        actionListener?.onActivityPaused(activity)
                        StatisticsUtils.reportEvent(activity, "uncompress_action")
                    }
                    MyApplication.context.getString(R.string.menu_file_list_rename) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click rename")
                        activityHook?.onCreateOptionsMenu(activity)
                        actionListener?.onActivityResumed(activity)
                        StatisticsUtils.reportEvent(activity, "rename_action")
                    }
                    MyApplication.context.getString(R.string.encryption_item_menu) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click encryption")
                        activityHook?.onDestroy2(activity)
                        actionListener?.createDelegate(activity)
                    }

                    MyApplication.context.getString(R.string.detail_message) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click detail")
                        activityHook?.onNavigateUp(activity)
                        actionListener?.onActivitySaveInstanceState(activity)
                        StatisticsUtils.reportEvent(activity, "detail_action")
                    }
                    MyApplication.context.getString(R.string.open_with) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click open with")
                        activityHook?.onSearchOpened(activity)
                        actionListener?.onActivityStopped(activity)
                        StatisticsUtils.reportEvent(activity, "open_with_action")
                    }
                    MyApplication.context.getString(R.string.cloud_disk_item_menu) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click cloud drive")
                        activityHook?.onResume(activity)
                        actionListener?.onActivityCreated(activity)
                    }

                    MyApplication.context.getString(R.string.menu_file_create_shortcut) ->
                    {
                        FileLogger.debugWithTag("MoreItemController", "MoreItemController click create shortcut")
                        activityHook?.onSelectionCleared(activity)
                        actionListener?.onActivityDestroyed(activity)
                    }
                }
            }
            // Runs after every handled, unmatched or out-of-range click, so the popup closes after
            // a single selection.
            moreMenuPopup?.dismiss()
        }
    }

    /**
     * Goes through R.array.mark_action_more_cmcc in its order, so the popup rows follow the array
     * order. Each title with its own branch is kept only when its check passes, and all other
     * titles fall to the menuLevel rule. Example: a single item of type 128 with compress enabled
     * drops compress, keeps decompress and drops open with.
     */
    private fun getShouldDisplayList(
        selectList: List<BaseFileBean>,
        supportConfig: SupportConfig,
    ): MutableList<String> {
        val displayList = mutableListOf<String>()
        val fullList = MyApplication.context.resources.getStringArray(R.array.mark_action_more_cmcc).toMutableList()
        fullList.forEach { action ->
            when (action) {
                MyApplication.context.resources.getString(R.string.cloud_disk_item_menu) -> {
                    // The cloud item needs both the preference flag and isSupportDalneTia.
                    if (isCloudMenuAllowed(selectList) && supportConfig.isSupportDalneTia) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems SupportCloud")
                        displayList.add(action)
                    }
                }

                MyApplication.context.resources.getString(R.string.menu_file_list_compress) -> {
                    var isSupportCompressAction = supportConfig.isSupportCompress
                    // A false flag hides compress at once; otherwise only a single item of type
                    // 128 hides it.
                    if (isCompressSupported(selectList = selectList, supported = isSupportCompressAction)) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems SupportCompress")
                        displayList.add(action)
                    }
                }

                MyApplication.context.resources.getString(R.string.menu_file_list_decompress) -> {
                    if (isDecompressSupported(selectList = selectList)) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems SupportDecompress")
                        displayList.add(action)
                    }
                }

                MyApplication.context.resources.getString(R.string.menu_file_list_rename) -> {
                    val isSupportRenameAction = isRenameSupported(selectList = selectList)
                    // Rename needs exactly one item, and either Android-data access granted (a
                    // null result counts as not granted) or no Android-data path in the selection.
                    if (isSupportRenameAction && ((AndroidDataHelper.isAndroidDataAccessAllowed() == true) || !AndroidDataHelper.containsAndroidDataPath(selectList))) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems SupportRename")
                        displayList.add(action)
                    }
                }

                MyApplication.context.resources.getString(R.string.encryption_item_menu) -> {
                    // Unlike rename, encryption is hidden for any selection that has an
                    // Android-data path, whatever the access state.
                    if (supportConfig.isSupportEncryption && canEncrypt(selectList) && !AndroidDataHelper.containsAndroidDataPath(selectList)) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems SupportEncryption")
                        displayList.add(action)
                    }
                }
                MyApplication.context.resources.getString(R.string.open_with) -> {
                    val isSupportOpenByOtherAction = isOpenWithSupported(selectList)
                    if (isSupportOpenByOtherAction) {
                        FileLogger.debugWithTag("MoreItemController", "checkDisplayItems OpenByOther")
                        displayList.add(action)
                    }
                }

                MyApplication.context.resources.getString(R.string.menu_file_create_shortcut) -> {
                    if (supportConfig.isSupportShortCut && isShortcutAllowed(selectList)) {
                        FileLogger.debugWithTag("MoreItemController", "show create shortcut")
                        displayList.add(action)
                    }
                }

                else -> {
                    // Read once per title, so a change made by another thread mid-loop can give
                    // different results for different titles.
                    val menuLevel = Companion.menuLevel
                    if (menuLevel < 6) {
                        displayList.add(action)
                    } else if (menuLevel < 7 && action == MyApplication.context.resources.getString(R.string.detail_message)) {
                        displayList.add(action)
                    }
                }
            }
        }
        return displayList
    }

    private fun isDecompressSupported(selectList: List<BaseFileBean>?): Boolean {
        // Exactly one item, and its localType must be 128.
        return selectList != null && selectList.size == 1 && selectList[0].localType == 128
    }

    private fun isRenameSupported(selectList: List<BaseFileBean>?): Boolean {
        if (selectList == null) {
            return false
        }
        // Any selection with exactly one item can be renamed; its type does not matter.
        return selectList.size == 1
    }

    private fun isOpenWithSupported(selectList: List<BaseFileBean>): Boolean {
        if (selectList.size != 1) {
            return false
        }
        val curFileType = selectList[0].localType
        // Needs exactly one item whose type is not 2, 64 or 128, and at least two apps that can
        // open it.
        return curFileType != 2 &&
            curFileType != 64 &&
            curFileType != 128 &&
            !checkIfNotSupportOpenOtherByApi(selectList = selectList, type = curFileType)
    }

    /**
     * Returns false when the flag is off. Otherwise it returns false only for a single item of
     * type 128, and returns the flag for null, empty or multi-item lists. Example: two items where
     * one is type 128 gives true.
     */
    private fun isCompressSupported(selectList: List<BaseFileBean>?, supported: Boolean): Boolean {
        if (!supported) {
            return false
        }

        return if (selectList != null) {
            if (selectList.size == 1 &&
                selectList[0].localType == 128) {
                false
            } else {
                supported
            }
        } else {
            supported
        }
    }

    /**
     * Returns true when open with should be hidden. A missing path or a missing open intent
     * returns false, so the item stays visible.
     */
    fun checkIfNotSupportOpenOtherByApi(selectList: List<BaseFileBean>, type: Int): Boolean {
        val fileBean = selectList[0]
        val filePath = fileBean.path ?: return false
        // The bean's own uri is preferred; a FileProvider uri under OtaConfig.packageName is built
        // only when it has none.
        val fileUri = fileBean.uri ?: FileProvider.getUriForFile(
            MyApplication.context,
            OtaConfig.packageName,
            File(filePath)
        )
        // Null when no DropHandler is injected or it gives no intent for this type.
        val intent = Injector.injectFactory<DropHandler>()?.getOpenIntent(MyApplication.context, fileBean.localType, fileUri, filePath)
        if (intent != null) {
            val filterResolveInfos = filterResolveInfos(
                type,
                MyApplication.context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            )
            // Zero or one candidate after filtering hides the item. Example: type 4 with the
            // excluded reader and one other app filters down to one, so the result is true.
            if (filterResolveInfos == null || filterResolveInfos.size <= 1) {
                return true
            }
            FileLogger.debugWithTag(
                "MoreItemController",
                "checkIfSupportOpenByOther list size ${filterResolveInfos.size}"
            )
        }
        return false
    }

    // For type 4 the documents reader is left out of the candidate apps
    private fun filterResolveInfos(type: Int, infos:List<ResolveInfo>?): List<ResolveInfo>? {
        // Any other type keeps the full list unchanged, null included.
        if (type == 4) {
            return infos?.filter {
                it.activityInfo.packageName != "andes.oplus.documentsreader"
            }
        }
        return infos
    }

    /**
     * Dismisses the popup before dropping it and cancels queued loads by tag. A UI callback that
     * was already posted still runs, but with a null popup it shows nothing.
     */
    override fun onDestroy() {
        FileLogger.errorWithTag("MoreItemController","onDestroy")
        if (moreMenuPopup?.isShowing  == true) {
            moreMenuPopup?.dismiss()
        }
        moreMenuPopup = null
        ThreadManager.getInstance().cancelTask("com.velvatra.common.controller.MoreItemController")
    }
}
