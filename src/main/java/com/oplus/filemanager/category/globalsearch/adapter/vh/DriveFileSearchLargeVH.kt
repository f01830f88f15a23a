/*
 * Shows a cloud drive search result in the large list layout. It reuses FileBrowserLargeListVH
 * binding but overrides several parts: no duration text, a fixed size placeholder, a source icon
 * and label in the detail text, a cloud-status thumbnail, and no drag area. create inflates the
 * shared large-list layout, resolves the background radius, and turns off thumbnail and APK-detail
 * loading before the holder is returned.
 */
package com.oplus.filemanager.category.globalsearch.adapter.vh

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import app.base.DriveFileWrapper
import cloud2.CloudDriveNavigator
import com.velvatra.common.ColorResources
import com.velvatra.common.DimenResources
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import image.cache.ImageDisplayHolder
import search.detail.DrawableCache

class DriveFileSearchLargeVH(convertView: View, radius: Int) :
    FileBrowserLargeListVH(convertView, radius, false) {
    companion object {
        fun create(parent: ViewGroup, radius: Int = 0): DriveFileSearchLargeVH {
            val context = parent.context
            val view = LayoutInflater.from(parent.context).inflate(
                FileBrowserLargeListVH.getLayoutId(),
                parent, false
            )
            // A radius of 0 means "use file_list_bg_radius"; any other value is used as given.
            // Example: create(parent) takes the dimension, while create(parent, 12) uses 12.
            val bgRadius = if (radius == 0) {
                context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
            } else {
                radius
            }
            // The flags are set in apply, so they are in place before the caller binds any file.
            return DriveFileSearchLargeVH(view, bgRadius).apply {
                thumbnailFlag = false
                loadApkDetail = false
            }
        }
    }

    /**
     * Left empty, so nothing is written to the duration view for these results.
     */
    override fun bindDuration(durationTv: TextView, file: BaseFileBean) {
    }

    override fun bindDetail(detailTv: TextView, file: BaseFileBean) {
        // Beans that are not DriveFileWrapper leave the detail text as it already was.
        if (file !is DriveFileWrapper) return
        val mContext = detailTv.context
        // The same pixel size is used for both width and height, so the cached icon is square.
        val iconSize = detailTv.context.resources.getDimensionPixelSize(DimenResources.dimen_14dp)
        val label: Int
        val drawable: Drawable?
        if ("tencent" == file.source) {
            drawable = DrawableCache.getCachedDrawable(
                mContext, DrawableResources.ic_tencent_docs, iconSize, iconSize
            )
            label = FileManagerStringIds.tencent_docs
        } else {
            drawable = DrawableCache.getCachedDrawable(
                mContext, GlobalSearchDrawables.icon_calviro, iconSize, iconSize
            )
            label = FileManagerStringIds.calviro
        }

        // The relative start slot puts the icon before the text in both left-to-right and
        // right-to-left layouts.
        detailTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
            drawable, null, null, null
        )
        detailTv.setText(label)
        detailTv.compoundDrawablePadding = mContext.resources.getDimensionPixelSize(
            DimenResources.dimen_4dp
        )
    }

    /**
     * Returning false means no touch point on this row starts a drag.
     */
    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }

    override fun bindSizeOrPlaceholder(
        context: Context,
        textView: TextView,
        file: BaseFileBean,
        sizeCache: HashMap<String, String>
    ) {
        // The size is never computed here. Every file shows the same placeholder, whatever is in
        // sizeCache.
        textView.setText("--")
    }

    override fun bindThumbnail(
        context: Context,
        thumbnailImg: FileThumbView,
        detailTv: TextView,
        file: BaseFileBean
    ) {
        val navigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        // The cloud status is looked up by the file's localType through the injected navigator.
        val cloudStatus = navigator?.getCloudStatus(file.localType)

        // A status of 0 falls through to the base thumbnail binding. Otherwise the status value is
        // shown as a resource through the image displayer.
        if (cloudStatus != 0) {
            ImageDisplayHolder.getDisplayer().displayResId(
                context,
                cloudStatus,
                viewType,
                thumbnailImg
            )
            // Clears any background this recycled thumbnail view may still carry from an earlier
            // binding.
            thumbnailImg.setBackgroundResource(ColorResources.color_transparent)
        } else {
            super.bindThumbnail(context, thumbnailImg, detailTv, file)
        }
    }
}
