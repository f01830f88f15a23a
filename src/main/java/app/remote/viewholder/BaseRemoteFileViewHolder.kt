/*
 * Base holder for remote-device file rows in a selectable list. bind stores the file and choice
 * mode before delegating to the subclass's bindSelectionItem. isClickArea and isSelectArea read
 * that stored state to hit-test touches in screen coordinates against the whole row and the
 * checkbox, and they reject folders while in choice mode. The remaining helpers fill a
 * recent-folder badge, a detail line and a file extension for subclasses to use.
 */
package app.remote.viewholder

import android.content.Context
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.base.RemoteFileBean
import app.ui.DrawableMarginSpan
import com.oplus.filemanager.R.plurals as FileManagerPlurals
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.category.remotedevice.Dimens
import com.oplus.filemanager.category.remotedevice.Drawables

abstract class BaseRemoteFileViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {

    /**
     * Null until bind runs; a null value makes every folder check below treat the row as not a
     * folder.
     */
    private var mData: BaseFileBean? = null
    private var mIsChoiceMode: Boolean? = false

    fun isSelectable(): Boolean {
        // Folders are never selectable; an unbound holder counts as selectable, since a null
        // result is not equal to true.
        return mData?.isFolder() != true
    }

    override fun isClickArea(event: MotionEvent): Boolean {
        if (mIsChoiceMode == true && mData?.isFolder() == true) {
            FileLogger.debugWithTag(TAG, "isInClickArea choice and dir, return false")
            return false
        }

        val bounds = Rect()
        itemView.getGlobalVisibleRect(bounds)
        // Compares raw screen coordinates with the row's global visible rect, so scrolling or
        // partial clipping of the row is accounted for.
        var contain = bounds.contains(event.rawX.toInt(), event.rawY.toInt())
        FileLogger.debugWithTag(
            TAG,
            "isInClickArea X ${event.rawX}, Y ${event.rawY}, rect $bounds result $contain"
        )
        return contain
    }

    override fun isSelectArea(event: MotionEvent): Boolean {
        if (mIsChoiceMode == true && mData?.isFolder() == true) {
            FileLogger.debugWithTag(TAG, "isInSelectRegionImpl choice and dir, return false")
            return false
        }

        val iconArea = Rect()
        // With no checkBox the rect stays empty, and an empty Rect contains no point, so the
        // result is false.
        checkBox?.getGlobalVisibleRect(iconArea)
        val result = iconArea.contains(event.rawX.toInt(), event.rawY.toInt())
        FileLogger.debugWithTag(
            TAG,
            "isInSelectRegionImpl X ${event.rawX}, Y ${event.rawY}, rect $iconArea result $result"
        )
        return result
    }

    fun bind(
        context: Context,
        position: Int?,
        file: BaseFileBean,
        isChoiceMode: Boolean,
        selectionArray: List<*>,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // bindPosition takes the adapter's content count, while the position itself becomes the
        // selection key.
        bindPosition = adapter.contentCount
        selectionKey = position
        mData = file
        mIsChoiceMode = isChoiceMode
        // State is stored first so that touch hit tests after binding see this file and mode.
        bindSelectionItem(context, position, file, isChoiceMode, selectionArray, adapter)
    }

    abstract fun bindSelectionItem(
        context: Context,
        position: Int?,
        data: BaseFileBean,
        isChoiceMode: Boolean,
        list: List<*>,
        adapter: BaseSelectionRecycleAdapter
    )

    fun bindApkIcon(file: BaseFileBean, apkIcon: ImageView, isChoiceMode: Boolean) {
        val isRecentDir = Companion.isRecentFolder(file)
        // The badge appears only for recent-use remote folders; choice mode picks the grid icon,
        // otherwise the list icon.
        if (file.isFolder() && isRecentDir) {
            apkIcon.visibility = View.VISIBLE
            apkIcon.setImageResource(Companion.getIconRes(file, isChoiceMode))
        } else {
            apkIcon.visibility = View.GONE
        }
    }

    fun bindDetail(
        context: Context,
        file: BaseFileBean,
        detail: TextView,
        path: String,
        isChoiceMode: Boolean
    ) {
        // The cast throws ClassCastException for any bean that is not a RemoteFileBean.
        val remoteFile = file as RemoteFileBean
        file.apply {
            var szSize = ""
            var strDate = ""
            detail.text = ""
            if (file.isFolder()) {
                // A folder row shows its item count, e.g. 3 gives the "x items" plural for 3.
                // Other rows show the item path.
                val itemCount = remoteFile.folderFileNum
                szSize = MyApplication.getAppContext().resources.getQuantityString(
                    FileManagerPlurals.text_x_items,
                    itemCount,
                    itemCount
                )
            } else {
                szSize = StorageUtils.getItemPath(file)
            }
            val holderPath = detail.tag as? String
            val dateModified = file.dateModified
            // When the view's tag differs from path, the detail stays cleared to an empty string.
            if (path == holderPath) {
                // Choice mode shows the count or path together with the formatted modification
                // date; otherwise files get an icon-prefixed path and folders show only the count.
                if (isChoiceMode) {
                    strDate = FileManagerUtils.formatDateTime(context, dateModified)
                    detail.text = FileManagerUtils.formatSpannedPath(context, szSize, strDate)
                } else {
                    if (!file.isFolder()) {
                        detail.text = buildDetailText(context, szSize)
                    } else {
                        detail.text = szSize
                    }
                }
            }
        }
    }

    /**
     * A space inserted at index 0 carries the drawable span, so "a/b" becomes " a/b" with the icon
     * on range 0..1; if the drawable cannot be loaded, the plain path is returned.
     */
    private fun buildDetailText(context: Context, path: String): Spannable {
        var spannableBuilder: SpannableStringBuilder = SpannableStringBuilder(path)
        val margin =
            context.resources.getDimensionPixelSize(Dimens.grid_detail_icon_margin_start)
        val drawableResId = Drawables.remote_file_icon_detail
        val drawable = context.getDrawable(drawableResId)
        drawable?.let {
            val span = DrawableMarginSpan(it, 0, margin)
            spannableBuilder.insert(0, " ")
            // With exclusive-inclusive flags, text inserted right after the space stays inside the
            // span.
            val flags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            spannableBuilder.setSpan(
                span,
                0,
                1,
                flags
            )
        }
        return spannableBuilder
    }

    fun getFilePath(file: BaseFileBean): String {
        val remoteFile = file as RemoteFileBean
        // Returns the extension of the alias when one exists, otherwise of the display name, and
        // an empty string when no extension is found.
        return FileTypeUtils.getFileExtension(if (remoteFile.hasAlias()) remoteFile.alias else remoteFile.displayName).orEmpty()


    }

    companion object {
        private const val TAG = "BaseRemoteFileVH"

        /**
         * Returns 0 for anything that is not a recent-use remote folder.
         */
        fun getIconRes(file: BaseFileBean, isChoiceMode: Boolean): Int {
            if (file is RemoteFileBean && file.isRecentUseDir()) {
                if (isChoiceMode) {
                    return Drawables.recent_folder_icon_grid
                } else {
                    return Drawables.recent_folder_icon_list
                }
            }
            return 0
        }

        fun isRecentFolder(file: BaseFileBean): Boolean {
            if (file is RemoteFileBean) {
                return file.isRecentUseDir()
            }
            return false
        }
    }
}
