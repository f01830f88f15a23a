/*
 * Implements the file browser launcher contract as one stateless singleton. Callers elsewhere in
 * the app use it to create browser fragments, forward menu, navigation, back and lifecycle events
 * to them, and open browser pages. Most fragment hooks test the concrete type at runtime and
 * forward to PreviewCombineFragment, OtgFileFragment or MoreStorageFragment, returning false or an
 * empty string for any other fragment. Navigation either dispatches a numbered command with a
 * Bundle through an ActivityCallbacks resolved on each call, or starts FileBrowserActivity or
 * OtgFileBrowserActivity with an Intent. toFileBrowserActivity chooses between these by path type
 * and callback state.
 */
package com.oplus.filebrowser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import app.animation.VolumeEnvironment
import app.dfm.FeatureLauncher
import com.velvatra.common.R
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToastUtils
import com.oplus.filebrowser.morestorage.MoreStorageFragment
import com.oplus.filebrowser.otg.OtgFileBrowserActivity
import com.oplus.filebrowser.otg.OtgFileFragment
import com.oplus.filemanager.dfm.DFMManager
import file.browser.FileBrowserLauncher

object FileBrowserApi : FileBrowserLauncher {

    private const val TAG = "FileBrowserApi"

    /**
     * The activity argument is unused. The returned PreviewCombineFragment builds its inner view
     * through FileBrowserFragmentFactory, so the hooks below receive the combine fragment, not the
     * FileBrowserFragment inside it.
     */
    override fun getFragment(activity: Activity): Fragment {
        FileLogger.d(TAG, "getFileBrowserFragment")
        return PreviewCombineFragment().apply {
            setCreator(FileBrowserFragmentFactory())
        }
    }

    override fun getPickerFragment(activity: Activity?): Fragment {
        FileLogger.d(TAG, "getPickerFragment")
        return PickerShortCutFileBrowserFragment()
    }

