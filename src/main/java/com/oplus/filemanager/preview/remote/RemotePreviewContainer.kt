/*
 * Looks up the remote preview layout's views once, when the object is built, and hands them out
 * through the RemotePreviewViews and BasePreviewState getters. It switches the layout between two
 * states. clearInfo shows the loading indicator inside the info container. setInfoVisible hides
 * loading and shows either the file info suite or the footer. Both overrides call the base class
 * first and then set visibility on the same group of views, so whichever of them ran last decides
 * what is on screen.
 */
package com.oplus.filemanager.preview.remote

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.button.COUIButton
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewScrollView
import preview2.IdRes

/**
 * The passed view must already contain every id looked up below, because all lookups run while
 * this object is constructed.
 */
class RemotePreviewContainer(
    view: View
) : BasePreviewState(), RemotePreviewViews {

    private val infoContainer: ConstraintLayout = view.findViewById(IdRes.preview_remote_info)
    private val previewImage: AppCompatImageView = view.findViewById(IdRes.preview_remote_view)
    private val downloadButton: COUIButton = view.findViewById(IdRes.preview_download_button)
    private val fileInfoSuite: PreviewFileInfoSuite = view.findViewById(IdRes.preview_remote_def_info)
    private val container: ConstraintLayout = view.findViewById(IdRes.preview_remote_container)
    private val loadingLayout = view.findViewById<View>(IdRes.loading_layout)
    private val timeInfo: AppCompatTextView = view.findViewById(IdRes.preview_remote_time_info)
    private val sizeInfo: AppCompatTextView = view.findViewById(IdRes.preview_remote_size_info)
    private val locationInfo: AppCompatTextView = view.findViewById(IdRes.preview_remote_location_info)
    private val titleView: TextViewSnippet = view.findViewById(IdRes.preview_remote_title)
    private val divider: View = view.findViewById(IdRes.divider_download)
    private val scrollArea: PreviewScrollView = view.findViewById(IdRes.preview_audio_scroll_area)
    private val rootLayout: ConstraintLayout = view.findViewById(IdRes.rootView)
    private val timeInfoAlt: AppCompatTextView = view.findViewById(IdRes.preview_remote_time_info)
    private val sizeInfoAlt: AppCompatTextView = view.findViewById(IdRes.preview_remote_size_info)
    private val titleViewAlt: TextViewSnippet = view.findViewById(IdRes.preview_remote_title)

    /**
     * Loading state: the footer is made INVISIBLE rather than GONE so it keeps its space in the
     * constraint layout, the info suite is removed, and the loading layout and open button are
     * shown.
     */
    override fun clearInfo() {
        super.clearInfo()
        FileLogger.debugWithTag("RemotePreviewContainerManager", "showAsLoading")
        getFooterLayout().visibility = View.INVISIBLE
        getStateHolder().visibility = View.GONE
        getInfoContainer().visibility = View.VISIBLE
        loadingLayout.visibility = View.VISIBLE
        getOpenButton().visibility = View.VISIBLE
    }

    /**
     * true shows the info suite with its file name and path hidden and leaves the footer's space
     * empty; false shows the footer and removes the suite. In both cases loading is hidden and the
     * open button stays visible, so setInfoVisible(false) after clearInfo swaps the loading layout
     * for the footer.
     */
    override fun setInfoVisible(visible: Boolean) {
        super.setInfoVisible(visible)
        FileLogger.debugWithTag("RemotePreviewContainerManager", "impl showAsFileContainer: $visible")
        loadingLayout.visibility = View.GONE
        getOpenButton().visibility = View.VISIBLE
        getInfoContainer().visibility = View.VISIBLE
        if (visible) {
            getFooterLayout().visibility = View.INVISIBLE
            getStateHolder().visibility = View.VISIBLE
            getStateHolder().setFileNameVisible(false)
            getStateHolder().filePathView.visibility = View.GONE
        } else {
            getFooterLayout().visibility = View.VISIBLE
            getStateHolder().visibility = View.GONE
        }
    }

    /**
     * This is the same file info suite whose path view the fragment uses as its path item.
     */
    override fun getStateHolder(): PreviewFileInfoSuite = fileInfoSuite

    override fun getOpenButton(): COUIButton = downloadButton

    override fun getFooterLayout(): ConstraintLayout = container

    fun getInfoContainer(): ConstraintLayout = infoContainer

    override fun getContentLayout(): ConstraintLayout = rootLayout

    override fun getIconView(): AppCompatImageView = previewImage

    override fun getTimeView(): AppCompatTextView = locationInfo

    override fun getSizeView(): AppCompatTextView = timeInfoAlt

    override fun getDateView(): AppCompatTextView = sizeInfoAlt

    override fun getSizeView2(): AppCompatTextView = sizeInfo

    override fun getTitleView(): AppCompatTextView = timeInfo

    override fun getSnippetView(): TextViewSnippet = titleView

    override fun getNameView(): TextViewSnippet = titleViewAlt

    override fun getDividerView(): View = divider

    override fun getScrollView(): PreviewScrollView = scrollArea

}
