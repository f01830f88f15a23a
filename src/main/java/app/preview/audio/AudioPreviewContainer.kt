/*
 * Binds the views of the audio preview layout and switches it among three displays: loading, the
 * info panel, or the play card. clearInfo hides the card and the info panel and shows loading with
 * the operations area expanded. setInfoVisible hides loading and shows either the info panel with
 * the operations expanded, or the play card with the audio minimum height and the operations
 * collapsed. The getter overrides give the base state its holder, name, size and date views.
 */
package app.preview.audio

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.TextViewSnippet
import com.oplus.filemanager.preview.core.BasePreviewState
import com.oplus.filemanager.preview.widget.PreviewFileIntroduceView
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import filepreview.PreviewScrollController
import preview2.DimenRes
import preview2.IdRes

class AudioPreviewContainer(rootView: View) : BasePreviewState() {

    val introduceView: PreviewFileIntroduceView = rootView.findViewById(IdRes.preview_audio_def_info)
    val titleSnippet: TextViewSnippet = rootView.findViewById(IdRes.preview_remote_title)
    val timeText: AppCompatTextView = rootView.findViewById(IdRes.preview_remote_time_info)
    val sizeText: AppCompatTextView = rootView.findViewById(IdRes.preview_remote_size_info)
    val playCard = rootView.findViewById<View>(IdRes.preview_audio_play_card)
    val loadingView = rootView.findViewById<View>(IdRes.loading_layout)
    /**
     * Drives the scroll area and the operations bar together; expand or collapse is called at each
     * visibility switch below.
     */
    val operationsController = PreviewScrollController(
        scrollView = rootView.findViewById<PreviewScrollView>(IdRes.preview_audio_scroll_area),
        operationsBar = rootView.findViewById<PreviewOperationsBar>(IdRes.preview_operations_bar),
    )

    override fun onItemsChanged(configList: Collection<*>) {
        // Returns without touching the card when its params are not constraint params; otherwise
        // the max width is reread from resources on each change.
        val layoutParams = playCard.layoutParams as? ConstraintLayout.LayoutParams ?: return
        layoutParams.matchConstraintMaxWidth = playCard.resources.getDimensionPixelOffset(DimenRes.preview_audio_max_width)
        playCard.layoutParams = layoutParams
        // Only a visible play card collapses the operations; in the loading or info display the
        // current expansion is kept.
        if (playCard.visibility == View.VISIBLE) {
            operationsController.collapse()
        }
    }

    override fun getStateHolder(): PreviewFileIntroduceView {
        return introduceView
    }

    override fun getNameView(): TextViewSnippet {
        return titleSnippet
    }

    override fun getSizeView(): AppCompatTextView {
        return sizeText
    }

    override fun getDateView(): AppCompatTextView {
        return timeText
    }

    override fun clearInfo() {
        super.clearInfo()
        FileLogger.debugWithTag("AudioPreviewContainerManager", "showAsLoading")
        // INVISIBLE keeps the card's space in the layout while loading, unlike the GONE used for
        // the info panel.
        playCard.visibility = View.INVISIBLE
        getStateHolder().visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        operationsController.expand()
    }

    override fun setInfoVisible(visible: Boolean) {
        FileLogger.debugWithTag("AudioPreviewContainerManager", "showAsDefaultContainer: $visible")
        loadingView.visibility = View.GONE
        if (visible) {
            getStateHolder().visibility = View.VISIBLE
            // The info panel is shown without its file path line.
            getStateHolder().setFilePathVisible(false)
            playCard.visibility = View.INVISIBLE
            operationsController.resetMinHeight()
            operationsController.expand()
        } else {
            getStateHolder().visibility = View.GONE
            playCard.visibility = View.VISIBLE
            operationsController.applyAudioMinHeight()
            operationsController.collapse()
        }
        // The base update runs only after the views have been switched.
        super.setInfoVisible(visible)
    }
}
