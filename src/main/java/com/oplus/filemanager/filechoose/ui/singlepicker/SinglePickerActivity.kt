/*
 * Lets the user pick a file from device storage. initData counts the storage volumes. With at most
 * one volume, it shows SinglePickerFragment inside an f_2 tagged "BottomSheetDialogFragment". With
 * more volumes, it first puts MoreStorageFragment in the content view, and navigateTo later opens
 * the picker on a chosen path. The three fragment fields are shared state that back handling,
 * refresh, menu and permission callbacks read, and each tolerates any of them being null.
 */
package com.oplus.filemanager.filechoose.ui.singlepicker

import app.fold.FoldConfig
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.animation.VolumeEnvironment
import app.base.BaseVMFragment
import app.loader.BackPressHandler
import app.loader.FileTypeProvider
import app.resources.LayoutIds
import app.resources.StyleIds
import app.resources.ViewIds
import app.ui.alias.AliasViewUpdater
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.oplus.filebrowser.morestorage.MoreStorageFragment

/**
 * 单选文件的页面：存在多个存储时先显示存储列表，否则直接弹出选择面板
 */
class SinglePickerActivity : BaseVMActivity(), FileTypeProvider, BaseVMActivity.ActivityCallback {

    /**
     * Assigned only in multi-volume mode, so popMoreStorage can make it current again.
     */
    var moreStorageFragment: MoreStorageFragment? = null

    /**
     * Receives back presses and menu items. It is assigned only in multi-volume mode, so in
     * single-storage mode both fall through to super.
     */
    var currentFragment: BaseVMFragment<*>? = null

    var pageTitle: String? = null

    /**
     * Kept so showPanelFragment can dismiss the previous f_2 before showing a new one, and so
     * dismissPanel can close it.
     */
    var bottomSheetPanel: f_2? = null

    var supportMultipleSelection: Boolean = false

    var coordinatorLayout: View? = null

    // 是否只有一个盘符
    var isSingleStorage: Boolean = false

    var singlePickerFragment: SinglePickerFragment? = null

