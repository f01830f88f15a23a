/*
 * Shows the secondary parts of a file row: an app or folder icon beside the entry, and a detail
 * line with either an item count or a location, optionally joined with a formatted date.
 * showApkIcon picks the icon. Paths equal to the shared Downloads or Documents folder get a fixed
 * drawable, and other qualifying files get a loaded thumbnail. showFileDetail reads a size cache
 * that the caller shares, and on a miss computes the text on the IO dispatcher of the activity's
 * lifecycleScope, then writes the cache and the view through detail.post. The caller must set
 * detail.tag to the same path before calling, or the computed text is dropped. Subclasses feed
 * selection state into the count through getSelectionList and getSelectionPaths.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseFileBrowserViewHolder(convertView: View, dark: Boolean = true) :
    BaseNormalViewHolder(convertView, dark) {

    var isSelected = false

    /**
     * Matches only the exact folder path, ignoring case, so a child file or the same path with a
     * trailing separator does not match.
     */
    open fun isDownloadOrDocumentFile(file: BaseFileBean): Boolean {
        return file.path.equals(downloads, ignoreCase = true)
            || file.path.equals(documents, ignoreCase = true)
    }

    /**
     * Returns 0 for any other path. showApkIcon calls this only after isDownloadOrDocumentFile is
     * true, so overrides should keep the two methods in agreement.
     */
    open fun getFileIconRes(file: BaseFileBean): Int {
        return when {
            file.path.equals(downloads, true) -> R.drawable.main_category_download
            file.path.equals(documents, true) -> R.drawable.ic_file_doc
            else -> 0
        }
    }

    /**
     * Default null, passed straight through to the filtered count in showFileDetail.
     */
    open fun getSelectionPaths(): Array<String>? {
        return null
    }

    /**
     * Items may be BaseFileBean or String. showFileDetail reduces both to paths and drops anything
     * else.
     */
    open fun getSelectionList(): List<*>? {
        return null
    }

    fun showApkIcon(file: BaseFileBean, apkIcon: ImageView, downgrade: Boolean = false) {
        val fileType = file.localType
        val packageName = file.originPackage
        FileLogger.debug(
            TAG,
            "showApkIconIfNeed apkIcon = $apkIcon file.mLocalType = $fileType file.originPackage = $packageName"
        )

        val isDownloadOrDocument = isDownloadOrDocumentFile(file)
        // Visibility is set in both branches because a recycled icon view keeps its previous state
        // otherwise.
        if (fileType == 2 && (!packageName.isNullOrEmpty() || isDownloadOrDocument)) {
            apkIcon.visibility = View.VISIBLE
            if (isDownloadOrDocument) {
                apkIcon.setImageResource(getFileIconRes(file))
                return
            }

            // The thumbnail request carries the package name as its path instead of the file's own
            // path.
            val applicationInfoBaseFile = BaseFileBean()
            applicationInfoBaseFile.path = file.originPackage
            FileImageLoader.getInstance().loadThumbnail(applicationInfoBaseFile, apkIcon, {
                FileLogger.debug(TAG, "showApkIconIfNeed")
            }, downgrade)
        } else {
            apkIcon.visibility = View.GONE
        }
    }

    fun showFileDetail(
        context: Context,
        file: BaseFileBean,
        detail: TextView,
        path: String,
        sizeCache: HashMap<*, *>,
        showRelativeTime: Boolean
    ) {
        // The cast is unchecked, so the caller must pass a map of String keys to String values.
        @Suppress("UNCHECKED_CAST")
        val sizeCache = sizeCache as HashMap<String, String>
        val dateModified = file.dateModified
        // The key joins path, size, date and the hidden-files flag without separators. For
        // example, path /a, size 10, date 5 and flag false give "/a105false", so toggling hidden
        // files misses the cache.
        val content = sizeCache[path + file.size + dateModified + FileVisibility.isShowHiddenFiles()]

        // Clears the text first so a recycled row does not show the previous item's detail while
        // the new one is computed.
        if (content.isNullOrEmpty()) {
            detail.text = ""
            // Without a BaseVMActivity the line stays empty and nothing is cached.
            val activity = context as? BaseVMActivity ?: return
            val lifecycleScope = activity.lifecycleScope ?: return
            // Compute the detail text off the main thread, then show it only if the view still belongs to this path
            lifecycleScope.launch(Dispatchers.IO) {
                // Selected files show how many items they contain, and all other files show their
                // location.
                val detailText = if (file.isSelected) {
                    val hidden = FileVisibility.isShowHiddenFiles()
                    val count = JavaFileHelper.countFilteredFiles(
                        file,
                        !hidden,
                        getSelectionList()?.mapNotNull { (it as? BaseFileBean)?.path ?: it as? String },
                        getSelectionPaths()
                    )
                    // Uses the application context here because this runs off the main thread.
                    // count serves both as the plural selector and as the format argument.
                    MyApplication.getAppContext().resources.getQuantityString(
                        R.plurals.text_x_items,
                        count,
                        count
                    )
                } else {
                    StorageUtils.getItemPath(file)
                }
                detail.post {
                    // The holder may have been rebound to another path while the work ran. In that
                    // case the result is neither cached nor shown.
                    if (detail.tag != path) {
                        return@post
                    }

                    val fileDate = file.dateModified
                    // The cache is written only inside post, on the view's thread. The key uses
                    // the date read at this moment.
                    sizeCache[path + file.size + fileDate + FileVisibility.isShowHiddenFiles()] = detailText
                    // A date of 0 counts as absent, so only the detail text is shown.
                    if (showRelativeTime && fileDate != 0L) {
                        detail.text = FileManagerUtils.formatSpannedPath(
                            context,
                            detailText,
                            FileManagerUtils.formatDateTime(context, fileDate)
                        )
                    } else {
                        detail.text = detailText
                    }
                }
            }
        } else {
            // Same formatting as the asynchronous path, applied at once to the cached text.
            if (showRelativeTime && dateModified != 0L) {
                detail.text = FileManagerUtils.formatSpannedPath(
                    context,
                    content,
                    FileManagerUtils.formatDateTime(
                        context,
                        dateModified
                    )
                )
            } else {
                detail.text = content
            }
        }
    }

    companion object {
        private const val TAG = "BaseFileBrowserVH"

        /**
         * Lazy, so the external storage root is read on first use and then kept for the process.
         */
        private val downloads by lazy {
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DOWNLOADS
        }

        private val documents by lazy {
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DOCUMENTS
        }
    }
}
