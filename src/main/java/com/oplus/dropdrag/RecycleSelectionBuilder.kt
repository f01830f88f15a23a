/*
 * Collects selection settings through chained with* calls; build then turns them into a
 * RecycleSelectionTracker wired into the RecyclerView. build narrows the predicate for
 * single-select mode, creates the tracker and registers its adapter observer. It then creates a
 * scroll host, a gesture router, a gesture detector feeding that router, a touch listener and a
 * slide-selection detector. It attaches the listener and, for each tool type, sends router events
 * to a touch or mouse input handler and listener events to the slide detector. Settings are read
 * only inside build, so with* calls made afterwards do not reach the tracker.
 */
package com.oplus.dropdrag

import android.view.HapticFeedbackConstants
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.dropdrag.recycleview.ItemKeyProvider
import com.oplus.dropdrag.recycleview.MouseInputHandler
import com.oplus.dropdrag.recycleview.RecycleSelectionTracker
import com.oplus.dropdrag.recycleview.SelectionGestureFactory
import com.oplus.dropdrag.recycleview.SelectionPredicates
import com.oplus.dropdrag.recycleview.SelectionTouchInputHandler

@Keep
class RecycleSelectionBuilder<K>(trackerTag: String, recyclerView: RecyclerView, selectionDelegate: SelectionDelegate<K>, mKeyProvider: ItemKeyProvider<K>?, mDetailsLookup: ItemDetailsLookup<K>?) {
    private var mOnContextClickListener: OnContextClickListener? = null
    private var mOnDragStartListener: OnDragStartListener? = null
    private var mOnItemClickListener: OnItemClickListener<K>? = null
    /**
     * Not read inside build; the builder itself is handed to SelectionTouchListener.
     */
    internal var mOnItemTouchListener: RecyclerView.OnItemTouchListener? = null
    private var mOnSlideSelectionStateListener: OnSlideSelectionStateListener? = null
    private var mCanSlideSelection = true
    private val mTrackerTag: String
    private val mSelectionDelegate: SelectionDelegate<K>
    private val mKeyProvider: ItemKeyProvider<K>?
    private val mDetailsLookup: ItemDetailsLookup<K>?
    private val mRecyclerView: RecyclerView
    /**
     * Defaults to the multiple-select predicate until withSelectionPredicates replaces it. After
     * withSelectMode(false), build narrows it to one item at a time.
     */
    private var mSelectionPredicate: SelectionPredicates.SelectionPredicate<K>

    /** 是否允许多选模式 */
    private var mIsMultipleSelected = true

    /** 滚动阈值比例 */
    private var mScrollThresholdRatio: Float = 0.125f

    init {
        mTrackerTag = trackerTag
        mRecyclerView = recyclerView
        mSelectionDelegate = selectionDelegate
        this.mKeyProvider = mKeyProvider
        this.mDetailsLookup = mDetailsLookup
        mSelectionPredicate = SelectionPredicates.createMultiplesSelect<K>()
    }

