/*
 * Base for view holders that draw cloud-document rows. Callers go through bind, which calls
 * updateKey with the position and then hands every argument to the subclass's onBind. Subclasses
 * fill the row with the shared helpers: loadThumbnail sets padding, tries the special-icon table
 * and otherwise falls back to FileImageLoader. showSize writes a formatted size, and
 * setJumpImageVisibility shows the jump view for directories. All holders share one icon table,
 * kept in the companion.
 */
package com.oplus.filemanager.melvirex.ui.vh

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView

import com.velvatra.common.AppContext
import com.oplus.filemanager.R.color as Color
import com.oplus.filemanager.R.dimen as Dimen
import com.oplus.filemanager.R.id as Id
import app.base.BaseFileBean
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.base.BaseViewHolder
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.view.FileThumbView

import image.cache.ImageDisplayHolder

import resources.DriveDrawable

abstract class BaseCloudDocumentVH(convertView: View) : BaseViewHolder(convertView) {

    companion object {
        // Maps special cloud document file types to their icon resources
        private val specialIconRes: Lazy<SparseIntArray> = lazy {
            // Built by lazy on the first getIconMap call and reused after that; lazy's default
            // mode synchronizes this first build across threads.
            val res = SparseIntArray()
            res.put(1895825411, DriveDrawable.ic_calviro_otl)
            res.put(1895825412, DriveDrawable.ic_calviro_ksheet)
            res.put(1895825413, DriveDrawable.ic_calviro_dbt)
            res.put(1895825419, DriveDrawable.ic_calviro_share_folder)
            res.put(1895825414, DriveDrawable.ic_tencent_form)
            res.put(1895825415, DriveDrawable.ic_tencent_mind)
            res.put(1895825416, DriveDrawable.ic_tencent_flowchart)
            res.put(1895825417, DriveDrawable.ic_tencent_smart_sheet)
            res.put(1895825418, DriveDrawable.ic_tencent_smart_canvas)
            res
        }

        fun getIconMap() = specialIconRes.value
    }

    abstract fun onBind(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isSelected: Boolean,
        selectedArray: MutableList<Int>,
        adapter: BaseSelectionRecycleAdapter
    )

    fun loadSpecialIcon(
        context: Context,
        imageView: FileThumbView,
        fileType: Int,
        id: Int
    ): Boolean {
        // SparseIntArray.get returns 0 for a key it does not hold, so 0 means this file type has
        // no special icon and the caller must load a normal one.
        val key = getIconMap().get(fileType)
        if (key == 0) {
            return false
        }

        // The id is passed through to the displayer together with the resource found in the table.
        ImageDisplayHolder.getDisplayer().displayResId(context, key, id, imageView)

        // A transparent background replaces any background the view had before, behind the special
        // icon.
        val bgRes = Color.color_transparent
        imageView.setBackgroundResource(bgRes)
        return true
    }

    fun bind(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isSelected: Boolean,
        selectedArray: MutableList<Int>,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // updateKey runs before onBind, so the subclass binds after the holder has taken the new
        // position, which may be null.
        updateKey(position)
        onBind(context, position, file, isSelected, selectedArray, adapter)
    }

    open fun showSize(context: Context, detailTv: TextView, size: Long) {
        detailTv.visibility = View.VISIBLE
        detailTv.text = FileSizeUtils.formatSize(context, size)
    }

    fun loadThumbnail(
        context: Context,
        imageView: FileThumbView,
        fileType: Int,
        data: BaseFileBean,
        id: Int
    ) {
        var padding = 0
        // Only types 4 and 16 get the dimension padding; every other type resets it to zero, so
        // padding left by an earlier bind does not carry over.
        if (fileType == 4 || fileType == 16) {
            padding =
                AppContext.getAppContext().resources.getDimension(Dimen.file_list_image_padding).toInt()
        }
        // Padding is applied before the special-icon check, so special icons get it too.
        imageView.setPadding(padding, padding, padding, padding)
        if (loadSpecialIcon(context, imageView, fileType, id)) {
            return
        }
        // Clears what the loader last drew on this view before asking it for the file's icon.
        FileImageLoader.getInstance().clearImage(context, imageView)
        FileImageLoader.getInstance()
            .displayFileIcon(data, imageView, 0, id, 1, true, true, showCorner = true)
    }

    fun setJumpImageVisibility(
        jumpImg: View,
        isDir: Boolean,
        isSelectionMode: Boolean,
        isSetGone: Boolean
    ) {
        // The isDir flag is stored as a tag under mark_dir in every mode, for code that reads the
        // view's tags later.
        jumpImg.setTag(Id.mark_dir, isDir)
        jumpImg.visibility = if (isDir) View.VISIBLE else View.INVISIBLE
        // Example: a directory in selection mode with isSetGone true stays VISIBLE from the first
        // assignment, and with isSetGone false turns INVISIBLE; a non-directory ends INVISIBLE in
        // every case.
        if (isSelectionMode) {
            if (!isSetGone) jumpImg.visibility = View.INVISIBLE
        } else {
            if (isDir) {
                jumpImg.visibility = View.VISIBLE
            } else {
                if (!isSetGone) jumpImg.visibility = View.INVISIBLE
            }
        }
    }
}
