/*
 * Feeds a two-level expandable list of move candidates: each group row is a ListPrimary and each
 * child row is a DownloadItemBatch, kept as a parallel list of lists indexed by group position.
 * Until setItems is called, both count overrides report zero. The create and bind overrides send
 * group rows to GroupViewHolder and child rows to ChildViewHolder, which read the shared lists
 * through getGroupItem and getChildItem. Checkbox clicks are not handled here. They are forwarded
 * with their positions to listeners the caller registers, and each bind reads the checkbox state
 * back from the item via getState.
 */
package keymove

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean as FileBean
import app.itemlist.DownloadItemBatch
import app.itemlist.ItemChild
import app.itemlist.ListPrimary
import app.itemlist.ListSecond
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.garberex.appcompat.rotateview.COUIRotateView
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.ImageLoaderUtils

class ExpandableKeyMoveAdapter : COUIExpandableRecyclerView.b_2() {

    companion object {}

    /**
     * Outer list of group rows; while it is null every group lookup returns null and the group
     * count is zero.
     */
    private var groupItems: ArrayList<ListPrimary>? = null

    /**
     * childItems[g] holds the children of groupItems[g]. The two lists must line up by index,
     * because group and child lookups use the same group position.
     */
    private var childItems: ArrayList<ArrayList<DownloadItemBatch>>? = null

    /**
     * Optional; when unset, a group checkbox click is dropped by the safe call in the holder.
     */
    private var parentListener: ParentCheckBoxClickListener? = null

    private var childListener: ChildCheckBoxClickListener? = null

    /**
     * Returns null only when no data has been set; on a set list an out-of-range position throws
     * from ArrayList.get, which is why both holders check bounds before calling this.
     */
    fun getChildItem(
        groupPosition: Int,
        childPosition: Int
    ): DownloadItemBatch? {
        val childItemList: ArrayList<DownloadItemBatch>? = childItems?.get(groupPosition)
        return childItemList?.get(childPosition)
    }

    fun getGroupItem(groupPosition: Int): ListPrimary? {
        return groupItems?.get(groupPosition)
    }

    fun setChildCheckBoxClickListener(childCOUICheckBoxClickListener: ChildCheckBoxClickListener) {
        childListener = childCOUICheckBoxClickListener
    }

    /**
     * Keeps the caller's lists by reference rather than copying them, so later changes to those
     * lists show up on the next bind. Both fields are replaced before u() runs.
     */
    fun setItems(groupItems: ArrayList<ListPrimary>,
                 childItems: ArrayList<ArrayList<DownloadItemBatch>>) {

        this.groupItems = groupItems
        this.childItems = childItems
        u()
    }

    fun setParentCheckBoxClickListener(parentCOUICheckBoxClickListener: ParentCheckBoxClickListener) {
        parentListener = parentCOUICheckBoxClickListener
    }

    // Number of groups
    override fun g(): Int {
        return groupItems?.size ?: 0
    }

    // Number of children in a group
    override fun h(groupPosition: Int): Int {
        return childItems?.get(groupPosition)?.size ?: 0
    }

    // Creates a group view holder
    override fun t(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Inflated with attachToRoot false so that RecyclerView attaches the row itself; the child
        // factory below does the same.
        return GroupViewHolder(LayoutInflater.from(parent.context).inflate(
            MoveLayoutIds.key_move_primary_item,
            parent, false))
    }

    // Creates a child view holder
    override fun a(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return ChildViewHolder(LayoutInflater.from(parent.context).inflate(
            MoveLayoutIds.a_key_to_move_child_item,
            parent, false))
    }

    // Binds a group view holder
    override fun c(
        groupPosition: Int,
        isExpanded: Boolean,
        holder: RecyclerView.ViewHolder
    ) {
        (holder as GroupViewHolder).bindData(groupPosition, isExpanded)
    }

    // Binds a child view holder
    override fun i(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        holder: RecyclerView.ViewHolder?
    ) {
        (holder as ChildViewHolder).bindData(groupPosition, childPosition)
    }

    /**
     * The listener of parent
     */
    interface ParentCheckBoxClickListener {
        /**
         * groupAdapterPosition receives the group position captured when the row was last bound.
         */
        fun onParentCheckBoxClick(cb: View, groupAdapterPosition: Int)
    }