    /**
     * A fragment of any other type drops the result without logging it. A null data list is passed
     * on unchanged.
     */
    override fun fromSelectPathResult(fragment: Fragment, resultCode: Int, data: MutableList<String>?) {
        FileLogger.d(TAG, "fromSelectPathResult")
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(resultCode, data)
        } else if (fragment is OtgFileFragment) {
            fragment.updateItems(resultCode, data)
        }
    }

    /**
     * Returns an empty string for an unknown fragment type, so a caller cannot tell that case
     * apart from an empty path.
     */
    override fun getCurrentPath(fragment: Fragment): String {
        FileLogger.d(TAG, "getCurrentPath")
        return if (fragment is PreviewCombineFragment) {
            fragment.getCurrentPath()
        } else if (fragment is OtgFileFragment) {
            fragment.currentPath
        } else {
            ""
        }
    }

    /**
     * Uses two separate checks instead of else-if. The combine fragment releases its resources,
     * while the OTG fragment re-runs onViewReady.
     */
    override fun backToTop(fragment: Fragment) {
        FileLogger.d(TAG, "backToTop")
        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
        if (fragment is OtgFileFragment) {
            fragment.onViewReady()
        }
    }

    /**
     * Builds a new plain picker browser on each call, unlike getPickerFragment, which returns the
     * shortcut picker variant.
     */
    override fun getBrowserFragment(): Fragment = PickerFileBrowserFragment()

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, menuInflater: MenuInflater) {
        FileLogger.d(TAG, "onCreateOptionsMenu")
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, menuInflater)
        } else if (fragment is OtgFileFragment) {
            fragment.onCreateOptionsMenu(menu, menuInflater)
        }
    }

    /**
     * MoreStorageFragment is handled here but not in onCreateOptionsMenu. Any other fragment
     * reports the item as unhandled.
     */
    override fun onMenuItemSelected(fragment: Fragment, menuItem: MenuItem): Boolean {
        FileLogger.d(TAG, "onMenuItemSelected")
        return if (fragment is PreviewCombineFragment) {
            fragment.onMenuItemSelected(menuItem)
        } else if (fragment is OtgFileFragment) {
            fragment.onMenuItemSelected(menuItem)
        } else if (fragment is MoreStorageFragment) {
            fragment.onMenuItemSelected(menuItem)
        } else {
            false
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.d(TAG, "onNavigationItemSelected")
        // For a fragment that is not a combine fragment, the && short-circuits: only an
        // OtgFileFragment is asked, and anything else yields false.
        return if (fragment is PreviewCombineFragment) {
            fragment.onNavigationItemSelected(item)
        } else fragment is OtgFileFragment && fragment.onNavigationItemSelected(item)
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.d(TAG, "onResumeLoadData")
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        } else if (fragment is OtgFileFragment) {
            fragment.onResumeLoadData()
        }
    }

    override fun permissionSuccess(fragment: Fragment) {
        FileLogger.d(TAG, "permissionSuccess fragment:$fragment")
        // Only the combine fragment reloads its list after permission is granted. Other fragments
        // ignore the event.
        if (fragment is PreviewCombineFragment) {
            fragment.refreshList()
        }
    }

    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.d(TAG, "pressBack")
        return if (fragment is PreviewCombineFragment) {
            fragment.pressBack()
        } else if (fragment is OtgFileFragment) {
            fragment.pressBack()
        } else {
            // Returning false tells the caller the back press was not consumed.
            false
        }
    }

    /**
     * The screen parameter is never read. The same isHalfScreen flag drives a different setter for
     * each fragment type.
     */
    override fun setIsHalfScreen(fragment: Fragment, screen: Int, isHalfScreen: Boolean) {
        if (fragment is PreviewCombineFragment) {
            fragment.setSelectMode(isHalfScreen)
        } else if (fragment is MoreStorageFragment) {
            fragment.setChildDisplay(isHalfScreen)
        } else if (fragment is OtgFileFragment) {
            fragment.setEditable(isHalfScreen)
        }
    }

    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.pausePreviewLoad()
        }
    }

    @JvmStatic
    fun isFileBrowserActivity(activity: Activity): Boolean = activity is FileBrowserActivity

    fun isOtgFileBrowserActivity(activity: Activity?): Boolean = activity is OtgFileBrowserActivity

    override fun startFileBrowserFragment(activity: Activity, currentDir: String?, fromDetail: Boolean, isFromShortcutFolder: Boolean) {
        // Each boolean flag is put only when true, so a receiver finds it absent rather than
        // false. The command is skipped silently when no ActivityCallbacks can be resolved.
        val bundle = Bundle()
        bundle.putString("CurrentDir", currentDir)
        if (fromDetail) {
            bundle.putBoolean("fromDetail", true)
        }
        if (isFromShortcutFolder) {
            bundle.putBoolean("fromShortcutFolder", true)
        }
        val navigationCallback = LazyResolver.injectFactory<ActivityCallbacks>()
        // 1006: phone storage browser page
        navigationCallback?.dispatchCommand(activity, 1006, bundle)
    }

    override fun startFileBrowserActivity(activity: Activity, currentDir: String?, needClearTop: Boolean, fromDetail: Boolean, isFromShortcutFolder: Boolean) {
        // Unlike the fragment variant, both booleans are always written as extras. setFlags
        // replaces any existing flags with CLEAR_TOP.
        val intent = Intent(activity, FileBrowserActivity::class.java)
        intent.putExtra("CurrentDir", currentDir)
        intent.setAction("android.intent.action.VIEW")
        if (needClearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        intent.putExtra("fromDetail", fromDetail)
        intent.putExtra("fromShortcutFolder", isFromShortcutFolder)
        activity.startActivity(intent)
    }

    override fun startOtgBrowserActivity(activity: Activity, arrayList: List<String>?, needClearTop: Boolean, fromDetail: Boolean) {
        // A null or empty list stops here with a warning and starts nothing. The list is copied
        // because putStringArrayListExtra needs an ArrayList. The title travels both as a resource
        // id and as the resolved string.
        if (arrayList.isNullOrEmpty()) {
            FileLogger.w(TAG, "startOtgActivity failed: path list is empty")
            return
        }
        val intent = Intent(activity, OtgFileBrowserActivity::class.java)
        val arraylist = ArrayList<String>()
        arraylist.addAll(arrayList)
        intent.putStringArrayListExtra("OTG_LIST_PATH", arraylist)
        intent.putExtra("TITLE_RES_ID", R.string.storage_otg)
        intent.putExtra("TITLE", activity.getString(R.string.storage_otg))
        intent.setAction("android.intent.action.VIEW")
        intent.putExtra("fromDetail", fromDetail)
        if (needClearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        activity.startActivity(intent)
    }

    override fun startOtgBrowserFragment(
        activity: Activity,
        arrayList: List<String>?,
        fromDetail: Boolean,
        isFromOtgList: Boolean,
    ) {
        // A null list becomes an empty copy, and the bundle never shares the caller's list. Note
        // the key is P_PATH_LIST, while the activity route uses OTG_LIST_PATH.
        val arraylist = if (arrayList != null) ArrayList<String>(arrayList) else ArrayList<String>()
        val bundle = Bundle()
        bundle.putStringArrayList("P_PATH_LIST", arraylist)
        bundle.putInt("TITLE_RES_ID", R.string.storage_otg)
        bundle.putString("TITLE", activity.getString(R.string.storage_otg))
        if (fromDetail) {
            bundle.putBoolean("fromDetail", true)
        }
        if (isFromOtgList) {
            bundle.putBoolean("fromOTGList", true)
        }
        // 10071: more storage list page, 1007: single OTG storage page
        val fragmentType: Int = if (arraylist.size > 1) {
            10071
        } else {
            1007
        }
        val navigationCallback = LazyResolver.injectFactory<ActivityCallbacks>()
        navigationCallback?.dispatchCommand(activity, fragmentType, bundle)
    }

    override fun startSdCardBrowserActivity(activity: Activity, currentDir: String?) {
        // Always marks fromDetail as true and never sets CLEAR_TOP, whatever the caller's context.
        val intent = Intent(activity, FileBrowserActivity::class.java)
        intent.putExtra("CurrentDir", currentDir)
        intent.setAction("android.intent.action.VIEW")
        intent.putExtra("fromDetail", true)
        activity.startActivity(intent)
    }

    override fun startSdCardBrowserFragment(activity: Activity, currentDir: String?, fromDetail: Boolean) {
        val bundle = Bundle()
        bundle.putString("CurrentDir", currentDir)
        bundle.putInt("TITLE_RES_ID", R.string.storage_external)
        bundle.putString("TITLE", activity.getString(R.string.storage_external))
        // The selected_item value is always -1 on this route.
        bundle.putInt("selected_item", -1)
        if (fromDetail) {
            bundle.putBoolean("fromDetail", true)
        }
        val navigationCallback = LazyResolver.injectFactory<ActivityCallbacks>()
        // 1009: SD card browser page
        navigationCallback?.dispatchCommand(activity, 1009, bundle)
    }

    override fun toFileBrowserActivity(activity: Activity, path: String, needClearTop: Boolean, fromDetail: Boolean) {
        FileLogger.d(TAG, "toFileBrowserActivity $activity, path $path, needClearTop $needClearTop, fromDetail $fromDetail")
        // An unmounted path ends here with a toast, and no navigation or finish happens.
        if (!VolumeEnvironment.isPathMounted(activity, path)) {
            ToastUtils.showShortToast(R.string.toast_file_path_not_exist)
            return
        }
        // Shortcut-folder mode is left before navigating, whether the host is the activity or a
        // fragment.
        if (isFromShortcutFolder(activity)) {
            exitShortcutFolder(activity)
        }
        val navigationCallback = LazyResolver.injectFactory<ActivityCallbacks>()
        // prepareActivity runs only when callbacks exist and report the activity as active.
        if (navigationCallback != null && navigationCallback.isActive(activity)) {
            navigationCallback.prepareActivity(activity)
        }
        // Only the external-storage branch sets success, and the finish logic below depends on it.
        var success = false
        // The single path is wrapped in a list. The fragment route is used only when the callbacks
        // report a parent-child activity and getDragFlags returns 1; otherwise a new activity
        // starts.
        if (StorageUtils.isExternalStoragePath(activity, path)) {
            val paths = ArrayList<String>()
            paths.add(path)
            if (navigationCallback != null && navigationCallback.isParentChildActivity(
                    activity,
                ) && navigationCallback.getDragFlags(activity) == 1
            ) {
                startOtgBrowserFragment(activity, paths, fromDetail)
            } else {
                startOtgBrowserActivity(activity, paths, needClearTop, fromDetail)
            }
            success = true
        } else if (StorageUtils.isDfmPath(path)) {
            // A missing remote device name becomes an empty string. startDFM is skipped when no
            // FeatureLauncher is resolved.
            val deviceName = DFMManager.remoteDeviceName ?: ""
            FileLogger.d(TAG, "toFileBrowserActivity deviceName $deviceName path $path, ")
            val featureLauncher = LazyResolver.injectFactory<FeatureLauncher>()
            featureLauncher?.startDFM(activity, deviceName, path, fromDetail)
        } else if (navigationCallback != null && navigationCallback.isParentChildActivity(
                activity,
            ) && navigationCallback.getDragFlags(activity) == 1
        ) {
            startFileBrowserFragment(activity, path, fromDetail)
        } else {
            startFileBrowserActivity(activity, path, needClearTop, fromDetail)
        }
        // Example: from FileBrowserActivity, opening an external path sets success and finishes
        // the old page. From OtgFileBrowserActivity, opening an internal or DFM path leaves
        // success false and also finishes it.
        if (isFileBrowserActivity(activity) && success) {
            activity.finish()
        } else if (isOtgFileBrowserActivity(activity) && !success) {
            activity.finish()
        }
    }

    override fun isFromShortcutFolder(activity: Activity): Boolean {
        // For a FileBrowserActivity host the flag is read directly. Otherwise the fragment from
        // getFragment2 is checked, and any other case returns false, including missing callbacks.
        if (activity is FileBrowserActivity) {
            return activity.fromShortcutFolder
        }
        val result = LazyResolver.injectFactory<ActivityCallbacks>()
            ?.getFragment2(activity)
        if (result is FileBrowserFragment) {
            return result.isFromShortcutFolderState
        }
        return false
    }

    override fun exitShortcutFolder(activity: Activity) {
        // On the fragment route, the current path is shown again after leaving shortcut mode.
        if (activity is FileBrowserActivity) {
            activity.resetShortcutNavigation()
        } else {
            val result = LazyResolver.injectFactory<ActivityCallbacks>()?.getFragment2(activity)
            if (result is FileBrowserFragment) {
                FileLogger.d(TAG, "exitShortcutFolderFromFragment")
                result.exitShortcutMode()
                result.showMessage(result.getCurrentPath())
            } else {
                FileLogger.d(TAG, "not exitShortcutFolderFromFragment")
            }
        }
    }

    override fun getStoragePath(activity: Activity): String {
        // The log tag text differs from the method name. Any activity other than the two browser
        // types gets an empty string.
        FileLogger.d(TAG, "getPhoneActivityCurrentPath activity = $activity")
        return if (activity is FileBrowserActivity) {
            activity.getCurrentPath()
        } else if (activity is OtgFileBrowserActivity) {
            activity.getCurrentPath()
        } else {
            ""
        }
    }

    override fun onSideNavigationClicked(fragment: Fragment, isExpanded: Boolean): Boolean {
        // Only the combine fragment can switch side navigation. For others the click is reported
        // as unhandled.
        return if (fragment is PreviewCombineFragment) {
            fragment.switchSideNavigation(isExpanded)
        } else false
    }

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        // A null path returns before any fragment is touched.
        path ?: return
        if (fragment is PreviewCombineFragment) {
            fragment.updateCurrentPath(path)
        } else if (fragment is OtgFileFragment) {
            fragment.showMessage(path)
        }
    }

    /**
     * Only type 10071 gives MoreStorageFragment. Any other type, including 1007, gives a combine
     * fragment built with OtgFileFragmentFactory. The activity argument is unused.
     */
    override fun createFragment(activity: Activity?, type: Int): Fragment {
        FileLogger.d(TAG, "getOTGFragment type = $type")
        return if (type == 10071) {
            MoreStorageFragment()
        } else {
            PreviewCombineFragment().apply {
                setCreator(OtgFileFragmentFactory())
            }
        }
    }

    /**
     * Each create call returns a new inner view for the combine fragment that holds this factory.
     */
    class FileBrowserFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView = FileBrowserFragment()
    }

    class OtgFileFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView = OtgFileFragment()
    }
}
