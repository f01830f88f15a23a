/*
 * Hosts the file picker's screens inside a panel and switches between them: a main category list,
 * a preview of selected files, per-category fragments and a file browser. Each switch runs a child
 * fragment transaction on the picker_content container and records the visible child in
 * mCurrentFragment. It then posts a background recolor and refreshes the action bar through the
 * shared ActionModeController. Category fragments get their arguments from
 * updateChildFragmentBundle, which adds values chosen by category id on top of values taken from
 * the activity. Back presses go first to the visible child and then pop the child back stack,
 * while chosen paths and URIs go to the PickerActivity host.
 */
package com.oplus.filemanager.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.base.BaseVMFragment
import app.compat2.MediaStoreQuery
import app.animation.CategoryHelper
import app.category2.FileListHelper
import app.fold.FoldConfig
import app.loader.BackPressHandler
import app.menu.MenuItemSelectListener
import app.res.LayoutIds
import app.res.ViewIds
import app.search.GlobalSearchLauncher
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.MyApplication
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.utils.ActivityUtils
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.NavBarStyler
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.picker.controller.ActionModeController
import com.oplus.filemanager.picker.controller.PickerCallback
import com.oplus.filemanager.picker.selected.PickerSelectedFilesFragment
import com.oplus.filemanager.router.RouterUtil
import filepicker.FilePickerUtil
import file.browser.FileBrowserLauncher
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.oplus.filemanager.R.anim as AnimRes
import com.oplus.filemanager.R.attr as ColorRes
import java.io.File
import java.util.Stack

/**
 * Implements BackPressHandler; pressBack returns false when neither the visible child nor the
 * child back stack took the press.
 */
class PickerFragment : BaseVMPanelFragment<PickerSelectedViewModel>(), BackPressHandler {
    private val navigationBarHelper: NavBarStyler by lazy { NavBarStyler() }
    /**
     * Built lazily against this fragment's lifecycle; it holds the action bar and selected count
     * that refreshFragmentActionModeChanged and onEditCountChange update.
     */
    private val mActionModeController: ActionModeController by lazy {
        ActionModeController(this.lifecycle)
    }
    /**
     * Read-only access to the controller for other picker classes in the module.
     */
    internal val actionModeController: ActionModeController
        get() = mActionModeController
    /**
     * Kept so mount and OTG refreshes, scroll-to-top and onDestroy can reach the main list; set
     * when the main list is created or restored.
     */
    private var mPickerMainFragment: PickerMainFragment? = null
    /**
     * Set whenever the preview is shown, so onDestroy can forward to it.
     */
    private var mPickerSelectedFilesFragment: PickerSelectedFilesFragment? = null
    /**
     * The child now on screen: menus, back, config changes and resume loads go to it, and each
     * switch method returns early when it already holds the wanted type. It is null until the
     * first switch, and transformCategoryFragment sets it to null when the added fragment is not a
     * BaseVMFragment.
     */
    private var mCurrentFragment: BaseVMFragment<*>? = null
    /**
     * The relative_layout view from initContentView; used to post background work and delayed
     * directory opens, and read by getWindowWidth.
     */
    private var mRootView: ViewGroup? = null


    companion object {
        const val TAG = "PickerFragment"
        /**
         * Used to find an existing preview so transformToPickerSelectedFilesFragment reuses it
         * instead of adding a second one.
         */
        private const val TAG_PICKER_PREVIEW_FRAGMENT = "TAG_PICKER_PREVIEW_FRAGMENT"
        const val TAG_PICKER_FILE_BROWSER = "TAG_PICKER_FILE_BROWSER"
        /**
         * Milliseconds to wait before opening the initial directory when not in create or tree
         * mode.
         */
        private const val INITIAL_URI_TRANS_FILE_BROWSER_DELAY = 1000L
    }

    /**
     * Resolved through Injector on first use; when it is null, the document category gets null for
     * its format list and SQL arguments.
     */
    private val documentExtensionType: FileListHelper? by lazy {
        Injector.injectFactory<FileListHelper>()
    }

    /**
     * When no FileBrowserLauncher is injected this is null and transformToFileBrowseFragment does
     * nothing.
     */
    private val fileBrowser: FileBrowserLauncher? by lazy {
        Injector.injectFactory<FileBrowserLauncher>()
    }
    override fun getLayoutResId(): Int = LayoutIds.picker_fragment_main

