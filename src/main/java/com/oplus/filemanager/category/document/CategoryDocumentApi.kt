/*
 * Connects host callbacks for the document category to a PreviewCombineFragment, and builds the
 * intent and argument bundles that open the category. Each fragment callback casts with as?, so a
 * fragment of another type is ignored, and Boolean callbacks then return false. getFragment pairs
 * a new PreviewCombineFragment with a PreviewFragmentFactory whose create() supplies a
 * DocParentFragment as the preview view. The three start methods fill the same keys (SQL,
 * TITLE_RES_ID, TITLE, CATEGORY_TYPE, document_format_array). The activity path takes its query
 * and formats from DocumentExtensionTypeApi, while the two fragment paths hand a Bundle to an
 * injected ActivityCallbacks.
 */
package com.oplus.filemanager.category.document

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.activity.ActivityCallbacks
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.filepreview.FilePreviewView
import com.velvatra.common.filepreview.FilePreviewViewFactory
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.WhiteListParser
import com.oplus.filemanager.category.document.ui.DocParentFragment
import com.oplus.filemanager.category.document.ui.DocumentActivity
import com.oplus.filemanager.category.document.ui.DocumentLoader
import com.oplus.filemanager.category.document.ui.DocumentTabsFragment
import document.ICategoryDocumentApi

object CategoryDocumentApi : ICategoryDocumentApi {
    private const val TAG = "CategoryDocumentApi"

    // Category type of the document category
    private const val CATEGORY_TYPE_DOCUMENT = 3

