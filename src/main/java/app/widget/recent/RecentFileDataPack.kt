/*
 * Fills a recent-files card widget through a DSLCoder, choosing by recentFiles.index between the
 * item list and tip states. In the list, each TransferProgress item gets view ids with its index
 * substituted. Each one receives a background, a font-scaled name size, and an icon that prefers a
 * generated thumbnail exposed by share uri. It also gets a duration for special items and a click
 * that reopens it by index. Tip states set a scaled text size and a click that opens this app's
 * file manager entry.
 */
package app.widget.recent

import android.content.Context
import android.content.Intent
import android.view.View
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.StorageUtils
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.cardwidget.util.getCardType
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.StartActivityClickEntity
import app.fileutil.createShareUri
import app.fileutil.isSpecialItem
import fontscale.FontScaleUtils
import app.labels.CardWidgetThumbnailGenerator
import app.labels.ThumbnailPathUtils
import app.transfer.ItemSelection
import app.transfer.TransferProgress
import java.io.File

class RecentFileDataPack(
    private val recentFiles: ItemSelection,
    private val widgetCode: String,
    private val context: Context
) : BaseDataPack() {

    /**
     * Returns -1 with no context or resources. Otherwise it passes the dimension's pixel size, the
     * current font scale and round to FontScaleUtils.getScaledSize.
     */
    private fun scaledDimension(resId: Int, packContext: Context?, round: Int): Float {
        if (packContext == null) {
            return -1.0f
        }
        val resources = packContext.resources ?: return -1.0f
        return FontScaleUtils.getScaledSize(
            resources.getDimensionPixelSize(resId),
            resources.configuration.fontScale,
            round
        )
    }

    /**
     * Appends "px" to the float. A missing context therefore yields "-1.0px".
     */
    private fun getPxString(resId: Int, packContext: Context?): String =
        "${scaledDimension(resId, packContext, 2)}px"

    /**
     * The index goes out as a string param, so it must match the order bindItems uses for the same
     * list.
     */
    private fun bindOpenFileClick(coder: DSLCoder, viewId: String, index: Int) {
        val clickConfig = StartActivityClickEntity()
        clickConfig.packageName = MyApplication.getAppContext().packageName
        clickConfig.action = "com.oplus.filemanager.cardwidget.open.file"
        clickConfig.category = "android.intent.category.DEFAULT"
        clickConfig.setParams("index", index.toString())
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK then clears
        // that task first.
        clickConfig.addFlag(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        coder.setOnClick(viewId, clickConfig)
    }

    private fun bindDuration(coder: DSLCoder, viewId: String, item: TransferProgress) {
        // Non-special items hide the duration view.
        if (!item.isSpecialItem()) {
            coder.setVisibility(viewId, View.GONE)
            return
        }
        coder.setVisibility(viewId, View.VISIBLE)
        // Integer division: a doneSize of 90500 is formatted from 90.
        coder.setTextViewText(viewId, StorageUtils.formatDuration(item.doneSize / 1000L))
    }

    private fun bindBackground(coder: DSLCoder, viewId: String, item: TransferProgress) {
        val cardType = getCardType(widgetCode)
        // These card types draw no item background
        if (cardType == 222220026 || cardType == 222220029) {
            return
        }
        coder.setBackground(viewId, item.message)
    }

    private fun bindIcon(coder: DSLCoder, viewId: String, item: TransferProgress) {
        // An unsupported type, a missing thumbnail or an empty thumbnail file falls back to
        // item.path.
        if (ThumbnailPathUtils.isSupportedType(item.state)) {
            CardWidgetThumbnailGenerator.generate(item.state, item.sourceId, item.startTime, item.totalSize)
            val thumbnailPath = ThumbnailPathUtils.getThumbnailPath(item.sourceId, item.startTime, item.totalSize)
            val thumbnailFile = File(thumbnailPath)
            if (thumbnailFile.exists() && thumbnailFile.length() > 0L) {
                // The thumbnail file is wrapped in a share uri naming the listed packages, and its
                // string form becomes the image resource.
                val uri = createShareUri(
                    context = context,
                    file = thumbnailFile,
                    packageNames = arrayOf(
                        "com.coloros.assistantscreen",
                        "com.android.launcher",
                        "com.oppo.launcher"
                    )
                )
                coder.setImageViewResource(viewId, uri.toString())
                return
            }
        }
        coder.setImageViewResource(viewId, item.path)
    }

    private fun bindName(coder: DSLCoder, viewId: String, item: TransferProgress) {
        coder.setCustomData(
            viewId,
            "textSize",
            getPxString(DimenResources.font_size_12, context)
        )
        coder.setTextViewText(viewId, item.fileName)
    }

    /**
     * Indexes count only TransferProgress items. For items [A, other, B], B binds to the item_1_
     * ids and gets click index 1. The container view receives both the background and the click.
     */
    private fun bindItems(coder: DSLCoder) {
        // View ids carry the item index in place of '#'
        recentFiles.items.filterIsInstance<TransferProgress>().forEachIndexed { index, item ->
            bindBackground(coder, "item_#_container".replace("#", index.toString()), item)
            bindName(coder, "item_#_file_name_text".replace("#", index.toString()), item)
            bindIcon(coder, "item_#_file_icon".replace("#", index.toString()), item)
            bindDuration(coder, "file_#_duration_tv".replace("#", index.toString()), item)
            bindOpenFileClick(coder, "item_#_container".replace("#", index.toString()), index)
        }
    }

    /**
     * Builds the click target shared by both tip states, which opens the file manager in this app.
     */
    private fun buildOpenFilemanagerEntry(): StartActivityClickEntity =
        StartActivityClickEntity().apply {
            packageName = MyApplication.getAppContext().packageName
            action = "oplus.intent.action.filemanager.OPEN_FILEMANAGER"
            category = "android.intent.category.DEFAULT"
            addFlag(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

    /**
     * Any state other than 0, 1 or 3 binds nothing.
     */
    private fun bindEmptyState(coder: DSLCoder, state: Int) {
        val entry = buildOpenFilemanagerEntry()
        when (state) {
            // States 0 and 1 show the missing permission tip
            0, 1 -> {
                coder.setCustomData(
                    "no_permission_tip_tv",
                    "textSize",
                    getPxString(DimenResources.font_size_12, context)
                )
                coder.setTextViewText(
                    "no_permission_tip_tv",
                    "@string/no_permission_tip_text"
                )
                coder.setOnClick(
                    "no_permission_tip_container",
                    entry
                )
                return
            }

            // State 3 shows the empty list tip
            3 -> {
                coder.setCustomData(
                    "no_recent_file_tip_tv",
                    "textSize",
                    getPxString(DimenResources.font_size_12, context)
                )
                // This state sets only the size and the click, with no text.
                coder.setOnClick(
                    "no_recent_file_tip_container",
                    entry
                )
                return
            }
        }
    }

    /**
     * Index 2 binds the list, while 0, 1 and 3 bind tips. Any other index leaves the coder
     * untouched, and the result is true in every case.
     */
    override fun onPack(coder: DSLCoder): Boolean {
        when (recentFiles.index) {
            0 -> {
                bindEmptyState(coder, recentFiles.index)
            }

            1 -> {
                bindEmptyState(coder, recentFiles.index)
            }

            2 -> {
                bindItems(coder)
            }

            3 -> {
                bindEmptyState(coder, recentFiles.index)
            }
        }
        return true
    }

    companion object
}
