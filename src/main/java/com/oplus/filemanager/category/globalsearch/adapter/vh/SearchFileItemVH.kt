/*
 * Reuses the large list file row to show search results. create inflates the shared layout and
 * substitutes the file_list_bg_radius dimension when the radius is 0. It also turns off thumbnail
 * and APK detail loading on the new holder. The overrides never report a drag area and hide the
 * duration. They rewrite the detail line only for RemoteFileBean items when searchKeyword is set,
 * so the keyword must be assigned before binding.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseFileBean
import app.base.RemoteFileBean
import com.velvatra.common.DimenResources
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables

class SearchFileItemVH(convertView: View, cornerRadius: Int) : FileBrowserLargeListVH(convertView, cornerRadius, false) {
    companion object {
        fun create(parent: ViewGroup, cornerRadius: Int = 0): SearchFileItemVH {
            val context = parent.context
            return SearchFileItemVH(
                LayoutInflater.from(context).inflate(FileBrowserLargeListVH.getLayoutId(), parent, false),
                if (cornerRadius == 0) {
                    context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
                } else {
                    cornerRadius
                }
            ).apply {
                // Set inside apply so both flags are in place before the holder's first bind.
                thumbnailFlag = false
                loadApkDetail = false
            }
        }
    }

    var searchKeyword: String = ""

    override fun isDragArea(event: MotionEvent): Boolean = false

    override fun bindDuration(durationTv: TextView, file: BaseFileBean) {
        // 不显示时长
    }

    override fun bindDetail(detailTv: TextView, file: BaseFileBean) {
        if (file is RemoteFileBean) {
            // This override does not call the base detail binding. So non-remote files, and remote
            // files while searchKeyword is empty, get no change to detailTv here.
            if (searchKeyword.isNotEmpty()) {
                detailTv.visibility = View.VISIBLE
                val context = detailTv.context
                detailTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(detailTv.context, GlobalSearchDrawables.ic_remote_pc), null, null, null
                )
                detailTv.compoundDrawablePadding = context.resources.getDimensionPixelSize(DimenResources.dimen_4dp)
                // For a selected item, folderFileNum both picks the plural form and fills the
                // format, so 1 gives the singular text. The item count is then combined with the
                // keyword by formatSpannedPath. An unselected item shows only the keyword.
                if (file.isSelected) {
                    val detail = context.resources.getQuantityString(
                        StringResources.text_x_items,
                        file.folderFileNum,
                        file.folderFileNum
                    )
                    detailTv.text = FileManagerUtils.formatSpannedPath(context, searchKeyword, detail)
                } else {
                    detailTv.text = searchKeyword
                }
            }
        }
    }
}
