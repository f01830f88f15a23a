/*
 * Holds the archive preview layout views and switches them between three states: loading, the
 * archive card, and plain file info. It extends BasePreviewState, supplying the info suite and the
 * title, size and date views through its getters, and it implements ArchiveContainerManager for
 * ArchiveFilePreview. The info binder wraps the same suite that getStateHolder returns. A
 * PreviewScrollController expands or collapses the scroll area to match each state.
 */
package archive.preview

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.archive.ArchivePreviewCardUiImpl
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import filepreview.PreviewScrollController
import preview2.DimenRes
import preview2.IdRes

class ArchivePreviewContainer(
    fragment: ArchivePreviewFragment,
    archiveModel: ArchivePreviewModel,
    rootLayout: View
) : BasePreviewState(), ArchiveContainerManager {

    private val fileInfoSuite: PreviewFileInfoSuite =
        rootLayout.findViewById(IdRes.preview_archive_def_info)

    override val previewCardUi: ArchiveCardUi = ArchivePreviewCardUiImpl(
        fragment,
        archiveModel,
        rootLayout.findViewById<ConstraintLayout>(IdRes.preview_archive_preview_layout)
    )

    /**
     * Property initializers run in declaration order, so this line must stay below fileInfoSuite;
     * if it were placed above, getStateHolder would hand the binder an uninitialized view.
     */
    override val infoView: ArchiveInfoView = ArchiveInfoBinder(getStateHolder())

    private val loadingLayout: View = rootLayout.findViewById(IdRes.loading_layout)
    private val remoteTimeView: AppCompatTextView =
        rootLayout.findViewById(IdRes.preview_remote_time_info)
    private val remoteSizeView: AppCompatTextView =
        rootLayout.findViewById(IdRes.preview_remote_size_info)
    private val remoteTitle: TextViewSnippet =
        rootLayout.findViewById(IdRes.preview_remote_title)

    private val scrollLayout: PreviewScrollController = PreviewScrollController(
        scrollView = rootLayout.findViewById<PreviewScrollView>(IdRes.preview_audio_scroll_area),
        operationsBar = rootLayout.findViewById<PreviewOperationsBar>(IdRes.preview_operations_bar)
    )

    override fun getStateHolder(): PreviewFileInfoSuite = fileInfoSuite

    override fun getNameView(): TextViewSnippet = remoteTitle

    override fun getSizeView(): AppCompatTextView = remoteSizeView

    override fun getDateView(): AppCompatTextView = remoteTimeView

    override fun showAsLoading() {
        // Clears the base state's info before the card and info view are hidden and the loading
        // layout is shown.
        super.clearInfo()
        FileLogger.debugWithTag(TAG2, "showAsLoading")
        previewCardUi.setVisible(false)
        infoView.setVisible(false)
        loadingLayout.visibility = View.VISIBLE
        scrollLayout.expand()
    }

    override fun showAsFileContainer(visible: Boolean) {
        FileLogger.debugWithTag(TAG2, "showAsFileContainer: $visible")
        loadingLayout.visibility = View.GONE
        // The card and the info view are always shown in opposite states.
        previewCardUi.setVisible(!visible)
        infoView.setVisible(visible)
        if (visible) {
            // In the info state the minimum height is reset and the area is expanded. In the card
            // state the minimum height is taken from a dimension resource and the area is
            // collapsed.
            scrollLayout.resetMinHeight()
            scrollLayout.expand()
        } else {
            val minHeight = getStateHolder().resources
                .getDimensionPixelOffset(DimenRes.preview_remote_scroll_layout_min_height)
            scrollLayout.updateMinHeight(minHeight)
            scrollLayout.collapse()
        }
        // Also passes the flag to the base state so that its own info views follow.
        super.setInfoVisible(visible)
    }

    override fun onItemsChanged(configList: Collection<*>) {
        // Every config-list change collapses the scroll area, whatever the list contains.
        scrollLayout.collapse()
    }

    companion object ArchivePreviewContainerCompanion {
        private const val TAG2 = "ArchivePreviewContainerManager"
    }
}
