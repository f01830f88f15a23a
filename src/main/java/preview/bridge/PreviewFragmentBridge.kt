package preview.bridge

import android.app.Activity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.bridge.BridgeListener
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.oplus.filemanager.filelabel.list.LabelFileListFragment
import com.oplus.filemanager.filelabel.list.PickerLabelFileListFragment

/**
 * Bridge that creates PreviewCombineFragment and forwards the
 * BridgeListener callbacks to it.
 */
object PreviewFragmentBridge : BridgeListener {

    /**
     * Creates the main preview Fragment (PreviewCombineFragment).
     * The Fragment is given a PreviewFragmentFactory that provides
     * the file list view (LabelFileListFragment).
     */
    override fun getFragment(activity: Activity): Fragment {
        // The creator is set before the fragment is returned, so PreviewCombineFragment already
        // has it by the time the host attaches it. The activity argument is not used.
        return PreviewCombineFragment().apply {
            setCreator(PreviewFragmentFactory())
        }
    }

    /**
     * Factory that creates the file list view inside the preview fragment.
     */
    class PreviewFragmentFactory : FilePreviewViewFactory {
        /**
         * Each call returns a new LabelFileListFragment, so callers never share a list view
         * instance.
         */
        override fun create(): FilePreviewView? {
            return LabelFileListFragment()
        }
    }

    /**
     * Creates the picker variant of the label file list Fragment.
     */
    override fun getPickerFragment(activity: Activity?): Fragment? {
        // This always returns a new, non-null fragment, whether or not activity is null.
        return PickerLabelFileListFragment()
    }

    /**
     * Delegates a select-path result to PreviewCombineFragment.handleSelectPathResult().
     */
    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, paths: List<String?>?) {
        // Fragments other than PreviewCombineFragment are ignored and nothing happens for them.
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(requestCode, paths)
        }
    }

    /**
     * Passes the half-screen flag to PreviewCombineFragment.
     */
    override fun setIsHalfScreen(fragment: Fragment, requestCode: Int, show: Boolean) {
        // requestCode is ignored. The show flag is passed straight through as the select-mode
        // state.
        if (fragment is PreviewCombineFragment) {
            fragment.setSelectMode(show)
        }
    }

    /**
     * Delegates resume data loading to PreviewCombineFragment.
     */
    override fun onResumeLoadData(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    /**
     * For a PreviewCombineFragment, this scrolls the preview list back to the top. Any other
     * fragment is left untouched.
     */
    override fun backToTop(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
    }

    /**
     * For a PreviewCombineFragment, this exits selection mode. Nothing else is changed here.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            fragment.pausePreviewLoad()
        }
    }

    /**
     * Delegates options menu creation to PreviewCombineFragment.
     */
    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    /**
     * Delegates menu item selection to PreviewCombineFragment.
     */
    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        if (fragment is PreviewCombineFragment) {
            return fragment.onMenuItemSelected(item)
        }
        // false reports the item as not handled when the fragment is not a PreviewCombineFragment.
        return false
    }

    /**
     * Lets PreviewCombineFragment handle the back press.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        if (fragment is PreviewCombineFragment) {
            return fragment.pressBack()
        }
        // false reports the back press as not handled for any other fragment type.
        return false
    }

    /**
     * No-op for this bridge. Permission success is not forwarded to the fragment.
     */
    override fun permissionSuccess(fragment: Fragment) {
        //nothing
    }

    /**
     * No-op for this bridge. The parent path is not forwarded.
     */
    override fun setCurrentFilePath(fragment: Fragment, parentFilePath: String?) {
        //nothing
    }

    /**
     * Delegates navigation item selection to PreviewCombineFragment.
     */
    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        if (fragment is PreviewCombineFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    /**
     * Delegates side navigation clicks to PreviewCombineFragment.
     */
    override fun onSideNavigationClicked(fragment: Fragment, open: Boolean): Boolean {
        if (fragment is PreviewCombineFragment) {
            // The open flag is passed through, and the fragment's own result decides whether the
            // click counts as handled.
            return fragment.switchSideNavigation(open)
        }
        return false
    }
}
