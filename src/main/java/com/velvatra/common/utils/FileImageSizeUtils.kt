/*
 * Picks pixel sizes for file thumbnails and icons in grid and list layouts, and tracks the
 * horizontal list margin for the current window. Icon sizes are read from dimension resources
 * once, when the object is first used. updateListMargin and updateWideLayoutMargin write the
 * shared margin state that getListMargin and getWideListMargin read, so the getters reflect
 * whichever update ran last. The thumbnail methods choose a size from the file's localType, mime
 * type or wrapper view type and write it into the view's current layout params.
 */
package com.velvatra.common.utils

import android.content.Context
import android.text.TextUtils
import android.util.Size
import app.animation.DisplayUtils
import app.base.BaseFileBean
import preview3.PreviewState
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.view.FileThumbView
import com.velvatra.thumbnail.ThumbnailManager

object FileImageSizeUtils {
    /**
     * These are read through the application context when the object is initialised, so a later
     * configuration change leaves them unchanged.
     */
    val gridVideoImageSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_video_image_size)
    val gridApkImageSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_apk_image_size)
    val gridDefaultIconSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_default_icon_size)
    val gridDocThumbnailSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_doc_thumbnail_size)
    val gridDirIconSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_grid_dir_icon_size)
    val listVideoImageSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_video_image_size)
    val listApkImageSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_apk_image_size)
    val listDefaultIconSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_default_icon_size)
    val listDocThumbnailSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_doc_thumbnail_size)
    val listDirIconSize = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.file_list_dir_icon_size)
    val mainImageWidth = MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.main_image_width)
    /**
     * Starts at 16 dp and is replaced by updateListMargin; the wide value stays fixed at 24 dp.
     */
    private var listMarginPx = MyApplication.getContext().resources?.getDimensionPixelSize(DimenResources.dimen_16dp) ?: 0
    private var listMarginWidePx = MyApplication.getContext().resources?.getDimensionPixelSize(DimenResources.dimen_24dp) ?: 0
    /**
     * This is only the initial value; updateWideLayoutMargin and the small-screen path of
     * updateListMargin overwrite it.
     */
    private var useWideLayoutMargin = PreviewState.isPreviewEnabled() && !WindowUtils.isSmallScreen(MyApplication.getContext())
    /**
     * Starts at 1 and is overwritten by every updateListMargin call, including the small-screen
     * early return.
     */
    private var sideStatus: Int = 1
    /**
     * Nothing in this object sets it back to false; only updateListMargin sets it to true, and
     * callers may also write it directly because it is public.
     */
    var isSmallWindowLayout = false

    /**
     * Only side status 2 outside a small window gets the fixed 24 dp margin; any other status uses
     * the margin last computed by updateListMargin.
     */
    fun getListMargin(): Int {
        return if (sideStatus != 2 || isSmallWindowLayout) listMarginPx else listMarginWidePx
    }

    /**
     * While the flag is on, this reads 20 dp from resources on every call; otherwise it falls back
     * to the computed list margin.
     */
    fun getWideListMargin(): Int {
        return if (useWideLayoutMargin) {
            MyApplication.getContext().resources?.getDimensionPixelSize(DimenResources.dimen_20dp) ?: 0
        } else {
            listMarginPx
        }
    }

    fun updateWideLayoutMargin(enable: Boolean) {
        useWideLayoutMargin = enable
    }

    /**
     * Stores the side state first. On a small screen it then forces 16 dp and turns the wide
     * margin off before returning. Otherwise it converts the window width to dp, subtracting the
     * side width when the status is 1, and classifies the result to pick the margin.
     */
    fun updateListMargin(act: BaseVMActivity, sideWidth: Int, sideState: Int, isWideLayout: Boolean = true) {
        sideStatus = sideState
        if (WindowUtils.isSmallScreen(act)) {
            listMarginPx = act.resources?.getDimensionPixelSize(DimenResources.dimen_16dp) ?: 0
            FileLogger.debugWithTag("FileImageVHUtils", "changedListMargin small")
            isSmallWindowLayout = true
            useWideLayoutMargin = false
            return
        }
        // With a 2000 px window and a 400 px side panel, status 1 converts 1600 px to dp and any
        // other status converts the full 2000 px.
        val windowWidth = ViewUtils2.getScreenSize(act).x
        // Side status 1 takes the side width away from the available width
        val dpWidth = if (sideStatus == 1) {
            DisplayUtils.pxToDp(MyApplication.getContext(), windowWidth - sideWidth)
        } else {
            DisplayUtils.pxToDp(MyApplication.getContext(), windowWidth)
        }
        val windowType = WindowUtils.getWindowTypeByDp(dpWidth, 0)
        FileLogger.debugWithTag("FileImageVHUtils", "changedListMargin windowWidth=$windowWidth, sideWidth=$sideWidth, sideStatus=$sideStatus, widthDp=$dpWidth, windowType: $windowType")
        // Type 1 always yields 16 dp. When isWideLayout is true, type 3 yields 40 dp and other
        // types yield 24 dp; when it is false, both fall back to 16 dp.
        listMarginPx = when (windowType) {
            1 -> act.resources?.getDimensionPixelSize(DimenResources.dimen_16dp) ?: 0
            3 -> if (isWideLayout) act.resources?.getDimensionPixelSize(DimenResources.dimen_40dp) ?: 0 else act.resources?.getDimensionPixelSize(DimenResources.dimen_16dp) ?: 0
            else -> if (isWideLayout) act.resources?.getDimensionPixelSize(DimenResources.dimen_24dp) ?: 0 else act.resources?.getDimensionPixelSize(DimenResources.dimen_16dp) ?: 0
        }
    }

    /**
     * Any type other than 2 gets the default grid icon size, without checking the mime type or
     * thumbnail support.
     */
    fun updateFileGridIconSize(imageView: FileThumbView, file: BaseFileBean) {
        val fileType = file.localType
        val layoutParams = imageView.layoutParams
        // Type 2 uses the directory icon size
        if (fileType == 2) {
            layoutParams.height = gridDirIconSize
            layoutParams.width = gridDirIconSize
        } else {
            layoutParams.height = gridDefaultIconSize
            layoutParams.width = gridDefaultIconSize
        }
    }

    fun updateFileListIconSize(imageView: FileThumbView, file: BaseFileBean) {
        val fileType = file.localType
        val layoutParams = imageView.layoutParams
        // Type 2 uses the directory icon size
        if (fileType == 2) {
            layoutParams.height = listDirIconSize
            layoutParams.width = listDirIconSize
        } else {
            layoutParams.height = listDefaultIconSize
            layoutParams.width = listDefaultIconSize
        }
    }

    /**
     * A null path returns before touching the params, so the view keeps whatever size it already
     * had.
     */
    fun updateGridThumbSize(context: Context, imageView: FileThumbView, file: BaseFileBean) {
        val filePath = file.path
        val fileType = file.localType
        if (filePath == null) {
            FileLogger.debugWithTag("FileImageVHUtils", "updateFileGridImgSize path null")
            return
        }
        val layoutParams = imageView.layoutParams
        // Branches are tried top to bottom, so the DRM check wins over all type checks. The
        // document branch applies only when document thumbnails are supported; otherwise a
        // document type falls through to the later checks.
        when {
            // Size depends on the mime type of the content
            fileType == FileTypeHelper.TYPE_DRM -> {
                val fileMime = FileTypeHelper.getMimeType(context, filePath)
                if (!TextUtils.isEmpty(fileMime)) {
                    // Video and image mime types get the video thumbnail size, and other or empty
                    // mime types get the default icon size; isEmpty has already ruled out null, so
                    // the !! assertion holds.
                    if (fileMime!!.startsWith("video/") || fileMime.startsWith("image/")) {
                        layoutParams.height = gridVideoImageSize
                        layoutParams.width = gridVideoImageSize
                    } else {
                        layoutParams.height = gridDefaultIconSize
                        layoutParams.width = gridDefaultIconSize
                    }
                } else {
                    layoutParams.height = gridDefaultIconSize
                    layoutParams.width = gridDefaultIconSize
                }
            }
            fileType == 4 || fileType == 16 -> {
                layoutParams.height = gridVideoImageSize
                layoutParams.width = gridVideoImageSize
            }
            FileTypeHelper.isDocType(fileType) && ThumbnailManager.isDocThumbnailSupported(context) -> {
                layoutParams.height = gridDocThumbnailSize
                layoutParams.width = gridDocThumbnailSize
            }
            fileType == 64 -> {
                layoutParams.height = gridApkImageSize
                layoutParams.width = gridApkImageSize
            }
            fileType == 2 -> {
                layoutParams.height = gridDirIconSize
                layoutParams.width = gridDirIconSize
            }
            else -> {
                layoutParams.height = gridDefaultIconSize
                layoutParams.width = gridDefaultIconSize
            }
        }
        FileLogger.debugWithTag("FileImageVHUtils", "updateFileGridImgSize ${file.displayName} ${Size(layoutParams.width, layoutParams.height)}")
    }

    /**
     * Mirrors the grid version with list dimensions plus one extra branch on the wrapper view
     * type; a null path again leaves the size untouched.
     */
    fun updateListThumbSize(context: Context, imageView: FileThumbView, file: BaseFileBean) {
        val filePath = file.path
        val fileType = file.localType
        if (filePath == null) {
            FileLogger.debugWithTag("FileImageVHUtils", "updateFileListImgSize path null")
            return
        }
        val layoutParams = imageView.layoutParams
        when {
            // Size depends on the mime type of the content
            fileType == FileTypeHelper.TYPE_DRM -> {
                val fileMime = FileTypeHelper.getMimeType(context, filePath)
                if (!TextUtils.isEmpty(fileMime)) {
                    if (fileMime!!.startsWith("video/") || fileMime.startsWith("image/")) {
                        layoutParams.height = listVideoImageSize
                        layoutParams.width = listVideoImageSize
                    } else {
                        layoutParams.height = listDefaultIconSize
                        layoutParams.width = listDefaultIconSize
                    }
                } else {
                    layoutParams.height = listDefaultIconSize
                    layoutParams.width = listDefaultIconSize
                }
            }
            // This is checked after DRM but before any type check, so wrapper view type 107
            // overrides the type-based size of every non-DRM file with the main image width.
            file.fileWrapperViewType == 107 -> {
                layoutParams.height = mainImageWidth
                layoutParams.width = mainImageWidth
            }
            fileType == 4 || fileType == 16 -> {
                layoutParams.height = listVideoImageSize
                layoutParams.width = listVideoImageSize
            }
            FileTypeHelper.isDocType(fileType) && ThumbnailManager.isDocThumbnailSupported(context) -> {
                layoutParams.height = listDocThumbnailSize
                layoutParams.width = listDocThumbnailSize
            }
            fileType == 64 -> {
                layoutParams.height = listApkImageSize
                layoutParams.width = listApkImageSize
            }
            fileType == 2 -> {
                layoutParams.height = listDirIconSize
                layoutParams.width = listDirIconSize
            }
            else -> {
                layoutParams.height = listDefaultIconSize
                layoutParams.width = listDefaultIconSize
            }
        }
        FileLogger.debugWithTag("FileImageVHUtils", "updateFileListImgSize ${file.displayName} ${Size(layoutParams.width, layoutParams.height)}")
    }
}
