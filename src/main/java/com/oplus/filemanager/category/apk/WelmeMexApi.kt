/*
 * Adapts host-screen callbacks to the fragment this module creates, and starts its listing
 * screens. Most callbacks check whether the passed fragment is a PreviewCombineFragment and
 * forward to one of its methods; any other fragment type gets false or nothing. getFragment builds
 * that PreviewCombineFragment with a factory that supplies an ApkParentFragment as its preview
 * view, so forwarding only has an effect on fragments created there. The start methods pack the
 * same URI, query, title and category values either into a Bundle for an injected
 * ActivityCallbacks or into an Intent for ApkActivity. The object holds no mutable state.
 */
package com.oplus.filemanager.category.apk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import app.compat2.MediaStoreQuery
import app.loader.ScanModeSwitch
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.category.apk.provider.ApkFileProviderKt
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import com.oplus.filemanager.category.apk.ui.ApkActivity
import com.oplus.filemanager.category.apk.ui.ApkParentFragment
import com.oplus.filemanager.category.apk.ui.PickerApkFragment
import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi
import kotlinx.coroutines.runBlocking

@Keep
object WelmeMexApi: IWelmeMexApi {
    private const val TAG = "WelmeMexApi"
    /**
     * Returns true only when a PreviewCombineFragment reports it consumed the back press; false
     * leaves the press to the caller.
     */
    override fun pressBack(fragment: Fragment): Boolean {
        FileLogger.debugWithTag(TAG, "pressBack")
        return when (fragment) {
            is PreviewCombineFragment -> fragment.pressBack()
            else -> false
        }
    }

