/*
 * Shows remote devices as rows of a side-panel RecyclerView, with every row a
 * SideEditTextOptionHolder inflated from one layout. updateDevices replaces the whole list. At
 * bind time each item's columnSpan is read as a connection status code. That code sets the title
 * text, the name and status colors and an optional online icon. Holders that implement the
 * animation listener are registered with the shared ExpandCollapseAnimator while attached, so they
 * follow its expand/collapse state.
 */
package com.oplus.filemanager.parentchild.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutIds
import app.sidebar.SideCategory
import app.ui.collapse.ExpandCollapseAnimator
import callback.OnItemViewCallback
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.parentchild.viewholder.SideEditTextOptionHolder
import com.oplus.filemanager.R.attr as ColorRes
import com.velvatra.common.utils.ColorUtils

/**
 * 侧边栏远程设备列表适配器。
 */
class SideNavigationAdapter(
    private val context: Context,
    private val activity: ComponentActivity,
    private val animationHelper: ExpandCollapseAnimator,
    private val onItemViewCallback: (OnItemViewCallback<SideCategory>),
) : DiffAdapter() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type comes from layoutType, but onCreateViewHolder ignores viewType, so every type
     * gets the same holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].layoutType
    }

    fun getDeviceList(): List<SideCategory> {
        return items
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Holders of any other type are left unbound.
        val editTextOptionHolder = holder as? SideEditTextOptionHolder
        editTextOptionHolder?.let {
            // Overwrites the item's own title with the status string, so the shared list object is
            // mutated on every bind; for example, columnSpan 3 makes the title the connecting
            // string.
            item.title = getStatusText(item.columnSpan)
            // Passes the animator's current expanded state so a freshly bound row starts in the
            // right state before any listener callback arrives.
            it.bind(item, animationHelper.isExpanded, onItemViewCallback)
            applyNameColor(it, item)
            applyStatusStyle(it, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SideEditTextOptionHolder(
            context,
            activity,
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.item_side_remote_device,
                parent,
                false
            )
        )
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            // Paired with the removal in onViewRecycled, so a recycled holder stops receiving
            // expand/collapse callbacks.
            animationHelper.addListener(holder, animationHelper.isExpanded)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ExpandCollapseAnimator.AnimationListener) {
            animationHelper.removeListener(holder)
        }
    }

    /**
     * 0：离线，1：可连接，3：连接中，其余视为已连接。
     */
    fun getStatusText(status: Int): String {
        // Codes 0, 1 and 3 have their own strings; 2 and any unlisted value, such as -1 or 7, fall
        // through to connected.
        return when (status) {
            0 -> MyApplication.getContext().resources.getString(
                FileManagerStringIds.offline
            )

            1 -> MyApplication.getContext().resources.getString(
                FileManagerStringIds.connectable
            )

            3 -> MyApplication.getContext().resources.getString(
                FileManagerStringIds.connecting
            )

            else -> MyApplication.getContext().resources.getString(FileManagerStringIds.connected)
        }
    }

    /**
     * A null list is ignored and the old rows stay; otherwise the whole list is replaced and fully
     * redrawn without diffing.
     */
    fun updateDevices(newList: List<SideCategory>?) {
        newList?.let {
            this.items = it
            notifyDataSetChanged()
        }
    }

    private fun applyNameColor(
        editTextOptionHolder: SideEditTextOptionHolder,
        item: SideCategory
    ) {
        // Only offline (0) dims the name to the secondary label color; every other code uses
        // primary.
        val color: Int =
            if (item.columnSpan == 0) {
                ColorUtils.getColor(
                    editTextOptionHolder.titleView.context,
                    ColorRes.couiColorLabelSecondary
                )
            } else {
                ColorUtils.getColor(
                    editTextOptionHolder.titleView.context,
                    ColorRes.couiColorLabelPrimary
                )
            }
        editTextOptionHolder.titleView.setTextColor(color)
    }

    private fun applyStatusStyle(editTextOptionHolder: SideEditTextOptionHolder, item: SideCategory) {
        // The status line is one step dimmer than the name: tertiary when offline, secondary
        // otherwise.
        editTextOptionHolder.subtitleView.setTextColor(
            if (item.columnSpan == 0) ColorUtils.getColor(
                editTextOptionHolder.subtitleView.context,
                ColorRes.couiColorLabelTertiary
            ) else ColorUtils.getColor(
                editTextOptionHolder.subtitleView.context,
                ColorRes.couiColorLabelSecondary
            )
        )
        // 状态为 2 时显示在线状态图标
        val drawable: Drawable? = when (item.columnSpan) {
            2 -> ContextCompat.getDrawable(context, DrawableResources.ic_remote_device_online_status)
            else -> null
        }
        // Places the icon on the start side: right in RTL layouts, left otherwise.
        if (FileManagerUtils.isRtl()) {
            editTextOptionHolder.subtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            editTextOptionHolder.subtitleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        // Padding is set on every bind, even when no icon is shown.
        editTextOptionHolder.subtitleView.compoundDrawablePadding = context.resources.getDimensionPixelSize(
            DimenResources.dimen_6dp
        )
    }
}
