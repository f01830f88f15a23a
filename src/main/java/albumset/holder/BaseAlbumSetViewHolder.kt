/*
 * Base class for album-set list holders: subclasses supply bindFile, and bindTo forwards to it.
 * buildItem turns a MediaItem into a BaseFileBean and handles the card-case folder on its own.
 * loadDetail counts items on a worker thread and posts the number back to the detail TextView,
 * using the view's tag to drop stale results.
 */
package albumset.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.compat2.MediaStoreQuery
import app.thread.NamedRunnable
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaItem
import com.oplus.filemanager.category.albumset.AlbumSetCardPath
import java.util.Locale

abstract class BaseAlbumSetViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {

    abstract fun bindFile(context: Context, file: MediaItem, threadManager: ThreadManager)

    fun bindTo(context: Context, file: MediaItem, threadManager: ThreadManager) {
        bindFile(context, file, threadManager)
    }

    companion object {
        fun buildItem(file: MediaItem, context: Context): BaseFileBean {
            val item = BaseFileBean()
            // For the card-case folder, the display name comes from a resource and is also written
            // back into the MediaItem, so both objects show the same label.
            if (file.relativePath == context.getString(AlbumSetCardPath.album_set_card_case_path)) {
                item.displayName = context.resources.getString(FileManagerStringIds.card_case)
                item.localType = 1536
                file.displayName = item.displayName
            } else {
                item.displayName = file.displayName
                item.localType = file.kind
            }
            item.path = file.path
            // dateModified is filled from the item's dateAdded.
            item.dateModified = file.dateAdded
            return item
        }
    }

    fun setCountText(mDetail: TextView?, adCount: Int) {
        if (mDetail != null) {
            // Formats with the default locale, so 12 prints in that locale's digits.
            val countStr = String.format(Locale.getDefault(), "%d", adCount)
            mDetail.text = countStr
        }
    }

    fun loadDetail(threadManager: ThreadManager, file: MediaItem, mDetail: TextView, key: String, ss: Array<String>?) {
        // The tag is set before the task is submitted; the check in the posted block compares
        // against it, so a holder rebound to another key ignores this older count.
        mDetail.tag = key
        threadManager.submitNormal(NamedRunnable({
            val imageCount: Int
            try {
                imageCount =
                    if (ss != null && !ss.contains("*/*") && !ss.contains("image/*")) {
                        // 通过筛选得到的MimeCount
                        file.getMatchCount(ss)
                    } else {
                        // 取的张数是所有后缀名拼接的MimeCount
                        MediaStoreQuery.getMediaType(key)
                    }
                file.mediaId = imageCount
            } catch (e: Exception) {
                FileLogger.errorWithTag("BaseAlbumSetVH", "cursorImage err : " + e.message)
                return@NamedRunnable
            }

            // The count is computed off the main thread, so the text update is posted back to the
            // view.
            mDetail.post {
                if (key == mDetail.tag as? String) {
                    setCountText(mDetail, imageCount)
                }
            }
        }, "BaseAlbumSetVH"))
    }
}