    override fun initContentView(view: View) {
        Logger2.debugWithTag(TAG, "initContentView")
        // Everything below depends on this view; if it is missing, neither the controller view nor
        // the insets listener is set up.
        mRootView = view.findViewById<ViewGroup>(ViewIds.relative_layout)
        mRootView?.let {
            mActionModeController.initView(requireActivity(), it)
            getActivity()?.let { activity ->
                val decorView = activity.window.decorView
                // On each insets change, the bottom system-bar inset goes to the controller and
                // the main list refreshes its menu, so both follow the navigation bar.
                navigationBarHelper.setupInsetsListener(decorView, activity.window) { _, insets, showNavigationBar ->
                    Logger2.debugWithTag(TAG, "onApplyInsets showNavigationBar: " + showNavigationBar)
                    val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    mPickerMainFragment?.refreshMenuState()
                    mActionModeController.updateNavigationBarHeight(navBarHeight)
                }
            }
        }
    }

    override fun initData() {
        // Shows the main list before the selection callbacks are installed.
        transformToPickerMainFragment()
        mActionModeController.setActionListener(object : PickerCallback {
            // Only selections are forwarded; deselecting an item sends nothing to the activity.
            override fun onItemSelected(path: String, isSelected: Boolean, position: Int?) {
                if (isSelected) {
                    (activity as? PickerActivity)?.returnPathAsUri(path)
                }
            }

            override fun onPathChanged(path: String) {
                (activity as? PickerActivity)?.returnDirectoryUri(path)
            }

            // Confirm opens the preview of selected files rather than returning them at once.
            override fun onConfirm() {
                transformToPickerSelectedFilesFragment()
            }

            // Cancel still returns the current selection as a URI list; nothing is sent when the
            // activity gives no selection list.
            override fun onCancel() {
                (activity as? PickerActivity)?.getSelectedFiles()?.let {
                    (activity as? PickerActivity)?.returnUriList(it)
                }
            }
        })
    }

    /**
     * Shows the preview of selected files. A new preview is added with getBundle arguments and
     * pushed on the back stack; an existing one found by tag is shown again and asked to
     * loadSelectedFiles.
     */
    internal fun transformToPickerSelectedFilesFragment() {
        if (mCurrentFragment is PickerSelectedFilesFragment) return
        val fragment = childFragmentManager.findFragmentByTag(TAG_PICKER_PREVIEW_FRAGMENT)
        childFragmentManager.beginTransaction().also {
            setFragmentCustomAnimations(it)
            if (fragment == null) {
                val selectedFragment = PickerSelectedFilesFragment().apply {
                    arguments = getBundle()
                }
                // Hiding rather than replacing keeps the previous child alive, so popping the back
                // stack brings it back.
                mCurrentFragment?.let { current -> it.hide(current) }
                it.add(ViewIds.picker_content, selectedFragment, TAG_PICKER_PREVIEW_FRAGMENT)
                // This entry is what pressBack pops to leave a newly added preview; reusing a
                // preview adds no entry.
                it.addToBackStack(null)
                it.show(selectedFragment)
                it.commit()
                mPickerSelectedFilesFragment = selectedFragment
                mCurrentFragment = selectedFragment
                postApplyPickerBackground()
            } else {
                mCurrentFragment?.let { current -> it.hide(current) }
                it.show(fragment)
                it.commit()
                mPickerSelectedFilesFragment = fragment as PickerSelectedFilesFragment
                mPickerSelectedFilesFragment?.loadSelectedFiles()
                mCurrentFragment = fragment
                postApplyPickerBackground()
            }
        }
        // Runs after either branch; a null current fragment counts as tag 0, which shows the
        // action bar.
        refreshFragmentActionModeChanged(mCurrentFragment?.getTagId() ?: 0)
    }

