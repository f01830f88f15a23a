/*
 * Manages two overlays in a page's root container: an empty-state view, built or re-added by
 * ensureEmptyView, and a guide view shown for paths under the Android data directory. Each
 * show*State method ensures the empty view, picks a light or dark animation, sets text,
 * description and button, then shows the empty view and hides the guide. showGuideView does the
 * reverse. Setters act on whatever empty view exists and do nothing while it is null. The
 * lifecycle observer stops the animation and drops the empty view on destroy.
 */
package com.velvatra.common.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.PreferenceUtils
import app.ui.FileEmptyView
import app.ui.GuideDocumentsUiView

/**
 * 文件列表空页面辅助类
 */
class FileEmptyController(lifecycle: Lifecycle) : BaseLifeController {

    companion object {
        private const val TAG = "FileEmptyController"
    }

    /**
     * Null until ensureEmptyView runs, and null again after onDestroy; every setter goes through
     * getEmptyView and skips its work while this is null.
     */
    private var emptyView: FileEmptyView? = null
    /**
     * Created only by showGuideView and not cleared by onDestroy, so later calls reuse the same
     * instance.
     */
    private var guideView: GuideDocumentsUiView? = null

    init {
        lifecycle.addObserver(this)
    }

    fun showGuideView(
        context: Context,
        rootView: ViewGroup,
        currentPath: String,
        topMargin: Int,
        onOpenAndroidData: (() -> Unit)?
    ){
        // The guide view is added to rootView only on the first call; later calls, even with
        // another rootView, only update the existing view.
        if (guideView == null) {
            guideView = GuideDocumentsUiView(context).also {
                // Access is recorded in preferences and in the in-memory cache before the caller's
                // callback runs, so checks made inside the callback already see access as granted.
                it.openAndroidDataViewListener = View.OnClickListener {
                    PreferenceUtils.putValue(key = "pref_android_data_access", value = true)
                    AndroidDataHelper.androidDataAccessCache = true
                    onOpenAndroidData?.invoke()
                }
                rootView.addView(
                    it,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ))
            }
        }
        // The prompt needs three things: device support, access not yet recorded as allowed (a
        // null result counts as not allowed), and currentPath under the Android data path. The
        // result is further gated by dataAccessFlag below.
        val isVisible = AndroidDataHelper.isAndroidDataViewSupported()
                && AndroidDataHelper.isAndroidDataAccessAllowed() != true
                && AndroidDataHelper.startsWithAndroidDataPath(currentPath)

