/*
 * Picker version of the album-set click handling. It checks the position, drops clicks that come
 * too fast, and skips non-MediaItem and type-109 entries. For the others it reports statistics and
 * sends the album's relative path, cover path and display name in a Bundle to an injected
 * ActivityCallbacks handler.
 */
package com.oplus.filemanager.category.albumset.ui

import android.os.Bundle
import app.activity.ActivityCallbacks
import app.animation.MediaUris
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils

class PickerAlbumSetFragmentViewModel : AlbumSetFragmentViewModel() {

    override fun onItemClick(activity: BaseVMActivity?, position: Int) {
        // A null list counts as size 0, so every position is rejected. With 5 items, only 0 to 4
        // pass.
        if (position < 0 || position >= (items.value?.fileList?.size ?: 0)) {
            FileLogger.debugWithTag("AlbumSetFragmentViewModel","onItemClick: position IndexOutOfBounds")
            return
        }
        // Throttled clicks are dropped silently, without logging.
        if (activity == null || FileManagerUtils.isClickTooFastAt(101)) {
            return
        }
        (items.value?.fileList?.get(position) as? MediaItem)?.let {
            // These entries, logged as tips, return before any statistics or navigation.
            if (it.mediaType == 109) {
                FileLogger.debugWithTag(
                    "AlbumSetFragmentViewModelPhoneSuggest",
                    "click tips , return"
                )
                return
            }
            // The URI is only logged; it is not put in the bundle.
            val uri = MediaUris.IMAGE_URI
            val bucketDate: String = it.relativePath
            val albumsetName: String? = it.displayName
            val path = it.path
            FileLogger.debugWithTag(
                "AlbumSetFragmentViewModel",
                "onItemClick: Uri=$uri, bucketDate=$bucketDate, albumsetName=$albumsetName path:$path"
            )
            StatisticsUtils.reportCategoryClick(activity, 1)
            OptimizeStatisticsUtil.reportClickPicFolderFile()
            val bundle = Bundle()
            bundle.putString("images_relative_path", bucketDate)
            bundle.putString("image_cover_path", it.path)
            bundle.putString("TITLE", it.displayName)
            // If the injector has no ActivityCallbacks, the safe call skips navigation, but the
            // statistics above have already been reported.
            Injector.injectFactory<ActivityCallbacks>()
                ?.handleResult(99, activity, bundle)
        }
    }
}