    fun build(): SelectionTracker<K> {
        // Single-select mode keeps the predicate's per-key rules but refuses several items at once.
        if (!mIsMultipleSelected && mSelectionPredicate.canSelectMultiple()) {
            // Kotlin delegation captures the predicate current at this moment, so every other
            // method keeps the old rules and only canSelectMultiple changes. For example,
            // withSelectMode(false) with the default multi-select predicate gets wrapped here, and
            // a second build sees canSelectMultiple as false and wraps nothing.
            mSelectionPredicate = object : SelectionPredicates.SelectionPredicate<K> by mSelectionPredicate {
                override fun canSelectMultiple(): Boolean = false
            }
        }
        // The tracker gets copies of the slide flag and the scroll ratio, so later with* calls do
        // not change this tracker.
        val tracker = RecycleSelectionTracker<K>(mTrackerTag, mSelectionDelegate, mKeyProvider, mSelectionPredicate, mCanSlideSelection, mScrollThresholdRatio)
        try {
            // If no adapter is set yet, the call is skipped and the tracker's observer is not
            // registered here.
            mRecyclerView.adapter?.registerAdapterDataObserver(
                tracker.getAdapterDataObserver()
            )
            val autoScrollHost: RecyclerViewScrollHost =
                DragScrollerFactory.create(mRecyclerView)
            val eventRouter = GestureRouter()

            // eventRouter is still empty at this point; the detector keeps the reference, and the
            // loops below fill it with a handler for each tool type.
            val gestureDetector = SelectionGestureFactory.create<K>(
                context = mRecyclerView.context,
                tracker = tracker,
                router = eventRouter,
                itemDetailsLookup = mDetailsLookup,
                canSelectionPredicate = mSelectionPredicate,
            )
            val gestureListener =
                SelectionTouchListener<K>(gestureDetector, this)

            // The slide detector is given the scroll host created above, and it reports state
            // changes to mOnSlideSelectionStateListener, which may be null.
            val slideSelectionDetector = SelectionFactory.createDetector(
                tracker = tracker,
                detailsLookup = mDetailsLookup,
                recyclerView = mRecyclerView,
                scrollHost = autoScrollHost
            )
            // 设置滑动选择状态监听器
            slideSelectionDetector.setSlideSelectionStateListener(mOnSlideSelectionStateListener)
            mRecyclerView.addOnItemTouchListener(gestureListener)
            mOnContextClickListener = mOnContextClickListener ?: NoOpContextClickListener()
            // A missing drag-start or item-click listener is replaced by a no-op that is also
            // stored in the field, so the mouse handler below reuses the same instance instead of
            // making a second one.
            val touchInputHandler = SelectionTouchInputHandler(
                tracker,
                detailsLookup = mDetailsLookup,
                selectionPredicate = mSelectionPredicate,
                dragStartListener = mOnDragStartListener ?: NoOpDragStartListener().also { mOnDragStartListener = it },
                itemClickListener = mOnItemClickListener ?: NoOpItemClickListener<K>().also { mOnItemClickListener = it },
                hapticPerformer = {
                    mRecyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                })

            // The same touchInputHandler and slideSelectionDetector serve all three touch tool
            // types; tool types listed in neither array get no delegate from this builder.
            for (toolType in TOUCH_TOOL_TYPES) {
                eventRouter.setDelegateForToolType(
                    toolType = toolType,
                    delegate = touchInputHandler
                ) //1,0,2

                gestureListener.setDelegateForToolType(toolType, slideSelectionDetector) //1,0,2
            }

            val mouseInputHandler = MouseInputHandler(
                tracker,
                itemDetailsLookup = mDetailsLookup,
                selectionPredicate = mSelectionPredicate,
                dragStartListener = mOnDragStartListener ?: NoOpDragStartListener().also { mOnDragStartListener = it },
                itemClickListener = mOnItemClickListener ?: NoOpItemClickListener<K>().also { mOnItemClickListener = it }
            )
            for (toolType in MOUSE_TOOL_TYPES) {
                eventRouter.setDelegateForToolType(
                    toolType = toolType,
                    delegate = mouseInputHandler
                )
                gestureListener.setDelegateForToolType(toolType, slideSelectionDetector)
            }
        } catch (e: Exception) {
            // Any failure above skips the rest of the wiring but still returns the tracker; for
            // example, if addOnItemTouchListener throws, no tool type gets a handler.
            SdkLogger2.logWarning(TAG, "build error: $e")
        }

        return tracker
    }

    fun withSlideSelection(slideSelectionEnable: Boolean): RecycleSelectionBuilder<K> {
        this.mCanSlideSelection = slideSelectionEnable
        return this
    }

    fun withSlideSelectionStateListener(listener: OnSlideSelectionStateListener?): RecycleSelectionBuilder<K> {
        this.mOnSlideSelectionStateListener = listener
        return this
    }

    fun withOnDragStartListener(listener: OnDragStartListener): RecycleSelectionBuilder<K> {
        this.mOnDragStartListener = listener
        return this
    }

    fun withOnItemClickListener(listener: OnItemClickListener<K>): RecycleSelectionBuilder<K> {
        this.mOnItemClickListener = listener
        return this
    }

    fun withOnContextClickListener(listener: OnContextClickListener): RecycleSelectionBuilder<K> {
        this.mOnContextClickListener = listener
        return this
    }

    fun withOnItemTouchListener(listener: RecyclerView.OnItemTouchListener): RecycleSelectionBuilder<K> {
        this.mOnItemTouchListener = listener
        return this
    }

    /**
     * The order of calls with withSelectMode does not matter, because build applies the
     * single-select narrowing to whichever predicate was set last.
     */
    fun withSelectionPredicates(predicate: SelectionPredicates.SelectionPredicate<K>): RecycleSelectionBuilder<K> {
        mSelectionPredicate = predicate
        return this
    }

    fun withSelectMode(isMultipleSelected: Boolean): RecycleSelectionBuilder<K> {
        mIsMultipleSelected = isMultipleSelected
        return this
    }

    /**
     * Only values strictly between 0 and 1 are kept: 0.25 replaces the default 0.125, while 0, 1
     * or 1.5 are logged and the previous ratio stays.
     */
    fun withScrollThresholdRatio(scrollThresholdRatio: Float): RecycleSelectionBuilder<K> {
        // 合法性检查：必须在 (0, 1) 区间内
        if (scrollThresholdRatio <= 0f || scrollThresholdRatio >= 1f) {
            SdkLogger2.logWarning(TAG, "withScrollThresholdRatio INVALID scrollThresholdRatio: $scrollThresholdRatio")
            return this
        }
        mScrollThresholdRatio = scrollThresholdRatio
        return this
    }

    private companion object {
        private const val TAG = "RecycleSelectionBuilder"

        /**
         * Tool-type codes passed to setDelegateForToolType; the touch list goes to the touch
         * handler and the mouse list to the mouse handler.
         */
        private val TOUCH_TOOL_TYPES: IntArray =
            intArrayOf(1, 0, 2)
        private val MOUSE_TOOL_TYPES: IntArray =
            intArrayOf(3)
    }
}
