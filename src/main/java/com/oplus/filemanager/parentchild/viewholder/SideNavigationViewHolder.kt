/*
 * Binds the storage section of a side navigation panel. For each StorageState it finds the
 * matching row in itemView, fills in its title, icon and space figures, sets a DropTag, and passes
 * the row and a SideCategory to onItemViewCallback so the caller can wire clicks. Remote devices
 * go into a nested COUIRecyclerView backed by SideNavigationAdapter. Every row bound since the
 * last updateStorageList is kept in containers, and the ExpandCollapseAnimator callbacks dim and
 * disable those rows while the panel expands or collapses. initRecyclerView builds the adapter
 * only if updateStorageList has already stored the animator, and it does its setup only once.
 */
package com.oplus.filemanager.parentchild.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.collapse.ExpandCollapseAnimator
import app.ui.collapse.SpaceSizeHelper
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.dragselection.MacDragUtil
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.TrackingUtils
import com.oplus.filemanager.MainApi
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.view.HorizontalProgressBar
import com.oplus.filemanager.parentchild.adapter.EditItemTouchCallback
import com.oplus.filemanager.parentchild.adapter.SideNavigationAdapter
import com.oplus.filemanager.parentchild.view.SideNavigationItemContainer
import com.oplus.filemanager.parentchild.view.SideNavigationStorageContainer
import app.res.ViewIds
import app.sidebar.SideCategory
import com.oplus.filemanager.R.color as ColorRes2
import app.state.DeviceState2

