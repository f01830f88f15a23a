/*
 * Exposes the album-set category to host screens through ICategoryAlbumSetApi without the host
 * touching its classes. getFragment builds a PreviewCombineFragment and hands it
 * AlbumSetFragmentFactory, so the combined fragment gets an AlbumSetFragment as its preview view.
 * Most fragment callbacks (menu, back, resume, side navigation, path results, half screen) check
 * that the fragment is a PreviewCombineFragment and forward to it, otherwise doing nothing or
 * returning false. Screens are opened either by passing request 1 and a title bundle to an
 * injected ActivityCallbacks, or by starting AlbumSetActivity directly. The object keeps no state
 * of its own.
 */
package com.oplus.filemanager.category.albumset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import album.ICategoryAlbumSetApi
import api.ExportedApi
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.category.albumset.ui.AlbumSetActivity
import com.oplus.filemanager.category.albumset.ui.AlbumSetFragment
import com.oplus.filemanager.category.albumset.ui.AlbumSetFragmentViewModel
import com.oplus.filemanager.category.albumset.ui.PickerAlbumSetFragment

object CategoryAlbumSetApi : ICategoryAlbumSetApi {
    /**
     * Here "back to top" releases the combined fragment's resources instead of scrolling; for any
     * other fragment type the cast yields null and the call is skipped.
     */
    override fun backToTop(fragment: Fragment) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "backToTop")
        (fragment as? PreviewCombineFragment)?.releaseResources()
    }

    /**
     * The exported name differs from the method name; the result is true only for an
     * AlbumSetFragmentViewModel, and false for null or any other model.
     */
    @ExportedApi("isAlbumSetFragmentViewModel")
    override fun canHandle(model: Any?): Boolean {
        return model is AlbumSetFragmentViewModel
    }

    override fun exitSelectionMode(fragment: Fragment) {}

    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        mediaItemArrayList: List<String>?
    ) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "fromSelectPathResult")
        // Results for other fragment types are dropped; a null list is passed on unchanged.
        if (fragment is PreviewCombineFragment) {
            fragment.handleSelectPathResult(requestCode, mediaItemArrayList)
        }
    }

    override fun getFragment(activity: Activity): Fragment {
        Logger2.debugWithTag("CategoryAlbumSetApi", "getFragment")
        val fragment = PreviewCombineFragment()
        // The factory is how the combined fragment obtains its AlbumSetFragment; without it the
        // fragment has nothing to create for its preview view.
        fragment.setCreator(AlbumSetFragmentFactory())
        return fragment
    }

    /**
     * The picker fragment is returned bare, not wrapped in PreviewCombineFragment, so the
     * forwarding methods here that test for PreviewCombineFragment do nothing for it; the activity
     * argument is unused and may be null.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        Logger2.debugWithTag("CategoryAlbumSetApi", "getFragment")
        return PickerAlbumSetFragment()
    }

    override fun startAlbumSetFragment(activity: Activity) {
        // Both start methods send the photos title under "TITLE_RES_ID" with request 1; this one
        // goes through dispatchCommand, the picker variant through onActivityResult. If no
        // ActivityCallbacks is injected, the ?. call makes either a no-op.
        val bundle = Bundle()
        bundle.putInt(
            "TITLE_RES_ID",
            FileManagerStringIds.string_photos
        )
        Injector.injectFactory<ActivityCallbacks>()?.dispatchCommand(
            activity,
            1,
            bundle
        )
    }

    override fun startPickerCategoryAlbumSetFragment(activity: Activity) {
        val bundle = Bundle()
        bundle.putInt(
            "TITLE_RES_ID",
            FileManagerStringIds.string_photos
        )
        Injector.injectFactory<ActivityCallbacks>()?.onActivityResult(
            activity,
            1,
            bundle
        )
    }

    @ExportedApi("startCategoryAlbumSetActivity")
    override fun startAlbumSetActivity(activity: Activity) {
        // Unlike the methods above, this starts AlbumSetActivity directly and passes the same
        // title key as an intent extra.
        val intent = Intent(activity, AlbumSetActivity::class.java)
        intent.putExtra(
            "TITLE_RES_ID", FileManagerStringIds.string_photos
        )
        activity.startActivity(intent)
    }

    @ExportedApi("loadData")
    override fun onItemChecked(model: Any?, isChecked: Boolean) {
        // Checked maps to a delayed load and unchecked to a forced reload; a null or foreign model
        // is ignored.
        val viewModel = model as? AlbumSetFragmentViewModel
        if (viewModel != null) {
            if (isChecked) {
                viewModel.delayLoadData()
            } else {
                viewModel.forceReload()
            }
        }
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "onCreateOptionsMenu")
        if (fragment is PreviewCombineFragment) {
            fragment.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        // Stays false unless a PreviewCombineFragment consumes the item.
        var ret = false
        Logger2.debugWithTag("CategoryAlbumSetApi", "onMenuItemSelected")
        if (fragment is PreviewCombineFragment) {
            ret = fragment.onMenuItemSelected(item)
        }
        return ret
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag("CategoryAlbumSetApi", "onNavigationItemSelected")
        // Always false, so navigation items are never consumed by this category.
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "onResumeLoadData")
        if (fragment is PreviewCombineFragment) {
            fragment.onResumeLoadData()
        }
    }

    override fun onSideNavigationClicked(fragment: Fragment, autoHide: Boolean): Boolean {
        var ret = false
        if (fragment is PreviewCombineFragment) {
            ret = fragment.switchSideNavigation(autoHide)
        }
        return ret
    }

    override fun permissionSuccess(fragment: Fragment) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "permissionSuccess")
    }

    override fun pressBack(fragment: Fragment): Boolean {
        var ret = false
        Logger2.debugWithTag("CategoryAlbumSetApi", "pressBack")
        if (fragment is PreviewCombineFragment) {
            // Returning false for other fragment types leaves back handling to the caller.
            ret = fragment.pressBack()
        }
        return ret
    }

    override fun setCurrentFilePath(fragment: Fragment, currentFileDirPath: String?) {
        Logger2.debugWithTag("CategoryAlbumSetApi", "setCurrentFilePath")
    }

    override fun setIsHalfScreen(fragment: Fragment, screenType: Int, isHalfScreen: Boolean) {
        if (fragment is PreviewCombineFragment) {
            // Only isHalfScreen is used, and screenType is ignored; half screen switches the
            // fragment into select mode.
            fragment.setSelectMode(isHalfScreen)
        }
    }

    /**
     * Each create call returns a new AlbumSetFragment, so the declared nullable result is never
     * null here.
     */
    class AlbumSetFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView? {
            return AlbumSetFragment()
        }
    }
}
