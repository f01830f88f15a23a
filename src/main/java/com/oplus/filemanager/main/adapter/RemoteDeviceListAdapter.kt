/*
 * Adapts a list of CategoryItem entries to RecyclerView rows that show a remote device's name, its
 * connection status and an icon shown only when there is room. setData replaces the whole list and
 * rebinds every row. Item ids hash each item's summary, or fall back to its position when the
 * summary is empty. setEditMode drives one shared ExpandCollapseAnimator. Holders register with it
 * when attached and unregister when recycled, so rows on screen switch look through onToggleStart,
 * while rows bound later read isExpanded. Clicks reach the registered listener with the holder's
 * current layout position.
 */
package com.oplus.filemanager.main.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import filemanager.category.CategoryItem
import app.ui.collapse.ExpandCollapseAnimator
import com.velvatra.common.utils.ColorUtils
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.SmoothRoundedCornersConstraintLayout
import com.velvatra.common.viewholder.PressScaleViewHolder
import app.loader.OnRecyclerItemClickListener
import com.oplus.filemanager.R.dimen as DimenIds
import app.res.LayoutIds
import app.res.ViewIds
import com.oplus.filemanager.R.attr as ColorRes

class RemoteDeviceListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "MainRemoteDeviceListAdapter"

        /**
         * Values of CategoryItem.rank. Rank 2 has no text of its own: it shows the connected text
         * plus the online drawable.
         */
        private const val OFFLINE = 0

        private const val CONNECTABLE = 1

        private const val CAN_SHOW_ONLINE_ICON = 2

        private const val CONNECTING = 3
    }

    private var itemClickListener: OnRecyclerItemClickListener? = null

    private val dataList = mutableListOf<Any>()

    private val editModeHelper = ExpandCollapseAnimator()

    override fun getItemCount() = dataList.size

    /**
     * Returns -1 for a position outside the list.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position) ?: return -1

        return getItemKey(item, position).toLong()
    }

    private fun getItem(position: Int): CategoryItem? {
        // The element is cast without a check, so an element that is not a CategoryItem throws
        // ClassCastException.
        return if (position >= 0 && position < dataList.size) dataList[position] as CategoryItem else null
    }

    fun getItemKey(item: CategoryItem, position: Int): Int {
        val deviceID = item.summary

        return if (deviceID.isNullOrEmpty()) {
            // An Int's hashCode is the value itself, so the row at position 3 gets key 3.
            val key = position.hashCode()
            FileLogger.debugWithTag(TAG, "getItemKey isNullOrEmpty: $key")
            key
        } else {
            val code = deviceID.hashCode()
            FileLogger.debugWithTag(TAG, "getItemKey deviceID: $code")
            code
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemoteDeviceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutIds.main_remote_device_list_item, parent, false)
        return RemoteDeviceViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as RemoteDeviceViewHolder, position)
    }

    fun bindItem(holder: RemoteDeviceViewHolder, position: Int) {
        // Passes the animator's current state so that rows bound after a toggle match rows already
        // on screen.
        holder.bind(dataList[position] as CategoryItem, editModeHelper.isExpanded)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        handleViewAttached(holder as RemoteDeviceViewHolder)
    }

    fun handleViewAttached(holder: RemoteDeviceViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Registers with the current expanded state at attach time; handleViewRecycled removes the
        // same holder again.
        editModeHelper.addListener(
            holder,
            editModeHelper.isExpanded,
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        handleViewRecycled(holder as RemoteDeviceViewHolder)
    }

    fun handleViewRecycled(holder: RemoteDeviceViewHolder) {
        super.onViewRecycled(holder)
        editModeHelper.removeListener(holder)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: MutableList<Any>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        this.itemClickListener = onRecyclerItemClickListener
    }

    fun setEditMode(enter: Boolean) {
        // The state is set before toggle, so registered holders receive the new value in
        // onToggleStart.
        editModeHelper.isExpanded = enter
        editModeHelper.toggle()
    }

    inner class RemoteDeviceViewHolder(convertView: View) : PressScaleViewHolder(convertView), ExpandCollapseAnimator.AnimationListener {

        private val itemLayout = itemView.findViewById<SmoothRoundedCornersConstraintLayout>(
            ViewIds.main_remote_device_item,
        )
        val nameView = itemView.findViewById<TextView>(ViewIds.remote_device_name)
        val statusView = itemView.findViewById<TextView>(ViewIds.remote_device_status)
        val titleView = itemView.findViewById<TextView>(ViewIds.remote_device_title)
        val macIconView = itemView.findViewById<ImageView>(ViewIds.remote_mac_icon)

        fun bind(data: CategoryItem, isExpanded: Boolean) {
            itemLayout.edit = isExpanded
            // While in edit mode, touch on the row is disabled.
            touchDisabled = isExpanded
            bindName(data)
            bindStatus(data)
            updateMacIconVisibility()
            // layoutPosition is read at click time, not bind time, so a row that has moved since
            // binding still reports where it is now.
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(itemView, layoutPosition)
            }
        }

        private fun bindName(categoryItem: CategoryItem) {
            nameView.text = categoryItem.name
        }

        private fun bindStatus(categoryItem: CategoryItem) {
            statusView.text = getStatusText(categoryItem.rank)

            // Rank 0 (offline) uses the tertiary label color; every other rank uses the secondary
            // one.
            statusView.setTextColor(
                ColorUtils.getAttrColor(
                    statusView.context,
                    if (categoryItem.rank == 0) {
                        ColorRes.couiColorLabelTertiary
                    } else {
                        ColorRes.couiColorLabelSecondary
                    },
                ),
            )

            val onlineStatusDrawable =
                if (categoryItem.rank == CAN_SHOW_ONLINE_ICON) {
                    ContextCompat.getDrawable(
                        statusView.context,
                        DrawableResources.ic_remote_device_online_status,
                    )
                } else {
                    null
                }
            // setCompoundDrawablesWithIntrinsicBounds takes absolute left and right, so the start
            // side is chosen by hand: right in RTL, left otherwise.
            if (FileManagerUtils.isRtl()) {
                statusView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    onlineStatusDrawable,
                    null,
                )
            } else {
                statusView.setCompoundDrawablesWithIntrinsicBounds(
                    onlineStatusDrawable,
                    null,
                    null,
                    null,
                )
            }
            // Padding between the drawable and the text; it is applied even when no drawable is
            // set.
            statusView.compoundDrawablePadding =
                statusView.context.resources.getDimensionPixelSize(
                    DimenResources.dimen_6dp,
                )
        }

        /**
         * Any rank other than 0, 1 or 3 falls to the connected text.
         */
        private fun getStatusText(status: Int): String {
            return when (status) {
                OFFLINE -> MyApplication.getContext().resources.getString(
                    FileManagerStringIds.offline,
                )

                CONNECTABLE -> MyApplication.getContext().resources.getString(
                    FileManagerStringIds.connectable,
                )

                CONNECTING -> MyApplication.getContext().resources.getString(
                    FileManagerStringIds.connecting,
                )

                else -> MyApplication.getContext().resources.getString(
                    FileManagerStringIds.connected,
                )
            }
        }

        /**
         * Heights are only known after layout, so the check waits for a global layout pass. The
         * listener removes itself on the first call, so each bind checks once.
         */
        private fun updateMacIconVisibility() {
            nameView.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    nameView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val titleH = titleView.height
                    val titleMarginTop =
                        (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    val nameH = nameView.height
                    val statusH = statusView.height
                    val listItemItemH = MyApplication.getContext().resources.getDimensionPixelSize(
                        DimenIds.main_storage_height,
                    )
                    // Space left in the item after the title (with its top margin), the name and
                    // the status. For example, 200 − 40 − 10 − 50 − 30 leaves 70.
                    val remainH = listItemItemH - titleH - titleMarginTop - nameH - statusH

                    val itemHG = MyApplication.getContext().resources.getDimensionPixelSize(
                        DimenResources.dimen_42dp,
                    )
                    val marginBottom =
                        (macIconView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

                    val height = itemHG + marginBottom
                    FileLogger.debugWithTag(
                        TAG,
                        ("" + "setRemoteMacIconVisible " + "remainH $remainH" + ", " + "height $height" + ""),
                    )
                    // The icon is shown only if the leftover space fits the icon height plus its
                    // bottom margin. For example, 70 ≥ 42 + 8 shows it, while a leftover of 45
                    // hides it.
                    if (remainH >= height) {
                        macIconView.setVisibility(
                            View.VISIBLE,
                        )
                    } else {
                        macIconView.setVisibility(View.GONE)
                    }
                }
            })
        }

        /**
         * The animator calls this when edit mode flips. It sets the same two flags that bind sets,
         * so rows already on screen follow without rebinding.
         */
        override fun onToggleStart(expanded: Boolean) {
            itemLayout.edit = expanded
            touchDisabled = expanded
        }

        override fun onProgressChanged(progress: Float, expanded: Boolean) {
            // 不需要
        }
    }
}
