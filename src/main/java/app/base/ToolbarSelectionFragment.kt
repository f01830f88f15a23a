/*
 * Hosts a toolbar-style file list whose items can be selected by tap or slide and dragged out as
 * files, and animates the toolbar when the action mode changes. onViewCreated stores the result of
 * createViewModel, runs the base setup, then lets initSelectionTracker join recyclerView, the view
 * model and this fragment into a selection tracker. The view model is held as
 * BaseSelectionViewModel, and fragmentViewModel casts it back to VM. onDragStart gathers the
 * selection into a FileDragDropScanner kept in dragDropScanner. changeActionModeAnim hides the
 * toolbar, runs the caller's change while it is invisible, and then shows it again.
 */
package app.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import app.loader.BackPressHandler2
import app.navigation.NavigationItemController
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DefaultDragListener
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.view.FileManagerRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.OnDragStartListener
import com.oplus.dropdrag.OnItemClickListener
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.dropdrag.dragdrop.DragDropScanner

abstract class ToolbarSelectionFragment<VM : BaseSelectionViewModel?> : BaseVMFragment<VM?>(),
    OnDragStartListener, OnItemClickListener<Int>, BackPressHandler2 {
    var fastScroller: RecyclerViewFastScroller? = null
    @JvmField
    var viewModel: BaseSelectionViewModel? = null
    /**
     * Most recent drag scanner; it is cancelled at the start of each onDragStart.
     */
    var dragDropScanner: DragDropScanner? = null

    @JvmField
    var recyclerView: FileManagerRecyclerView? = null

    /**
     * Connects an Animator end event to a plain Runnable. onAnimationEnd also fires when the
     * animation is cancelled, so the runnable still runs in that case.
     */
    private class ToolbarAnimationEndListener constructor(private val runnable: Runnable) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            runnable.run()
        }
    }

    /**
     * Called once per onViewCreated; the result is stored in viewModel as the base type.
     */
    abstract fun createViewModel(): BaseSelectionViewModel

    override fun getRecyclerView(): FileManagerRecyclerView? = recyclerView

    override fun getViewModel(): BaseSelectionViewModel? = viewModel

    fun getCurrentViewModel(): BaseSelectionViewModel? = viewModel

    var fragmentRecyclerView: FileManagerRecyclerView?
        get() = recyclerView
        set(value) {
            recyclerView = value
        }

    /** The view model of the subclass's own type, as createViewModel made it. */
    @Suppress("UNCHECKED_CAST")
    var fragmentViewModel: VM?
        get() = viewModel as VM?
        set(value) {
            // The getter's cast is unchecked, so it cannot fail at the cast itself. A mismatched
            // type would only show up where the result is used as VM.
            viewModel = value
        }

    fun getMRecyclerView(): FileManagerRecyclerView? = recyclerView

    /**
     * With show false, the runnable runs at once with no animation. Any other value, including
     * null, fades the toolbar from opaque to clear and back. The 160 ms duration applies to each
     * fade, so the whole swap takes 320 ms and the runnable fires at 160 ms.
     */
    fun changeActionModeAnim(toolbar: COUIToolbar, runnable: Runnable, show: Boolean? = true) {
        if (show == false) {
            runnable.run()
            return
        }
        // Clears any view animation on the toolbar before the fades start.
        toolbar.clearAnimation()
        val ofFloatHide = ObjectAnimator.ofFloat(toolbar, "alpha", 1.0f, 0.0f)
        val ofFloatShow = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f)
        AnimatorSet().apply {
            duration = 160
            interpolator = LinearInterpolator()
            play(ofFloatHide).before(ofFloatShow)
            // The listener is on the hide animation, so the runnable runs between the two fades,
            // while the toolbar is fully transparent.
            ofFloatHide.addListener(ToolbarAnimationEndListener(runnable))
        }.start()
    }

    /**
     * Logs and returns when recyclerView is null. Otherwise runCatching catches and logs any
     * failure while building, leaving the list without selection support.
     */
    public open fun initSelectionTracker() {
        val recyclerView = this.recyclerView
        if (recyclerView == null) {
            FileLogger.warnWithTag(
                "RecyclerSelectionVMFragment",
                "initSelectionTracker error: mRecyclerView is null"
            )
            return
        }

        // Enables slide selection on the view before the tracker that uses it is built.
        recyclerView.mIsSupportDragSlide = true
        runCatching {
            val keyProvider = DefaultKeyProvider(recyclerView)
            val detailsLookup = DefaultDetailsLookup(recyclerView)
            // javaClass.name is the concrete subclass, so each fragment's tracker gets its own
            // tag. The DragSelectionDelegate keeps selection state in viewModel.
            recyclerView.let {
                val builder = RecycleSelectionBuilder(
                    javaClass.name,
                    recyclerView,
                    DragSelectionDelegate(viewModel),
                    keyProvider,
                    detailsLookup
                )
                builder.withSlideSelection(true)
                builder.withSlideSelectionStateListener(it)
                builder.withOnDragStartListener(this@ToolbarSelectionFragment)
                builder.withOnItemClickListener(this@ToolbarSelectionFragment)
                // The extra touch listener is added only when PCConnectAction supplies one.
                PCConnectAction.getOnItemTouchListener()?.let {
                    builder.withOnItemTouchListener(it)
                }
                val layoutManager = it.layoutManager
                val layoutType = if (layoutManager is GridLayoutManager && layoutManager.spanCount > 1) {
                    SelectionTracker.LAYOUT_TYPE.GRID
                } else {
                    SelectionTracker.LAYOUT_TYPE.LIST
                }

                builder.build()
            }
        }.onFailure {
            FileLogger.warnWithTag(
                "RecyclerSelectionVMFragment",
                "initSelectionTracker error: $it"
            )
        }
    }

    /**
     * Returns false while any drag is in progress (the flag lives in DragUtils), when recyclerView
     * is null, or when no child lies under the touch point. Otherwise the checks and the scanner
     * start are posted to the recycler view and run after this method has returned.
     */
    public override fun onDragStart(motionEvent: MotionEvent): Boolean {
        FileLogger.debugWithTag(
            "RecyclerSelectionVMFragment",
            "onDragStart dragging:" + DragUtils.isDragInProgress
        )
        if (DragUtils.isDragInProgress) {
            return false
        }
        dragDropScanner?.cancel(true)
        val recyclerView = recyclerView ?: return false
        val child = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y) ?: return false
        var result = true
        this.recyclerView?.post {
            // The child may have lost its adapter position by the time the post runs; -1 stops the
            // drag.
            if (this.recyclerView?.getChildAdapterPosition(child) == -1) {
                FileLogger.errorWithTag("RecyclerSelectionVMFragment", "onDragStart position is -1")
                result = false
                return@post
            }

            val activity = getActivity()
            if (activity == null) {
                result = false
                return@post
            }

            val selectedItems = viewModel?.getSelectedItems()
            if (selectedItems == null) {
                result = false
                return@post
            }
            val layoutType = viewModel?.getLayoutType()
            // Navigation is refreshed only when baseActivity is a NavigationItemController.
            val navigationController = baseActivity as? NavigationItemController
            if (navigationController != null) {
                viewModel?.updateNavigation(navigationController)
            }
            // The selection becomes the global drag file list before the scanner is built and
            // executed.
            DragUtils.setDragFileList(selectedItems)
            // The drag listener gets the adapter's items narrowed to BaseFileBean, or null when
            // the adapter is not a BaseSelectionRecycleAdapter.
            val adapter = this.recyclerView?.adapter as? BaseSelectionRecycleAdapter
            val items2 = adapter?.items2
            val dragScanner = FileDragDropScanner(
                activity,
                DefaultDragListener(
                    activity,
                    child,
                    getTagId(),
                    motionEvent,
                    layoutType
                ).withItems(
                    items2?.filterIsInstance<BaseFileBean>(),
                    this.recyclerView
                ),
                layoutType,
                false
            )
            dragDropScanner = dragScanner
            // The scan runs only when addData accepts the selection.
            if (dragScanner.addData(selectedItems)) {
                dragScanner.execute()
            }
            FileLogger.debugWithTag("RecyclerSelectionVMFragment", "onDragStart end")
        }
        return result
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated so that getViewModel returns it during the base setup. It
        // is also set before initSelectionTracker, which wraps it in the selection delegate.
        viewModel = createViewModel()
        super.onViewCreated(view, savedInstanceState)
        initSelectionTracker()
    }

    companion object
}