    /**
     * The listener of children
     */
    interface ChildCheckBoxClickListener {
        /**
         * Both positions are the ones captured at bind time, not looked up again at click time.
         */
        fun onChildCheckBoxClick(cb: View, groupAdapterPosition: Int, childAdapterPosition: Int)
    }

    /**
     * Finds its views once at construction; bindData then reuses them for whichever group the
     * recycled row is bound to.
     */
    private inner class GroupViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val context: Context = MyApplication.getContext()
        private val icon: ImageView = v.findViewById<ImageView>(MoveViewIds.group_file_icon)
        private val name: TextView = v.findViewById<TextView>(MoveViewIds.group_file_name)
        private val detail: TextView = v.findViewById<TextView>(MoveViewIds.group_file_detail)
        private val checkBox: COUICheckBox = v.findViewById<COUICheckBox>(MoveViewIds.group_file_checkbox)
        private var indicatorView: COUIRotateView = v.findViewById(MoveViewIds.group_indicator_image)

        fun bindData(groupPosition: Int, isExpanded: Boolean) {
            // With groupItems null the bound is 0, so every position returns early and the row
            // keeps whatever it showed from its previous bind.
            if (groupPosition >= (groupItems?.size
                    ?: 0)) {
                return
            }
            val item: ListPrimary = getGroupItem(groupPosition) ?: return
            // A group with an empty title becomes a blank placeholder: all five views turn
            // INVISIBLE, so they keep their space, and no click listener is attached.
            if (item.getTitle().isEmpty()) {
                icon.visibility = View.INVISIBLE
                name.visibility = View.INVISIBLE
                detail.visibility = View.INVISIBLE
                checkBox.visibility  = View.INVISIBLE
                indicatorView.visibility = View.INVISIBLE
            } else {
                // The listener captures groupPosition, so it reports the position from this bind
                // until the next rebind replaces it.
                checkBox.setOnClickListener(View.OnClickListener {
                    parentListener?.onParentCheckBoxClick(it, groupPosition)
                })
                checkBox.state = item.getState()

                val count = item.getItemCount()
                // The plural form is chosen from count, and count also fills the placeholder; for
                // example, 1 picks the singular form and 3 the plural form.
                val add =
                    context.resources.getQuantityString(StringResources.text_x_items, count, count)

                // In RTL the left-to-right marks (U+200E) around the formatted size keep its
                // digits and unit in left-to-right order; two spaces separate the size from the
                // item count.
                detail.text = if (FeatureUtils.isRtl()) {
                    "\u200E" + FeatureUtils.formatByteSize(item.getSize()) + "\u200E" + "  " + add
                } else {
                    FeatureUtils.formatByteSize(item.getSize()) + "  " + add
                }

                // Views are reset to VISIBLE because a recycled holder may have been blanked by an
                // earlier bind of an empty-title group.
                checkBox.visibility  = View.VISIBLE
                detail.visibility = View.VISIBLE
                loadIcon(item)
                icon.visibility = View.VISIBLE
                name.visibility = View.VISIBLE
                name.text = item.getTitle()
                // The indicator is hidden, though it keeps its space, for groups without children,
                // and it shows the expanded state passed into the bind.
                indicatorView.visibility = if(item.getChildren().isEmpty()) View.INVISIBLE else View.VISIBLE
                indicatorView.setExpanded(isExpanded)
            }
        }

