/*
 * Shows a local-storage search result as a large-list row, and hands remote items back to the base
 * FileBrowserLargeListVH behaviour. The detail line shows a size when the item is selected and a
 * source description otherwise. Both the size text and the application details get a source icon
 * appended through DetailShowHelper. Sizes are looked up in the base class's sizeCache; on a miss,
 * a SizeTextLoader task submitted to the base class's thread manager computes them.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import app.thread.NamedRunnable
import com.velvatra.common.DimenResources
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.oplus.filemanager.category.globalsearch.ui.CommonUtil
import java.lang.ref.WeakReference
import search.detail.DetailShowHelper

class StorageFileViewHolder(itemView: View, cornerRadius: Int): FileBrowserLargeListVH(itemView, cornerRadius, false) {

    companion object {
        fun create(parent: ViewGroup, cornerRadius: Int = 0): StorageFileViewHolder {
            val context = parent.context
            val itemView = LayoutInflater.from(context).inflate(FileBrowserLargeListVH.getLayoutId(), parent, false)
            // As in the other large-list holders, a radius of 0 means the default
            // file_list_bg_radius.
            val radius = if (cornerRadius == 0) {
                context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
            } else cornerRadius

            return StorageFileViewHolder(itemView, radius).apply {
                // Highlighting is turned on before the holder is returned.
                highlightEnabled = true
            }
        }
    }

    override fun bindDetail(fileDetail: TextView, data: BaseFileBean) {
        val context = fileDetail.context
        // Items for which CommonUtil.getFileType returns 1 keep the base class's detail text.
        if (isRemoteItem(context, data)) {
            super.bindDetail(fileDetail, data)
            return
        }
        // Local type 64 returns without touching the detail view.
        if (data.localType == 64) {
            return
        } else if (data.isSelected) {
            bindFileSize(fileDetail, data, sizeCache)
        } else {
            fileDetail.visibility = View.VISIBLE
            with(context) {
                // An empty source text is never assigned, so the view keeps its previous text in
                // that case.
                CommonUtil.getSourceSpannable(this, data).takeIf { it.isNotEmpty() }?.let {
                    fileDetail.text = it
                }
            }
        }
    }

    fun bindFileSize(sizeTv: TextView, data: BaseFileBean, sizeCache: HashMap<String, String>) {
        // The fields are joined without separators. For example, path /x/a.txt, size 10, modified
        // time 5 and hidden files shown give /x/a.txt105truestorage_dir.
        val key = data.path + data.size + data.dateModified + FileVisibility.isShowHiddenFiles() + "storage_dir"
        sizeCache[key]?.takeIf { it.isNotEmpty() }?.let {
            sizeTv.text = it
        } ?: run {
            // On a miss or an empty cached value the text is cleared before the task is submitted,
            // so no old size shows while the new one loads.
            sizeTv.text = ""
            threadManager.submitNormal(
                SizeTextLoader.createSizeTask(
                    sizeTv, data, key, sizeCache
                )
            )
        }
    }

    override fun formatApplicationDetail(
        context: Context,
        data: BaseFileBean,
        packageName: String?,
        version: String?
    ): CharSequence {
        val detail = super.formatApplicationDetail(context, data, packageName, version)
        return if (isRemoteItem(context, data)) {
            detail
        } else {
            DetailShowHelper.appendSourceIconDetail(context, data, detail)
        }
    }

    fun isRemoteItem(context: Context, data: BaseFileBean): Boolean {
        return 1 == CommonUtil.getFileType(context, data)
    }


    /**
     * Holds the TextView through a WeakReference, so a queued task does not keep the view
     * reachable.
     */
    class SizeTextLoader(
        reference: WeakReference<TextView>,
        data: BaseFileBean,
        key: String,
        sizeCache: HashMap<String, String>
    ) :
        FileBrowserLargeListVH.SizeTextTask(reference, data, key, sizeCache) {
        companion object {
            fun createSizeTask(
                sizeTextView: TextView,
                data: BaseFileBean,
                key: String,
                sizeCache: HashMap<String, String>
            ): NamedRunnable {
                val dynamicWeakReference = WeakReference(sizeTextView)
                return NamedRunnable(
                    SizeTextLoader(
                        dynamicWeakReference,
                        data, key, sizeCache
                    ), "StorageFileSearchLargeVH"
                )
            }
        }

        /**
         * Takes the base size text and appends the source icon detail to it.
         */
        override fun formatSizeText(
            context: Context,
            data: BaseFileBean,
            fileType: Int,
            fileSize: Long
        ): CharSequence {
            val detail = super.formatSizeText(context, data, fileType, fileSize)
            return DetailShowHelper.appendSourceIconDetail(context, data, detail)
        }
    }
}
