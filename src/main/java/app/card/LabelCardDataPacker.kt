/*
 * Fills a label card widget through a DSLCoder. onPack points every header view at the label's
 * file list, sets slot visibility from fileCount, and binds up to four entries of fileList. Each
 * slot gets a name, an icon and a modified-time view. bindName, bindIcon and bindDuration all
 * attach the same open-file click, so tapping any part of a slot opens its file.
 */
package app.card

import android.content.Context
import android.content.Intent
import android.view.View
import app.base.BaseFileBean
import app.fileutil.createShareUri
import app.fileutil.getIconForType
import app.label.LabelCardData
import app.labels.CardWidgetThumbnailGenerator
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import app.labels.ThumbnailPathUtils
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.ClickEntity
import com.oplus.smartenginehelper.entity.StartActivityClickEntity
import java.io.File
import org.json.JSONObject

class LabelCardDataPacker(private val context: Context, private val labelCard: LabelCardData) :
    BaseDataPack() {

    companion object {
    }

    /**
     * The number of visible slots is min(fileCount, 4), and the rest become INVISIBLE, which keeps
     * their layout space. For fileCount 2, slots 1 and 2 are shown and slots 3 and 4 are hidden;
     * for fileCount 9, all four are shown.
     */
    fun displayVisibility(coder: DSLCoder) {
        val itemCount = kotlin.math.min(labelCard.fileCount, 4)
        FileLogger.debugWithTag(
            "Update.BaseDataPack",
            "displayVisibility fileCount:" + labelCard.fileCount + " itemCount:" + itemCount
        )
        // A count of zero or less returns before any setVisibility call, so every slot keeps the
        // visibility it already has.
        if (itemCount <= 0) return
        // The three id lists are index-aligned: position i names the views of slot i + 1, the same
        // ids that onPack binds.
        val texts =
            listOf("item_file_name_1", "item_file_name_2", "item_file_name_3", "item_file_name_4")
        val icons =
            listOf("item_file_icon_1", "item_file_icon_2", "item_file_icon_3", "item_file_icon_4")
        val durations = listOf(
            "item_file_duration_1",
            "item_file_duration_2",
            "item_file_duration_3",
            "item_file_duration_4"
        )
        for (i in 0 until 4) {
            if (i < itemCount) {
                coder.setVisibility(texts[i], View.VISIBLE)
                coder.setVisibility(icons[i], View.VISIBLE)
                coder.setVisibility(durations[i], View.VISIBLE)
            } else {
                coder.setVisibility(texts[i], View.INVISIBLE)
                coder.setVisibility(icons[i], View.INVISIBLE)
                coder.setVisibility(durations[i], View.INVISIBLE)
            }
        }

    }

    /**
     * Targets this app's own package with a fixed action and the DEFAULT category. The file's
     * path, name, local type, size and modification time are passed as one JSON string under
     * fileBaseBean.
     */
    fun bindOpenFileClick(
        coder: DSLCoder,
        itemId: String,
        fileBean: BaseFileBean
    ) {
        val startActivityClickEntity = StartActivityClickEntity()
        startActivityClickEntity.setPackageName(MyApplication.getContext().packageName)
        startActivityClickEntity.setAction("com.oplus.filemanager.cardwidget.open.file")
        startActivityClickEntity.setCategory("android.intent.category.DEFAULT")
        val json = JSONObject()
        json.put("filePath", fileBean.path)
        json.put("displayName", fileBean.displayName)
        json.put("localType", fileBean.localType)
        json.put("size", fileBean.size)
        json.put("fileModified", fileBean.dateModified)
        startActivityClickEntity.setParams("fileBaseBean", json.toString())
        // CLEAR_TASK takes effect only together with NEW_TASK, and it clears any existing task of
        // the target before the activity starts.
        startActivityClickEntity.addFlag(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        coder.setOnClick(itemId, startActivityClickEntity)
    }

    fun setScaleType(coder: DSLCoder, itemId: String, scaleType: String) {
        coder.setImageScaleType(itemId, scaleType)
    }

    /**
     * Shows the file's last-modified date and time as formatted by FileManagerUtils, at text size
     * 12 on tablets and 10 elsewhere, and forces the view visible.
     */
    fun bindDuration(
        coder: DSLCoder,
        viewId: String,
        baseFile: BaseFileBean
    ) {
        val scaleSize = (if (ModelUtils.isTablet()) 12 else 10).toFloat()
        LabelTextUtil.putScaledTextSize(coder, context, viewId, scaleSize)
        coder.setVisibility(viewId, View.VISIBLE)
        val timeStr = FileManagerUtils.formatDateTime(context, baseFile.dateModified)
        coder.setTextViewText(viewId, timeStr)
        bindOpenFileClick(coder, viewId, baseFile)
    }

    /**
     * A null display name is shown as empty text. Text size is 16 on tablets and 12 elsewhere, and
     * the -4 line spacing extra pulls wrapped lines closer together.
     */
    fun bindName(
        coder: DSLCoder,
        itemId: String,
        baseFile: BaseFileBean
    ) {
        val name = baseFile.displayName ?: ""
        val scaleSize = (if (ModelUtils.isTablet()) 16 else 12).toFloat()
        LabelTextUtil.putScaledTextSize(coder, context, itemId, scaleSize)
        coder.setTextViewText(itemId, name)
        coder.setTextViewLineSpacingExtra(itemId, -4.0f)
        bindOpenFileClick(coder, itemId, baseFile)
    }

    /**
     * Chooses between a generated thumbnail and a type icon for one slot and sets the scale type
     * to match. Whichever image is used, the open-file click is bound last.
     */
    fun bindIcon(
        coder: DSLCoder,
        itemId: String,
        fileBean: BaseFileBean
    ) {
        val lastModified = fileBean.dateModified
        val fileSize = fileBean.size
        val filePath = fileBean.path ?: ""
        // Directories use type 2 directly. Otherwise the type comes from the path, and a result
        // of 128 falls back to the name-based lookup.
        val fileType = if (File(filePath).isDirectory) {
            2
        } else {
            FileTypeHelper.getFileTypeFromPath(filePath).let { type ->
                if (type == 128) {
                    FileTypeHelper.getFileTypeFromName(filePath)
                } else {
                    type
                }
            }
        }

        val icon = getIconForType(fileType)

        val fileLocalType = fileBean.localType
        // Show the generated thumbnail when one exists, otherwise the type icon
        if (ThumbnailPathUtils.isSupportedType(fileLocalType)) {
            // Generation runs before the thumbnail path is checked, and the existence and non-zero
            // length test that follows decides whether its output is used. A missing or empty file
            // falls back to the type icon.
            CardWidgetThumbnailGenerator.generate(
                fileType,
                filePath,
                lastModified,
                fileSize
            )
            val file = File(ThumbnailPathUtils.getThumbnailPath(filePath, lastModified, fileSize))
            if (file.exists() && file.length() > 0) {
                // The thumbnail file is turned into a URI for the listed packages, and the URI's
                // string form is passed as the image resource.
                val uri = createShareUri(
                    context,
                    file,
                    arrayOf("com.coloros.assistantscreen", "com.android.launcher", "com.oppo.launcher")
                )
                if (FileTypeHelper.isFitCenterType(fileBean.localType)) {
                    setScaleType(coder, itemId, "fitCenter")
                } else {
                    setScaleType(coder, itemId, "fitXY")
                }
                coder.setImageViewResource(itemId, uri.toString())
                // Every type except 64 gets equal padding on all four sides: 4 on tablets and 3
                // elsewhere.
                if (fileType != 64) {
                    val dp = if (ModelUtils.isTablet()) 4 else 3
                    coder.setPaddingTop(itemId, dp)
                    coder.setPaddingStart(itemId, dp)
                    coder.setPaddingEnd(itemId, dp)
                    coder.setPaddingBottom(itemId, dp)
                }
            } else {
                setScaleType(coder, itemId, "fitXY")
                coder.setImageViewResource(itemId, icon)
            }
        } else {
            setScaleType(coder, itemId, "fitXY")
            coder.setImageViewResource(itemId, icon)
        }
        bindOpenFileClick(coder, itemId, fileBean)
    }

    /**
     * Each of the six header and container views gets its own entity from buildLabelFileList with
     * the label name and id, so all of them open the same list.
     */
    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("LabelCardDataPacker", "onPack -> coder = $coder")
        coder.setOnClick(
            "container",
            *arrayOf<ClickEntity>(LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId))
        )

        coder.setOnClick(
            "top_space",
            LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId)
        )

        coder.setOnClick(
            "label_files_more",
            LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId)
        )
        coder.setOnClick(
            "label_files_more_icon",
            LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId)
        )
        coder.setOnClick(
            "label_name",
            LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId)
        )
        coder.setOnClick(
            "label_name_icon",
            LabelCardIntents().buildLabelFileList(labelCard.labelName, labelCard.labelId)
        )
        displayVisibility(coder)
        coder.setTextViewText(
            "label_name",
            LabelTextUtil.truncateLabelName(labelCard.labelName)
        )
        LabelTextUtil.putScaledTextSize(coder, context, "label_name", 14.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "label_files_more", 12.0f)
        // The more views use GONE rather than INVISIBLE, so they take no space. With fileCount 4
        // they are gone; with 5 they show.
        val moreVisibility =
            if (labelCard.fileCount > 4) View.VISIBLE else View.GONE
        coder.setVisibility("label_files_more", moreVisibility)
        coder.setVisibility("label_files_more_icon", moreVisibility)
        // i is the position in fileList. Only positions 0 to 3 map to a slot, so a fifth or later
        // file is visited but binds nothing, and every element must be a BaseFileBean for the cast
        // to succeed.
        var i = 0
        val fileList = labelCard.fileList
        // With a null fileList no slot content is bound, although displayVisibility has already
        // set visibility from fileCount.
        if (fileList != null) {
            for (fileBean in fileList) {
                val fileBean2 = fileBean as BaseFileBean
                when (i) {
                    0 -> {
                        bindName(coder, "item_file_name_1", fileBean2)
                        bindIcon(coder, "item_file_icon_1", fileBean2)
                        bindDuration(coder, "item_file_duration_1", fileBean2)
                    }

                    1 -> {
                        bindName(coder, "item_file_name_2", fileBean2)
                        bindIcon(coder, "item_file_icon_2", fileBean2)
                        bindDuration(coder, "item_file_duration_2", fileBean2)
                    }

                    2 -> {
                        bindName(coder, "item_file_name_3", fileBean2)
                        bindIcon(coder, "item_file_icon_3", fileBean2)
                        bindDuration(coder, "item_file_duration_3", fileBean2)
                    }

                    3 -> {
                        bindName(coder, "item_file_name_4", fileBean2)
                        bindIcon(coder, "item_file_icon_4", fileBean2)
                        bindDuration(coder, "item_file_duration_4", fileBean2)
                    }
                }
                i++
            }
        }
        return true
    }
}
