package shortcutapi

import android.app.Activity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment

/**
 * The shortcut folders' API that the home screen, the side navigation and the pickers look up
 * (ShortcutFolderBridge implements it): the folder records, and the page that shows one folder.
 */
interface ShortcutFolderApi {
    suspend fun refreshModifyTimes(dirInfoList: List<Number>)

    suspend fun addShortcutFolders(pathList: List<String>): Any?

    suspend fun deleteShortcutFolder(id: Long): Boolean

    suspend fun getShortcutFolders(): Any?

    fun backToTop(fragment: Fragment)

    fun deleteFiles(list: List<String>)

    fun fromSelectPathResult(fragment: Fragment, requestCode: Int, paths: List<String>)

    fun getCurrentPath(fragment: Fragment): String?

    fun getCurrentPath(activity: Activity): String?

    fun openShortcutFolder(activity: Activity, id: Long, title: String, path: String, categoryTabType: Int)

    fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater)

    fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean

    fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean

    fun onResumeLoadData(fragment: Fragment)

    fun onSideNavigationClicked(fragment: Fragment, isLeft: Boolean): Boolean

    fun permissionSuccess(fragment: Fragment)

    fun pressBack(fragment: Fragment): Boolean

    fun recycleFiles(paths: List<String>)

    fun restoreFiles(paths: List<String>)

    fun setCurrentFilePath(fragment: Fragment, path: String?)

    /** Marks the file beans in [files] (hasLabel) that are shortcut folders. */
    fun updateShortcutFolderFlags(files: List<*>)

    fun setIsHalfScreen(fragment: Fragment, tabType: Int, isHalfScreen: Boolean)

    fun exitSelectionMode(fragment: Fragment)

    fun getPickerFragment(activity: Activity): Fragment?

    fun updateShortcutPath(oldPath: String, newPath: String)

    fun getFragment(activity: Activity): Fragment
}
