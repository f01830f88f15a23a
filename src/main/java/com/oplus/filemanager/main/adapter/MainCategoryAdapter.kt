/*
 * Shows category tiles in a RecyclerView, each with an icon, a title, a file count that is loaded
 * in the background and, for item type 16, a red dot with an update count. The constructor and
 * replaceData fill items2, and replaceData also sets initState, which lets onBindViewHolder start
 * the count loads. Counts are computed off the main thread through ThreadManager or the activity's
 * lifecycleScope and posted back through mainHandler. Before each load the target view's tag is
 * set to the item name, and a result is written only while that tag still matches, so a recycled
 * view never shows another item's number. Edit mode is driven by one ExpandCollapseAnimator:
 * holders register with it when attached and unregister when recycled, setEditMode toggles it, and
 * a long press on a holder's drag handle in edit mode starts an ItemTouchHelper drag.
 */
package com.oplus.filemanager.main.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.reddot.COUIHintRedDot
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.view.SmoothRoundedCornersConstraintLayout
import com.velvatra.common.viewholder.PressScaleViewHolder
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import com.oplus.filemanager.main.R
import com.oplus.filemanager.main.ui.category.MainCategoryHelper
import com.oplus.filemanager.main.ui.usecase.ApkCountInfoQuery
import com.oplus.filemanager.main.utils.ClassBeanUtil

import accessibility.classname.AccessibilityClassNameUtils
import app.ui.collapse.ExpandCollapseAnimator
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import feature.CategoryFeatureApi
import app.loader.OnRecyclerItemClickListener
import market.AppMarketApi
import app.animation.CategoryHelper
import app.thread.NamedRunnable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.Locale

/**
 * Only CategoryItem entries of types are kept, after ClassBeanUtil filtering. enableMarket becomes
 * the touchEnable flag of every holder. maxLines limits the title only when it is greater than
 * zero, so the default -1 leaves titles unlimited.
 */
