package app.lifecycle

import android.app.Activity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment

/**
 * Fragment-level navigation and menu callbacks. The three activity checks default to false, so
 * implementers override only the ones that apply.
 */
interface FragmentNavigator {
    fun setIsHalfScreen(fragment: Fragment, type: Int, isHalfScreen: Boolean)
    fun onResumeLoadData(fragment: Fragment)
    fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater)
    fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean
    fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean
    fun backToTop(fragment: Fragment)
    fun onSideNavigationClicked(fragment: Fragment, isOpen: Boolean): Boolean
    fun isStorageFragment(activity: Activity): Boolean = false
    fun isRecentFragment(activity: Activity): Boolean = false
    fun isParentChildActivity(activity: Activity): Boolean = false
    fun permissionSuccess(fragment: Fragment)
    fun getCurrentPath(fragment: Fragment): String
    fun setCurrentFilePath(fragment: Fragment, path: String)
    fun fromSelectPathResult(fragment: Fragment, result: Int, data: List<String>)
    fun exitSelectionMode(fragment: Fragment)
    /**
     * Accepts a null activity, and both fragment lookups may return null. Callers must handle
     * having no fragment.
     */
    fun getFragment(activity: Activity?): Fragment?
    fun getPickerFragment(activity: Activity): Fragment?
    fun pressBack(fragment: Fragment): Boolean
}
