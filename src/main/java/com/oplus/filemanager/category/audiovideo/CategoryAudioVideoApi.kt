/*
 * Implements ICategoryMediaApi as a single shared object that opens the audio and video category
 * pages and passes host fragment events on to those pages. There are three launch routes. Picker
 * starts go through the injected ActivityCallbacks.onActivityResult, plain fragment starts go
 * through dispatchCommand, and activity starts use an explicit Intent to CategoryAudioActivity.
 * Every launch carries TITLE_RES_ID and CATEGORY_TYPE, with type 2 for audio and 4 for video. The
 * event methods act only when the fragment is a PreviewCombineFragment, which getFragment builds
 * with a factory that yields a CategoryAudioFragment; any other fragment gets false or no action.
 */
package com.oplus.filemanager.category.audiovideo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import api.ExportedApi
import app.activity.ActivityCallbacks
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioFragment
import com.oplus.filemanager.category.audiovideo.ui.PickerCategoryAudioFragment
import media.ICategoryMediaApi

/**
 * Being an object, every caller shares one instance, and it keeps no mutable state beyond the
 * constant log tag.
 */
object CategoryAudioVideoApi : ICategoryMediaApi {


    override fun startPickerCategoryVideoFragment(activity: Activity) {
        Logger2.debugWithTag(TAG, "startCategoryVideoFragment")
        // Uses the same keys and values as startVideoActivity, so both launch routes give the
        // video page the same title and category.
        val argument = Bundle().apply {
            putInt("TITLE_RES_ID", FileManagerStringIds.string_videos)
            putInt("CATEGORY_TYPE", 4)
        }
        // The launcher's type argument repeats the CATEGORY_TYPE put in the bundle; if no
        // ActivityCallbacks is injected, nothing opens and nothing is reported.
        Injector.injectFactory<ActivityCallbacks>()?.onActivityResult(activity, 4, argument)
    }

    /**
     * This is the audio counterpart of the video picker start, with category 2. It likewise does
     * nothing when no ActivityCallbacks is injected.
     */
    override fun startPickerCategoryAudioFragment(activity: Activity) {

        val argument = Bundle().apply {
            putInt("TITLE_RES_ID", FileManagerStringIds.string_audio)
            putInt("CATEGORY_TYPE", 2)
        }

        Injector.injectFactory<ActivityCallbacks>()?.onActivityResult(activity, 2, argument)
    }

    /**
     * Differs from the picker start only in calling dispatchCommand instead of onActivityResult.
     * The type argument 2 again matches the bundle's CATEGORY_TYPE.
     */
    override fun startAudioFragment(activity: Activity) {
        val argument = Bundle().apply {
            putInt("TITLE_RES_ID", FileManagerStringIds.string_audio)
            putInt("CATEGORY_TYPE", 2)
        }

        Injector.injectFactory<ActivityCallbacks>()?.dispatchCommand(activity, 2, argument)
    }

    override fun startVideoFragment(activity: Activity) {
        Logger2.debugWithTag(TAG, "startCategoryVideoFragment")
        val argument = Bundle().apply {
            putInt("TITLE_RES_ID", FileManagerStringIds.string_videos)
            putInt("CATEGORY_TYPE", 4)
        }

        Injector.injectFactory<ActivityCallbacks>()?.dispatchCommand(activity, 4, argument)
    }

    @ExportedApi("startCategoryVideoActivity")
    override fun startVideoActivity(activity: Activity) {
        Logger2.debugWithTag(TAG, "startCategoryVideoActivity")

        // The audio and video activity starts target the same activity class, so the extras alone
        // decide which list it shows.
        val intent = Intent(activity, CategoryAudioActivity::class.java).apply {
            putExtra("TITLE_RES_ID", FileManagerStringIds.string_videos)
            putExtra("CATEGORY_TYPE", 4)
        }
        activity.startActivity(intent)

    }

