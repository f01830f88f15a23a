/*
 * Implements GlobalSearchContract for the recent-files screen. Both fragment getters return a
 * PreviewCombineFragment with a factory that makes a MainRecentFragment. Each host callback is
 * passed on only when the fragment is a PreviewCombineFragment. For any other fragment, the
 * Boolean methods return false and the others do nothing. permissionSuccess and setCurrentFilePath
 * ignore their input.
 */
package renbero

import android.app.Activity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.search.api.GlobalSearchContract
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.oplus.filemanager.recent.ui.MainRecentFragment

object PreviewBridge : GlobalSearchContract {
    override fun getFragment(activity: Activity): Fragment {
        return PreviewCombineFragment().apply {
            setCreator(RecentFragmentFactory())
        }
    }

    /**
     * Returns a new MainRecentFragment on each create call.
     */
    class RecentFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return MainRecentFragment()
        }
    }

    override fun getPickerFragment(activity: Activity?): Fragment {
        return PreviewCombineFragment().apply {
            setCreator(PickerFragmentFactory())
        }
    }

    /**
     * Builds the same MainRecentFragment type as RecentFragmentFactory; only the factory class
     * differs.
     */
    class PickerFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return MainRecentFragment()
        }
    }

    /**
     * true only when the combine fragment reports the back press as handled. Any other fragment
     * returns false and leaves the back press to the caller.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        return when(fragment) {
            is PreviewCombineFragment -> {
                fragment.pressBack()
            }
            else -> false
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        return when(fragment) {
            is PreviewCombineFragment -> {
                fragment.onNavigationItemSelected(item)
            }
            else -> false
        }
    }

    /**
     * The as? cast turns this call into a no-op for fragments of any other type, as in the methods
     * below.
     */
    override fun backToTop(fragment: Fragment) {
        (fragment as? PreviewCombineFragment)?.releaseResources()
    }

    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, pathList: MutableList<String>?) {
        (fragment as? PreviewCombineFragment)?.handleSelectPathResult(requestCode, pathList)
    }

    /**
     * Leaving selection mode pauses the preview load.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        (fragment as? PreviewCombineFragment)?.pausePreviewLoad()
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        (fragment as? PreviewCombineFragment)?.onCreateOptionsMenu(menu, inflater)
    }

    override fun onSideNavigationClicked(fragment: Fragment, isRight: Boolean): Boolean {
        return when(fragment) {
            is PreviewCombineFragment -> {
                fragment.switchSideNavigation(isRight)
            }
            else -> false
        }
    }

    override fun permissionSuccess(fragment: Fragment) {}

    override fun setCurrentFilePath(fragment: Fragment, path: String?) {}

    /**
     * screenType is not used; only the half-screen flag is passed on.
     */
    override fun setIsHalfScreen(fragment: Fragment, screenType: Int, isHalfScreen: Boolean) {
        (fragment as? PreviewCombineFragment)?.setSelectMode(isHalfScreen)
    }

    /**
     * Reloads data only when the inner preview fragment exists and is a MainRecentFragment.
     */
    override fun onResumeLoadData(fragment: Fragment) {
        (fragment as? PreviewCombineFragment)?.getPreviewFragment()?.let {
            (it as? MainRecentFragment)?.onResumeLoadData()
        }
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        return when(fragment) {
            is PreviewCombineFragment -> {
                fragment.onMenuItemSelected(item)
            }
            else -> false
        }
    }
}