    /**
     * Resolved once, on first use by showPickerFragment, then reused for every later picker.
     */
    private val initialDirectory: String by lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext())
    }

    /**
     * Posting defers the reload to the layout's message queue. If coordinatorLayout is still null,
     * nothing is reloaded here.
     */
    override fun onPermissionSuccess(isGranted: Boolean?) {
        super.onPermissionSuccess(isGranted)
        coordinatorLayout?.post {
            Injector.injectFactory<AliasViewUpdater>()?.reset()
            currentFragment?.onResumeLoadData()
            singlePickerFragment?.onResumeLoadData()
        }
    }

    /**
     * Both are reloaded because, depending on the volume count, either may be null.
     */
    override fun refreshCurrentPage(action: String?, dataString: String?) {
        currentFragment?.onResumeLoadData()
        singlePickerFragment?.onResumeLoadData()
    }

    /**
     * Without permission the picker cannot work, so the activity closes.
     */
    override fun onPermissionReject(dontAskAgain: Boolean) {
        super.onPermissionReject(dontAskAgain)
        finish()
    }

    fun onRefresh() {
        refreshData()
    }

    fun onNothing() {

    }

    override val layoutId: Int get() = LayoutIds.file_browser_activity

    /**
     * The current fragment gets the first chance to consume the press. Next, multi-volume mode
     * returns to the storage list. Only then does the default behavior run.
     */
    override fun onBackPressed() {
        val current = currentFragment as? BackPressHandler
        if (current != null) {
            if (current.pressBack()) return
        }
        if (isSingleStorage.not() && popMoreStorage()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the flag is already set when setup code builds picker
        // arguments.
        this.supportMultipleSelection = IntentExtrasUtil.getBooleanExtra(
            getIntent(),
            "SUPPORT_MULTIPLE_SELECTION",
            false
        )
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Resources are released while the activity is still intact, before the base teardown.
        releaseResources()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu items are forwarded only when a MoreStorageFragment is current. Otherwise, or when
        // it declines the item, the default handling applies.
        val fragment = currentFragment as? MoreStorageFragment
        return if (fragment != null && fragment.onMenuItemSelected(item)) true else super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        singlePickerFragment?.onUIConfigChanged(configList)
    }

    override fun initData() {
        showStorageOrPicker()
    }

    fun dismissPanel() {
        bottomSheetPanel?.dismiss()
    }

    private fun showStorageOrPicker() {
        // Example: one path gives isSingleStorage true and the picker opens directly. Two paths
        // give a storage list built from both paths plus pageTitle.
        val storageList = VolumeEnvironment.getVolumePathList(false)
        isSingleStorage = (storageList.size <= 1)
        if (isSingleStorage) {
            showPickerFragment()
        } else {
            val fragment = MoreStorageFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("P_PATH_LIST", storageList)
                    putString("P_TITLE", pageTitle)
                }
            }
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(ViewIds.content, fragment, "MoreStorageFragment")
            transaction.show(fragment)
            transaction.commit()
            moreStorageFragment = fragment
            currentFragment = fragment
        }
    }

    override fun initView() {
        initToolbar(null)
        coordinatorLayout = findViewById(ViewIds.coordinator_layout)
        pageTitle = getString(FileManagerStringIds.activity_mark)
        theme.applyStyle(
            StyleIds.AppNoTitleThemeTranslucentInShareActivity, true
        )
    }

    fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun getCategoryType() = super.getCategoryType()

    fun showPickerFragment() {
        val fragment = supportFragmentManager.findFragmentByTag(
            "BottomSheetDialogFragment"
        )
        // A panel already added under the tag is reused rather than stacked. New picker arguments
        // carry the lazy initial directory and both flags.
        if (fragment == null || fragment.isAdded.not()) {
            singlePickerFragment = SinglePickerFragment()
            val args = Bundle()
            args.putString("CurrentDir", initialDirectory)
            args.putBoolean("is single storage", isSingleStorage)
            args.putBoolean("SUPPORT_MULTIPLE_SELECTION", supportMultipleSelection)
            singlePickerFragment?.arguments = args
            showPanelFragment(singlePickerFragment!!)
        } else {
            bottomSheetPanel = fragment as f_2
        }
    }

    /**
     * Any earlier panel is dismissed first, so at most one is tracked. The block passed to Q1
     * finishes the activity.
     */
    fun showPanelFragment(fragment: COUIPanelFragment) {
        Logger2.debugWithTag("FolderPickerActivity", "showPanelFragment")
        bottomSheetPanel?.dismiss()
        f_2().apply {
            bottomSheetPanel = this
            P1(fragment)
            O1(true)
            setCancelable(true)
            show(supportFragmentManager, "BottomSheetDialogFragment")
        }.Q1 {
            finish()
        }
    }

    override fun resetRecyclerView() {
        super.resetRecyclerView()
        // The picker list returns to the top along with the base reset.
        singlePickerFragment?.getRecyclerView()?.resetScrollPosition()
    }

    companion object

    fun popMoreStorage(): Boolean {
        // Returns false when the storage list is already current, so onBackPressed falls through
        // to super.
        if (currentFragment is MoreStorageFragment) return false
        val fragment = supportFragmentManager.findFragmentByTag("MoreStorageFragment")
        if (fragment != null) {
            // Hides whatever is current and shows the tagged storage list.
            supportFragmentManager.beginTransaction().apply {
                currentFragment?.let { hide(it) }
                show(fragment)
            }.commit()
            currentFragment = moreStorageFragment
            return true
        }
        return false
    }

    fun navigateTo(currentPath: String) {
        val args = Bundle()
        // An existing picker gets its path reset and a fresh bundle holding only CurrentDir. A new
        // picker also gets the single-storage flag and P_INIT_LOAD true.
        singlePickerFragment?.also {
            it.resetCurrentPath()
        } ?: run {
            singlePickerFragment = SinglePickerFragment().also { fragment ->
                args.putBoolean("is single storage", isSingleStorage)
                args.putBoolean("P_INIT_LOAD", true)
            }

        }
        args.putString("CurrentDir", currentPath)
        singlePickerFragment!!.arguments = args
        // The picker reloads before a new panel shows it, replacing any open panel.
        singlePickerFragment?.let {
            it.onResumeLoadData()
            showPanelFragment(it)
        }
    }
}
