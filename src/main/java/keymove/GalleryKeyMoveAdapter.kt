/*
 * Grid adapter that shows one thumbnail cell per ItemChild, with that item's checkbox state.
 * setItems replaces the list and rebinds every row. setImageSize sets the square edge that each
 * bind applies, so it takes effect only on rows bound after the call. A click on a cell passes the
 * cell view and its bind-time position to the registered OnRecyclerItemClickListener. Item ids
 * come from a hash of each file's lower-cased path.
 */
package keymove

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean as FileBean
import app.itemlist.ItemChild
import app.loader.OnRecyclerItemClickListener
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ImageLoaderUtils

class GalleryKeyMoveAdapter(val mContext: Context) :
    RecyclerView.Adapter<GalleryKeyMoveAdapter.GalleryViewHolder>() {

    /**
     * Null until setItems runs; the item count is 0 until then.
     */
    private var items: ArrayList<ItemChild>? = null
    /**
     * Cell edge applied to both width and height on each bind; 0 until setImageSize runs.
     */
    private var imageSize = 0
    private var listener: OnRecyclerItemClickListener? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // Falls back to NO_ID when the path is missing or empty; RecyclerView consults these ids
        // only when stable ids are enabled.
        return getKeyHashCode(position)?.toLong() ?: RecyclerView.NO_ID
    }

    /**
     * Paths that differ only in case, such as "/d/A.jpg" and "/d/a.jpg", get the same value, as
     * can unrelated paths whose hashes collide.
     */
    fun getKeyHashCode(position: Int): Int? {
        val path = items?.get(position)?.mFile?.path
        if (path.isNullOrEmpty()) {
            return null
        }
        // Lower-casing uses the default locale, so the resulting id can change with the device
        // language.
        return path.lowercase(java.util.Locale.getDefault()).hashCode()
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        return GalleryViewHolder(LayoutInflater.from(parent.context).inflate(MoveLayoutIds.key_move_gallery_item,
                parent, false))
    }

    fun setItems(list: ArrayList<ItemChild>) {
        this.items = list
        // The list is kept by reference, and a full data-set change rebinds every visible row.
        notifyDataSetChanged()
    }

    fun setImageSize(size: Int) {
        imageSize = size
    }

    fun setOnItemClickListener(listener: OnRecyclerItemClickListener) {
        this.listener = listener
    }

    inner class GalleryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View = view
        private val checkBox: COUICheckBox = rootView.findViewById(MoveViewIds.gallery_recycler_checkbox_item)
        private val image: ImageView = rootView.findViewById(MoveViewIds.gallery_recycler_img_item)
        /**
         * Nullable and accessed through safe calls, so a layout without this view does not break
         * binding.
         */
        private var gridCheckBoxBg: ImageView? = rootView.findViewById(MoveViewIds.grid_checkbox_bg)

        fun bindData(position: Int) {
            FileLogger.debugWithTag(TAG,
                    "bindTo: mData.size = ${items?.size}, position = $position")
            val item = items?.get(position) ?: return
            // The position is stored in the tag so that code holding only the view can recover it.
            rootView.tag = position
            val layoutParams = itemView.layoutParams
            // Makes the cell square at imageSize; the sizing is skipped when the view has no
            // layout params yet.
            if (layoutParams != null) {
                layoutParams.width = imageSize
                layoutParams.height = imageSize
            }
            // The click reports the position captured at this bind, not one looked up at click
            // time.
            rootView.setOnClickListener { listener?.onItemClick(rootView, position) }
            checkBox.state = item.getState()
            val fileBean: FileBean = item.mFile
            ImageLoaderUtils.getInstance().clearImage(mContext, image)
            ImageLoaderUtils.getInstance().displayThumbnail(fileBean, image, 0)
            image.visibility = View.VISIBLE
            checkBox.visibility = View.VISIBLE

            // The checkbox background is hidden only when the state equals 2 and shown for any
            // other value.
            if (checkBox.state == 2) {
                gridCheckBoxBg?.visibility = View.INVISIBLE
            } else {
                gridCheckBoxBg?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private const val TAG = "KeyMoveGalleryAdapter"
    }
}