class MainCategoryAdapter(
    content: Context,
    lifecycle: Lifecycle,
    types: List<Any?> = emptyList(),
    dragEnable: Boolean = false,
    enableMarket: Boolean = true,
    maxLines: Int = -1
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {

    companion object {
        private const val TAG = "MainCategoryAdapter"
    }

    /**
     * Holds one tile's views and animates its drag handle between the normal and edit positions;
     * touchEnable decides whether bindTouchListener is called once in init.
     */
    class ViewHolder(convertView: View, touchEnable: Boolean) : PressScaleViewHolder(convertView),
        ExpandCollapseAnimator.AnimationListener {
        var itemLayout: SmoothRoundedCornersConstraintLayout
            private set
        var dragView: ImageView? = null
            private set
        /**
         * Starts as a no-op and is replaced with the adapter's onDragStart on every bind.
         */
        var clickCallback: (RecyclerView.ViewHolder) -> Unit = { }
        /**
         * normalMarginStart and editMarginTop are the two end points that onProgressChanged
         * interpolates the drag handle's top margin between.
         */
        private val normalMarginStart: Int
        private val editMarginTop: Int
        private var redHot: COUIHintRedDot? = null
        var titleView: TextView? = null
            private set
        var subDescView: TextView? = null
            private set

        init {
            itemLayout = convertView.findViewById(R.id.main_category_item)
            dragView = convertView.findViewById(R.id.drag_view)
            titleView = convertView.findViewById(R.id.list_item_title)
            subDescView = convertView.findViewById(R.id.list_item_sub_desc)
            normalMarginStart = MyApplication.context.resources.getDimensionPixelOffset(
                R.dimen.main_list_drag_view_normal_margin_start
            )
            editMarginTop = MyApplication.context.resources.getDimensionPixelOffset(
                R.dimen.main_list_drag_view_edit_margin_top
            )

            imageView = convertView.findViewById(R.id.list_item_icon)

            // The press is consumed and the drag started only while touch is disabled, which
            // onToggleStart and bind tie to edit mode; otherwise returning false leaves the long
            // press unhandled.
            dragView?.setOnLongClickListener {
                if (isTouchDisabled()) {
                    clickCallback.invoke(this)
                    true // consume
                } else {
                    false
                }
            }
            // Makes accessibility services announce the drag handle as a button.
            dragView?.let {
                AccessibilityClassNameUtils.setAccessibilityClassName(it, Button::class.java.name)
            }

            // The first visibility follows the layout's edit flag, before any animation has run.
            dragView?.visibility = if (itemLayout.edit) View.VISIBLE else View.GONE

            if (touchEnable) {
                bindTouchListener()
            }
        }

        fun getRedDot(): COUIHintRedDot? = redHot

        /**
         * A ViewStub can be inflated only once and a second inflate throws, so an existing dot
         * returns early and rebinding the same holder reuses it.
         */
        fun initRedDot() {
            redHot?.let {
                FileLogger.d(TAG, "initRedHot -> redHot no need to re-inflate.")
                return
            }
            redHot = itemView.findViewById<ViewStub>(R.id.vs_red_dot).inflate().findViewById(R.id.red_dot)
        }

        /**
         * Entering edit mode disables the whole item and its press handling, which also enables
         * the drag-handle long press; leaving edit mode reverses all three.
         */
        override fun onToggleStart(isEnterEdit: Boolean) {
            itemLayout.edit = isEnterEdit
            itemView.isEnabled = !isEnterEdit
            setTouchDisabled(isEnterEdit)
        }

        /**
         * Entering edit mode moves the top margin from normal to edit by fraction: with normal 10
         * and edit 30 at fraction 0.5 it is 20. Leaving edit mode uses edit + (normal - edit) * (1
         * - fraction), so fraction 0.25 gives 30 - 20 * 0.75 = 15. Both branches keep the handle
         * visible and set its alpha to fraction.
         */
        override fun onProgressChanged(fraction: Float, enterEdit: Boolean) {
            FileLogger.d(TAG, "MainCategoryAdapter.ViewHolder.onAnimationUpdate -> fraction = $fraction, enterEdit = $enterEdit")
            if (enterEdit) {
                val marginTop = normalMarginStart + (editMarginTop - normalMarginStart) * fraction
                dragView?.let {
                    val margin = it.layoutParams as ViewGroup.MarginLayoutParams
                    margin.topMargin = marginTop.toInt()
                    it.layoutParams = margin
                }
                FileLogger.d(TAG, "onAnimationUpdate is ${marginTop.toInt()}")
                dragView?.visibility = View.VISIBLE
                dragView?.setAlpha(fraction)
            } else {
                val marginTop = editMarginTop + (normalMarginStart - editMarginTop) * (1 - fraction)
                dragView?.let {
                    val margin = it.layoutParams as ViewGroup.MarginLayoutParams
                    margin.topMargin = marginTop.toInt()
                    it.layoutParams = margin
                }
                dragView?.visibility = View.VISIBLE
                dragView?.setAlpha(fraction)
            }
        }
    }

    /**
     * Used only as the touchEnable flag passed to each new holder.
     */
    private var enableUpdate: Boolean = enableMarket

    private var maxLines = maxLines

    /**
     * Every background result returns to the UI through this handler, and onDestroy clears its
     * queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the red-dot update counts, while file counts use the activity's lifecycleScope.
     */
    private var threadManager = ThreadManager(lifecycle)

    /**
     * Nullable so that onDestroy can drop the reference after unregistering.
     */
    private var lifecycle: Lifecycle? = lifecycle


    /**
     * Read only when a count is bound, so it takes effect on the next bind.
     */
    private var showCount: Boolean = true

    /**
     * The single source of edit-mode state; isExpanded is read on attach and on every bind.
     */
    private val selectionHelper = ExpandCollapseAnimator()

    /**
     * May be null, and is then treated as a disabled market manager in both bind and
     * loadItemsCount.
     */
    private val marketManager: AppMarketApi? = Injector.injectFactory<AppMarketApi>()

    /**
     * Does nothing while dragCallback is unset.
     */
    private var onDragStart: (RecyclerView.ViewHolder) -> Unit = { viewHolder ->
        dragCallback?.startDrag(viewHolder)
    }

    private val superApp by lazy { Injector.injectFactory<FileCategoryProvider>() }

    private var categoryHelper: MainCategoryHelper? = null

    private var onRecyclerItemClickListener: OnRecyclerItemClickListener? = null

    var dragCallback: ItemTouchHelper? = null

    var editListener: BaseExpandableAdapter? = null

    /**
     * Stays false until replaceData runs; until then binding leaves the count text and the red dot
     * untouched.
     */
    private var initState: Boolean = false

    /**
     * itemWidth and itemMargin are applied on every bind, so callers must set them before the data
     * is bound or refreshed.
     */
    private var itemWidth: Int = 0

    private var itemMargin: Int = 0

    /**
     * Registering as an observer makes onDestroy run when the lifecycle is destroyed.
     */
    init {
        Injector.injectFactory<CategoryFeatureApi>()
        setItems2(ClassBeanUtil.getFilteredCategoryItems(types.filterIsInstance<CategoryItem>()))
        lifecycle.addObserver(this)
    }

    /**
     * One layout serves every view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.main_category_list_item, parent, false),
            enableUpdate
        )
    }

    /**
     * The block runs at once and synchronously.
     */
    override fun observeChanges(block: () -> Unit) {
        block()
    }

    /**
     * The holder joins the animator with the current expanded state, so a tile scrolled into view
     * during edit mode matches the others.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as ViewHolder
        selectionHelper.addListener(holder, selectionHelper.isExpanded)
    }

    /**
     * Unregistering keeps recycled holders from receiving animation callbacks.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        holder as ViewHolder
        selectionHelper.removeListener(holder)
    }

    /**
     * Replaces every item and sets initState so the following binds load counts. For example, 5
     * old items and 7 new ones give a removal of range 0..4 and an insertion of range 0..6.
     */
    fun replaceData(data: List<CategoryItem>) {
        initState = true
        val oldSize = items2.size
        items2.clear()
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeChanged(0, oldSize)
        items2.addAll(data)
        val newSize = data.size
        notifyItemRangeInserted(0, newSize)
        notifyItemRangeChanged(0, newSize)
    }

    fun setItemMargin(margin: Int) {
        itemMargin = margin
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    fun setCategoryHelper(mainCategoryHelper: MainCategoryHelper) {
        categoryHelper = mainCategoryHelper
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener
    }

    fun setShowCount(showCount: Boolean) {
        this.showCount = showCount
    }

    /**
     * The target state is set first, and toggle then animates the registered holders toward it.
     */
    fun setEditMode(isEnter: Boolean) {
        selectionHelper.isExpanded = isEnter
        selectionHelper.toggle()
    }

    /**
     * A count of zero or less hides the dot whatever its tag says. A positive count is shown only
     * when the tag still names item: isFtp selects pointMode 1 with no number, and otherwise
     * pointMode 2 is used with pointNumber set to count.
     */
    private fun updateRedDot(view: COUIHintRedDot?, count: Int, item: CategoryItem, isFtp: Boolean) {
        val categoryItemName = view?.tag as? String
        if (count > 0) {
            if (item.name == categoryItemName) {
                view?.let {
                    if (isFtp) {
                        it.pointMode = 1
                    } else {
                        it.pointMode = 2
                        it.pointNumber = count
                    }
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * Stores the item name as the red dot's tag, counts on the worker thread and
     * shows the result only if the dot still belongs to the same item.
     */
    private fun loadUpdateCount(redDot: COUIHintRedDot?, item: CategoryItem, isFtp: Boolean, updateCount: () -> Int) {
        redDot?.tag = item.name
        threadManager.submitNormal(NamedRunnable({
            var count = 0
            // Items with a negative order skip the query and post 0, which hides the dot.
            if (item.order >= 0) {
                try {
                    count = updateCount.invoke()
                    FileLogger.d(TAG, "asyncAppMarketManagerUpdateCount -> count = $count")
                } catch (e: Exception) {
                    FileLogger.e(TAG, "asyncAppMarketManagerUpdateCount has error, ", e)
                    // After a failure nothing is posted, so the dot keeps its previous state.
                    return@NamedRunnable
                }
            }
            mainHandler.post { updateRedDot(redDot, count, item, isFtp) }
        }, TAG))
    }

    /**
     * Counts the files of the item's category off the main thread and writes the
     * count into the view if its tag still names the same item.
     */
    private fun loadItemsCount(view: TextView?, item: CategoryItem) {
        view?.tag = item.name
        // For type 16 with the market manager enabled on a non-tablet, the tag is already set and
        // the count comes from the red-dot path in onBindViewHolder instead.
        if (item.itemType == 16) {
            if (marketManager?.isAppMarketManagerEnabled(MyApplication.context) == true && !ModelUtils.isTablet()) {
                FileLogger.d(TAG, "asyncItemsCount")
                return
            }
        }
        FileLogger.d(TAG, "asyncItemsCount type=${item.itemType}")
        // If the context is not a BaseVMActivity nothing is launched, and the view keeps the
        // cached number written by bind.
        val activity = context as? BaseVMActivity
        activity?.lifecycleScope?.launch(Dispatchers.IO) {
            var count = 0L
            // A negative order or a missing categoryHelper leaves count at 0, and that 0 is still
            // collected and posted.
            if (item.order >= 0) {
                try {
                    categoryHelper?.let {
                        count = it.countByCategory(item.itemType)
                        CategoryHelper.saveLastCategoryStats(item.itemType, count, 0L)
                    }
                } catch (e: Exception) {
                    FileLogger.e(TAG, "asyncItemsCount err : ${e.message}")
                    // On failure no privacy count is collected and the text is left as it is.
                    return@launch
                }
            }
            CollectPrivacyUtils.collectCategoryCount(item.itemType, count)
            mainHandler.post {
                val categoryItemName = view?.tag as? String
                if (item.name == categoryItemName) {
                    item.totalSize = count
                    view?.text = String.format(Locale.getDefault(), "%d", item.totalSize)
                }
            }
        }
    }

    override fun onChoiceModeChanged(isStartChoiceMode: Boolean) {
        markChoiceAnimator(isStartChoiceMode)
    }

    override fun getItemCount(): Int = items2.size

    /**
     * Returns null for any position outside 0 until size, so getItemViewType is safe on stale
     * positions.
     */
    override fun getItem(position: Int): CategoryItem? {
        if (position >= 0 && position < items2.size) {
            return items2[position] as CategoryItem
        }
        return null
    }

    /**
     * Item type 1008 maps to view type 1 and every other item to 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item != null && item.itemType == 1008) {
            return 1
        }
        return 0
    }

    override fun resolveId(item: Any, position: Int): Int? = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val data = items2[position] as CategoryItem

        // The margins depend on position. With itemMargin 8 the first tile gets start 16 and end
        // 8, middle tiles get 0 and 8, and the last gets end 16; a single tile gets 16 on both
        // sides.
        holder.itemLayout.requestLayout()
        holder.itemLayout.refresh()
        var params = holder.itemLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = if (position == 0) itemMargin * 2 else 0
        params.marginEnd = if (position < itemCount - 1) itemMargin else itemMargin * 2
        holder.itemLayout.layoutParams = params

        holder.itemLayout.layoutParams?.width = itemWidth
        holder.titleView?.let {
            it.text = data.name
            // Only a positive maxLines changes the title, and a bound holder keeps the limit it
            // was given.
            if (maxLines > 0) {
                it.maxLines = maxLines
                it.ellipsize = TextUtils.TruncateAt.END
            }
        }
        holder.clickCallback = onDragStart
        holder.registerListeners()
        holder.imageView?.let {
            it.setImageResource(data.displayType)
            // The click reports the position captured at bind time.
            it.setOnClickListener { onRecyclerItemClickListener?.onItemClick(holder.itemView, position) }
            it.setOnLongClickListener { true }
        }
        holder.subDescView?.let {
            FileLogger.d(TAG, "onBindViewHolder -> initState = $initState")
            // Once initState is set, the count shows only for totalSize >= 0 and types other than
            // 901 and 905. The cached totalSize is written first, then loadItemsCount refreshes
            // it.
            if (initState) {
                if (data.totalSize >= 0) {
                    if (data.itemType != 901) {
                        if (data.itemType != 905) {
                            it.visibility = if (showCount) View.VISIBLE else View.GONE
                            it.text = String.format(Locale.getDefault(), "%d", data.totalSize)
                            loadItemsCount(it, data)
                        } else {
                            it.visibility = View.GONE
                        }
                    } else {
                        it.visibility = View.GONE
                    }
                } else {
                    it.visibility = View.GONE
                }
            }
            // For the Burmese locale ("my") every space in the count text becomes a line break,
            // and this also runs before initState is set.
            if ("my" == Locale.getDefault().language) {
                val text = it.getText().toString()
                if (!TextUtils.isEmpty(text)) {
                    it.setText(text.replace(" ", "\n"))
                }
            }
        }
        // The update count is the market update number plus the first value from
        // ApkCountInfoQuery, so 3 updates and 2 APKs give 5. The sum is posted to the sub
        // description, saved as stats, and returned so that loadUpdateCount shows the dot with
        // isFtp true.
        if (data.itemType == 16 && initState) {
            holder.initRedDot()
            val redHot = holder.getRedDot()
            val marketManagerEnabled = marketManager?.isAppMarketManagerEnabled(MyApplication.context) ?: false
            FileLogger.d(TAG, "onBindViewHolder -> marketManagerEnabled = $marketManagerEnabled")
            if (marketManagerEnabled && !ModelUtils.isTablet()) {
                loadUpdateCount(redHot, data, true) {
                    val count = ApkCountInfoQuery().getApkCountInfo()
                    val updateCount = (marketManager?.getUpdateNumber(MyApplication.context) ?: 0).toLong() + count.first
                    mainHandler.post {
                        data.totalSize = updateCount
                        // The holder's sub description is written only if its tag still names this item.
                        if (data.name == holder.subDescView?.tag as? String) {
                            holder.subDescView?.text = String.format(Locale.getDefault(), "%d", data.totalSize)
                        }
                    }
                    CategoryHelper.saveLastCategoryStats(data.itemType, updateCount, 0L)
                    updateCount.toInt()
                }
            }
        }
        data.itemType?.toInt()
        // These listeners and the edit-state lines below are reapplied on every bind, because a
        // recycled holder may still carry another item's state.
        holder.itemView.setOnClickListener { onRecyclerItemClickListener?.onItemClick(holder.itemView, position) }
        holder.itemView.setOnLongClickListener { true }
        holder.itemLayout.edit = selectionHelper.isExpanded
        holder.setTouchDisabled(selectionHelper.isExpanded)
        holder.itemView.isEnabled = !selectionHelper.isExpanded
        holder.dragView?.let { it.contentDescription = data.name }
    }

    /**
     * Clears queued UI posts so that no count is written after destroy, then unregisters and drops
     * the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

}