    /**
     * Shows the main category list. If one exists under its tag, restoreChildFragment rebuilds the
     * stack around it. Otherwise a new one replaces the container, and a starting URI from the
     * activity that resolves to an existing directory is opened, returning before the action bar
     * refresh.
     */
    internal fun transformToPickerMainFragment() {
        if (mCurrentFragment is PickerMainFragment) return
        val fragment = childFragmentManager.findFragmentByTag("TAG_PICKER_MAIN_FRAGMENT")
        // Any exception in the transactions or URI handling is logged and swallowed, and the
        // action bar refresh below still runs.
        runCatching {
            if (fragment != null) {
                restoreChildFragment(fragment)
            } else {
                PickerMainFragment().also { mainFragment ->
                    mainFragment.arguments = getBundle()
                    childFragmentManager.beginTransaction().also {
                        it.replace(
                            ViewIds.picker_content,
                            mainFragment,
                            "TAG_PICKER_MAIN_FRAGMENT"
                        )
                        it.setReorderingAllowed(true)
                        it.addToBackStack(null)
                        it.show(mainFragment)
                        it.commit()
                    }
                    mPickerMainFragment = mainFragment
                    mCurrentFragment = mainFragment
                    postApplyPickerBackground()

                    (activity as? PickerActivity)?.let { pickerActivity ->
                        var initialPath: String? = null
                        // getCurrentPath is parsed as a URI here, while getBundle passes the same
                        // string through as CurrentDir.
                        val initialUri = pickerActivity.getCurrentPath()?.let { Uri.parse(it) }
                        if (initialUri != null) {
                            // Document and root URIs both carry an id that FilePickerUtil maps to
                            // a path; any other URI leaves initialPath null, so nothing is opened.
                            if (DocumentsContract.isDocumentUri(requireActivity(), initialUri)) {
                                val documentId = DocumentsContract.getDocumentId(initialUri)
                                initialPath = FilePickerUtil.getPathFromDocumentId(documentId)
                            } else if (DocumentsContract.isRootUri(requireActivity(), initialUri)) {
                                val documentId = DocumentsContract.getRootId(initialUri)
                                initialPath = FilePickerUtil.getPathFromDocumentId(documentId)
                            }
                            val callingPackageName = pickerActivity.callingPackage
                            Logger2.infoWithTag(TAG, "isCreateOrAuthorize initialUri:$initialUri callingPackage:$callingPackageName")
                            initialPath?.let { path ->
                                var file = File(path)
                                // A path naming a file is reduced to its parent folder, e.g.
                                // /storage/emulated/0/Download/a.pdf opens
                                // /storage/emulated/0/Download.
                                val dirPath = if (file.isFile) file.parent else path
                                if (dirPath != null) {
                                    file = File(dirPath)
                                    if (file.exists() && file.isDirectory) {
                                        // Create or tree mode opens the folder at once; otherwise
                                        // the open waits INITIAL_URI_TRANS_FILE_BROWSER_DELAY
                                        // after the main fragment commit.
                                        if (pickerActivity.isCreateOrTreeMode()) {
                                            pickerActivity.openDirectory(dirPath)
                                        } else {
                                            mRootView?.postDelayed({
                                                pickerActivity.openDirectory(dirPath)
                                            }, INITIAL_URI_TRANS_FILE_BROWSER_DELAY)
                                        }
                                        // runCatching is inline, so this returns from
                                        // transformToPickerMainFragment itself and skips the
                                        // refreshFragmentActionModeChanged call at the end.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.onFailure {
            Logger2.errorWithTag(TAG, "transformToPickerMainFragment e = ${it.message}")
        }
        refreshFragmentActionModeChanged(mCurrentFragment?.getTagId() ?: 0)
    }

    /**
     * The browser fragment comes from the injected FileBrowserLauncher and is shown through the
     * activity's transformCategory, not this fragment's child manager, so mCurrentFragment is not
     * changed.
     */
    fun transformToFileBrowseFragment(
        path: String?,
        title: String? = null,
        isNeedAddRootPath: Boolean = false
    ) {
        val rootFilePath: String = Environment.getExternalStorageDirectory().absolutePath
        // A path is prefixed only when isNeedAddRootPath is set, e.g. with root
        // /storage/emulated/0, Download becomes /storage/emulated/0/Download; a path already under
        // the root, or a null or empty one, passes through unchanged.
        val actualPath = if (isNeedAddRootPath && !path.isNullOrEmpty()) {
            if (!path.startsWith(rootFilePath)) {
                "$rootFilePath/$path"
            } else {
                path
            }
        } else {
            path
        }
        
        (activity as? PickerActivity)?.let {
            fileBrowser?.getBrowserFragment()?.also { fileBrowseFragment ->
                Bundle().also { bundle ->
                    bundle.putString("CurrentDir", actualPath)
                    bundle.putString("P_TITLE", title)
                    bundle.putBoolean("loaddata", true)
                    // Multiple selection and MIME filtering follow the activity's current request.
                    bundle.putBoolean("P_MULTIPLE_SELECT", it.isMultipleAllowed())
                    bundle.putStringArray("file mine type multiple", it.getMimeTypes())
                    fileBrowseFragment.arguments = bundle
                    it.transformCategory(fileBrowseFragment, TAG_PICKER_FILE_BROWSER)
                }
            }
        }
    }

    /**
     * Rebuilds the child stack with the existing main fragment at the bottom. It pops every entry
     * above the first while recording the fragment shown at each step, removes the main fragment
     * and pops the last entry, then re-adds main under its tag. A fresh fragment is then pushed
     * for each recorded category with its old arguments, without refreshing the action bar.
     */
    private fun restoreChildFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        val fragmentStack = Stack<Fragment?>()
        val count = childFragmentManager.backStackEntryCount

        for (i in 1 until count) {
            val currentFragment = childFragmentManager.findFragmentById(ViewIds.picker_content)
            fragmentStack.add(currentFragment)
            // Popping immediately lets findFragmentById on the next pass see the fragment beneath.
            childFragmentManager.popBackStackImmediate()
            if (currentFragment != fragment) {
                transaction.remove(fragment)
            }
        }

        // One entry remains after the loop; it is popped here so the replace below starts from an
        // empty stack.
        transaction.remove(fragment).commit()
        childFragmentManager.popBackStackImmediate()

        childFragmentManager.beginTransaction().also {
            it.replace(ViewIds.picker_content, fragment, "TAG_PICKER_MAIN_FRAGMENT")
            it.setReorderingAllowed(true)
            it.addToBackStack(null)
            it.show(fragment)
            it.commit()
        }

        // Stack.pop returns the last recorded fragment first, which was the lowest one, so
        // categories are re-added from the bottom up and the topmost ends up visible.
        for (i in 1..fragmentStack.size) {
            val currentFragment = fragmentStack.pop()
            if (currentFragment != fragment) {
                (currentFragment as? BaseVMFragment<*>)?.let {
                    // A new instance is built from the tag id instead of re-adding the old one;
                    // only the old arguments carry over.
                    val categoryFragment = getPickerFragment(it.getTagId()).apply {
                        arguments = it.arguments
                    }
                    transformCategoryFragment(categoryFragment, getFragmentTag(it.getTagId()), false)
                }
            }
        }

        // Fills mCurrentFragment only when nothing set it, e.g. when no category was re-added and
        // it was still null.
        if (mCurrentFragment == null) {
            mCurrentFragment = fragment as BaseVMFragment<*>
        }

        mPickerMainFragment = fragment as PickerMainFragment
    }

    /**
     * Ids in the third, other and fourth groups share one tag per group, checked in that order;
     * any other id gets its own tag, e.g. 1006 gives mainf1006.
     */
    fun getFragmentTag(categoryId: Int): String {
        return when {
            CategoryHelper.isThirdCategory(categoryId) -> "mainf3000000"
            CategoryHelper.isOtherCategory(categoryId) -> "mainf5000000"
            CategoryHelper.isFourthCategory(categoryId) -> "mainf4000000"
            else -> "mainf$categoryId"
        }
    }

    /**
     * Picks the fragment by the router base of the id, and ids not matched here go to RouterUtil.
     * A missing launcher gives a plain Fragment, which is not a BaseVMFragment.
     */
    private fun getPickerFragment(categoryId: Int): Fragment {
        return when (RouterUtil.getRouterBase(categoryId)) {
            3001 -> PickerMainFragment()
            4000000 -> {
                Injector.injectFactory<FileBrowserLauncher>()?.getPickerFragment(activity) ?: Fragment()
            }
            1021 -> {
                Injector.injectFactory<GlobalSearchLauncher>()?.getSearchFragment() ?: Fragment()
            }
            else -> RouterUtil.getPickerFragment(activity, categoryId)
        }
    }

    /**
     * Entry point for category clicks: reports the click, builds and fills the fragment, then
     * pushes it. It returns false and does nothing when the given activity is not a
     * PickerActivity.
     */
    fun startFragment(activity: Activity, categoryId: Int, bundle: Bundle?): Boolean {
        return if (activity is PickerActivity) {
            OptimizeStatisticsUtil.reportPickerCategoryClick(
                categoryId,
                bundle?.getString("TITLE", "")
            )
            val fragment = getPickerFragment(categoryId)
            updateChildFragmentBundle(fragment, categoryId, bundle)
            transformCategoryFragment(fragment, getFragmentTag(categoryId))
            true
        } else {
            Logger2.warnWithTag(TAG, "startFragment activity not PickerActivity do nothing")
            false
        }
    }

    private fun updateChildFragmentBundle(fragment: Fragment, tagId: Int, bundle: Bundle?) {
        // A fragment whose state is saved cannot take new arguments, so it is left as is;
        // startFragment still pushes it.
        if (fragment.isStateSaved) {
            Logger2.warnWithTag(
                TAG,
                "updateChildFragmentBundle(), mSecondFragment is saved and return. mSecondFragment:$fragment"
            )
            return
        }
        // Starts from the existing arguments so values set while building the fragment are kept;
        // loaddata follows the storage permission at the moment of the call.
        val args = fragment.arguments ?: Bundle()
        args.putBoolean("loaddata", PermissionUtils.hasStoragePermissionNow())
        args.putStringArray("file mine type multiple", (requireActivity() as? PickerActivity)?.getMimeTypes())

        // Fills the arguments according to the category id
        fun updateFragmentData(tagId: Int) {
            // Exact-id cases, and ids not listed add nothing here. 1007 and 10071 both use the OTG
            // data, while 2052 and 2053 both copy the caller bundle.
            when (tagId) {
                1 -> updateImageFragmentData(args)
                3 -> updateDocFragmentData(args)
                2, 4 -> updateAudioVideoFragmentData(args, tagId)
                1021 -> putBundleAll(args, bundle)
                99 -> updateImageDisplayFragmentData(args, bundle)
                1001 -> args.putInt("TITLE_RES_ID", FileManagerStringIds.text_recycle_bin)
                1009 -> updateSdcardFragmentData(args, bundle)
                1007 -> updateOtgFragmentData(args, bundle)
                16 -> updateApkFragmentData(args)
                32 -> updateCompressFragmentData(args)
                33 -> updateValtaNiaFragmentData(args, bundle)
                1006 -> updateBrowserFragmentData(args, bundle)
                10071 -> updateOtgFragmentData(args, bundle)
                2052 -> updateFileCloudDriveFragmentData(args, bundle)
                2053 -> updateFileCloudDriveFragmentData(args, bundle)
                2054 -> updateDFMFragmentData(args, bundle)
            }
        }

        // Runs after the exact-id cases, so a group match can overwrite keys they wrote; the first
        // matching group wins, and an id in no group adds nothing.
        fun updateCategoryData(tagId: Int) {
            when {
                CategoryHelper.isThirdCategory(tagId) -> updateFileSourceFragmentData(args, bundle)
                CategoryHelper.isFourthCategory(tagId) -> updateShortcutFolderFragmentData(args, bundle)
                CategoryHelper.isOtherCategory(tagId) -> updateLabelFileFragmentData(args, bundle)
                CategoryHelper.isMiddleCategory(tagId) -> updateRemoteMacDeviceFragmentData(args, bundle)
            }
        }

        updateFragmentData(tagId)
        updateCategoryData(tagId)
        // Assigned after both passes so the fragment receives one complete bundle.
        fragment.arguments = args
    }

    private fun putBundleAll(args: Bundle, bundle: Bundle?) {
        // Copies every key of the caller bundle, so a caller's loaddata or MIME types replace the
        // values set above.
        bundle?.let { args.putAll(it) }
    }

    private fun updateDFMFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let { args.putAll(it) }
    }

    private fun updateCompressFragmentData(args: Bundle) {
        Logger2.warnWithTag(TAG, "updateCompressFragmentData")
    }

    private fun updateValtaNiaFragmentData(args: Bundle, bundle: Bundle?) {
        args.putBoolean("P_INIT_LOAD", true)
        bundle?.let {
            args.putString(
                "CurrentDir",
                it.getString("CurrentDir")
            )
            args.putString(
                "p_preview_root_title",
                it.getString("p_preview_root_title")
            )
        }
    }

    private fun updateDocFragmentData(args: Bundle) {
        // The document list uses media URI 3 with TEMP_SORT_TYPE -1; the extension list and SQL
        // come from documentExtensionType and are null when it is not injected.
        args.putString("URI", UriHelper.getMediaUri(3).toString())
        args.putInt("TEMP_SORT_TYPE", -1)
        args.putStringArrayList(
            "document_format_array",
            documentExtensionType?.loadFiles(MyApplication.getContext())?.filterIsInstance<String>()?.let { ArrayList(it) }
        )
        args.putString("SQL", documentExtensionType?.getRootPath(MyApplication.getContext()))
    }

    private fun updateImageFragmentData(args: Bundle) {
        args.putInt("TITLE_RES_ID", FileManagerStringIds.string_photos)
    }

    private fun updateApkFragmentData(args: Bundle) {
        args.putString(
            "URI",
            UriHelper.getMediaUri(16).toString()
        )
        args.putString("SQL", MediaStoreQuery.getMediaCountSql(16))
        args.putInt("TITLE_RES_ID", FileManagerStringIds.string_apk)
        args.putInt("CATEGORY_TYPE", 16)
    }

    private fun updateImageDisplayFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let {
            val bucketdata = it.getString("BUCKETDATA")
            // BUCKETDATA is used when non-empty; otherwise the caller's images_relative_path is
            // passed on.
            val relativePath = if (bucketdata.isNullOrEmpty()) {
                it.getString("images_relative_path")
            } else {
                bucketdata
            }
            val imagePath: String? = it.getString("image_cover_path")
            args.putString("images_relative_path", relativePath)
            args.putString("image_cover_path", imagePath)
            args.putString("TITLE", it.getString("TITLE"))
        }
    }

    private fun updateAudioVideoFragmentData(args: Bundle, tagId: Int) {
        // Tag 4 gets the video title and any other id, in practice 2, the audio title; both share
        // the URI, category type and filter flag.
        if (tagId == 4) {
            args.putInt("TITLE_RES_ID", FileManagerStringIds.string_videos)
        } else {
            args.putInt("TITLE_RES_ID", FileManagerStringIds.string_audio)
        }
        args.putInt("CATEGORY_TYPE", tagId)
        args.putString("URI", UriHelper.getMediaUri(tagId).toString())
        args.putBoolean("IS_NEED_FILTER", true)
    }

    private fun updateSdcardFragmentData(args: Bundle, bundle: Bundle?) {
        Logger2.warnWithTag(TAG, "updateSdcardFragmentData")
        // The title and selected_item -1 are set only when a caller bundle exists; with null, only
        // loaddata and the MIME types remain.
        bundle?.let {
            args.putInt("TITLE_RES_ID", FileManagerStringIds.storage_external)
            args.putString("TITLE", MyApplication.getContext().getString(FileManagerStringIds.storage_external))
            args.putInt("selected_item", -1)
        }
    }

    private fun updateOtgFragmentData(args: Bundle, bundle: Bundle?) {
        Logger2.warnWithTag(TAG, "updateOtgFragmentData")
        bundle?.let {
            // Carries the caller's path list across; a missing key puts null.
            args.putStringArrayList(
                "P_PATH_LIST",
                it.getStringArrayList("P_PATH_LIST")
            )
            args.putInt("TITLE_RES_ID", FileManagerStringIds.storage_otg)
            args.putString(
                "TITLE",
                MyApplication.getContext().getString(FileManagerStringIds.storage_otg)
            )
        }
    }

    private fun updateShortcutFolderFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let { args.putAll(it) }
    }

    private fun updateLabelFileFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let {
            args.putString("P_TITLE", it.getString("P_TITLE"))
            // Missing keys read as 0 through the Bundle defaults.
            args.putLong("labelId", it.getLong("labelId"))
            args.putInt("DIDE_CATEGORY_TYPE", it.getInt("DIDE_CATEGORY_TYPE"))
        }
    }

    private fun updateFileSourceFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let { args.putAll(it) }
    }

    private fun updateRemoteMacDeviceFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let { args.putAll(it) }
    }

