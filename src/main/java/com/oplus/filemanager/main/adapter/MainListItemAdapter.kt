/*
 * Binds CategoryItem rows into a RecyclerView list of cards that can switch into an edit mode,
 * where drag handles, delete buttons and switches slide in while the arrow and count fade out.
 * refreshList replaces the backing items2 list and either rebinds everything or diffs old against
 * new. A full bind runs through ViewHolder.bindData in a fixed order: setupSideEditText,
 * bindItemView, then bindState. Each holder is registered with the ExpandCollapseAnimator when it
 * is attached and removed when it is recycled. The animator then drives the edit-mode transition
 * through onToggleStart, onAnimationUpdate and onProgressChanged, which write back the
 * adapter-wide editMode flag.
 */
package com.oplus.filemanager.main.adapter

import accessibility.classname.AccessibilityClassNameUtils
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import filemanager.category.CategoryItem
import app.ui.collapse.ExpandCollapseAnimator
import app.ui.collapse.ListDiffCallback
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.couiswitch.COUISwitch
import com.oplus.filemanager.R.dimen as CommonDimens
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.viewholder.PressScaleViewHolder
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.view.CropImageView
import com.oplus.filemanager.main.view.SideEditText
import app.fileops.FileOperations
import app.animation.CategoryHelper
import java.io.File
import app.loader.OnRecyclerItemClickListener
import com.oplus.filemanager.R.color as ColorRes2
import app.ui.preference.PreferenceHelper
import com.oplus.filemanager.R.dimen as DimenResources
import app.res.DrawableResources
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.resources3.Dimen
import com.velvatra.common.utils.ColorUtils as ThemeColors
import tint.ViewTints

/**
 * The adapter observes a lifecycle, but its ON_DESTROY handler does nothing; layoutId picks the
 * row layout for every view type and also switches on the title-width fix for the storage picker
 * layout.
 */