        guideView?.updateViews(isVisible && AndroidDataHelper.dataAccessFlag)
        guideView?.setCurrentPath(currentPath)
        guideView?.setVisibilityAndMargin(View.VISIBLE, topMargin)
        // Guide and empty view are kept exclusive: showing the guide hides the empty view.
        getEmptyView()?.setEmptyVisible(View.GONE)
    }

    fun addEmptyChildView(child: View) {
        getEmptyView()?.addChild(child)
    }

    /**
     * Re-applies VISIBLE only to a view that already reports VISIBLE, so a hidden view stays
     * hidden; this restores earlier state rather than revealing anything.
     */
    fun showEmptyView() {
        getEmptyView()?.apply {
            if (emptyVisibility == View.VISIBLE) {
                setEmptyVisible(View.VISIBLE)
            }
        }

        getGuideView()?.apply {
            if (getGuideDocumentsUIVisibility() == View.VISIBLE) {
                setVisibilityAndMargin(View.VISIBLE)
            }
        }
    }

    fun getEmptyView() = emptyView

    fun getGuideView() = guideView

    fun hideFileEmptyView() : Unit {
        Log.d(TAG, "hideFileEmptyView ")
        getEmptyView()?.setEmptyVisible(View.GONE)
        getGuideView()?.setVisibilityAndMargin(View.GONE)
    }

    fun ensureEmptyView(context: Context, rootView: ViewGroup, index: Int = 0) {
        // A new view is built both when none exists and when the held one is no longer a child of
        // rootView, such as after a different rootView is passed; the old instance is then
        // replaced.
        if (getEmptyView() == null || rootView.indexOfChild(getEmptyView()) == -1) {
            // With the default index 0 the view becomes rootView's first child.
            emptyView = FileEmptyView(context)
            rootView.addView(
                getEmptyView(),
                index,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    fun startFileManagerSelect(activity: Activity){
        // The select-mode flag is written before the activity starts; the flags clear the current
        // task and start a new one, and this activity then finishes.
        val intent = Intent("oplus.intent.action.filemanager.OPEN_FILEMANAGER")
        PreferenceUtils.putValue(key = "change_to_select_mode", value = true)
        intent.putExtra("key_is_from_label_file_list", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * res is passed through unchanged; only stringRes is resolved to text here, through the view's
     * own context.
     */
    fun setEmptyTextRes(res: Int, stringRes: Int) {
        getEmptyView()?.let { view ->
            view.setGuideText(res, view.context.getString(stringRes))
        }
    }

    override fun onDestroy() {
        getEmptyView()?.stopAnimation()
        emptyView = null
    }

    fun setEmptyButton(res: Int, content: String, listener: View.OnClickListener?) {
        getEmptyView()?.setGuideTextWithClick(res, content, listener)
    }

    fun setEmptyDescription(res: Int, content: String) {
        getEmptyView()?.setDescText(res, content)
    }

    /**
     * Only four light asset names are mapped, each to its night file in dark mode; any other name
     * leaves the current animation unchanged. For example, "empty_search.json" in dark mode loads
     * "empty_search_night.json".
     */
    fun setEmptyAnimationByAsset(asset: String) {
        getEmptyView()?.apply {
            when (asset) {
                "empty_file.json" -> {
                    if (FileManagerUtils.isDarkMode(this.context))
                        setEmptyAnimation("empty_file_night.json")
                    else
                        setEmptyAnimation("empty_file.json")
                }
                "load_failed_light.json" -> {
                    if (FileManagerUtils.isDarkMode(this.context))
                        setEmptyAnimation("load_failed_night.json")
                    else
                        setEmptyAnimation("load_failed_light.json")
                }
                "empty_search.json" -> {
                    if (FileManagerUtils.isDarkMode(this.context))
                        setEmptyAnimation("empty_search_night.json")
                    else
                        setEmptyAnimation("empty_search.json")
                }
                "no_connection.json" -> {
                    if (FileManagerUtils.isDarkMode(this.context))
                        setEmptyAnimation("no_connection_night.json")
                    else
                        setEmptyAnimation("no_connection.json")
                }
            }
        }
    }

    fun setEmptyTextViewId(stringId : Int) {
        getEmptyView()?.setEmptyTextViewId(stringId)
    }

    fun showEmptyState(
        context: Context,
        rootView: ViewGroup,
        asset: String = "empty_file.json",
        stringId: Int = FileManagerStringIds.empty_file,
        isFromTag: Boolean = false,
        isTagHasNoData: Boolean = false,
    ) : View?{
        ensureEmptyView(context, rootView)
        setEmptyAnimationByAsset(asset)
        // On tag pages with isTagHasNoData both the description and the button are hidden. Other
        // tag pages show a summary and an add-file button that leaves this activity.
        if (isFromTag) {
            if (isTagHasNoData) {
                setEmptyDescription(View.GONE, "")
                setEmptyButton(View.GONE, "", null)
            } else {
                val noDataSummary = context.getString(
                    FileManagerStringIds.label_has_no_mapping_file_tip_summary
                )
                setEmptyDescription(View.VISIBLE, noDataSummary)
                val addButtonText = context.getString(
                    FileManagerStringIds.label_files_add_file
                )
                setEmptyButton(View.VISIBLE, addButtonText) {
                    // context must be an Activity here, or the click throws ClassCastException.
                    startFileManagerSelect(context as Activity)
                }
            }
        } else {
            // The text is set 50 ms later through rootView's queue, so it lands after the calls
            // below. Because getEmptyView is read when the post runs, it targets whichever view is
            // current then.
            rootView.postDelayed({
                setEmptyTextViewId(stringId)
            }, 50L)
            setEmptyDescription(View.GONE, "")
            setEmptyButton(View.GONE, "",null)
        }
        // Showing the empty state always hides the guide view.
        getEmptyView()?.setEmptyVisible(View.VISIBLE)
        getGuideView()?.setVisibilityAndMargin(View.GONE)
        return getEmptyView()
    }

    /**
     * The plain empty page under the name the pages call: the [asset] animation and the [stringId]
     * text, the view put at [index] in [rootView] when it is not there yet.
     */
    fun showFileEmptyView(
        context: Context,
        rootView: ViewGroup,
        asset: String = "empty_file.json",
        stringId: Int = FileManagerStringIds.empty_file,
        index: Int = 0,
    ): View? {
        // Ensures the view at the given index first; the ensure inside showEmptyState then finds
        // it attached and does nothing. The tag arguments keep their false defaults.
        ensureEmptyView(context, rootView, index)
        return showEmptyState(context, rootView, asset, stringId)
    }

    //重试按钮
    fun showRetryState(
        context: Context,
        rootView: ViewGroup,
        asset: String = "empty_file.json",
        clickListener: Releasable?
    ) : View?{
        ensureEmptyView(context, rootView)
        setEmptyTextViewId(FileManagerStringIds.empty_file)
        setEmptyAnimationByAsset(asset)
        val retry = context.getString(
            FileManagerStringIds.retry_string
        )
        // Clicking retry calls release on the given Releasable; with null, the button still shows
        // but the click does nothing.
        setEmptyButton(View.VISIBLE, retry){
            clickListener?.release()
        }
        getEmptyView()?.setEmptyVisible(View.VISIBLE)
        getGuideView()?.setVisibilityAndMargin(View.GONE)
        setEmptyDescription(View.GONE, "")
        return getEmptyView()
    }

    fun showTitleState(
        context: Context,
        rootView: ViewGroup,
        asset: String,
        title: CharSequence,
        top: Int,
    ) : View?{
        // top is used as the insert position among rootView's children when a new view is added.
        ensureEmptyView(context, rootView, top)
        setEmptyAnimationByAsset(asset)
        // The title is applied 50 ms later, after the visibility changes below, in the same way as
        // the text in showEmptyState.
        rootView.postDelayed({
            getEmptyView()?.setEmptyText(title)
        }, 50L)
        setEmptyDescription(View.GONE, "")
        setEmptyButton(View.GONE, "", null)
        getEmptyView()?.setEmptyVisible(View.VISIBLE)
        getGuideView()?.setVisibilityAndMargin(View.GONE)
        return getEmptyView()
    }
}