    private fun updateFileCloudDriveFragmentData(args: Bundle, bundle: Bundle?) {
        bundle?.let { args.putAll(it) }
    }

    private fun updateBrowserFragmentData(args: Bundle, bundle: Bundle?) {
        // Without a bundle the browser starts at the external storage root with both source flags
        // false. With one, CurrentDir defaults to an empty string and P_MULTIPLE_SELECT is also
        // copied, which the null case does not set.
        if (bundle == null) {
            val absolutePath = Environment.getExternalStorageDirectory().absolutePath
            args.putString("CurrentDir", absolutePath)
            args.putBoolean(
                "fromDetail",
                false
            )
            args.putBoolean(
                "fromShortcutFolder",
                false
            )
        } else {
            val currentDir = bundle.getString(
                "CurrentDir",
                ""
            )
            args.putString("CurrentDir", currentDir)
            args.putBoolean(
                "fromDetail",
                bundle.getBoolean("fromDetail")
            )
            args.putBoolean(
                "fromShortcutFolder",
                bundle.getBoolean("fromShortcutFolder")
            )
            args.putBoolean(
                "P_MULTIPLE_SELECT",
                bundle.getBoolean("P_MULTIPLE_SELECT")
            )
        }
    }

    /**
     * Hides the action bar only for tag 3001 in create or tree mode, and shows it in every other
     * case. The selected count is refreshed each time, using 0 when the host is not a
     * PickerActivity.
     */
    fun refreshFragmentActionModeChanged(tagId: Int) {
        if (tagId == 3001) {
            val isCreateOrTreeMode = (activity as? PickerActivity)?.isCreateOrTreeMode()
            if (isCreateOrTreeMode == true) {
                mActionModeController.setActionBarVisibility(View.GONE)
            } else {
                mActionModeController.setActionBarVisibility(View.VISIBLE)
            }
        } else {
            mActionModeController.setActionBarVisibility(View.VISIBLE)
        }
        mActionModeController.updateSelectedCount((activity as? PickerActivity)?.getSelectedCount() ?: 0)
    }