    /**
     * A PreviewCombineFragment has its resources released here; any other fragment is left
     * untouched.
     */
    override fun backToTop(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "backToTop")
        when (fragment) {
            is PreviewCombineFragment -> fragment.releaseResources()
            else -> {}
        }
    }

    /**
     * Pauses the preview of a PreviewCombineFragment; no label data is read or changed here.
     */
    override fun updateLabels(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "updateLabels")
        when (fragment) {
            is PreviewCombineFragment -> fragment.pausePreview()
            else -> {}
        }
    }

    override fun onResumeLoadData(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "onResumeLoadData")
        when (fragment) {
            is PreviewCombineFragment -> fragment.onResumeLoadData()
            else -> {}
        }
    }

    /**
     * Lets a PreviewCombineFragment inflate its own items into the host menu; other fragments add
     * nothing.
     */
    override fun onCreateOptionsMenu(
        fragment: Fragment,
        menu: Menu,
        inflater: MenuInflater
    ) {
        when (fragment) {
            is PreviewCombineFragment -> fragment.onCreateOptionsMenu(menu, inflater)
            else -> {}
        }
    }

    /**
     * Returns the fragment's handled flag; false for other types tells the caller the item was not
     * consumed.
     */
    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag(TAG, "onMenuItemSelected")
        return when (fragment) {
            is PreviewCombineFragment -> fragment.onMenuItemSelected(item)
            else -> false
        }
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        FileLogger.debugWithTag(TAG, "onNavigationItemSelected")
        return when (fragment) {
            is PreviewCombineFragment -> fragment.onNavigationItemSelected(item)
            else -> false
        }
    }

    /**
     * Only logs; the path is not stored, so getCurrentPath has nothing to return from it.
     */
    override fun setCurrentFilePath(fragment: Fragment, filePath: String?) {
        FileLogger.debugWithTag(TAG, "setCurrentFilePath")
    }

    /**
     * currentScanMode is not read; only the select-mode flag reaches the fragment.
     */
    override fun setIsHalfScreen(
        fragment: Fragment,
        currentScanMode: Int,
        isSelectMode: Boolean
    ) {
        when (fragment) {
            is PreviewCombineFragment -> fragment.setSelectMode(isSelectMode)
            else -> {}
        }
    }

    /**
     * Only logs; the toolbar, title and listener are not kept or attached.
     */
    override fun setToolbarAndTabListener(
        fragment: Fragment,
        toolbar: COUIToolbar?,
        title: String,
        tabListener: ScanModeSwitch
    ) {
        FileLogger.debugWithTag(TAG, "setToolbarAndTabListener")
    }

    /**
     * Leaving selection mode is mapped to pausing the preview load of a PreviewCombineFragment.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        when (fragment) {
            is PreviewCombineFragment -> fragment.pausePreviewLoad()
            else -> {}
        }
    }

    /**
     * After the permission grant the fragment's list is reloaded through refreshList.
     */
    override fun permissionSuccess(fragment: Fragment) {
        FileLogger.debugWithTag(TAG, "permissionSuccess fragment:$fragment")
        when (fragment) {
            is PreviewCombineFragment -> fragment.refreshList()
            else -> {}
        }
    }

    /**
     * Returns an empty string for every fragment, since no path is tracked here.
     */
    override fun getCurrentPath(fragment: Fragment): String {
        FileLogger.debugWithTag(TAG, "getCurrentPath")
        return ""
    }

    /**
     * The fragment decides whether the side-navigation toggle is consumed; other fragments report
     * false.
     */
    override fun onSideNavigationClicked(fragment: Fragment, sideNavigationSelect: Boolean): Boolean {
        return when (fragment) {
            is PreviewCombineFragment -> fragment.switchSideNavigation(sideNavigationSelect)
            else -> false
        }
    }

    /**
     * The request code and selected paths are passed through unchanged as named arguments; a null
     * result list is forwarded as null.
     */
    override fun fromSelectPathResult(
        fragment: Fragment,
        requestCode: Int,
        result: List<String>?
    ) {
        FileLogger.debugWithTag(TAG, "fromSelectPathResult")
        when (fragment) {
            is PreviewCombineFragment -> fragment.handleSelectPathResult(
                code = requestCode,
                paths = result
            )
            else -> {}
        }
    }

    /**
     * The Bundle carries the media URI as a string, the count query, the title resource and text,
     * and the category value, using the same keys and the same value 16 as startWelmeMexActivity.
     * If no ActivityCallbacks can be injected, the ?. call makes this do nothing.
     */
    override fun startWelmeMexFragment(
        activity: Activity,
        title: String?
    ) {
        val bundle = Bundle().apply {
            putString(
                "URI",
                UriHelper.getMediaUri(16).toString()
            )
            putString(
                "SQL",
                MediaStoreQuery.getMediaCountSql(16)
            )
            putInt(
                "TITLE_RES_ID",
                FileManagerStringIds.string_apk
            )
            putString("TITLE", title)
            putInt(
                "CATEGORY_TYPE",
                16
            )
        }
        LazyResolver.injectFactory<ActivityCallbacks>()?.dispatchCommand(activity, 16, bundle)
    }

    /**
     * Unlike the fragment path, the URI goes into the Intent's data rather than an extra, and
     * ApkActivity is started directly, so no injected callbacks are involved.
     */
    override fun startWelmeMexActivity(
        activity: Activity,
        title: String?
    ) {
        val intent = Intent()
        intent.data = UriHelper.getMediaUri(16)
        intent.putExtra(
            "SQL",
            MediaStoreQuery.getMediaCountSql(16)
        )
        intent.putExtra(
            "TITLE_RES_ID",
            FileManagerStringIds.string_apk
        )
        intent.setClass(activity, ApkActivity::class.java)
        intent.putExtra("TITLE", title)
        intent.putExtra(
            "CATEGORY_TYPE",
            16
        )
        activity.startActivity(intent)
    }

    /**
     * Each call creates a new PreviewCombineFragment; its factory builds a fresh ApkParentFragment
     * whenever the container asks for its preview view.
     */
    override fun getFragment(activity: Activity): Fragment {
        FileLogger.debugWithTag(TAG, "getFragment")
        val parent = PreviewCombineFragment()
        parent.setCreator(object : FilePreviewViewFactory {
            override fun create(): FilePreviewView {
                return ApkParentFragment()
            }
        })
        return parent
    }

    /**
     * The activity argument is not read, so a null context is accepted.
     */
    override fun getPickerFragment(context: Activity?): Fragment {
        FileLogger.debugWithTag(TAG, "getFragment")
        return PickerApkFragment()
    }

    override fun startPickerWelmeMexFragment(
        activity: Activity,
        title: String?
    ) {
        // Builds the same bundle as startWelmeMexFragment. The only difference is that it goes
        // to onActivityResult instead of dispatchCommand.
        val bundle = Bundle().apply {
            putString(
                "URI",
                UriHelper.getMediaUri(16).toString()
            )
            putString(
                "SQL",
                MediaStoreQuery.getMediaCountSql(16)
            )
            putInt(
                "TITLE_RES_ID",
                FileManagerStringIds.string_apk
            )
            putString("TITLE", title)
            putInt(
                "CATEGORY_TYPE",
                16
            )
        }
        // Same injection as startWelmeMexFragment; a null result means nothing is delivered.
        LazyResolver.injectFactory<ActivityCallbacks>()?.onActivityResult(activity, 16, bundle)
    }

    /**
     * packageName and extras are only logged; the returned Bundle comes entirely from the provider
     * request below.
     */
    override fun getUnInstallApkCount(packageName: String?, extras: Bundle?): Bundle? {
        FileLogger.debugWithTag(TAG, "getUnInstallApkCount -> arg = $packageName ; extras = $extras")
        // ret is declared outside runBlocking so the value produced inside the coroutine can be
        // returned after it finishes.
        var ret: Bundle? = null
        // Blocks the caller until the provider has counted the uninstalled APKs
        runBlocking {
            // suspendCoroutineUninterceptedOrReturn hands the raw continuation to the provider; if
            // the provider returns a value other than COROUTINE_SUSPENDED, that value is the
            // result at once, otherwise the coroutine waits until the provider resumes the
            // continuation with the Bundle.
            ret = suspendCoroutineUninterceptedOrReturn { ApkFileProviderKt.requestUnInstallApkCount(it) } as Bundle?
        }
        return ret
    }

}
