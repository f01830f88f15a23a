/*
 * Implements ShortcutFolderApi as a thin forwarding layer with three kinds of work. Data
 * operations on shortcut folders and files go to ShortcutFolderOperator; the suspend ones must be
 * called from a coroutine. Fragment callbacks are passed on only when the fragment is a
 * PreviewCombineFragment; any other fragment gets a no-op or a fixed default. getFragment and
 * PreviewFragmentFactory build the screen: a PreviewCombineFragment whose creator yields a
 * ShortcutFolderFragment, while openShortcutFolder launches ShortcutFolderActivity.
 */
package app.shortcut.res

import android.app.Activity
import app.base.BaseFileBean
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.oplus.filemanager.shortcutfolder.ui.ShortcutFolderActivity
import com.oplus.filemanager.shortcutfolder.ui.ShortcutFolderFragment
import shortcutapi.ShortcutFolderApi
import app.shortcut2.ShortcutFolderOperator

class ShortcutFolderBridge : ShortcutFolderApi {
    override suspend fun refreshModifyTimes(dirInfoList: List<Number>) {
        ShortcutFolderOperator.refreshModifyTimes(dirInfoList)
    }

    override suspend fun addShortcutFolders(pathList: List<String>): Any? {
        return ShortcutFolderOperator.addShortcutFolders(pathList)
    }

    override suspend fun deleteShortcutFolder(id: Long): Boolean {
        return ShortcutFolderOperator.deleteShortcutFolder(id)
    }

    override suspend fun getShortcutFolders(): Any? {
        return ShortcutFolderOperator.getShortcutFolders()
    }

    /**
     * Only a PreviewCombineFragment releases its resources; other fragments are left untouched.
     */
    override fun backToTop(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
    }

    override fun deleteFiles(list: List<String>) {
        ShortcutFolderOperator.deleteFiles(list)
    }

    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, paths: List<String>) {
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(requestCode, paths)
        }
    }

    /**
     * For a non-matching fragment this returns an empty string, whereas the Activity overload
     * below returns null, so callers must handle both results.
     */
    override fun getCurrentPath(fragment: Fragment): String? {
        return if (fragment is PreviewCombineFragment) {
            fragment.getCurrentPath()
        } else {
            ""
        }
    }

    override fun getCurrentPath(activity: Activity): String? {
        return if (activity is ShortcutFolderActivity) {
            activity.getCurrentPath()
        } else {
            null
        }
    }

    override fun openShortcutFolder(
        activity: Activity,
        id: Long,
        title: String,
        path: String,
        categoryTabType: Int
    ) {
        // Each argument travels as an intent extra under a literal key, and the id goes in as a
        // Long extra. Renaming a key changes what the started activity receives.
        activity.startActivity(Intent(activity, ShortcutFolderActivity::class.java).apply {
            putExtra("P_TITLE", title)
            putExtra("file_path", path)
            putExtra("db_id", id)
            putExtra("DIDE_CATEGORY_TYPE", categoryTabType)
        })
    }

    override fun onCreateOptionsMenu(
        fragment: Fragment,
        menu: Menu,
        inflater: MenuInflater
    ) {
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    /**
     * Returning false for other fragments reports the item as not handled, so the caller's normal
     * menu handling can go on.
     */
    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        return if (fragment is PreviewCombineFragment) {
            fragment.onMenuItemSelected(item)
        } else {
            false
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        return if (fragment is PreviewCombineFragment) {
            fragment.onNavigationItemSelected(item)
        } else {
            false
        }
    }

    override fun onResumeLoadData(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    /**
     * The isLeft flag is passed through unchanged to switchSideNavigation.
     */
    override fun onSideNavigationClicked(fragment: Fragment, isLeft: Boolean): Boolean {
        return if (fragment is PreviewCombineFragment) {
            fragment.switchSideNavigation(isLeft)
        } else {
            false
        }
    }

    /**
     * After a permission is granted, the list is reloaded through refreshList.
     */
    override fun permissionSuccess(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.refreshList()
        }
    }

    override fun pressBack(fragment: Fragment): Boolean {
        return if (fragment is PreviewCombineFragment) {
            fragment.pressBack()
        } else {
            false
        }
    }

    override fun recycleFiles(paths: List<String>) {
        ShortcutFolderOperator.recycleFiles(paths)
    }

    override fun restoreFiles(paths: List<String>) {
        ShortcutFolderOperator.restoreFiles(paths)
    }

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        // A null path returns before the fragment type is checked, so updateCurrentPath never
        // receives null.
        if (path == null) {
            return
        }
        if (fragment is PreviewCombineFragment) {
            fragment.updateCurrentPath(path)
        }
    }

    override fun updateShortcutFolderFlags(files: List<*>) {
        // filterIsInstance keeps only BaseFileBean elements and drops nulls. For example, [bean,
        // "x", null] becomes [bean], and an empty list passes through as empty.
        ShortcutFolderOperator.updateShortcutFolderFlags(files.filterIsInstance<BaseFileBean>())
    }

    override fun setIsHalfScreen(fragment: Fragment, tabType: Int, isHalfScreen: Boolean) {
        if (fragment is PreviewCombineFragment) {
            // The isHalfScreen flag is what is handed to setSelectMode.
            fragment.setSelectMode(isHalfScreen)
        }
    }

    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.pausePreviewLoad()
        }
    }

    /**
     * Returns null for every activity.
     */
    override fun getPickerFragment(activity: Activity): Fragment? {
        return null
    }

    override fun updateShortcutPath(oldPath: String, newPath: String) {
        ShortcutFolderOperator.updateShortcutPath(oldPath, newPath)
    }

    override fun getFragment(activity: Activity): Fragment {
        // Each call builds a new PreviewCombineFragment with its own new PreviewFragmentFactory.
        return PreviewCombineFragment().apply {
            setCreator(PreviewFragmentFactory())
        }
    }

    /**
     * Each create() returns a new ShortcutFolderFragment, which becomes the preview view inside
     * PreviewCombineFragment.
     */
    class PreviewFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return ShortcutFolderFragment()
        }
    }

}