        /**
         * Load icon.
         *
         * @param model the model
         */
        private fun loadIcon(model: ListPrimary) {
            // The icon is picked by comparing the title with localized strings, so it relies on
            // titles being built from those same resources. A title matching none of the five
            // leaves the image view unchanged.
            when (model.getTitle()) {
                context.getString(FileManagerStringIds.string_photos) -> {
                    icon.setImageResource(DrawableResources.ic_file_image)
                }

                context.getString(FileManagerStringIds.string_videos) -> {
                    icon.setImageResource(DrawableResources.ic_file_video)
                }

                context.getString(FileManagerStringIds.string_audio) -> {
                    icon.setImageResource(DrawableResources.ic_file_audio)
                }

                context.getString(FileManagerStringIds.string_documents) -> {
                    icon.setImageResource(DrawableResources.ic_file_doc)
                }

                context.getString(FileManagerStringIds.string_apk) -> {
                    icon.setImageResource(DrawableResources.ic_file_apk)
                }
            }
        }
    }

    /**
     * A child is either a single file (ItemChild) or a sub-group (ListSecond), and the row
     * switches between two sets of views depending on which one it is.
     */
    private inner class ChildViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(MoveViewIds.child_file_icon)
        private val context: Context = MyApplication.getAppContext()
        private val name: TextView = view.findViewById(MoveViewIds.child_file_name)
        private val detail: TextView = view.findViewById(MoveViewIds.child_file_detail)
        private val jumpPhotoMark: ImageView = view.findViewById(MoveViewIds.jump_photo_mark)
        private val photoDetail: TextView = view.findViewById(MoveViewIds.child_photo_detail)
        private val photoName: TextView = view.findViewById(MoveViewIds.child_photo_name)
        private val sizeText: TextView = view.findViewById(MoveViewIds.child_file_size)
        private val checkBox: COUICheckBox = view.findViewById(MoveViewIds.child_file_checkbox)


        fun bindData(groupPosition: Int, childPosition: Int) {
            // Both indices are checked before the lookup, so out-of-range positions return without
            // touching the views.
            if (groupPosition >= (childItems?.size
                    ?: 0) || childPosition >= (childItems?.get(groupPosition)?.size ?: 0)
            ) {
                return
            }
            val item: DownloadItemBatch = getChildItem(groupPosition, childPosition)
                ?: return
            checkBox.setOnClickListener(View.OnClickListener { v ->
                childListener?.onChildCheckBoxClick(v, groupPosition, childPosition)
            })
            // File row: shows the name and the size. photoName and sizeText are GONE so they take
            // no space, while photoDetail and jumpPhotoMark stay INVISIBLE.
            if (item is ItemChild) {
                checkBox.state = item.getState()
                loadIcon(item)
                name.text = item.mFile.displayName
                detail.text = if (FeatureUtils.isRtl()) {
                    "\u200E" + FeatureUtils.formatByteSize(item.mFile.size) + "\u200E"
                } else {
                    FeatureUtils.formatByteSize(item.mFile.size)
                }
                photoName.visibility = View.GONE
                sizeText.visibility = View.GONE

                checkBox.visibility = View.VISIBLE
                icon.visibility = View.VISIBLE
                name.visibility = View.VISIBLE
                detail.visibility = View.VISIBLE
                photoDetail.visibility = View.INVISIBLE
                jumpPhotoMark.visibility = View.INVISIBLE
            } else if(item is ListSecond){
                checkBox.state = item.getState()
                val count  = item.getChildren().size
                val add =
                    context.resources.getQuantityString(StringResources.text_x_items, count, count)

                // Same RTL wrapping as the group row, but with three spaces before the item count.
                sizeText.text = if (FeatureUtils.isRtl()) {
                    "\u200E" + FeatureUtils.formatByteSize(item.getSize()) + "\u200E" + "   " + add
                } else {
                    FeatureUtils.formatByteSize(item.getSize()) + "   " + add
                }

                photoDetail.text = if (FeatureUtils.isRtl()) {
                    context.getString(FileManagerStringIds.akey_already_chosen) + "   " + "\u200E" + FeatureUtils.formatByteSize(item.getTimestamp()) + "\u200E"
                } else {
                    context.getString(FileManagerStringIds.akey_already_chosen) + "   " + FeatureUtils.formatByteSize(item.getTimestamp())
                }

                this.jumpPhotoMark.visibility = if(item.getChildren().size == 0) View.INVISIBLE else View.VISIBLE

                checkBox.visibility = View.VISIBLE

                detail.visibility = View.INVISIBLE
                photoDetail.visibility = View.VISIBLE
                sizeText.visibility = View.VISIBLE

                photoName.text = item.getTitle()
                photoName.visibility = View.VISIBLE

                jumpPhotoMark.visibility = if(item.getChildren().size == 0) View.INVISIBLE else View.VISIBLE
                name.visibility = View.GONE
                icon.visibility = View.GONE
            }
        }

        /**
         * Load icon.
         *
         * @param model the model
         */
        private fun loadIcon(model: ItemChild) {
            // Clears the view before loading so that a recycled row does not keep the previous
            // file's thumbnail while the new one loads.
            val fileBean: FileBean = model.mFile
            ImageLoaderUtils.getInstance().clearImage(context, icon)
            ImageLoaderUtils.getInstance().displayThumbnail(fileBean, icon, 0)
        }
    }
}