    /**
     * The visible child loads first, then every other child that is a FilePreviewView, so hidden
     * previews are refreshed as well.
     */
    override fun onResumeLoadData() {
        mCurrentFragment?.onResumeLoadData()
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is FilePreviewView && fragment != mCurrentFragment) {
                fragment.onResumeLoadData()
            }
        }
    }

    fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // Skipped when not added or detached; the visible child is updated first, then every other
        // added BaseVMFragment child.
        if (!isAdded || isDetached) {
            return
        }
        mCurrentFragment?.onUIConfigChanged(configList)
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseVMFragment<*> && fragment.isAdded && !fragment.isDetached && fragment != mCurrentFragment) {
                fragment.onUIConfigChanged(configList)
            }
        }
    }

    fun refreshDataWithMount() {
        mPickerMainFragment?.refreshDataWithMount()
    }

    fun setOTGStateChecking() {
        mPickerMainFragment?.setOTGStateChecking()
    }

    /**
     * Adds the fragment on top of the current child instead of replacing it, so the hidden one
     * keeps its state for back. restoreChildFragment passes isNeedRefresh false and leaves the
     * refresh to transformToPickerMainFragment.
     */
    fun transformCategoryFragment(fragment: Fragment, tag: String, isNeedRefresh: Boolean = true) {
        childFragmentManager.beginTransaction().also {
            setFragmentCustomAnimations(it)
            mCurrentFragment?.let { current -> it.hide(current) }
            it.add(ViewIds.picker_content, fragment, tag)
            it.addToBackStack(null)
            it.commit()
        }
        // Set right after commit, which is asynchronous, so the new child's view may not exist
        // yet; this is why the background is posted.
        mCurrentFragment = fragment as? BaseVMFragment<*>
        postApplyPickerBackground()
        if (isNeedRefresh) {
            refreshFragmentActionModeChanged(mCurrentFragment?.getTagId() ?: 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only the visible child builds the options menu.
        mCurrentFragment?.onCreateOptionsMenu(menu, inflater)
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        // Returns false when the visible child does not implement MenuItemSelectListener.
        return (mCurrentFragment as? MenuItemSelectListener)?.onMenuItemSelected(item) ?: false
    }

    @SuppressLint("SetTextI18n")
    fun onEditCountChange(currentSelectCount: Int, size: Int) {
        mActionModeController.updateSelectedCount(currentSelectCount)
    }

    /**
     * Back goes to the visible child first. If it declines and the child stack holds more than one
     * entry, the top is popped and mCurrentFragment is read again from the container; e.g. with
     * main plus one category (count 2), the category is popped and main shows, while with count 1
     * the press is left unhandled.
     */
    override fun pressBack(): Boolean {
        Logger2.debugWithTag(TAG,"pressBack backStack " + childFragmentManager.backStackEntryCount)

        var isBackHandled = (mCurrentFragment as? BackPressHandler)?.pressBack() == true
        if (!isBackHandled && childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackImmediate()
            // Read after popBackStackImmediate, so the container holds the child now on top.
            val currentFragment = childFragmentManager.findFragmentById(ViewIds.picker_content)
            currentFragment?.let {
                mCurrentFragment = it as? BaseVMFragment<*>
            }

            mCurrentFragment?.let {
                refreshFragmentActionModeChanged(it.getTagId())
            }

            isBackHandled = true
        } else {
            mCurrentFragment?.let {
                refreshFragmentActionModeChanged(it.getTagId())
            }
        }

        return isBackHandled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also calls onDestroy on the stored main and preview children once this fragment's own
        // teardown has run.
        mPickerMainFragment?.onDestroy()
        mPickerSelectedFilesFragment?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger2.debugWithTag(TAG, "onSaveInstanceState")
    }

    /**
     * Shared arguments for the main and preview fragments. Multiple selection defaults to true
     * when the host is not a PickerActivity, and loaddata copies this fragment's own argument,
     * false when absent.
     */
    private fun getBundle(): Bundle {
        val arguments: Bundle = Bundle().also {
            it.putBoolean("is single storage", true)
            it.putString("CurrentDir", (activity as? PickerActivity)?.getCurrentPath())
            it.putBoolean(
                "SUPPORT_MULTIPLE_SELECTION",
                (activity as? PickerActivity)?.isMultipleAllowed() ?: true
            )
            it.putStringArray(
                "file mine type multiple",
                (activity as? PickerActivity)?.getMimeTypes()
            )
            // Here arguments is this fragment's own Bundle, since the local val is not in scope
            // inside its own initializer.
            it.putBoolean(
                "loaddata",
                arguments?.getBoolean("loaddata") ?: false
            )
        }
        return arguments
    }

    private fun setFragmentCustomAnimations(fragmentTransaction: FragmentTransaction) {
        // Sets the enter and exit pair for pushes and the second pair for pops.
        fragmentTransaction.setCustomAnimations(
            AnimRes.coui_open_slide_enter,
            AnimRes.coui_open_slide_exit,
            AnimRes.coui_close_slide_enter,
            AnimRes.coui_close_slide_exit
        )
    }

    // 应用背景色
    private fun applyPickerBackgroundColor(mCurrentFragment: BaseVMFragment<*>?) {
        // Colors the known header and container views of the child with the elevated-card
        // background; views the child lacks come back null and are skipped.
        if (!isAdded || isDetached) {
            return
        }
        val context = context ?: return
        val mPickerBackgroundColor: Int =
            ColorUtils.getAttrColor(
                context,
                ColorRes.couiColorBackgroundElevatedWithCard
            )

        mCurrentFragment?.view?.let {
            listOf(
                it.findViewById<View>(IdResources.coordinator_layout),
                it.findViewById<View>(ViewIds.coordinator_layout_label_file),
                it.findViewById<View>(IdResources.appbar_layout),
                it.findViewById<View>(IdResources.toolbar),
                it.findViewById<View>(IdResources.sort_entry_view),
                it.findViewById<View>(IdResources.tab_layout),
            ).forEach { view ->
                view?.setBackgroundColor(mPickerBackgroundColor)
            }
        }
    }

    private fun postApplyPickerBackground() {
        // Posted so it runs after the pending child commit has created the view; the checks repeat
        // because the fragment may be detached by the time the post runs.
        mRootView?.post {
            if (!isAdded || isDetached) {
                return@post
            }

            context ?: return@post
            mRootView ?: return@post
            applyPickerBackgroundColor(mCurrentFragment)
        }
    }

    fun getWindowWidth(): Int {
        // Returns 0 before the root view exists or before it has been laid out.
        return mRootView?.width ?: 0
    }

    override fun onShow(container: Boolean?) {
        super.onShow(container)
        val dialog = (parentFragment as? f_2)?.dialog
        (dialog as? e_2)?.let {
            it.P2(
                ColorUtils.getAttrColor(
                    it.context,
                    ColorRes.couiColorBar
                )
            )
        }
        // The panel color step is skipped when context is null, after the dialog color has already
        // been applied.
        val context = context ?: return
        val panelView = panelView
        panelView?.setBackgroundColor(
            ColorUtils.getAttrColor(
                context,
                ColorRes.couiColorBackgroundElevatedWithCard
            )
        )
    }

    /**
     * Installs a callback that finishes the activity unless it is already destroyed, a
     * DefaultDropListener for drags and a key listener for back, then registers predictive back
     * for this fragment.
     */
    override fun startObserve() {
        val parentFragment = parentFragment as? f_2
        val dialog = parentFragment?.E1()
        dialog?.o2(object : e_2.b0_2 {
            override fun b() {
                activity?.let {
                    if (!ActivityUtils.isActivityDestroyed(it)) {
                        it.finish()
                    }
                }
            }
        })
        val launchActivity = activity
        if (launchActivity != null) {
            dialog?.e1()?.setOnDragListener(
                DefaultDropListener(launchActivity)
            )
        }

        setDialogOnKeyListener(DialogInterface.OnKeyListener { dialog_: DialogInterface?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Acting only on ACTION_UP handles each back press once; other events return
                // false.
                if (event.getAction() === KeyEvent.ACTION_UP) {
                    // A press inside the click-too-fast window for id 101 is consumed with no
                    // action.
                    if (FeatureUtils.isClickTooFastAt(101)) {
                        return@OnKeyListener true
                    }
                    val handled = pressBack()
                    // When nothing on the child stack handled the press, the activity is closed,
                    // and false is still returned.
                    if (!handled) {
                        (activity as? PickerActivity)?.finishActivity()
                    }
                    return@OnKeyListener handled
                }
            }
            false
        })
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    /**
     * Does nothing unless the main list is the visible child.
     */
    internal fun fastSmoothScrollToTop() {
        (mCurrentFragment as? PickerMainFragment)?.fastSmoothScrollToTop()
    }
}