    @ExportedApi("startCategoryAudioActivity")
    override fun startAudioActivity(activity: Activity) {

        val intent = Intent(activity, CategoryAudioActivity::class.java).apply {
            putExtra("TITLE_RES_ID", FileManagerStringIds.string_audio)
            putExtra("CATEGORY_TYPE", 2)
        }
        activity.startActivity(intent)

    }

    /**
     * Returns the combine fragment's own answer to the back press, and false for any other
     * fragment type.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        Logger2.debugWithTag(TAG, "pressBack")
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.pressBack()
            }
            else -> false
        }
    }


    override fun permissionSuccess(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "permissionSuccess")
    }

    /**
     * Returns whatever switchSideNavigation reports, and false when the fragment is not a
     * PreviewCombineFragment.
     */
    override fun onSideNavigationClicked(fragment: Fragment, visible: Boolean): Boolean {
        return when (fragment) {
            is PreviewCombineFragment -> {

                fragment.switchSideNavigation(visible)
            }
            else -> false
        }
    }

    override fun backToTop(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "backToTop")

        // The when is a Unit-typed statement, so the else branch's bare return simply leaves. Only
        // a PreviewCombineFragment gets releaseResources called.
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.releaseResources()
            }
            else -> {
                return
            }
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onNavigationItemSelected")
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.onNavigationItemSelected(item)
            }
            else -> {
                false
            }
        }
    }

    /**
     * For any other fragment type the menu is left untouched and nothing is inflated.
     */
    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        Logger2.debugWithTag(TAG, "onCreateOptionsMenu")
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.onCreateOptionsMenu(menu, inflater)
            }
            else -> {
            }
        }
    }


    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onMenuItemSelected")
        return when (fragment) {
            is PreviewCombineFragment -> {

                fragment.onMenuItemSelected(item)
            }
            else -> false
        }
    }

    /**
     * Passes resultCode and a possibly null selectPaths through unchanged, without checking
     * either.
     */
    override fun fromSelectPathResult(fragment: Fragment, resultCode: Int, selectPaths: List<String>?) {
        Logger2.debugWithTag(TAG, "fromSelectPathResult")

        when (fragment) {
            is PreviewCombineFragment -> {
                fragment.handleSelectPathResult(resultCode, selectPaths)
            }
            else -> {}
        }
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "onResumeLoadData")
        when (fragment) {
            is PreviewCombineFragment -> {
                fragment.onResumeLoadData()
            }
            else -> {}
        }
    }

    /**
     * Only isHalfScreen reaches the fragment, through setSelectMode; the mode argument is not
     * passed on.
     */
    override fun setIsHalfScreen(fragment: Fragment, mode: Int, isHalfScreen: Boolean) {
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.setSelectMode(isHalfScreen)
            }
            else -> {}
        }
    }

    /**
     * Returns a new fragment on each call. The creator is set before the fragment is handed out,
     * so the combine fragment can build its inner audio page through the factory.
     */
    override fun getFragment(activity: Activity): Fragment {
        Logger2.debugWithTag(TAG, "getFragment")
        return PreviewCombineFragment().apply {
            setCreator(CategoryAudioFragmentFactory())
        }
    }

    /**
     * Builds the picker page directly, without the combine wrapper or a creator, and does not read
     * the nullable activity.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        Logger2.debugWithTag(TAG, "getFragment")
        return PickerCategoryAudioFragment()
    }


    override fun setCurrentFilePath(fragment: Fragment, currentFilePath: String?) {
        Logger2.debugWithTag(TAG, "setCurrentFilePath")
    }

    /**
     * Calls pausePreviewLoad on a PreviewCombineFragment and does nothing for other fragments.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        return when (fragment) {
            is PreviewCombineFragment -> {
                fragment.pausePreviewLoad()
            }
            else -> {}
        }
    }

    // Supplies the audio list page shown inside the preview combine fragment
    class CategoryAudioFragmentFactory : FilePreviewViewFactory {


        /**
         * Each call returns a new CategoryAudioFragment rather than reusing an earlier one.
         */
        override fun create(): FilePreviewView {
            return CategoryAudioFragment()
        }
    }

    private const val TAG = "CategoryAudioVideoApi"
}
