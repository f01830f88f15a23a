/*
 * Hosts a percent-width file list whose items can be selected by tapping or sliding and dragged
 * out as files. onViewCreated stores the result of createViewModel, runs the base setup, and then
 * calls initSelectionTracker. That method joins the recycler view, the view model and this
 * fragment (as drag-start and item-click listener) into a selection tracker. When a drag begins,
 * onDragStart hands the view model's selected items to a drag scanner and keeps that scanner so
 * the next drag can cancel it. recyclerView must already be set when initSelectionTracker runs, or
 * no tracker is built.
 */
package app.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.loader.BackPressHandler2
import app.navigation.NavigationItemController
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DefaultDragListener
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.view.FileManagerPercentWidthRecyclerView
import com.velvatra.common.view.fastscrolll.RecyclerViewFastScroller
import com.oplus.dropdrag.OnDragStartListener
import com.oplus.dropdrag.OnItemClickListener
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.oplus.dropdrag.SelectionTracker
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.dropdrag.dragdrop.DragDropScanner

abstract class PercentWidthSelectionFragment<VM : BaseSelectionViewModel?> : BaseVMFragment<VM?>(),
    OnDragStartListener, OnItemClickListener<Int>, BackPressHandler2 {
    /**
     * Read by initSelectionTracker and onDragStart. The selection tracker is built only if this is
     * non-null when onViewCreated reaches initSelectionTracker.
     */
    @JvmField
    var recyclerView: FileManagerPercentWidthRecyclerView? = null
    var mRecyclerViewFastScroller: RecyclerViewFastScroller? = null
    /** The view model of the subclass's own type, as createViewModel made it. */
    @JvmField
    var viewModel: VM? = null
    /**
     * Scanner of the most recent drag; each new onDragStart cancels it before creating a
     * replacement.
     */
    private var dragDropScanner: DragDropScanner? = null

    /**
     * Called once per onViewCreated, before the superclass setup; its result replaces viewModel.
     */
    abstract fun createViewModel(): VM

    var fragmentRecyclerView: FileManagerPercentWidthRecyclerView?
        get() = recyclerView
        set(value) {
            recyclerView = value
        }

    fun getCurrentViewModel(): VM? = viewModel

    override fun getRecyclerView(): FileManagerPercentWidthRecyclerView? = recyclerView

    override fun getViewModel(): BaseSelectionViewModel? = viewModel

    /**
     * Builds the selection tracker on recyclerView, using the default key provider and details
     * lookup, with selection state kept by a DragSelectionDelegate over viewModel. Any exception
     * while building is logged and swallowed, so the list still shows but without selection
     * support.
     */
    open fun initSelectionTracker() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            recyclerView.mIsSupportDragSlide = true
            try {
                val keyProvider = DefaultKeyProvider(recyclerView)
                val detailsLookup = DefaultDetailsLookup(recyclerView)
                // javaClass is the runtime subclass, so each concrete fragment's tracker gets its
                // own tag.
                val tag = javaClass.name
                val selectionDelegate = DragSelectionDelegate(viewModel)
                val builder = RecycleSelectionBuilder(tag, recyclerView, selectionDelegate, keyProvider, detailsLookup)
                builder.withSlideSelection(true)
                builder.withSlideSelectionStateListener(recyclerView)
                builder.withOnDragStartListener(this)
                builder.withOnItemClickListener(this)
                // The extra touch listener is added only when PCConnectAction supplies one.
                val pcConnectAction = PCConnectAction.getOnItemTouchListener()
                if (pcConnectAction != null) {
                    builder.withOnItemTouchListener(pcConnectAction)
                }
                val layoutManager = recyclerView.layoutManager
                val layoutType = if (layoutManager is GridLayoutManager && layoutManager.spanCount > 1) {
                    SelectionTracker.LAYOUT_TYPE.GRID
                } else {
                    SelectionTracker.LAYOUT_TYPE.LIST
                }
                builder.build()
            } catch (e: Exception) {
                FileLogger.warnWithTag("RecyclerSelectionVMFragment", "initSelectionTracker error: " + e)
            }
        } else {
            FileLogger.warnWithTag("RecyclerSelectionVMFragment", "initSelectionTracker error: mRecyclerView is null")
        }
    }

    /**
     * Returns false while any drag is in progress (DragUtils holds that flag), when recyclerView
     * is null, or when no child lies under the touch point. Otherwise the work is posted to the
     * recycler view and runs after this method has returned.
     */
    public override fun onDragStart(motionEvent: MotionEvent): Boolean {
        FileLogger.debugWithTag("RecyclerSelectionVMFragment", "onDragStart dragging:" + DragUtils.isDragInProgress)
        if (DragUtils.isDragInProgress) {
            return false
        }
        // Cancels the previous drag's scanner before a new one takes its place in dragDropScanner.
        dragDropScanner?.cancel(true)
        val recyclerView = recyclerView
        if (recyclerView != null) {
            val findChildViewUnder = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
            if (findChildViewUnder != null) {
                var result = true
                this.recyclerView?.post {
                    // By the time the posted block runs, the child may have lost its adapter
                    // position. -1 means it has none, and the drag is dropped.
                    if (this.recyclerView?.getChildAdapterPosition(findChildViewUnder) == -1) {
                        FileLogger.errorWithTag("RecyclerSelectionVMFragment", "onDragStart position is -1")
                        result = false
                        return@post
                    }
                    val activity = getActivity()
                    if (activity == null) {
                        result = false
                        return@post
                    }
                    val activeItems = viewModel?.getSelectedItems()
                    if (activeItems == null) {
                        result = false
                        return@post
                    }
                    val layoutType = viewModel?.getLayoutType()
                    // The selection becomes the global drag file list before the scanner is built.
                    DragUtils.setDragFileList(activeItems)
                    val navigationController = baseActivity as? NavigationItemController
                    if (navigationController != null) {
                        viewModel?.updateNavigation(navigationController)
                    }
                    val baseSelectionRecycleAdapter =
                        this.recyclerView?.adapter as? BaseSelectionRecycleAdapter
                    // The drag listener gets the adapter's items narrowed to BaseFileBean, or null
                    // when the adapter is not a BaseSelectionRecycleAdapter.
                    val items2 = baseSelectionRecycleAdapter?.items2
                    val dragScanner = FileDragDropScanner(
                        activity,
                        DefaultDragListener(
                            activity,
                            findChildViewUnder,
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
                    // The scan is executed only when addData accepts the selection.
                    if (dragScanner.addData(activeItems)) {
                        dragScanner.execute()
                    }
                    FileLogger.debugWithTag("RecyclerSelectionVMFragment", "onDragStart end")
                }
                return result
            }
        }
        return false
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated so that getViewModel already returns it during the
        // base setup. It is also assigned before initSelectionTracker, whose delegate wraps it.
        viewModel = createViewModel()
        super.onViewCreated(view, savedInstanceState)
        initSelectionTracker()
    }

    companion object
}
