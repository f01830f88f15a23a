/*
 * Provides the album category's launch and fragment hooks. openUri starts AlbumActivity with the
 * path, cover and title as extras. getFragment returns a PreviewCombineFragment whose factory
 * builds an AlbumFragment. Most other hooks forward to the fragment only when it is a
 * PreviewCombineFragment; for any other fragment, such as the one from getPickerFragment, they do
 * nothing or return false.
 */
package app.res2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.share.uri.UriLauncher
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.category.album.ui.AlbumActivity
import com.oplus.filemanager.category.album.ui.AlbumFragment
import com.oplus.filemanager.category.album.ui.PickerAlbumFragment

object CategoryAlbumApi :UriLauncher {

    override fun openUri(activity: Activity, uri: Uri?, relativePath: String?, title: String?, coverPath: String?) {
        Logger.d("CategoryAlbumApi", "startAlbumActivity")

        // The intent targets AlbumActivity through the activity's base context. startActivity runs
        // inside apply after all extras are set.
        val intent = Intent().apply {
            setClass(activity.baseContext, AlbumActivity::class.java)
            setData(uri)
            // relativePath, coverPath and title may be null; a null extra is stored as null rather
            // than left out.
            putExtra("images_relative_path", relativePath)
            putExtra("image_cover_path", coverPath)
            putExtra("TITLE", title)
            activity.startActivity(this)
        }
    }

    override fun backToTop(fragment: Fragment) {
        Logger.d("CategoryAlbumApi", "backToTop")
        // Going back to top releases the preview's resources instead of scrolling.
        if (fragment is PreviewCombineFragment) {
            fragment.releaseResources()
        }
    }

    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is PreviewCombineFragment) {
            // Leaving selection mode only pauses preview loading.
            fragment.pausePreviewLoad()
        }
    }

    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        selectPathResult: MutableList<String>?
    ) {
        Logger.d("CategoryAlbumApi", "fromSelectPathResult")
        if (fragment is PreviewCombineFragment) {
            // The request code and the list, which may be null, are passed through unchanged.
            fragment.handleSelectPathResult(requestCode, selectPathResult)
        }
    }

    override fun getFragment(activity: Activity): Fragment {
        Logger.d("CategoryAlbumApi", "getFragment")
        return PreviewCombineFragment().apply {
            // The factory's create builds a new AlbumFragment on every call.
            setCreator(object : FilePreviewViewFactory {
                override fun create(): FilePreviewView {
                    return AlbumFragment()
                }
            })
        }
    }

    /**
     * The activity argument is unused, so null is accepted.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        Logger.d("CategoryAlbumApi", "getPickerFragment")
        return PickerAlbumFragment()
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        Logger.d("CategoryAlbumApi", "onCreateOptionsMenu")
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger.d("CategoryAlbumApi", "onMenuItemSelected")
        // For any other fragment type, false is returned, so the menu item is left unhandled.
        return if (fragment is PreviewCombineFragment) {
            fragment.onMenuItemSelected(item)
        } else {
            return false
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger.d("CategoryAlbumApi", "onNavigationItemSelected")
        return if (fragment is PreviewCombineFragment) {
            fragment.onNavigationItemSelected(item)
        } else {
            return false
        }
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger.d("CategoryAlbumApi", "onResumeLoadData")
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    override fun onSideNavigationClicked(fragment: Fragment, toRight: Boolean): Boolean {
        // Forwards the direction flag to switchSideNavigation. Unlike most hooks here, this one
        // writes no log.
        return if (fragment is PreviewCombineFragment) {
            fragment.switchSideNavigation(toRight)
        } else {
            false
        }
    }

    /**
     * Only logs; no work follows a granted permission.
     */
    override fun permissionSuccess(fragment: Fragment) {
        Logger.d("CategoryAlbumApi", "permissionSuccess")
        return
    }

    override fun pressBack(fragment: Fragment): Boolean {
        Logger.d("CategoryAlbumApi", "pressBack")
        return if (fragment is PreviewCombineFragment) {
            fragment.pressBack()
        } else {
            false
        }
    }

    /**
     * The path is ignored; only a log line is written.
     */
    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        Logger.d("CategoryAlbumApi", "setCurrentFilePath")
        return
    }

    /**
     * The type argument is ignored, and the half-screen flag alone sets select mode.
     */
    override fun setIsHalfScreen(fragment: Fragment, type: Int, isHalfScreen: Boolean) {
        if (fragment is PreviewCombineFragment) {
            fragment.setSelectMode(isHalfScreen)
        }

    }

}
