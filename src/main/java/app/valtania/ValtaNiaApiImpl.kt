/*
 * Links a navigation host to the archive preview screen by creating ValtaNiaFragment instances,
 * passing menu, back, navigation, selection and resume events to a fragment the host hands back,
 * and starting preview activities. The object keeps no state beyond its log tag, so its methods
 * can be called in any order, and each forwarding method checks the fragment's runtime type first.
 */
package app.valtania

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.valtania.ui.ValtaNiaActivity
import com.velvatra.valtania.ui.ValtaNiaFragment
import compress.preview.ValtaNiaNavigator

/**
 * Each call is forwarded only when the fragment is a ValtaNiaFragment. Any other fragment
 * is ignored, and the Boolean methods then return false, meaning not handled.
 */
object ValtaNiaApiImpl : ValtaNiaNavigator {
    private const val TAG = "ValtaNiaApi"

    /**
     * A new fragment is built on each call, and the activity argument is not used.
     */
    override fun getFragment(activity: Activity): Fragment {
        Logger2.debugWithTag(TAG, "getFragment")
        return ValtaNiaFragment()
    }

    /**
     * The activity may be null here because it is never read.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        return ValtaNiaFragment()
    }

    override fun backToTop(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "backToTop")
        if (fragment is ValtaNiaFragment) {
            fragment.resetRecyclerView()
        }
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {

    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onMenuItemSelected")
        if (fragment is ValtaNiaFragment) {
            return fragment.onMenuItemSelected(item)
        }
        return false
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onNavigationItemSelected")
        if (fragment is ValtaNiaFragment) {
            return fragment.onNavigationItemSelected(item)
        }
        return false
    }

    /**
     * The result is whatever the fragment's own pressBack returns.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        Logger2.debugWithTag(TAG, "pressBack")
        if(fragment is ValtaNiaFragment) {
            return fragment.pressBack()
        }
        return false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "onResumeLoadData")
        if (fragment is ValtaNiaFragment) {
            fragment.onResumeLoadData()
        }
    }

    /**
     * A path selection result goes to the fragment's onPermissionResult with the request code
     * unchanged, and a null file list is passed on as is.
     */
    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, files: List<String>?) {
        Logger2.debugWithTag(TAG, "fromSelectPathResult")
        if (fragment is ValtaNiaFragment) {
            fragment.onPermissionResult(requestCode, files)
        }
    }
    override fun setIsHalfScreen(fragment: Fragment, mode: Int, isHalfScreen: Boolean) {
    }

    override fun onSideNavigationClicked(fragment: Fragment, isClicked: Boolean): Boolean {
        // This checks PreviewCombineFragment rather than ValtaNiaFragment, so side
        // navigation reaches only a combined preview host.
        if (fragment is PreviewCombineFragment) {
            return fragment.switchSideNavigation(isClicked);
        }
        return false
    }

    override fun setCurrentFilePath(fragment: Fragment, currentFilePath: String?) {
    }

    /**
     * This explicit intent targets ValtaNiaActivity and stores the string under "CurrentDir" even
     * when it is null; this launch is not wrapped in a catch.
     */
    override fun startPreviewActivity(activity: Activity, extras: String?) {
        val intent = Intent(activity, ValtaNiaActivity::class.java).apply {
            putExtra("CurrentDir", extras)
        }
        activity.startActivity(intent)
    }

    override fun exitSelectionMode(fragment: Fragment) {
        if (fragment is ValtaNiaFragment) {
            fragment.exitSelectionMode()
        }
    }

    override fun permissionSuccess(fragment: Fragment) {

    }

    override fun startValtaNiaActivity(
        activity: Activity,
        bean: BaseFileBean,
        flags: Int
    ) {
        // This implicit intent is resolved by its action, so any installed activity that declares
        // it may open the file.
        val valtaNiaIntent = Intent("oppo.intent.action.ACTION_COMPRESS_PREVIEW")
        // Activities must declare the DEFAULT category to receive implicit intents started through
        // startActivity.
        valtaNiaIntent.addCategory("android.intent.category.DEFAULT")
        // setDataAndType sets both together, because calling setData and setType separately would
        // clear the other. The type is always zip, whatever the file is.
        valtaNiaIntent.setDataAndType(UriHelper.getFileUri(bean, valtaNiaIntent, bean.localType), "application/zip")
        // addFlags ORs the caller's flags into those already set, so earlier flags are kept.
        valtaNiaIntent.addFlags(flags)
        // If no activity matches, the error is only logged, and the caller gets no signal that
        // nothing opened.
        try {
            activity.startActivity(valtaNiaIntent)
        } catch (ignore: ActivityNotFoundException) {
            Logger2.errorWithTagAndThrowable(TAG, "startValtaNiaActivity error", ignore)
        }
    }}
