/*
 * Shared binding for cloud drive list and grid rows. Subclasses implement bindItem, and callers go
 * through bindWithSelection, which records the position before delegating. A thumbnail is chosen
 * by looking up the item's localType in a static SparseIntArray. A hit shows that drawable through
 * the image displayer, and a miss falls back to the generic file thumbnail loader. The same table
 * is read by CloudDocumentLargeListHolder through getIconResource. bindFileSize shows the
 * formatted modification date, and updateJumpImage sets the visibility of the jump mark from the
 * directory flag, choice mode and animation state.
 */
package cloud.prilaria.ui

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.FileThumbView
import com.oplus.filemanager.melvirex.CloudDriveDrawables
import image.cache.ImageDisplayHolder

abstract class BaseFileViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {
    abstract fun bindItem(
        context: Context,
        position: Int?,
        data: BaseFileBean,
        isEditing: Boolean,
        selectionArray: MutableList<*>,
        adapter: BaseSelectionRecycleAdapter
    )

    fun bindWithSelection(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isEditing: Boolean,
        selectionArray: MutableList<*>,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // The position, which may be null, is stored as the selection key before the subclass
        // binds, so the key always matches the row being bound.
        selectionKey = position
        bindItem(context, position, file, isEditing, selectionArray, adapter)
    }

    /**
     * Despite its name, the base version shows the formatted modification date, not a size. It
     * forces the view visible on every bind.
     */
    open fun bindFileSize(context: Context, detailTv: TextView, dateModified: Long){
        detailTv.setVisibility(View.VISIBLE)
        detailTv.setText(
            FileManagerUtils.formatDateTime(context, dateModified)
        )

    }

    /**
     * Load corresponding icon for cloud-specific file types
     * @param context Context
     * @param iconView Icon view to display the drawable
     * @param localType File type
     * @return Whether a special icon was set
     */
    fun tryLoadIcon(
        context: Context,
        iconView: FileThumbView,
        localType: Int,
        radius: Int
    ): Boolean {
        // SparseIntArray.get returns 0 for keys not in iconMap, so 0 means there is no special
        // icon and the caller must load a normal thumbnail.
        val resId = getIconResource(localType)
        if (resId == 0) {
            return false
        }
        ImageDisplayHolder.getDisplayer().displayResId(context, resId, radius, iconView)
        // The background is reset to transparent so that any background left on the reused view
        // does not show around the fixed icon.
        iconView.setBackgroundResource(ColorResources.color_transparent)
        return true
    }

    companion object {
        /**
         * The table is built lazily on first use and shared by every holder. It maps nine
         * localType keys to drawable resource ids. CloudDocumentListHolder treats the key
         * 1895825419 as a directory.
         */
        val iconMap: SparseIntArray by lazy {
            SparseIntArray().apply {
                put(1895825411, CloudDriveDrawables.ic_calviro_otl)
                put(1895825412, CloudDriveDrawables.ic_calviro_ksheet)
                put(1895825413, CloudDriveDrawables.ic_calviro_dbt)
                put(1895825419, CloudDriveDrawables.ic_calviro_share_folder)
                put(1895825414, CloudDriveDrawables.ic_tencent_form)
                put(1895825415, CloudDriveDrawables.ic_tencent_mind)
                put(1895825416, CloudDriveDrawables.ic_tencent_flowchart)
                put(1895825417, CloudDriveDrawables.ic_tencent_smart_sheet)
                put(1895825418, CloudDriveDrawables.ic_tencent_smart_canvas)
            }
        }

        /**
         * Get corresponding icon resource ID based on file type
         * @param localType File type
         * @return Icon resource ID, returns 0 if not supported
         */
        fun getIconResource(localType: Int): Int = iconMap.get(localType)
    }

    /**
     * Padding is applied before either branch, so both the fixed icon and the loaded thumbnail get
     * it. For example, localType 4 gets the file_list_image_padding dimension, while localType
     * 1895825411 gets padding 0 and its table icon.
     */
    fun bindThumbnail(
        context: Context,
        imageView: FileThumbView,
        localType: Int,
        data: BaseFileBean,
        radius: Int
    ) {
        // Thumbnail padding only for types 4 and 16
        val padding = if (localType == 4 ||
            localType == 16
        ) {
            // getDimension returns a float, and toInt truncates it to whole pixels.
            MyApplication.getInstance().getResources()
                .getDimension(DimenResources.file_list_image_padding).toInt()
        } else {
            0
        }
        // Padding is set on every bind, including 0, so a reused view from a type 4 or 16 row does
        // not keep its padding.
        imageView.setPadding(padding, padding, padding, padding)
        
        // Try to set special icons for cloud-specific types
        if (tryLoadIcon(context, imageView, localType, radius)) {
            // On a table hit the generic loader is skipped entirely, including clearImage.
            return
        }
        
        // Fall back to default thumbnail loading
        val helper = FileImageLoader.getInstance()
        // The previous image is cleared before the new thumbnail request, so a reused view starts
        // empty.
        helper.clearImage(context, imageView)
        helper.displayThumbnail(
            data, imageView,
            0,
            radius,
            1,
            true,
            true
        )
    }

    fun updateJumpImage(
        jumpImg: View,
        isDir: Boolean,
        choiceMode: Boolean,
        animating: Boolean
    ) {
        // isDir is recorded as a tag on the view, then used as the starting visibility that the
        // branches below may override.
        jumpImg.setTag(IdResources.mark_dir, isDir)
        jumpImg.setVisibility(if (isDir) View.VISIBLE else View.INVISIBLE)
        // In choice mode, visibility is forced to INVISIBLE only when no animation runs; while
        // animating, the isDir-based value is left alone. Outside choice mode, directories are
        // shown, and non-directories stay INVISIBLE either way.
        if (choiceMode) {
            if (!animating) {
                jumpImg.setVisibility(View.INVISIBLE)
            }
        } else if (isDir) {
            jumpImg.setVisibility(View.VISIBLE)
        } else if (!animating) {
            jumpImg.setVisibility(View.INVISIBLE)
        }
    }
}
