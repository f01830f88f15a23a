/*
 * Keeps the operations bar's divider in step with the scroll view. expand and collapse record
 * whether the content counts as scrolled to the bottom, and inset changes reapply the divider
 * after a delay using that flag. The min-height methods all funnel into one setter on the scroll
 * view.
 */
package filepreview

import android.view.WindowInsets
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import com.oplus.filemanager.preview.widget.PreviewScrollView
import preview2.DimenRes

/**
 * 预览页面滚动控制器。
 *
 * 封装 PreviewScrollView + PreviewOperationsBar 之间的滚动状态管理。
 */
class PreviewScrollController(
    private val scrollView: PreviewScrollView,
    private val operationsBar: PreviewOperationsBar
) : PreviewOperationsBar.OnInsetsListener {

    private var mIsScrollToBottom: Boolean = true

    init {
        // Registering here means inset callbacks arrive as soon as the controller is constructed.
        operationsBar.setInsetsListener(this)
    }

    override fun onInsetsChanged(insets: WindowInsets) {
        operationsBar.postDelayed({
            // The flag is read when the delayed task runs, not when it is posted, so a later
            // expand or collapse decides the outcome.
            if (this.mIsScrollToBottom) {
                this.operationsBar.setDividerVisible(false, false)
                return@postDelayed
            }
            this.operationsBar.setDividerVisible(this.scrollView.isContentScrollable(), false)
        }, 150L)
    }

    fun collapse() {
        this.mIsScrollToBottom = false
        operationsBar.setDividerVisible(this.scrollView.isContentScrollable())
    }

    fun resetMinHeight() {
        setKeepMinHeight(0)
    }

    fun applyAudioMinHeight() {
        val scrollView = this.scrollView
        setKeepMinHeight(scrollView.context.resources.getDimensionPixelOffset(DimenRes.preview_audio_scroll_layout_min_height))
    }

    fun updateMinHeight(marginBottom: Int) {
        setKeepMinHeight(marginBottom)
    }

    fun expand() {
        this.mIsScrollToBottom = true
        operationsBar.setDividerVisible(false)
    }

    private fun setKeepMinHeight(height: Int) {
        this.scrollView.setFillViewportMinHeight(height)
        this.scrollView.requestLayout()
    }
}