class SideNavigationViewHolder(itemView: View, private val context: Context, private val activity: ComponentActivity,
    private val onItemViewCallback: (View?, SideCategory, StorageState?) -> Unit
) : RecyclerView.ViewHolder(itemView), ExpandCollapseAnimator.AnimationListener {
    /**
     * Created on first use. It writes the available and total sizes into a row's description text
     * and progress bar.
     */
    val helper: SpaceSizeHelper by lazy { SpaceSizeHelper() }
    /**
     * Holds the rows bound since the last updateStorageList. Because it is a set, binding the same
     * row twice adds it only once. It may hold null when a row id is missing from the layout, so
     * every use goes through safe calls.
     */
    private val containers = HashSet<View?>()
    /**
     * True while the panel is expanded or collapsing. While it is true, the rows in containers are
     * disabled.
     */
    private var interactionLocked: Boolean = false
    /**
     * Resolved once when the holder is built. Only the cloud row's title uses it.
     */
    private val primaryColor: Int = ContextCompat.getColor(context, ColorRes2.coui_color_primary_neutral)
    private var animationHelper: ExpandCollapseAnimator? = null
    private var recyclerView: COUIRecyclerView? = null
    private var adapter: SideNavigationAdapter? = null

    /**
     * Fades the nested device list and the cloud row, but not containers. When collapsing, alpha
     * goes from 1 down to 0.26 (1 - 0.74p). When expanding, it goes from 0.26 up to 1. At p = 0.5
     * both give 0.63.
     */
    override fun onAnimationUpdate(collapsing: Boolean, progress: Float) {
        val check = collapsing
        val targetAlpha = if (check) 1f - 0.74f * progress else 0.26f + 0.74f * progress

        itemView.findViewById<SideNavigationItemContainer>(ViewIds.side_cloud)?.let {
            // During a Mac drag the cloud row has no drop tag. Otherwise it gets a disabled
            // DropTag, which matches what bindStorages sets.
            it.tag = if (MacDragUtil.MacDragState.isDragging) {
                null
            } else {
                DropTag(901, DropTag.Type.ITEM_VIEW).apply { isEnabled = false }
            }
        }

        setChildrenAlpha(targetAlpha)
        applyCloudAlpha(targetAlpha)
        super.onAnimationUpdate(collapsing, progress)
    }

    /**
     * When a collapse starts, every bound row is disabled so taps are ignored. When an expand
     * starts, the rows are enabled again.
     */
    override fun onToggleStart(collapsing: Boolean) {
        interactionLocked = collapsing
        containers.forEach {
            it?.isEnabled = !interactionLocked
        }
    }

    override fun onProgressChanged(progress: Float, collapsing: Boolean) {
        // During an activity drag, the list children stay at 0.26, and so does the cloud row if a
        // Mac drag is running. The method then returns without changing containers.
        if (MainApi.isActivityDragging(activity)) {
            setChildrenAlpha(0.26f)
            if (MacDragUtil.MacDragState.isDragging) {
                applyCloudAlpha(0.26f)
            }
            return
        }
        val minAlpha = 0.26f
        // The alpha goes the opposite way to progress. p = 0 gives 1, p = 1 gives 0.26, and p =
        // 0.5 gives 0.63.
        val alpha = minAlpha + (1f - minAlpha) * (1f - progress)
        containers.forEach {
            it?.alpha = alpha
        }
    }

    private fun applyCloudAlpha(alpha: Float) {
        val container = itemView.findViewById<SideNavigationItemContainer>(ViewIds.side_cloud)
        // This condition reduces to: dragging, or the cloud row is not already fully opaque.
        // Outside a drag, a cloud row at alpha 1 keeps that value.
        if (MacDragUtil.MacDragState.isDragging || (!MacDragUtil.MacDragState.isDragging && container?.alpha != 1f)) {
            container!!.alpha = alpha
        }
    }

    /**
     * Clears containers before rebinding, so only the rows in this storage list get the shared
     * alpha and enabled state. Expanded gives 0.26 and disabled; collapsed gives 1 and enabled. It
     * also stores the animator that initRecyclerView needs to build the adapter.
     */
    fun updateStorageList(storage: List<StorageState>, isExpanded: Boolean, helper: ExpandCollapseAnimator) {
        interactionLocked = isExpanded
        this.animationHelper = helper
        containers.clear()
        bindStorages(itemView, storage)
        val alpha = if (isExpanded) 0.26f else 1f
        containers.forEach {
            it?.alpha = alpha
            it?.isEnabled = !isExpanded
        }
    }

    fun initRecyclerView(viewAdapter: View) {
        // Setup runs only once. Later calls keep the first list, adapter and touch helper.
        if (recyclerView != null) return
        recyclerView = viewAdapter.findViewById(ViewIds.recycler_view)
        animationHelper?.let { helper ->
            adapter = SideNavigationAdapter(context, activity, helper) { view, category ->
                onItemViewCallback.invoke(view, category, null)
            }
        }
        // The touch callback gets this holder, so item drags in the list are handled against it.
        val callback = EditItemTouchCallback(activity, this)
        recyclerView?.apply {
            adapter = this@SideNavigationViewHolder.adapter
            // Long press is turned off, and nested scrolling and overscroll are disabled, so the
            // outer panel handles scrolling.
            setLongClickable(false)
            setIsUseNativeOverScroll(true)
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            setOverScrollEnable(false)
            ItemTouchHelper(callback).attachToRecyclerView(this)
        }
    }

    /**
     * Returns null until initRecyclerView has created the adapter.
     */
    fun getAdapterItems(): List<SideCategory?>? = adapter?.getDeviceList()

    /**
     * Only the children the layout manager has attached are changed. A row bound later keeps
     * whatever alpha its own binding gives it.
     */
    fun setChildrenAlpha(alpha: Float) {
        recyclerView?.layoutManager?.let {
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                child?.let { view ->
                    val viewHolder = recyclerView?.getChildViewHolder(view)
                    viewHolder?.itemView?.alpha = alpha
                }
            }
        }
    }

    /**
     * Each branch looks up its own row inside view. For OTG and SD card, state 2 shows the size
     * figures, state 1 shows the checking label, and any other value hides the row. A hidden row
     * is not added to containers, so animations and updateStorageList do not touch it.
     */
    fun bindStorages(view: View?, storages: List<StorageState>) {
        storages.forEach {
            when (it) {
                is StorageState.PhoneStorage -> {
                    val container = view?.findViewById<SideNavigationStorageContainer>(ViewIds.side_phone_storage)
                    val rightItem = container?.findViewById<ImageView>(ViewIds.right_item)
                    container?.isGone = false
                    val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_all_files)
                    val icon = if (ModelUtils.isTablet()) {
                        DrawableResources.ic_storage_pad
                    } else {
                        DrawableResources.ic_storage_phone
                    }
                    bindStorageItem(container, title, icon, it.phoneAvailableSize, it.phoneTotalSize)
                    // The clean-garbage icon is shown only when the flag is set. Either way, it is
                    // still passed to the callback with its own category.
                    if (it.isShowCleanGarbage) {
                        rightItem?.isVisible = true
                    } else {
                        rightItem?.isGone = true
                    }
                    val category = SideCategory(1006, 10)
                    container?.tag = DropTag(1006, DropTag.Type.ITEM_VIEW)
                    val sdCategory = SideCategory(1018, 10)
                    // The row and its right-hand icon are reported separately, so each can have
                    // its own handler.
                    onItemViewCallback.invoke(container, category, null)
                    onItemViewCallback.invoke(rightItem, sdCategory, null)
                }
                is StorageState.OtgStorage -> {
                    val container = view?.findViewById<SideNavigationStorageContainer>(ViewIds.side_otg_storage)
                    val otgIcon = DrawableResources.ic_otg_icon
                    val category = SideCategory(1007, 10)
                    // The OTG state itself goes to the callback. The row is reported even when it
                    // ends up hidden.
                    onItemViewCallback.invoke(container, category, it)
                    container?.tag = DropTag(1007, DropTag.Type.ITEM_VIEW)
                    if (it.state == 2) {
                        // otgSize.second is the available size and otgSize.first is the total. A
                        // missing pair shows 0 for both.
                        bindStorageItem(container, "OTG", otgIcon, it.otgSize?.second ?: 0L, it.otgSize?.first ?: 0L)
                    } else if (it.state == 1) {
                        bindSdcardChecking(container, otgIcon)
                    } else {
                        container?.isGone = true
                    }
                }
                is StorageState.RemoteDeviceStorage -> {
                    val container = view?.findViewById<View>(ViewIds.side_remote_device)
                    // This tag type is ITEM_VIEW_PROHIBIT, unlike the other storage rows, which
                    // use ITEM_VIEW.
                    container?.tag = DropTag(1020, DropTag.Type.ITEM_VIEW_PROHIBIT)
                    // With no devices the whole section is hidden and the adapter is given an
                    // empty list. That call does nothing if the adapter was never created.
                    if (!it.deviceList.isNullOrEmpty()) {
                        bindRemoteDevices(container, it.deviceList)
                    } else {
                        container?.isGone = true
                        adapter?.updateDevices(ArrayList())
                    }
                }
                is StorageState.SdCardStorage -> {
                    val container = view?.findViewById<SideNavigationStorageContainer>(ViewIds.side_sd_card_storage)
                    container?.tag = DropTag(1009, DropTag.Type.ITEM_VIEW)
                    val category = SideCategory(1009, 10)
                    onItemViewCallback.invoke(container, category, it)
                    container?.tag = DropTag(1009, DropTag.Type.ITEM_VIEW)
                    val sdCardIcon = DrawableResources.ic_sd_storage
                    if (it.state == 2) {
                        bindStorageItem(
                            container,
                            ResourceUtils2.getStringRes(FileManagerStringIds.storage_external),
                            sdCardIcon,
                            it.sdCardAvailableSize,
                            it.sdCardTotalSize
                        )
                        // A tracking event is sent every time the card is bound with its sizes, so
                        // each refresh reports again.
                        TrackingUtils.reportEvent(MyApplication.getContext(), "tfcard_file")
                    } else if (it.state == 1) {
                        bindSdcardChecking(container, sdCardIcon)
                    } else {
                        container?.isGone = true
                    }
                }
                is StorageState.DfmStorage -> {
                    val container = view?.findViewById<SideNavigationStorageContainer>(ViewIds.side_dfm_storage)
                    // The DFM row is registered and tagged only when state is 2. Otherwise it is
                    // hidden without a callback.
                    if (it.state == 2) {
                        val category = SideCategory(2054, 10)
                        onItemViewCallback.invoke(container, category, null)
                        container?.tag = DropTag(2054, DropTag.Type.ITEM_VIEW)
                        // deviceType 10 selects the pad icon. Any other value selects the phone
                        // icon.
                        val icon = if (it.deviceType == 10) {
                            DrawableResources.ic_dfs_storage_pad
                        } else {
                            DrawableResources.ic_dfs_storage_phone
                        }
                        bindStorageItem(container, it.deviceName, icon, it.availableSize, it.totalSize)
                        TrackingUtils.reportShowDfmEntry(MyApplication.getContext(), it.deviceName)
                    } else {
                        container?.isGone = true
                    }
                }
                is StorageState.DalneTiaStorage -> {
                    val container = view?.findViewById<SideNavigationItemContainer>(ViewIds.side_cloud)
                    // The cloud row appears only when signed in. Its tag follows the same drag
                    // rule as onAnimationUpdate.
                    if (it.isSignedIn) {
                        val category = SideCategory(901, 2)
                        onItemViewCallback.invoke(container, category, null)
                        if (!MacDragUtil.MacDragState.isDragging) {
                            container?.tag = DropTag(901, DropTag.Type.ITEM_VIEW).apply { isEnabled = false }
                        } else {
                            container?.tag = null
                        }
                        val title = ResourceUtils2.getStringRes(FileManagerStringIds.string_cloud_disk)
                        val icon = DrawableResources.ic_cloud_file
                        container?.contentDescription = title
                        bindItem(container, title, icon)
                    } else {
                        container?.isGone = true
                    }
                }
                // The private safe has no entry in this panel.
                is StorageState.PrivateSafeStorage -> {}
            }
        }
    }

    /**
     * Fills a simple row that has only a title and an icon, then adds it to containers for
     * animation.
     */
    private fun bindItem(container: SideNavigationItemContainer?, title: String, icon: Int) {
        val titleView = container?.findViewById<TextView>(ViewIds.option_title)
        val iconView = container?.findViewById<ImageView>(ViewIds.option_icon)
        container?.isVisible = true
        titleView?.text = title
        titleView?.setTextColor(primaryColor)
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, icon))
        containers.add(container)
    }

    /**
     * Makes the row visible, sets its title and icon, lets helper render the size text and
     * progress bar, and adds the row to containers.
     */
    fun bindStorageItem(container: SideNavigationStorageContainer?, title: String, icon: Int, availableSize: Long, totalSize: Long) {
        val titleView = container?.findViewById<TextView>(ViewIds.title_item)
        val iconView = container?.findViewById<ImageView>(ViewIds.icon_item)
        val descView = container?.findViewById<TextView>(ViewIds.desc_item)
        val progress = container?.findViewById<HorizontalProgressBar>(ViewIds.space_progress)
        container?.isVisible = true
        titleView?.text = title
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, icon))
        helper.showSpaceSize(descView, progress, availableSize, totalSize, context)
        containers.add(container)
    }

    /**
     * Does nothing when the view is null. Otherwise it shows the section, sets up the list if
     * needed, and replaces the adapter's devices with one category per device.
     */
    fun bindRemoteDevices(v: View?, deviceList: List<DeviceState2>?) {
        if (v != null) {
            v.isVisible = true
            initRecyclerView(v)
            val itemList = ArrayList<SideCategory>()
            val remoteDeviceIcon = DrawableResources.ic_remote_device
            // Remote devices get consecutive ids starting after the group id 1010000
            deviceList?.forEachIndexed { index, device ->
                SideCategory(1010001 + index, 2).apply {
                    name = device.deviceName ?: ""
                    // itemCount carries the drawable resource id of the device icon, not a count.
                    itemCount = remoteDeviceIcon
                    // Every device row gets the group id as its position.
                    position = 1010000
                    // The row carries the device id in summary, its status in columnSpan and
                    // its link type in offset; the side list reads them back on a click.
                    summary = device.deviceId ?: ""
                    // A null device name or id becomes an empty string. state and linkType are
                    // copied as they are.
                    columnSpan = device.state
                    offset = device.linkType
                }.let {
                    itemList.add(it)
                }
            }
            adapter?.updateDevices(itemList)
        }
    }

    /**
     * Sets only the title and icon. The description and progress bar keep whatever an earlier bind
     * left in them, and the row is still added to containers.
     */
    fun bindSdcardChecking(container: SideNavigationStorageContainer?, icon: Int) {
        val titleView = container?.findViewById<TextView>(ViewIds.title_item)
        val iconView = container?.findViewById<ImageView>(ViewIds.icon_item)
        container?.isVisible = true
        titleView?.text = ResourceUtils2.getStringRes(FileManagerStringIds.sdcard_checking)
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, icon))
        containers.add(container)
    }
}