class MainListItemAdapter(
    content: Context,
    private val layoutId: Int,
    private val animationHelper: ExpandCollapseAnimator,
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {

    /**
     * Receives row clicks and switch clicks; while it is null those events are dropped.
     */
    private var listener: OnRecyclerItemClickListener? = null
    /**
     * Shared by every holder: onToggleStart writes it, and onViewAttachedToWindow passes it to the
     * animator so holders attached later start in the current mode.
     */
    var editMode: Boolean = false
    /**
     * Starts true and is only read in bindItemView, where it decides whether the arrow is shown.
     */
    private var showArrow: Boolean = true
    /**
     * Called with a row's CategoryItem.duration when its delete button is tapped in edit mode; the
     * default does nothing.
     */
    var itemIdClickListener: (Long) -> Unit = {}
    /**
     * Called with the holder when its drag handle is long-pressed in edit mode, so the caller can
     * start a drag; the default does nothing.
     */
    var itemLongClickListener: (RecyclerView.ViewHolder) -> Unit = {}
    /**
     * Resolved once from the theme and used to tint every delete icon.
     */
    private val accentColor = ThemeColors.getAttrColor(context2, android.R.attr.colorAccent)
    /**
     * Snapshot of the previous items, kept only for the diff in refreshList.
     */
    private var oldItems: MutableList<Any> = mutableListOf()
    /**
     * Start margin in pixels for the number view; a negative value (the default -1) leaves the
     * layout's own margin in place.
     */
    private var indent = -1

    fun setOnRecyclerItemClickListener(listener: OnRecyclerItemClickListener?) {
        this.listener = listener
    }

    /**
     * Takes effect only on rows bound after the call, because bindItemView reads indent at bind
     * time.
     */
    fun setNumberIndent(indent: Int) {
        this.indent = indent
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // attachToRoot is false so that RecyclerView can add the view itself.
        val itemView =
            LayoutInflater
                .from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(parent.context, itemView)
    }

    /**
     * Runs the block at once, with no extra change tracking around it.
     */
    override fun observeChanges(block: () -> Unit) {
        block()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as ViewHolder
        // Registers the holder for edit-mode animation callbacks and passes the current mode so a
        // newly attached row matches the others.
        animationHelper.addListener(holder, editMode)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        holder as ViewHolder
        // Unregisters the holder so a recycled view no longer receives animation callbacks for a
        // row it does not show.
        animationHelper.removeListener(holder)
    }

    /**
     * Forwards choice-mode changes to markChoiceAnimator in the base adapter.
     */
    override fun onChoiceModeChanged(choiceMode: Boolean) = markChoiceAnimator(choiceMode)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        (holder as ViewHolder).bindData(items2[position] as CategoryItem, editMode)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        holder as ViewHolder
        // An empty payload list means a full rebind through the superclass; any payload, such as
        // the "change_style" bundle from dispatchDiff, refreshes only the position-dependent
        // background and divider.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // The background type is derived from the list size and this row's position, so rows
            // whose position changed need this even when their content did not.
            PreferenceHelper.applyPositionInGroup(
                holder.itemView,
                PreferenceHelper.getBackgroundType(items2.size, position),
            )
            // The last row never shows a divider, because nothing follows it in the group.
            if (position == items2.size - 1) {
                holder.getDividerView()?.visibility = View.GONE
            } else {
                holder.getDividerView()?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns 0 for every item, whatever item or position is passed.
     */
    override fun resolveId(
        item: Any,
        position: Int,
    ): Int? = 0

    /**
     * Returns null for any position outside items2 instead of throwing.
     */
    override fun getItem(position: Int): CategoryItem? = if (position in items2.indices) items2[position] as CategoryItem else null

    override fun getItemCount(): Int = items2.size

    /**
     * With stable ids the id is the hash of the item name, so two items with equal names share an
     * id; a null name or a missing item gives -1.
     */
    override fun getItemId(position: Int): Long = if (hasStableIds()) getItem(position)?.name?.hashCode()?.toLong() ?: -1L else -1L

    /**
     * A cast view of items2, not a copy, so it always shows the current backing list.
     */
    @Suppress("UNCHECKED_CAST")
    val itemList: List<CategoryItem>
        get() = items2 as List<CategoryItem>

    /**
     * Any type other than 7 swaps the list and rebinds every row without animation.
     */
    @Suppress("UNCHECKED_CAST")
    fun refreshList(
        list: List<Any>,
        refreshType: Int,
    ) {
        // Refresh type 7 animates the change with a diff instead of a full rebind
        if (refreshType != 7) {
            items2 = list as MutableList<Any>
            notifyDataSetChanged()
            return
        }
        // Copies the current items before items2 is replaced, so the diff still compares against
        // the old contents.
        oldItems = items2.toMutableList()
        items2 = list as MutableList<Any>
        dispatchDiff(itemList, oldItems as List<CategoryItem>)
    }

    /**
     * Called on the owner's ON_DESTROY, but it does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = Unit

    /**
     * Adds nothing to ListDiffCallback; it only fixes the element type to CategoryItem.
     */
    private class DiffCallback(
        oldItems: List<CategoryItem>,
        newItems: List<CategoryItem>,
        itemsTheSameCallback: (CategoryItem, CategoryItem) -> Boolean,
        contentsTheSameCallback: (CategoryItem, CategoryItem) -> Boolean,
    ) : ListDiffCallback<CategoryItem>(
        oldItems = oldItems,
        newItems = newItems,
        itemsTheSameCallback = itemsTheSameCallback,
        contentsTheSameCallback = contentsTheSameCallback,
    )

    /** True when every tag of [newItem] is also a tag of [oldItem]. */
    private fun containsAllTags(
        newItem: CategoryItem,
        oldItem: CategoryItem,
    ): Boolean {
        /**
         * A null tag list on the new item counts as contained. For example, old tags [a, b] and
         * new tags [a] give true, new [a, c] gives false, and a non-empty new list against a null
         * old list gives false.
         */
        val tags = newItem.tags ?: return true
        for (tag in tags) {
            if (oldItem.tags?.contains(tag) != true) {
                return false
            }
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatchDiff(
        items: List<CategoryItem>,
        oldItems: List<CategoryItem>,
    ) {
        // Assigns items2 again so that the adapter already reports the new list when
        // dispatchUpdatesTo issues its notifications.
        items2 = items as MutableList<Any>
        // Rows are matched by packageName. A matched row counts as changed when its selected flag
        // or name differs, or when it gained a tag the old row lacked; losing tags alone does not
        // trigger a rebind.
        DiffUtil.calculateDiff(
            DiffCallback(
                oldItems = oldItems,
                newItems = items,
                itemsTheSameCallback = { old, new ->
                    old.packageName == new.packageName
                },
                contentsTheSameCallback = { old, new ->
                    !(
                        old.selected != new.selected || old.name != new.name || !containsAllTags(new, old)
                    )
                },
            ),
        ).dispatchUpdatesTo(this)
        // Moves alone do not rebind rows, so the rows that were or have become first or last get a
        // "change_style" payload to redraw their group corners and dividers.
        if (oldItems.isNotEmpty() && items.isNotEmpty()) {
            val bundle = Bundle().apply { putBoolean("change_style", true) }
            val firstOldItem = oldItems.getOrNull(0)
            val lastOldItem = oldItems.getOrNull(oldItems.size - 1)
            // Finds where the old first item now sits. For example, with old [A, B, C] and new [B,
            // C, D], A is gone, so the index is -1 and this notify is skipped.
            val firstIndex = items.indexOf(items.firstOrNull { it.packageName == firstOldItem?.packageName })
            if (firstIndex != -1) notifyItemChanged(firstIndex, bundle)
            // Position 0 is always refreshed because it may now hold an item that used to sit in
            // the middle, such as B in the example above.
            notifyItemChanged(0, bundle)
            // Finds where the old last item now sits. In the example, C is at index 1 and loses
            // its last-row styling.
            val lastIndex = items.indexOf(items.firstOrNull { it.packageName == lastOldItem?.packageName })
            if (lastIndex != -1) notifyItemChanged(lastIndex, bundle)
            // The new last position (2 in the example, holding D) is always refreshed so it gains
            // the last-row styling.
            notifyItemChanged(items.size - 1, bundle)
        }
    }

    /**
     * Holds one row's views and keeps its edit-mode layout in step with the animator through the
     * AnimationListener callbacks. Every view lookup is nullable, so a layout without a given id
     * simply skips that part.
     */
    inner class ViewHolder(
        private val context: Context,
        view: View,
    ) : PressScaleViewHolder(view),
        ExpandCollapseAnimator.AnimationListener {
        private var itemContainer: COUICardListSelectedItemLayout? = view.findViewById(ViewIds.item_container)
        private var titleView: TextView? = view.findViewById(ViewIds.item_title)
        private var arrowView: View? = view.findViewById(ViewIds.arrow_icon)
        private var dividerView: View? = view.findViewById(ViewIds.divider_line)
        private var descView: TextView? = view.findViewById(ViewIds.item_desc)
        private var numberView: TextView? = view.findViewById(ViewIds.list_item_num)
        private var dragView: ImageView? = view.findViewById(ViewIds.list_item_drag)
        private var deleteView: ImageView? = view.findViewById(ViewIds.list_item_delete)
        private var switchView: COUISwitch? = view.findViewById(ViewIds.list_item_switch)
        /**
         * Copied from sideCategoryType in bindData; applyAlphaByScale fades only the 1017 and 1016
         * rows by this value.
         */
        private var categoryType: Int = -1
        private var isFolderType: Boolean = false
        private var isAppItem: Boolean = false
        private var isDraggable: Boolean = true
        /**
         * These two animator sets change the same scale and elevation properties, so each play
         * method ends the other set before it starts its own.
         */
        private var collapseAnimator: AnimatorSet? = null
        private var expandAnimator: AnimatorSet? = null
        /**
         * Handed to the rename field in setupSideEditText so that SideEditText can run file
         * actions.
         */
        private val fileService: FileOperations? = LazyResolver.injectFactory()

        /**
         * The normal and edit margins are read once per holder and serve as the start and end
         * points of the slide in onProgressChanged.
         */
        private val dragMarginNormal: Int =
            MyApplication
                .getContext()
                .resources
                .getDimensionPixelOffset(
                    DimenResources.main_list_drag_view_normal_margin_start,
                )
        private val dragMarginEdit: Int =
            MyApplication
                .getContext()
                .resources
                .getDimensionPixelOffset(
                    DimenResources.main_list_drag_view_edit_margin_start,
                )
        private val deleteMarginNormal: Int =
            MyApplication
                .getContext()
                .resources
                .getDimensionPixelOffset(
                    DimenResources.main_list_delete_view_normal_margin_end,
                )
        private val deleteMarginEdit: Int =
            MyApplication
                .getContext()
                .resources
                .getDimensionPixelOffset(
                    DimenResources.main_list_delete_view_edit_margin_end,
                )

        /**
         * A float scale read from a dimen resource; it is the shrunken size in the collapse
         * animation and the starting size in the expand animation.
         */
        private val scaleFactor: Float

        init {
            imageView = itemView.findViewById(ViewIds.list_item_icon)
            titleView?.let { textView: TextView ->
                textView.setTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        ColorRes2.coui_color_primary_neutral,
                    ),
                )
                textView.setHintTextColor(
                    ContextCompat.getColor(
                        textView.context,
                        ColorRes2.coui_color_primary_neutral,
                    ),
                )
            }
            dragView?.let { v: View -> AccessibilityClassNameUtils.setAccessibilityClassName(v, Button::class.java.name) }
            deleteView?.let { v: View -> AccessibilityClassNameUtils.setAccessibilityClassName(v, Button::class.java.name) }
            // The value must be read through TypedValue because it is stored as a float rather
            // than as a pixel size.
            val typedValue = TypedValue()
            itemView.resources.getValue(
                DimenResources.holder_view_item_scale,
                typedValue,
                true,
            )
            scaleFactor = typedValue.float
            // Must come after scaleFactor is assigned, because both animators are built with that
            // value.
            setupAnimators()
        }

        fun bindData(
            data: CategoryItem,
            isChoiceMode: Boolean,
        ) {
            // Touch is disabled in choice mode or when the MainActivity's combine fragment is in
            // edit mode; bindState later reads this flag back through isTouchDisabled.
            setTouchDisabled(isChoiceMode || (context as? MainActivity)?.getCombineFragment()?.isInEditMode() == true)
            setupSideEditText(data, this)
            val sortIndex = data.sideCategoryType
            // A null sideCategoryType is passed as -1 to the third-category check.
            isFolderType = CategoryHelper.isThirdCategory(sortIndex ?: -1)
            isAppItem = sortIndex == 2053 || sortIndex == 2052
            categoryType = data.sideCategoryType
            bindItemView(data)
            bindState(data)
            // maxWidth depends on the parent's measured width, which is only known after layout,
            // so the update is posted to run after the next pass.
            if (layoutId == LayoutIds.main_list_item_storage_picker) {
                titleView?.post { titleView?.updateTitleMaxWidth(this) }
            }
        }

        /**
         * The receiver is not used; the width always comes from the holder's title. For example, a
         * parent measured at 1000px minus 80dp at density 3 (240px) gives a maxWidth of 760px.
         */
        private fun TextView?.updateTitleMaxWidth(holder: ViewHolder) {
            val parent = holder.titleView?.parent as? LinearLayout
            parent?.let {
                holder.titleView?.maxWidth =
                    parent.measuredWidth -
                    MyApplication.getContext().resources.getDimensionPixelOffset(CommonDimens.dimen_80dp)
            }
        }

        private fun updateContentDescription(
            isChoiceMode: Boolean,
            data: CategoryItem,
        ) {
            // The row is read aloud as its name, followed by the description after a blank line
            // when the description is visible; bindItemView has already set that visibility for
            // this item.
            itemContainer?.contentDescription =
                "${data.name}${descView?.takeIf { it.visibility == View.VISIBLE }?.let { "\n\n" +
                    it.text }.orEmpty()}"
            // The delete button's spoken text depends on the category: fourth-category rows get
            // the remove-shortcut prompt and other-category rows get the delete label, each
            // followed by the name.
            when {
                CategoryHelper.isFourthCategory(data.sideCategoryType) ->
                    deleteView?.contentDescription =
                        ResourceUtils2.getStringRes(FileManagerStringIds.remove_one_shortcut_sure) + "\n\n" + data.name

                CategoryHelper.isOtherCategory(data.sideCategoryType) ->
                    deleteView?.contentDescription =
                        ResourceUtils2.getStringRes(FileManagerStringIds.menu_file_list_delete) + "\n\n" + data.name

                CategoryHelper.isThirdCategory(data.sideCategoryType) -> switchView?.contentDescription = data.name
            }
            switchView?.contentDescription = data.name
            dragView?.contentDescription = data.name
        }

        /**
         * Only applies when the title is a SideEditText of the fourth or other category; other
         * rows keep their divider and edit state as they are.
         */
        private fun renameViewState(isChoiceMode: Boolean) {
            val textView = titleView as? SideEditText ?: return
            if (CategoryHelper.isFourthCategory(textView.fileType) || CategoryHelper.isOtherCategory(textView.fileType)) {
                // In choice mode these rows hide their divider, as does the last row in any mode.
                dividerView?.visibility =
                    if (isChoiceMode || layoutPosition == items2.size - 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                textView.setEditMode(isChoiceMode)
            }
        }

        /**
         * Sets enablement, alpha, listeners and the edit-mode layout from the touch-disabled flag
         * that bindData set, so a recycled holder matches the current mode without animating.
         */
        fun bindState(data: CategoryItem) {
            // Entries 1017 and 1016 can be neither dragged nor deleted
            val isDisabled =
                data.sideCategoryType == 1017 ||
                    data.sideCategoryType == 1016
            val isChoiceMode = isTouchDisabled()
            updateContentDescription(isChoiceMode, data)
            itemContainer?.isEnabled = !isTouchDisabled()
            when {
                // Rows that cannot be dragged keep their controls hidden at the normal margins and
                // only dim; they are shown at 0.26 alpha in choice mode or while the activity is
                // dragging.
                isDisabled -> {
                    isDraggable = false
                    titleView?.run { isEnabled = false }
                    dragView?.run { isEnabled = false }
                    dragView?.run { visibility = View.INVISIBLE }
                    dragView?.updateLayoutParams<MarginLayoutParams> {
                        marginStart = dragMarginNormal
                    }
                    deleteView?.updateLayoutParams<MarginLayoutParams> {
                        marginEnd = deleteMarginNormal
                    }
                    dragView?.run { visibility = View.INVISIBLE }
                    deleteView?.run { isEnabled = false }
                    // Clearing the tag replaces the DropTag that bindItemView set, and
                    // onProgressChanged uses a null tag to find the rows it dims during an
                    // activity drag.
                    itemView.tag = null
                    itemView.alpha =
                        if (!isChoiceMode && !MainApi.isActivityDragging(context as Activity)) {
                            1f
                        } else {
                            0.26f
                        }
                    (itemView as? COUICardListSelectedItemLayout)?.setBackgroundAnimationEnabled(
                        !isChoiceMode,
                    )
                }

                else -> {
                    // Only folder and app rows show a switch, and it mirrors the item's selected
                    // flag.
                    if (isFolderType || isAppItem) {
                        switchView?.run { isChecked = data.selected }
                    }
                    isDraggable = true
                    itemView.alpha = 1f
                    deleteView?.let { ViewTints.applyTint(it, accentColor) }
                    dragView?.run { isEnabled = isChoiceMode }
                    deleteView?.run { isEnabled = isChoiceMode }
                    switchView?.run { isEnabled = isChoiceMode }
                    // Jumps straight to the end state of the slide: fully expanded (progress 1) in
                    // choice mode, fully collapsed (progress 0) otherwise.
                    if (isChoiceMode) {
                        onProgressChanged(1f, true)
                    } else {
                        onProgressChanged(0f, false)
                    }
                    // Consumes the long press, and starts a drag through itemLongClickListener,
                    // only in edit mode; otherwise it returns false so the press falls through.
                    dragView?.setOnLongClickListener { view: View ->
                        if (isTouchDisabled()) {
                            itemLongClickListener(this)
                            return@setOnLongClickListener true
                        }
                        false
                    }
                    // Delete taps count only in edit mode and pass data.duration as the id.
                    deleteView?.setOnClickListener { view: View ->
                        if (isTouchDisabled()) {
                            itemIdClickListener(data.duration)
                        }
                    }
                    // Reports the statistics event before the model is updated.
                    switchView?.setOnClickListener { view: View ->
                        reportSwitchEvent(data)
                        // Copies the switch state into this item and into the item in itemList
                        // with the same packageName, then hands the whole list to the listener.
                        data.selected = switchView!!.isChecked
                        itemList.firstOrNull(fun(it: CategoryItem): Boolean = it.packageName == data.packageName)
                            ?.selected = data.selected
                        listener?.onSuperAppItemSwitchClick(itemList)
                    }
                    (itemView as? COUICardListSelectedItemLayout)?.setBackgroundAnimationEnabled(
                        true,
                    )
                }
            }
        }

        /**
         * Sends the switch state as "1" or "0" together with the package name under the
         * "source_switch" event.
         */
        private fun reportSwitchEvent(data: CategoryItem) {
            val dataMap = HashMap<String, String>()
            dataMap["source_switch_last_status"] = if (switchView!!.isChecked) "1" else "0"
            dataMap["source_switch_name"] = data.packageName
            StatisticsUtils.reportMapEvent(MyApplication.getContext(), "source_switch", dataMap)
        }

        private fun setupSideEditText(
            data: CategoryItem,
            holder: ViewHolder,
        ) {
            // Rows of type 1016 get a fileType of -1 on their SideEditText.
            if (data.type == 1016) {
                (holder.titleView as? SideEditText)?.fileType = -1
            }
            // Only fourth-category and other-category rows can be renamed, so only they get the
            // file service, their edit fields and an editor-action handler.
            if (CategoryHelper.isFourthCategory(data.sideCategoryType) || CategoryHelper.isOtherCategory(data.sideCategoryType)) {
                (holder.titleView as? SideEditText)?.let { editText: SideEditText ->
                    editText.fileServiceAction = fileService
                    setupEditText(data)
                    editText.setOnEditorActionListener { view: TextView?, i: Int, event: KeyEvent? ->
                        if (editText.exceededUpperLimit && !editText.isFocused) {
                            return@setOnEditorActionListener true
                        }
                        FileLogger.debugWithTag("MainListItemAdapter", "shortcutFolder rename operation $i")
                        // The handler returns rename's result; if rename throws, the failure is
                        // logged and the action is still consumed.
                        try {
                            editText.rename()
                        } catch (e: Throwable) {
                            FileLogger.debugWithTag("MainListItemAdapter", "shortcutFolder rename failed")
                            true
                        }
                    }
                }
            }
            // Row 1017 always shows the new-label name.
            if (data.sideCategoryType == 1017) {
                (holder.titleView as? SideEditText)
                    ?.run {
                        name = ResourceUtils2.getStringRes(FileManagerStringIds.create_label)
                    }
            }
        }

        /**
         * Copies the name, type and, for fourth-category rows, the path into the SideEditText so
         * it can rename the right entry.
         */
        private fun setupEditText(data: CategoryItem) {
            val editText = titleView as? SideEditText ?: return
            editText.activity = context as? ComponentActivity
            data.sideCategoryType.let {
                when {
                    CategoryHelper.isFourthCategory(it) -> {
                        // An empty name falls back to the last part of the path; for example,
                        // "/storage/x/Docs" becomes "Docs".
                        editText.name =
                            data.name.takeIf { name: String ->
                                name.isNotEmpty()
                            }
                                ?: File(data.path).name.orEmpty()
                        editText.fileType = it
                        editText.filePath = data.path
                    }

                    CategoryHelper.isOtherCategory(it) -> {
                        editText.name = data.name
                        editText.fileType = it
                    }
                }
            }
        }

        private fun bindItemView(data: CategoryItem) {
            // Clicks are ignored in edit mode. Folder and app rows report their item, and all
            // other rows report their view and adapter position.
            itemView.setOnClickListener { view: View ->
                if (isTouchDisabled()) {
                    FileLogger.debugWithTag("MainListItemAdapter", "setOnClickListener -> edit state,return!")
                    return@setOnClickListener
                }
                if (isFolderType || isAppItem) {
                    listener?.onSuperAppItemClick(data)
                } else {
                    listener?.onItemClick(itemView, adapterPosition)
                }
            }
            // Tags the row with its category so it can act as a drop target; bindState clears this
            // tag again for the 1017 and 1016 rows.
            data.sideCategoryType?.let { itemView.tag = DropTag(it, DropTag.Type.ITEM_VIEW) }
            (itemView as? COUICardListSelectedItemLayout)?.n(false, false)

            // The icon is chosen in this order: a non-zero displayType is used as a drawable
            // resource without cropping; otherwise a null icon falls back to the download drawable
            // without cropping; otherwise the item's own icon is used with cropping enabled.
            var icon: Drawable? = null
            val displayIconResId = data.displayType
            if (displayIconResId != 0) {
                (imageView as? CropImageView)?.setEnableCropping(false)
                icon = AppCompatResources.getDrawable(this@MainListItemAdapter.context2, displayIconResId)
            } else {
                when (data.icon) {
                    null -> {
                        (imageView as? CropImageView)?.setEnableCropping(false)
                        icon = AppCompatResources.getDrawable(this@MainListItemAdapter.context2, DrawableResources.ic_download)
                    }

                    else -> {
                        (imageView as? CropImageView)?.setEnableCropping(true)
                        icon = data.icon
                    }
                }
            }
            imageView?.setImageDrawable(icon)
            titleView?.text = data.name
            // For child rows (type 2052 or 2053) the description is shown and the bottom padding
            // moves from the title to the description, so the padding always sits under the lowest
            // visible text.
            val isChildLayout =
                data.type == 2053 ||
                    data.type == 2052
            when {
                isChildLayout -> {
                    titleView?.updateLayoutParams<MarginLayoutParams> {
                        bottomMargin = 0
                    }
                    descView?.updateLayoutParams<MarginLayoutParams> {
                        bottomMargin =
                            MyApplication.getContext().resources
                                .getDimensionPixelOffset(
                                    Dimen.support_preference_text_content_padding_bottom,
                                )
                    }
                }

                else -> {
                    titleView?.updateLayoutParams<MarginLayoutParams> {
                        bottomMargin =
                            MyApplication.getContext().resources
                                .getDimensionPixelOffset(
                                    Dimen.support_preference_text_content_padding_bottom,
                                )
                    }
                    descView?.updateLayoutParams<MarginLayoutParams> {
                        bottomMargin = 0
                    }
                }
            }
            descView?.visibility = if (isChildLayout) View.VISIBLE else View.GONE
            // The background comes from the row's position in the group, matching what the payload
            // bind in onBindViewHolder applies.
            val mainGroupBackgroundType =
                PreferenceHelper.getBackgroundType(
                    this@MainListItemAdapter.itemCount,
                    layoutPosition,
                )
            PreferenceHelper.applyPositionInGroup(itemView, mainGroupBackgroundType)
            if (this@MainListItemAdapter.showArrow) {
                arrowView?.visibility = View.VISIBLE
            } else {
                arrowView?.visibility = View.GONE
            }
            // Same last-row rule as the payload bind, so a full bind and a partial bind leave the
            // same divider state.
            if (layoutPosition == (items2.size - 1)) {
                dividerView?.visibility = View.GONE
            } else {
                dividerView?.visibility = View.VISIBLE
            }
            renameViewState(isTouchDisabled())
            // runCatching drops any failure from the layout-params update, so the row still binds.
            if (this@MainListItemAdapter.indent >= 0) {
                runCatching {
                    numberView?.updateLayoutParams<MarginLayoutParams> {
                        marginStart = this@MainListItemAdapter.indent
                    }
                }
            }
            when {
                // Other-category rows show totalSize as a plain count.
                data.sideCategoryType.let { it != null && CategoryHelper.isOtherCategory(it) } -> {
                    numberView?.visibility = View.VISIBLE
                    numberView?.text = data.totalSize.toString()
                }

                // Type 2059 rows show used and total size through a format string.
                data.type == 2059 -> {
                    numberView?.visibility = View.VISIBLE
                    val totalSize = data.totalSize
                    val availableSize = data.freeSize
                    // Used space is total minus free; for example, total 128 and free 28 give 100,
                    // and both values are formatted with formatSize.
                    val usedSize = totalSize - availableSize
                    val messageText =
                        MyApplication.getContext().resources.getString(
                            StringIds.total_size_and_available_size,
                            FileManagerUtils.formatSize(usedSize),
                            FileManagerUtils.formatSize(totalSize),
                        )
                    val messageSpannableString = SpannableString(messageText)
                    // Only the first "|" in the formatted text is coloured with the tertiary label
                    // colour; when there is none, the text stays plain.
                    val index = messageText.indexOf("|")
                    if (index >= 0) {
                        val color: Int =
                            ResourcesCompat.getColor(
                                MyApplication.getContext().resources,
                                ColorRes2.coui_color_label_tertiary,
                                null,
                            )
                        messageSpannableString.setSpan(
                            ForegroundColorSpan(color),
                            index,
                            index + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    numberView?.text = messageSpannableString
                }

                else -> numberView?.visibility = View.INVISIBLE
            }
        }

        /**
         * Called when the animator starts toggling edit mode. It sets the shared editMode flag,
         * disables the card, and either enables the controls on draggable rows or switches the
         * background animation on fixed rows.
         */
        override fun onToggleStart(isEnable: Boolean) {
            setTouchDisabled(isEnable)
            editMode = isEnable
            itemContainer?.isEnabled = !isEnable
            if (isDraggable) {
                renameViewState(isTouchDisabled())
                dragView?.run { isEnabled = isEnable }
                deleteView?.run { isEnabled = isEnable }
                switchView?.run { isEnabled = isEnable }
            } else {
                (itemView as? COUICardListSelectedItemLayout)?.setBackgroundAnimationEnabled(
                    !isEnable,
                )
            }
        }

        /**
         * The alpha fade for the 1017 and 1016 rows runs before the superclass update on every
         * animation frame.
         */
        override fun onAnimationUpdate(
            isEnable: Boolean,
            progress: Float,
        ) {
            applyAlphaByScale(isEnable, progress)
            super.onAnimationUpdate(isEnable, progress)
        }

        /**
         * Lays out the edit-mode slide for a progress from 0 (normal) to 1 (edit); bindState also
         * calls it directly to snap a row to either end.
         */
        override fun onProgressChanged(
            progress: Float,
            expanding: Boolean,
        ) {
            // During an activity drag only rows with no tag react: they fade from 0.26 at progress
            // 0 to 1 at progress 1 and lose their click listener, and no margin changes are made.
            if (MainApi.isActivityDragging(context as Activity)) {
                if (itemView.tag == null) {
                    itemView.alpha = progress * 0.74f + 0.26f
                    itemView.setOnClickListener(null)
                }
                return
            }
            // Fixed rows only fade: progress 0 gives alpha 1, and progress 1 gives 0.74 × 0 + 0.26
            // = 0.26.
            if (!isDraggable) {
                itemView.alpha =
                    (1f - 0.26f) *
                    (1 - progress) + 0.26f
                return
            }
            // The trailing control is the switch for folder and app rows and the delete button for
            // all others.
            val iconView = if (isFolderType || isAppItem) switchView else deleteView
            if (expanding) {
                // The margin moves straight from normal to edit. For example, normal 0, edit 40
                // and progress 0.5 give 20.
                val dragMargin = dragMarginNormal + (dragMarginEdit - dragMarginNormal) * progress
                dragView?.updateLayoutParams<MarginLayoutParams> {
                    marginStart = dragMargin.toInt()
                }
                dragView?.visibility = View.VISIBLE
                dragView?.alpha = progress
                val deleteViewMargin =
                    deleteMarginNormal + (deleteMarginEdit - deleteMarginNormal) * progress
                iconView?.updateLayoutParams<MarginLayoutParams> { marginEnd = deleteViewMargin.toInt() }
                iconView?.visibility = View.VISIBLE
                iconView?.alpha = progress
                arrowView?.alpha = 1 - progress
                numberView?.alpha = 1 - progress
            } else {
                // This form equals normal + (edit − normal) × progress, so both directions put the
                // view in the same place at the same progress, and only visibility is handled
                // differently.
                val dragMargin = dragMarginEdit + (dragMarginNormal - dragMarginEdit) * (1 - progress)
                dragView?.updateLayoutParams<MarginLayoutParams> {
                    marginStart = dragMargin.toInt()
                }
                dragView?.alpha = progress
                val deleteViewMargin =
                    deleteMarginEdit + (deleteMarginNormal - deleteMarginEdit) * (1 - progress)
                iconView?.updateLayoutParams<MarginLayoutParams> {
                    marginEnd = deleteViewMargin.toInt()
                }
                iconView?.alpha = progress
                arrowView?.alpha = 1 - progress
                numberView?.alpha = 1 - progress
                // The controls become invisible only at the very end of the collapse, so they can
                // still fade out on the way.
                if (progress == 0f) {
                    dragView?.visibility = View.INVISIBLE
                    iconView?.visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Only the 1017 and 1016 rows change here. Fading in goes from 1 down to 0.26 as the
         * fraction rises, and fading out goes from 0.26 back up to 1.
         */
        private fun applyAlphaByScale(
            isAnimationIn: Boolean,
            easedFraction: Float,
        ) {
            when (categoryType) {
                1017,
                1016,
                -> {
                    itemView.alpha =
                        when {
                            isAnimationIn -> 1f - easedFraction * 0.74f
                            else -> 0.26f + easedFraction * 0.74f
                        }
                }
            }
        }

        fun getDividerView(): View? = dividerView

        fun isDraggable(): Boolean = isDraggable

        fun setupAnimators() {
            createCollapseAnimator()
            createExpandAnimator()
        }

        /**
         * Brings the row back from the pressed scale to full size and drops its elevation from 16
         * to 0, all together over 400 ms.
         */
        fun createExpandAnimator() {
            val scaleXAnim = ObjectAnimator.ofFloat(itemView, "scaleX", scaleFactor, 1f)
            val scaleYAnim = ObjectAnimator.ofFloat(itemView, "scaleY", scaleFactor, 1f)
            val elevationAnim = ObjectAnimator.ofFloat(itemView, "elevation", 16f, 0f)
            expandAnimator =
                AnimatorSet().apply {
                    duration = 400
                    interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
                    play(scaleXAnim)?.with(scaleYAnim)?.with(elevationAnim)
                }
        }

        /**
         * Shrinks the row to scaleFactor while raising its elevation from 0 to 16, both over 300
         * ms.
         */
        fun createCollapseAnimator() {
            val elevationAnim = ObjectAnimator.ofFloat(itemView, "elevation", 0f, 16f)
            elevationAnim.duration = 300
            elevationAnim.interpolator = PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f)
            val scaleAnim = ValueAnimator.ofFloat(1f, scaleFactor)
            scaleAnim.duration = 300
            scaleAnim.interpolator = PathInterpolatorCompat.create(0.15f, 0.0f, 0.0f, 1.0f)
            // The scale goes through a ValueAnimator so that one value drives scaleX and scaleY
            // together.
            scaleAnim.addUpdateListener { animation: ValueAnimator ->
                applyScaleAnimation(this@ViewHolder, animation)
            }
            collapseAnimator =
                AnimatorSet().apply {
                    play(scaleAnim)?.with(elevationAnim)
                }
        }

        /**
         * Ending the collapse first snaps it to its final values, so the expand animation does not
         * compete with it for the same properties.
         */
        fun playExpandAnimator() {
            if (collapseAnimator?.isRunning == true) {
                collapseAnimator?.end()
            }
            expandAnimator?.start()
        }

        /**
         * Ends a running expand animation before starting the collapse, for the same reason as in
         * playExpandAnimator.
         */
        fun playCollapseAnimator() {
            if (expandAnimator?.isRunning == true) {
                expandAnimator?.end()
            }
            collapseAnimator?.start()
        }

        /**
         * Applies the current animated value to both axes, so the row always scales evenly.
         */
        private fun applyScaleAnimation(
            holder: ViewHolder,
            animation: ValueAnimator,
        ) {
            val scale = animation.animatedValue as Float
            holder.itemView.run {
                scaleX = scale
                scaleY = scale
            }
        }
    }
}
