/*
 * Adapts the video preview screen's views to PreviewVideoProvider and the BasePreviewState
 * lifecycle. It looks up the info suite, title, play suite, video container, loading layout and
 * time and size labels once from the root layout, and pairs the scroll area with the operations
 * bar in a PreviewScrollController. clearInfo puts the screen into a loading state, with the video
 * container covered by the card background color and the loading layout shown above it.
 * setInfoVisible then leaves loading and either shows the file info suite with the scroll area
 * expanded, or shows the video with a minimum scroll height and the area collapsed. Both paths
 * finish by calling the base implementation.
 */
package app.preview3

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import com.oplus.filemanager.preview.widget.PreviewVideoPlaySuite
import filepreview.PreviewScrollController
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils
import preview2.DimenRes
import preview2.IdRes

/**
 * File-level log tag shared by the methods below.
 */
private const val TAG = "VideoPreviewContainerManager"

class VideoPreviewLayout(rootLayout: View) : BasePreviewState(), PreviewVideoProvider {
    private val fileInfoSuite: PreviewFileInfoSuite = rootLayout.findViewById(IdRes.preview_video_def_info)
    private val titleView: TextViewSnippet = rootLayout.findViewById(IdRes.preview_remote_title)
    private val playSuite: PreviewVideoPlaySuite = rootLayout.findViewById(IdRes.preview_video_play_suite)
    private val videoContainer = rootLayout.findViewById<View>(IdRes.preview_video_container)
    private val loadingLayout = rootLayout.findViewById<View>(IdRes.loading_layout)
    private val timeInfoView: AppCompatTextView = rootLayout.findViewById(IdRes.preview_remote_time_info)
    private val sizeInfoView: AppCompatTextView = rootLayout.findViewById(IdRes.preview_remote_size_info)
    private val controller: PreviewScrollController

    /**
     * The controller couples the scroll area with the operations bar, so expand, collapse and
     * minimum-height changes below act on both.
     */
    init {
        val previewScrollView = rootLayout.findViewById<PreviewScrollView>(IdRes.preview_audio_scroll_area)
        val operationsBar = rootLayout.findViewById<PreviewOperationsBar>(IdRes.preview_operations_bar)
        controller = PreviewScrollController(previewScrollView, operationsBar)
    }

    override fun getStateHolder(): PreviewFileInfoSuite {
        return fileInfoSuite
    }

    /**
     * Collapses the scroll area whenever the item list changes, regardless of what the list holds.
     */
    override fun onItemsChanged(configList: Collection<Any?>) {
        controller.collapse()
    }

    /**
     * Reads the card background color from the theme of the view's context.
     */
    fun resolveCardColor(view: View): Int {
        return ColorUtils.getAttrColor(view.context, ColorRes.couiColorBackgroundWithCard)
    }

    override fun getNameView(): TextViewSnippet {
        return titleView
    }

    override fun getPlaySuite(): PreviewVideoPlaySuite {
        return playSuite
    }

    /**
     * A new ColorDrawable in the card color is set as the container's foreground on every call,
     * hiding any video frame, and loading is raised to z 1 so it draws above its siblings;
     * setInfoVisible later removes both the foreground and the loading view.
     */
    override fun clearInfo() {
        super.clearInfo()
        FileLogger.d(TAG, "showAsLoading")
        fileInfoSuite.visibility = View.GONE
        titleView.visibility = View.VISIBLE
        videoContainer.foreground = ColorDrawable(resolveCardColor(videoContainer))
        videoContainer.visibility = View.VISIBLE
        loadingLayout.visibility = View.VISIBLE
        loadingLayout.z = 1.0f
        controller.expand()
    }

    override fun getDateView(): AppCompatTextView {
        return timeInfoView
    }

    override fun getSizeView(): AppCompatTextView {
        return sizeInfoView
    }

    /**
     * For true, the title and video container become INVISIBLE rather than GONE, so they keep
     * their layout space while the info suite shows. For false, the minimum height comes from the
     * preview_remote_scroll_layout_min_height dimension in pixels. The base method runs only after
     * these view changes.
     */
    override fun setInfoVisible(visible: Boolean) {
        FileLogger.d(TAG, "showAsFileContainer: $visible")
        loadingLayout.visibility = View.GONE
        if (visible) {
            fileInfoSuite.visibility = View.VISIBLE
            fileInfoSuite.setFilePathVisible(false)
            titleView.visibility = View.INVISIBLE
            videoContainer.visibility = View.INVISIBLE
            videoContainer.foreground = null
            controller.resetMinHeight()
            controller.expand()
        } else {
            fileInfoSuite.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            videoContainer.visibility = View.VISIBLE
            videoContainer.foreground = null
            controller.updateMinHeight(fileInfoSuite.resources.getDimensionPixelOffset(DimenRes.preview_remote_scroll_layout_min_height))
            controller.collapse()
        }
        super.setInfoVisible(visible)
    }
}