    override fun permissionSuccess(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "permissionSuccess")
    }

    override fun pressBack(fragment: Fragment): Boolean {
        Logger2.debugWithTag(TAG, "pressBack")
        // The ?: false covers only the failed cast: a fragment that is not a
        // PreviewCombineFragment never reports the back press as handled.
        return (fragment as? PreviewCombineFragment)?.pressBack() ?: false
    }

    /**
     * For this callback the only action is releasing the preview fragment's resources.
     */
    override fun backToTop(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "backToTop")
        (fragment as? PreviewCombineFragment)?.releaseResources()
    }

    override fun onCreateOptionsMenu(fragment: Fragment, menu: Menu, inflater: MenuInflater) {
        (fragment as? PreviewCombineFragment)?.onCreateOptionsMenu(menu, inflater)
    }

    override fun onMenuItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onMenuItemSelected")
        return (fragment as? PreviewCombineFragment)?.onMenuItemSelected(item) ?: false
    }

    override fun onNavigationItemSelected(fragment: Fragment, item: MenuItem): Boolean {
        Logger2.debugWithTag(TAG, "onNavigationItemSelected")
        return (fragment as? PreviewCombineFragment)?.onNavigationItemSelected(item) ?: false
    }

    override fun onResumeLoadData(fragment: Fragment) {
        Logger2.debugWithTag(TAG, "onResumeLoadData")
        (fragment as? PreviewCombineFragment)?.onResumeLoadData()
    }

    /**
     * categoryType is not read; the half-screen flag is passed through unchanged as the fragment's
     * select mode.
     */
    override fun setIsHalfScreen(fragment: Fragment, categoryType: Int, isHalfScreen: Boolean) {
        (fragment as? PreviewCombineFragment)?.setSelectMode(isHalfScreen)
    }

    /**
     * Only logs; the path argument is not used.
     */
    override fun setCurrentFilePath(fragment: Fragment, path: String?) {
        Logger2.debugWithTag(TAG, "setCurrentFilePath")
    }

    override fun onSideNavigationClicked(fragment: Fragment, show: Boolean): Boolean {
        return (fragment as? PreviewCombineFragment)?.switchSideNavigation(show) ?: false
    }

    override fun fromSelectPathResult(fragment: Fragment, requestCode: Int, paths: MutableList<String>?) {
        Logger2.debugWithTag(TAG, "fromSelectPathResult")
        (fragment as? PreviewCombineFragment)?.handleSelectPathResult(requestCode, paths)
    }

    /**
     * Each call builds a new fragment and a new factory, so no preview state is shared between
     * returned fragments; activity is not read.
     */
    override fun getFragment(activity: Activity): Fragment {
        Logger2.debugWithTag(TAG, "getFragment")
        val fragment = PreviewCombineFragment()
        val factory = PreviewFragmentFactory()
        fragment.setCreator(factory)
        return fragment
    }

    /**
     * Returns a new DocumentTabsFragment with no arguments; activity may be null because it is
     * never read.
     */
    override fun getPickerFragment(activity: Activity?): Fragment {
        Logger2.debugWithTag(TAG, "getFragment")
        return DocumentTabsFragment()
    }

    /**
     * The SQL and format extras come from DocumentExtensionTypeApi, so they follow its
     * FeatureCompat flag branch. The title goes out twice: as a string resource id and as the
     * optional caller string, which may be null.
     */
    override fun startCategoryDocumentActivity(activity: Activity, title: String?) {
        val intent = Intent()
        // The data URI is the media URI for category type 3, the same value sent under
        // CATEGORY_TYPE.
        intent.data = UriHelper.getMediaUri(CATEGORY_TYPE_DOCUMENT)
        intent.putExtra("TITLE_RES_ID", FileManagerStringIds.string_documents)
        intent.putExtra("TITLE", title)
        intent.putExtra("CATEGORY_TYPE", CATEGORY_TYPE_DOCUMENT)
        intent.setClass(activity, DocumentActivity::class.java)
        intent.putStringArrayListExtra(
            "document_format_array",
            DocumentExtensionTypeApi.loadFiles(activity)
        )
        // With the flag on, this equals the media-store count query that the two fragment paths
        // put under the same key; with it off, it is DocumentFilter2's selection query.
        intent.putExtra("SQL", DocumentExtensionTypeApi.getRootPath(activity))
        activity.startActivity(intent)
    }

    override fun startPickerCategoryDocumentFragment(activity: Activity, title: String?) {
        Logger2.debugWithTag(TAG, "startCategoryDocumentFragment")
        val arg = Bundle()
        // Unlike startCategoryDocumentActivity, this always uses the media-store count query and the WhiteListParser
        // format list, whatever the flag.
        arg.putString("SQL", MediaStoreQuery.getMediaCountSql(CATEGORY_TYPE_DOCUMENT))
        arg.putInt("TITLE_RES_ID", FileManagerStringIds.string_documents)
        arg.putString("TITLE", title)
        arg.putInt("CATEGORY_TYPE", CATEGORY_TYPE_DOCUMENT)
        // The cast requires getDocumentFormats to return an ArrayList or null; any other List
        // implementation would throw ClassCastException here.
        arg.putStringArrayList(
            "document_format_array",
            WhiteListParser.getDocumentFormats() as ArrayList<String>?
        )

        // injectFactory can yield null; the ?. call below then skips delivery, and the bundle is
        // dropped without any error.
        val dispatcher = Injector.injectFactory<ActivityCallbacks>()
        dispatcher?.onActivityResult(activity, CATEGORY_TYPE_DOCUMENT, arg)
    }

    override fun startCategoryDocumentFragment(activity: Activity, title: String?) {
        Logger2.debugWithTag(TAG, "startCategoryDocumentFragment")
        val arg = Bundle()
        arg.putString("SQL", MediaStoreQuery.getMediaCountSql(CATEGORY_TYPE_DOCUMENT))
        arg.putInt("TITLE_RES_ID", FileManagerStringIds.string_documents)
        arg.putString("TITLE", title)
        arg.putInt("CATEGORY_TYPE", CATEGORY_TYPE_DOCUMENT)
        arg.putStringArrayList(
            "document_format_array",
            WhiteListParser.getDocumentFormats() as ArrayList<String>?
        )
        // Same bundle as startPickerCategoryDocumentFragment; only the dispatcher call differs.
        val dispatcher = Injector.injectFactory<ActivityCallbacks>()
        // If no ActivityCallbacks is injected, nothing is dispatched and the caller is not told.
        dispatcher?.dispatchCommand(activity, CATEGORY_TYPE_DOCUMENT, arg)
    }

    /**
     * Leaving selection mode only pauses preview loading; the select mode itself is not reset
     * here.
     */
    override fun exitSelectionMode(fragment: Fragment) {
        (fragment as? PreviewCombineFragment)?.pausePreviewLoad()
    }

    /**
     * Factory that getFragment hands to PreviewCombineFragment; each create() call returns a new
     * DocParentFragment instance.
     */
    class PreviewFragmentFactory : FilePreviewViewFactory {
        override fun create(): FilePreviewView {
            return DocParentFragment()
        }
    }

    /**
     * Reached from DocumentExtensionTypeApi.filterHidden when the flag is on; the result is
     * whatever DocumentLoader.expandSearchKeys builds from the given list, which may be null.
     */
    fun filterDocuments(fileList: ArrayList<String>?): ArrayList<String> {
        return DocumentLoader.expandSearchKeys(fileList)
    }
}
