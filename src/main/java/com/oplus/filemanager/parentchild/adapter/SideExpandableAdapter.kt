/*
 * Drives a side navigation list in which each row is a plain category item, a collapsible group
 * header, a spacer or footer, or a whole panel with its own inner list (storages, a parent/child
 * list, super apps, shortcut folders, labels, a browser storage list, a container view). The
 * adapter keeps each panel's data in its own list and keeps the panel holders it creates, so
 * setters can push new data straight to a live panel without a rebind. Selection is tracked by
 * selectedCategoryType plus selectedView: touch events move the highlight, click events report the
 * bean through ItemSelectListener, and label and reset paths fall back to category type 1003. Edit
 * mode and drag flags block touch and click handling, and one shared ExpandCollapseAnimator is
 * handed to panels and registered with holders while they are attached.
 */
package com.oplus.filemanager.parentchild.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.rotateview.COUIRotateView
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.main.utils.ClassBeanUtil
import com.oplus.filemanager.parentchild.view.SideNavigationItemContainer
import com.oplus.filemanager.parentchild.view.SideNavigationStorageContainer
import com.oplus.filemanager.parentchild.viewholder.StorageListViewHolder
import com.oplus.filemanager.parentchild.viewholder.ParentChildViewHolder
import com.oplus.filemanager.parentchild.viewholder.SideCategoryViewHolder
import com.oplus.filemanager.parentchild.viewholder.SideNavigationViewHolder
import com.oplus.filemanager.parentchild.viewholder.SideItemViewHolder

import app.res.LayoutIds
import com.oplus.filemanager.R.color as ColorIds
import app.sidebar.SideCategory
import app.animation.CategoryHelper as CategoryType
import app.ui.collapse.ExpandCollapseAnimator
import app.ui.collapse.GroupCollapsePrefs
import com.oplus.filemanager.parentchild.viewholder.CdpViewHolder
import com.oplus.filemanager.parentchild.viewholder.SideExpandItemBinding
import com.oplus.filemanager.parentchild.viewholder.SideNavigationItemBinding

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import com.oplus.filemanager.main.adapter.BaseExpandableAdapter
import com.oplus.filemanager.main.ui.uistate.StorageState

/**
 * Side group expandable adapter
 */
class SideExpandableAdapter(
    private val context: Context,
    private val activity: ComponentActivity
) : DiffAdapter() {
    /**
     * Kept when the type 7 holder is created, so setSuperAppList and setSuperAppSelected can
     * update the panel without rebinding it.
     */
    private var superAppHolder: SideCategoryViewHolder? = null
    private var secondaryFolderHolder: SideCategoryViewHolder? = null
    var secondaryFolderAdapter: BaseExpandableAdapter? = null
        private set
    var shortcutFolderHolder: SideCategoryViewHolder? = null
        private set
    var shortcutFolderAdapter: BaseExpandableAdapter? = null
    var labelHolder: SideCategoryViewHolder? = null
        private set
    /**
     * Id of the label behind the current selection; null when the selection is not a label.
     * checkSelectedLabelValid uses it to detect a deleted label.
     */
    private var selectedLabelId: Long? = null
    var editMode = false
    /**
     * The view drawn as selected, so the next selection change can clear its highlight before it
     * highlights the new view.
     */
    var selectedView: View? = null
        private set
    var dragging = false
    /**
     * Set by onCreateViewHolder for type 12 and used by updateBrowserStorages and
     * updateBrowserState.
     */
    private var storageListHolder: StorageListViewHolder? = null
    var itemSelectListener: ItemSelectListener? = null
    /**
     * The item view of the entry whose package name matches the string checked in initItemView;
     * setSuperAppSelected highlights this view directly.
     */
    private var remoteMacSourceView: View? = null
    /**
     * The holder that last bound category 1003, so the reset paths can highlight its view again.
     */
    private var classifyHolder: SideItemViewHolder? = null
    var storagePanelHolder: SideNavigationViewHolder? = null
        private set
    /**
     * Stored together with browserEnabled so that a rebind of type 12 gets the last state given to
     * updateBrowserState.
     */
    private var browserId = 0L
    private var browserEnabled = false
    var parentChildHolder: ParentChildViewHolder? = null
        private set
    var extraAdapter: BaseExpandableAdapter? = null
    private val animator = ExpandCollapseAnimator()
    /**
     * Starts at -1 and is set to 1003 by init; every selection path writes it, and binds compare
     * each item's category type against it.
     */
    var selectedCategoryType = -1
        private set
    /**
     * Shared by all group headers, so the 500 ms debounce in onGroupClick covers the whole adapter
     * rather than one group.
     */
    private var lastClickTime = -1L
    /**
     * Pixel height, truncated to Int, that SpaceViewHolder gives its spacer row.
     */
    private val itemHeight = context.resources.getDimension(DimenResources.dimen_72dp).toInt()
    /**
     * Passed to every item and panel holder so each category view they build gets the same click,
     * touch and selection wiring.
     */
    private val onItemViewBind: (View?, SideCategory) -> Unit = { view, sideCategoryBean ->
        initItemView(view, sideCategoryBean, null)
    }
    private val onStorageItemViewBind: (View?, SideCategory, StorageState?) -> Unit = { view, sideCategoryBean, state ->
        initItemView(view, sideCategoryBean, state)
    }
    var onCdpViewCreated: (View) -> Unit = { }
    /**
     * Holds mixed entries; the storage panel gets only the StorageState entries, while the browser
     * holder gets the full list.
     */
    private val storageList: ArrayList<Any> = arrayListOf()
    private var parentChildList: ArrayList<Any> = arrayListOf()
    var onParentChildItemChanged: (Int, Long) -> Unit = { _, _ -> }
    val itemMap: HashMap<Any, Any> = hashMapOf()
    var onParentChildItemMove: (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit = { _, _ -> }
    var onParentChildDragEnd: () -> Unit = { }
    private var superAppList: ArrayList<SideCategory> = arrayListOf()
    var onSuperAppDragEnd: (ArrayList<SideCategory>) -> Unit = { }
    var onSuperAppVisibilityChanged: (ArrayList<SideCategory>) -> Unit = { }
    /**
     * Passes the whole reordered list, not just the moved item, to onSuperAppDragEnd.
     */
    private val superAppDragEndCallback: () -> Unit = {
        onSuperAppDragEnd(superAppList)
    }
    /**
     * Matches by package name, copies only the visible flag into the stored entry, and then
     * reports the full list so it can be saved as one unit.
     */
    private val superAppItemChangeCallback: (SideCategory) -> Unit = { bean ->
        val superApp = superAppList.firstOrNull { it.packageName == bean.packageName }
        superApp?.visible = bean.visible
        onSuperAppVisibilityChanged(superAppList)
    }
    /**
     * Runs for each move step of a drag and swaps the two positions. Dragging from 2 to 4 arrives
     * as swaps 2↔3 and then 3↔4, which leaves the list in the dragged order. Each step also
     * reports a statistics event.
     */
    private val superAppMoveCallback: (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit = { viewHolder, target ->
        StatisticsUtils.reportEvent(MyApplication.getContext(), "source_drag")
        val oldIdx = viewHolder.adapterPosition
        val newIdx = target.adapterPosition
        if (oldIdx in 0 until superAppList.size && newIdx in 0 until superAppList.size) {
            Collections.swap(superAppList, oldIdx, newIdx)
        } else {
            FileLogger.d(TAG, "onSourceItemMoveCallbackInner -> wrong list index: oldPosition $oldIdx newPosition $newIdx dataSize ${superAppList.size} ")
        }
    }
    private var secondaryFolderList: ArrayList<SideCategory> = arrayListOf()
    private var shortcutFolderList: ArrayList<SideCategory> = arrayListOf()
    var labelList: ArrayList<SideCategory> = arrayListOf()
        private set
    var onLabelItemChanged: (SideCategory) -> Unit = { }
    var onLabelDragEnd: (ArrayList<SideCategory>) -> Unit = { }
    private val labelDragEndCallback: () -> Unit = {
        onLabelDragEnd(labelList)
    }
    /**
     * Same step-wise swap as superAppMoveCallback, applied to labelList; onLabelDragEnd later
     * receives the result.
     */
    private val labelMoveCallback: (RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Unit = { viewHolder, target ->
        val oldPos = viewHolder.adapterPosition
        val newPos = target.adapterPosition
        if (oldPos in 0 until labelList.size && newPos in 0 until labelList.size) {
            Collections.swap(labelList, oldPos, newPos)
        } else {
            FileLogger.d(TAG, "onLabelItemMoveCallback -> wrong list index: oldPosition $oldPos newPosition $newPos dataSize ${labelList.size} ")
        }
    }
    var onCategoryTypeChanged: (Int) -> Unit = { }
    /** Remote devices and DFM entries of the side list, as the view model lists them. */
    var deviceList: List<SideCategory> = arrayListOf()
    /**
     * Snapshot of items taken in updateData just before they are replaced.
     */
    private var oldList: List<SideCategory> = arrayListOf()

    init {
        // Category type 1003 is the default selection; resetItemSelected and
        // checkSelectedLabelValid return to the same value.
        selectedCategoryType = 1003
    }

    /**
     * Bind click and touch handling of a category item view
     *
     * @param view item view
     * @param bean category
     * @param state storage state
     */
    private fun initItemView(view: View?, bean: SideCategory, state: StorageState?) {
        setItemOnClickListener(view, bean)
        // Kept only for that one package, so setSuperAppSelected can highlight it without a touch
        // event.
        if (bean.packageName == "com.oplus.remote.pc.control") {
            remoteMacSourceView = view
        }
        // Category 1018 keeps its click listener but gets no touch handling and no selected-state
        // update.
        if (bean.categoryType == 1018) {
            return
        }
        setItemOnTouchListener(view, bean.categoryType, state)
        // Runs at bind time, so a recycled view picks up the highlight of the current selection.
        updateItemSelectedState(view, bean.categoryType)
        CATEGORY_TYPES.contains(bean.categoryType)
    }

    private fun setItemOnClickListener(view: View?, bean: SideCategory) {
        view?.setOnClickListener { handleItemClick(bean) }
    }

    /**
     * Edit mode and the two drag checks only stop the listener call; touch highlighting is handled
     * separately in handleItemTouch.
     */
    private fun handleItemClick(bean: SideCategory) {
        if (editMode) {
            FileLogger.d(TAG, "setItemOnClickListener -> is edit state, return!")
            return
        }
        if (CategoryType.isMacDragCategory(bean.categoryType) && dragging) {
            FileLogger.d(TAG, "setItemOnClickListener -> is drag from mac state, return!")
            return
        }
        if (dragging && ClassBeanUtil.isCategoryEnabled(bean.categoryType)) {
            FileLogger.d(TAG, "setItemOnClickListener -> is dragging state, classpanel cannot click!")
            return
        }
        itemSelectListener?.onItemSelected(bean)
    }

    private fun setItemOnTouchListener(view: View?, categoryType: Int, state: StorageState?) {
        view?.setOnTouchListener { _, event -> handleItemTouch(categoryType, view, state, event) }
    }

    /**
     * Always returns false, so the view still handles the event itself and the click listener
     * still runs. This method only moves the press and selection highlight.
     */
    private fun handleItemTouch(categoryType: Int, view: View?, state: StorageState?, event: MotionEvent): Boolean {
        FileLogger.d(TAG, "setItemOnTouchLister event.action ${event.action} " + "categoryType $categoryType selectedCategoryType $selectedCategoryType")
        if (editMode) {
            FileLogger.d(TAG, "setItemOnTouchLister -> is edit state, return!")
            return false
        }

        if (dragging && ClassBeanUtil.isCategoryEnabled(categoryType)) {
            FileLogger.d(TAG, "setItemOnClickListener -> is dragging state, classpanel cannot click!")
            return false
        }

        if (CategoryType.isMacDragCategory(categoryType) && dragging) {
            FileLogger.d(TAG, "setItemOnClickListener -> is drag from mac state, return!")
            return false
        }

        // Open-cloud categories are also blocked by the global MacDragUtil drag state, not just by
        // this adapter's dragging flag.
        val isOpenCloudCategory = CategoryType.isDalneTiaCategoryType(categoryType)
        if (isOpenCloudCategory && MacDragUtil.MacDragState.isDragging) {
            FileLogger.d(
                TAG,
                "setItemOnClickListener -> is drag from mac state, return!"
            )
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Pressing the item that is already selected does not show the press highlight
                // again.
                if (categoryType == selectedCategoryType) {
                    return false
                }

                setItemActivated(view, true, true)
            }

            MotionEvent.ACTION_UP -> {
                // Categories refused by checkTouchAllowed clear their press highlight and never
                // become selected, though their click may still reach the listener.
                if (checkTouchAllowed(view, categoryType, state).not()) {
                    return false
                }

                // click action of selected category will pass directly
                if (selectedCategoryType != categoryType) {
                    //1.1 revert last selected category
                    setItemSelected(selectedView, false, true)

                    //1.2 selected category item view
                    setItemActivated(view, false, true)
                    // The old view is cleared first, so only one item is highlighted at a time;
                    // selectedView is updated last so the next change clears this one.
                    setItemSelected(view, true, true)

                    //1.3 keep current selected category type
                    selectedCategoryType = categoryType

                    //1.4 update selected labelId
                    updateSelectedLabelId(categoryType)
                    selectedView = view
                }
            }

            // A cancelled gesture only removes the press highlight; the selection stays where it
            // was.
            MotionEvent.ACTION_CANCEL -> {
                if (checkTouchAllowed(view, categoryType, state).not()) {
                    return false
                }

                if (selectedCategoryType != categoryType) {
                    setItemActivated(view, false, true)
                }
            }
        }
        return false
    }

    /**
     * Update default super app selected item position
     *
     * @param superApp Super App Category bean
     */
    fun setSuperAppSelected(superApp: SideCategory) {
        // Does nothing when the super app is already selected, so the listener is not called twice
        // for the same type.
        if (selectedCategoryType != superApp.categoryType) {
            FileLogger.d(TAG, "setSuperAppItemSelect superApp remoteMacSourceView $remoteMacSourceView")
            setItemSelected(selectedView, false, false)
            setItemSelected(remoteMacSourceView, true, false)
            selectedCategoryType = superApp.categoryType
            itemSelectListener?.onItemSelected(superApp)
            superAppHolder?.setSelectedItem(superApp)
            selectedView = remoteMacSourceView
        }
    }

    /**
     * Check touch allowed
     *
     * @param view Item view
     * @param categoryType category
     * @param state storage state
     * @return true if allowed
     */
    fun checkTouchAllowed(view: View?, categoryType: Int, state: StorageState?): Boolean {
        // these categories and storages in state 1 end the touch without selecting the item
        return when {
            // Each refused case clears the press highlight before it returns false, so the view
            // does not stay pressed after the finger lifts.
            categoryType == 901 || categoryType == 1013 -> {
                setItemActivated(view, false, true)
                false
            }

            categoryType == 1016 || categoryType == 1017 -> {
                setItemActivated(view, false, true)
                false
            }

            // Storage entries are refused only when their state field is 1; all other states fall
            // through to true.
            state is StorageState.SdCardStorage && state.state == 1 -> {
                setItemActivated(view, false, true)
                false
            }

            state is StorageState.OtgStorage && state.state == 1 -> {
                setItemActivated(view, false, true)
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Check selected label if valid
     *
     */
    fun checkSelectedLabelValid() {
        FileLogger.d(
            TAG,
            "checkSelectedLabelIdValid selectedLabelId ${selectedLabelId} selectedCategoryType ${selectedCategoryType}"
        )
        // Runs only while a label id is recorded and the selected type passes isThirdCategory;
        // otherwise nothing changes.
        if (selectedLabelId != null && CategoryType.isThirdCategory(selectedCategoryType)) {
            val label = labelList.firstOrNull { it.labelEntity?.getId() == selectedLabelId }
            if (label != null) {
                // The label still exists, but its category type may now differ. For example, if
                // the selected type is 3005 and the label with the same id now has 3007, the
                // selection becomes 3007 and onCategoryTypeChanged(3007) fires.
                val setCategoryOriginValue = selectedCategoryType
                selectedCategoryType = label.categoryType
                FileLogger.d(TAG, "checkSelectedLabelIdValid check after selectedCategoryType $selectedCategoryType")
                if (setCategoryOriginValue != selectedCategoryType) {
                    onCategoryTypeChanged(selectedCategoryType)
                }
                return
            }
            // the selected label is gone, fall back to the default category
            setItemSelected(selectedView, false, true)
            selectedCategoryType = 1003
            selectedLabelId = null
            itemSelectListener?.onItemSelected(SideCategory(selectedCategoryType, 2))
            classifyHolder?.itemView?.let { setItemSelected(it, true, true) }
            selectedView = classifyHolder?.itemView
            onCategoryTypeChanged(selectedCategoryType)
        }
    }

    fun endEditAnimation() {
        animator.end()
    }

    fun startEditAnimation() {
        // Takes its state from editMode, so callers set editMode before they call this.
        animator.isExpanded = editMode
        animator.toggle()
    }

    fun releaseEditAnimation() {
        animator.release()
    }

    /**
     * Remove label by label id
     *
     * @param labelId label id
     */
    fun removeLabelById(labelId: Long) {
        // Edits labelList in place and then passes the same list to setLabelList, so the selection
        // check and the panel refresh still run.
        labelList.removeIf { it.labelEntity?.getId() == labelId }
        setLabelList(labelList)
    }

    /**
     * Update item customize state
     *
     * @param state item state
     * @param id item id
     */
    fun updateItemCustomizeState(state: Int, id: Long) {
        parentChildHolder?.updateItem(state, id)
    }

    /**
     * Set parent child list
     *
     * @param newItems new items
     * @param autoNotify true to refresh the panel
     */
    fun setListItems(newItems: List<Any>, autoNotify: Boolean = true) {
        // Only an ArrayList is accepted; any other List returns early and leaves parentChildList
        // as it was.
        val newList = newItems as? ArrayList<Any> ?: return
        parentChildList.clear()
        parentChildList.addAll(newList)
        // With autoNotify false, the data is stored and only shows on the next bind of the type 6
        // row.
        if (autoNotify) {
            parentChildHolder?.updateList(parentChildList)
        }
    }

    fun getCategoryList(): List<SideCategory> = items

    /**
     * Set label list
     *
     * @param newLabels new label list
     */
    fun setLabelList(newLabels: ArrayList<SideCategory>) {
        // The selection is checked before the panel is refreshed, so a fallback caused by a
        // deleted label happens before the new list is shown.
        labelList = newLabels
        checkSelectedLabelValid()
        labelHolder?.updateList(labelList)
    }

    fun updateBrowserStorages(list: List<Any>) {
        storageListHolder?.updateStorageList(list)
    }

    fun updateBrowserState(id: Long, enabled: Boolean) {
        browserId = id
        browserEnabled = enabled
        storageListHolder?.updateState(id, browserEnabled)
    }

    /**
     * Get next shortcut id
     *
     * @param currentTimestamp Current shortcut timestamp
     * @return Next shortcut id or -1 if not exist
     */
    fun getNextShortcutFolderId(currentTimestamp: Long): Long {
        FileLogger.d(TAG, "getNextShortcutFolderId -> id:$currentTimestamp")
        // Returns -1 unless the current selection passes CategoryType.isAppCategory.
        if (!CategoryType.isAppCategory(selectedCategoryType)) {
            FileLogger.w(TAG, "getNextShortcutFolderId current not select shortcut folder !!!")
            return -1
        }
        val size = shortcutFolderList.size
        // With one entry or none, no folder precedes the final non-folder entry, so there is no
        // neighbor to return.
        if (size <= 1) {
            FileLogger.w(TAG, "getNextShortcutFolderId no folder!!!")
            return -1
        }
        // the last item is not a folder
        val folderList = shortcutFolderList.subList(0, size - 1)
        // Defaults to 0 when no folder matches currentTimestamp, so the lookup then starts from
        // the first folder.
        var currentIndex = 0
        folderList.forEachIndexed { index, bean ->
            if (bean.dbId == currentTimestamp) {
                currentIndex = index
            }
        }
        val prev = folderList.getOrNull(currentIndex - 1)
        val next = folderList.getOrNull(currentIndex + 1)
        FileLogger.d(TAG, "getNextShortcutFolderId currentIndex:$currentIndex prev:$prev next:$next")
        // Prefers the next folder, then the previous one. For folders [A, B, C] plus the final
        // entry: current B gives C; current C gives B; a lone folder A has no neighbor and gives
        // -1.
        return when {
            next != null -> next.dbId
            prev != null -> prev.dbId
            else -> -1
        }
    }

    /**
     * Update selected label id
     *
     * @param categoryType Selected category type
     */
    fun updateSelectedLabelId(categoryType: Int) {
        // For a label category, this looks up the first label with that type and records its id;
        // any other type clears the recorded id.
        selectedLabelId = if (CategoryType.isThirdCategory(categoryType)) {
            labelList.firstOrNull { it.categoryType == categoryType }
                ?.labelEntity?.getId()
        } else {
            null
        }
    }

    fun selectLabel(labelId: Long) {
        // Setting the id and then running setLabelList makes checkSelectedLabelValid sync
        // selectedCategoryType to that label, but only if the current selection already passes
        // isThirdCategory.
        selectedLabelId = labelId
        setLabelList(labelList)
    }

    fun setShortcutFolderList(list: List<SideCategory>) {
        // Copies into the adapter's own list; the move and drag-end callbacks of types 8 and 14
        // work on this list.
        shortcutFolderList.clear()
        shortcutFolderList.addAll(list)
        shortcutFolderHolder?.updateList(shortcutFolderList)
    }

    /**
     * Whether the selected super app is hidden
     *
     */
    fun checkSelection(): Boolean {
        val bean = superAppList.firstOrNull { it.categoryType == selectedCategoryType }
        // True only when the selected type belongs to a super app that is marked hidden; it is
        // false when the selection is not a super app.
        return bean != null && !bean.visible
    }

    fun setStorageList(storages: List<Any>) {
        storageList.clear()
        storageList.addAll(storages)
        // The storage panel gets only StorageState entries, while the browser list gets the full
        // mixed list.
        storagePanelHolder?.updateStorageList(storageList.filterIsInstance<StorageState>(), editMode, animator)
        updateBrowserStorages(storages)
    }

    /**
     * Update super app list
     *
     * @param newList super app list
     */
    fun setSuperAppList(newList: ArrayList<SideCategory>? = null) {
        // A null argument keeps the current list and only pushes it to the panel again, for
        // example after editMode changes.
        newList?.let {
            superAppList.clear()
            superAppList.addAll(newList)
        }
        superAppHolder?.setPanelType(7)
        // Edit mode shows every super app so hidden ones can be shown again; otherwise only
        // visible ones are shown, in a new list.
        if (editMode) {
            superAppHolder?.updateList(superAppList)
        } else {
            superAppHolder?.updateList(ArrayList(superAppList.filter { it.visible }))
        }
    }

    fun getStorageItems(): List<*>? = storagePanelHolder?.getAdapterItems()

    /**
     * Get neighbor super app position
     *
     * @return neighbor super app position
     */
    fun getNeighborSuperApp(): SideCategory? {
        FileLogger.d(TAG, "getSuperAppNewBean start, selectedCategoryType=$selectedCategoryType")
        if (superAppList.isEmpty()) {
            FileLogger.d(TAG, "no super app")
            return null
        }
        // Stays 0 if no super app matches the selection, so the search then starts around the
        // first entry.
        var index = 0
        superAppList.forEachIndexed { i, bean ->
            if (bean.categoryType == selectedCategoryType) {
                index = i
            }
        }

        var prevBean: SideCategory? = null
        // Searches backward and forward for the nearest visible entries on each side. For [A, B*,
        // C(hidden), D] with B selected, prev is A and next is D, so D is returned.
        for (i in index - 1 downTo 0) {
            if (superAppList[i].visible) {
                prevBean = superAppList[i]
                break
            }
        }
        var nextBean: SideCategory? = null
        for (i in index + 1 until superAppList.size) {
            if (superAppList[i].visible) {
                nextBean = superAppList[i]
                break
            }
        }
        FileLogger.d(
            TAG, "prevBean=${prevBean?.name},${prevBean?.categoryType}, " +
                "nextBean=${nextBean?.name},${nextBean?.categoryType}"
        )
        // prefer the next visible neighbor, fall back to the previous one
        return when {
            nextBean != null -> nextBean
            prevBean != null -> prevBean
            else -> null
        }
    }

    fun updateData(list: List<SideCategory>?) {
        // A null list is ignored and the current items stay as they are.
        if (list != null) {
            // The current list is copied before it is replaced, so the diff compares the old
            // contents with the new ones rather than a list with itself.
            oldList = items.toMutableList()
            setItemsWithDiff(list, oldList.toMutableList())
        }
    }

    override fun getItemCount() = items.size

    /**
     * The layoutType of each item picks the holder built in onCreateViewHolder and the branch used
     * in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = items[position].layoutType

    /**
     * Set item selected
     *
     * @param view selected view
     * @param selected true if selected
     * @param animate true to animate the change
     */
    fun setItemSelected(view: View?, selected: Boolean, animate: Boolean) {
        (view as? SideNavigationItemContainer)?.setHoverState(selected, animate)
        (view as? SideNavigationStorageContainer)?.setActivated(selected, animate)
    }

    /**
     * Set item pressed state
     *
     * @param view item view
     * @param pressed true if pressed
     * @param animate true to animate the change
     */
    fun setItemActivated(view: View?, pressed: Boolean, animate: Boolean) {
        (view as? SideNavigationItemContainer)?.setPressedState(pressed, animate)
        (view as? SideNavigationStorageContainer)?.setHighlighted(pressed, animate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = items[position]
        when (holder.itemViewType) {
            1 -> (holder as? GroupViewHolder)?.bind(bean)
            2 -> {
                // Plain category rows are bound with onItemViewBind, and their selection highlight
                // is then set from selectedCategoryType.
                val itemHolder = holder as SideItemViewHolder
                itemHolder.bind(bean, editMode, onItemViewBind)
                updateItemSelectedState(holder.itemView, bean.categoryType)
                // Remembered so that resetItemSelected, setSelectCategoryType and the label
                // fallback can highlight the 1003 row again.
                if (bean.categoryType == 1003) {
                    classifyHolder = itemHolder
                }
            }
            3 -> (holder as? SpaceViewHolder)?.bind()
            4 -> (holder as? FooterViewHolder)?.bind()
            // Rebinds pass the adapter's current lists and editMode, which keeps a recycled panel
            // consistent with the setters.
            5 -> (holder as? SideNavigationViewHolder)?.updateStorageList(storageList.filterIsInstance<StorageState>(), editMode, animator)
            6 -> (holder as? ParentChildViewHolder)?.bind(parentChildList.filterIsInstance<SideCategory>(), animator, dragging)
            7 -> {
                val panelHolder = holder as? SideCategoryViewHolder
                // Uses the same filtering as setSuperAppList, so bind and update show the same
                // entries.
                panelHolder?.setPanelType(7)
                if (editMode) {
                    panelHolder?.bind(superAppList, animator)
                } else {
                    panelHolder?.bind(ArrayList(superAppList.filter { it.visible }), animator)
                }
            }
            8 -> (holder as? SideCategoryViewHolder)?.bind(shortcutFolderList, animator)
            9 -> (holder as? SideCategoryViewHolder)?.bind(labelList, animator)
            12 -> (holder as? StorageListViewHolder)?.bind(storageList, browserId, editMode, browserEnabled)
            13 -> (holder as? CdpViewHolder)?.bind(onCdpViewCreated)
            14 -> (holder as? SideCategoryViewHolder)?.bind(shortcutFolderList, animator)
            else -> {
            }
        }
    }

    /**
     * Each panel holder is stored in a field when it is created; the setters above do nothing to a
     * panel until its holder exists.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> GroupViewHolder(SideExpandItemBinding.inflate(inflater, parent, false))
            3 -> SpaceViewHolder(SideExpandItemBinding.inflate(inflater, parent, false))
            4 -> FooterViewHolder(SideExpandItemBinding.inflate(inflater, parent, false))
            5 -> {
                val view = inflater.inflate(LayoutIds.side_storage_panel, parent, false)
                val storageHolder = SideNavigationViewHolder(view, context, activity, onStorageItemViewBind)
                storagePanelHolder = storageHolder
                storageHolder
            }
            6 -> {
                val view = inflater.inflate(LayoutIds.side_list_panel, parent, false)
                // The move and drag-end lambdas read the properties each time they run, so later
                // assignments take effect. onParentChildItemChanged is passed by value, so it must
                // be assigned before this holder is created.
                val listHolder = ParentChildViewHolder(
                    view, context, activity, onItemViewBind,
                    { viewHolder, target -> onParentChildItemMove(viewHolder, target) },
                    { onParentChildDragEnd() }
                )
                listHolder.setEditMode(dragging)
                listHolder.setPositionCallback(onParentChildItemChanged)
                parentChildHolder = listHolder
                listHolder
            }
            7 -> {
                val view = inflater.inflate(LayoutIds.side_list_panel, parent, false)
                // Wires the super app panel to the adapter's own visibility, swap and drag-end
                // callbacks.
                val panelHolder = SideCategoryViewHolder(
                    view, context, activity, onItemViewBind,
                    superAppItemChangeCallback, superAppMoveCallback, superAppDragEndCallback
                )
                superAppHolder = panelHolder
                panelHolder
            }
            8 -> {
                val view = inflater.inflate(LayoutIds.side_list_panel, parent, false)
                // Key, move and drag-end events are forwarded to shortcutFolderAdapter, which is
                // read when each event happens, together with shortcutFolderList.
                val panelHolder = SideCategoryViewHolder(
                    view, context, activity, onItemViewBind,
                    { bean -> shortcutFolderAdapter?.onItemKeyBound(bean.dbId) },
                    { viewHolder, target -> shortcutFolderAdapter?.onItemMoved(viewHolder, target, shortcutFolderList.asAnyList()) },
                    { shortcutFolderAdapter?.onDataChanged(shortcutFolderList.asAnyList()) }
                )
                shortcutFolderHolder = panelHolder
                panelHolder
            }
            9 -> {
                val view = inflater.inflate(LayoutIds.side_list_panel, parent, false)
                // onLabelItemChanged is passed by value here, so only the value it had when this
                // holder was created is used.
                val panelHolder = SideCategoryViewHolder(
                    view, context, activity, onItemViewBind,
                    onLabelItemChanged, labelMoveCallback, labelDragEndCallback
                )
                labelHolder = panelHolder
                panelHolder
            }
            12 -> {
                // The browser holder is built with the storage bind callback, so its items get the
                // same touch and selection handling as the storage panel.
                val view = inflater.inflate(LayoutIds.side_menu_browser_panel, parent, false)
                val browserHolder = StorageListViewHolder(activity, view, context, onStorageItemViewBind)
                storageListHolder = browserHolder
                browserHolder
            }
            13 -> {
                val view = inflater.inflate(LayoutIds.layout_cdp_view_container, parent, false)
                CdpViewHolder(view)
            }
            14 -> {
                val view = inflater.inflate(LayoutIds.side_list_panel, parent, false)
                val panelHolder = SideCategoryViewHolder(
                    view, context, activity, onItemViewBind,
                    { bean -> secondaryFolderAdapter?.onItemKeyBound(bean.dbId) },
                    { viewHolder, target -> secondaryFolderAdapter?.onItemMoved(viewHolder, target, shortcutFolderList.asAnyList()) },
                    { secondaryFolderAdapter?.onDataChanged(shortcutFolderList.asAnyList()) }
                )
                secondaryFolderHolder = panelHolder
                panelHolder
            }
            else -> {
                // Any other view type becomes a plain category row.
                val binding = SideNavigationItemBinding.inflate(inflater, parent, false)
                SideItemViewHolder(context, activity, binding.root)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            // Holders that animate are registered with the current editMode while they are
            // attached; onViewRecycled removes them so the animator does not hold on to recycled
            // holders.
            animator.addListener(holder, editMode)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            animator.removeListener(holder)
        }
    }

    /**
     * Reset item selected to the default category
     *
     */
    fun resetItemSelected() {
        // Unlike the label fallback, this keeps selectedLabelId and does not call
        // onCategoryTypeChanged.
        setItemSelected(selectedView, false, true)
        selectedCategoryType = 1003
        itemSelectListener?.onItemSelected(SideCategory(selectedCategoryType, 2))
        classifyHolder?.itemView?.let { setItemSelected(it, true, true) }
        selectedView = classifyHolder?.itemView
    }

    fun setSelectCategoryType(categoryType: Int) {
        FileLogger.d(TAG, "setSelectCategoryType selectedCategoryType $selectedCategoryType categoryType $categoryType")
        // No listener is called. Only the 1003 row is highlighted here; other types get their
        // highlight when their row is next bound.
        if (selectedCategoryType != categoryType) {
            setItemSelected(selectedView, false, true)
            selectedCategoryType = categoryType
            updateSelectedLabelId(categoryType)
            if (selectedCategoryType == 1003) {
                classifyHolder?.itemView?.let { itemView ->
                    selectedView = itemView
                    setItemSelected(itemView, true, true)
                }
            }
        }
    }

    private fun updateItemSelectedState(view: View?, categoryType: Int) {
        val selected = selectedCategoryType == categoryType
        if (selected) {
            selectedView = view
        }
        // In edit mode the highlight is left alone, but selectedView is still recorded so a later
        // change can clear it.
        if (!editMode) {
            setItemSelected(view, selected, false)
        }
    }

    /**
     * The footer row always hides its expand area.
     */
    inner class FooterViewHolder(binding: SideExpandItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val expandLayout: View = binding.llExpand

        fun bind() {
            expandLayout.visibility = View.GONE
        }
    }

    inner class GroupViewHolder(binding: SideExpandItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var title: TextView = binding.expandTitle
        private var arrow: COUIRotateView = binding.ivArrow

        fun bind(groupCategoryBean: SideCategory) {
            title.setTextColor(ContextCompat.getColor(context, ColorIds.coui_color_primary_neutral))
            title.text = groupCategoryBean.name
            arrow.e(groupCategoryBean.expanded, false)
            itemView.setOnClickListener { onGroupClick(groupCategoryBean) }
        }

        private fun onGroupClick(groupCategoryBean: SideCategory) {
            // A group with no child entries does not react to clicks.
            if (groupCategoryBean.subCategories().isEmpty()) {
                return
            }
            // ignore repeated clicks within 500 ms
            if (lastClickTime > 0L && System.currentTimeMillis() - lastClickTime < 500L) {
                return
            }
            lastClickTime = System.currentTimeMillis()
            if (groupCategoryBean.expanded) {
                // collapse: drop the group's children from the list
                val newList = items.toList().filter { !groupCategoryBean.subCategories().contains(it) }
                newList.firstOrNull { it.categoryType == groupCategoryBean.categoryType }?.expanded = false
                groupCategoryBean.expanded = false
                setItemsWithDiff(newList, items.toMutableList())
                arrow.e(false, true)
                GroupCollapsePrefs.setGroupOpen(groupCategoryBean.categoryType, false)
                return
            }
            // expand: insert the group's children after the group item
            val newList = items.toMutableList()
            // The insert index is clamped to the list size. A group at position 3 in a 10-row list
            // puts its children at 4 onward; position -1 would insert them at 0.
            newList.addAll((bindingAdapterPosition + 1).coerceAtMost(newList.size), groupCategoryBean.subCategories())
            newList.firstOrNull { it.categoryType == groupCategoryBean.categoryType }?.expanded = true
            groupCategoryBean.expanded = true
            setItemsWithDiff(newList, items.toMutableList())
            arrow.e(true, true)
            // The open or closed state of each group is saved by its category type.
            GroupCollapsePrefs.setGroupOpen(groupCategoryBean.categoryType, true)
        }
    }

    inner class SpaceViewHolder(binding: SideExpandItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each spacer is given itemHeight and made invisible, so it takes up space without showing
         * anything.
         */
        private val rootView: View = binding.root.rootView

        fun bind() {
            val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight
            rootView.layoutParams = params
            rootView.visibility = View.INVISIBLE
        }
    }

    /**
     * Called for item clicks, for setSuperAppSelected, and for the fallbacks to category 1003.
     */
    interface ItemSelectListener {
        fun onItemSelected(bean: SideCategory)
    }

    companion object {
        private const val TAG = "SideExpandableAdapter"

        /** A group's children are the side entries among its items. */
        private fun SideCategory.subCategories(): List<SideCategory> = items.filterIsInstance<SideCategory>()

        @Suppress("UNCHECKED_CAST")
        private fun ArrayList<SideCategory>.asAnyList(): MutableList<Any> = this as MutableList<Any>

        val CATEGORY_TYPES = arrayOf(1, 4, 2, 3, 16, 32)
    }
}
