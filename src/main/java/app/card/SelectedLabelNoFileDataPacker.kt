/*
 * Fills a card from a label's name and id alone, with no file slots. The title shows the name
 * through truncateLabelName, and the title, icon, action, tips and container all share one click.
 * Text sizes are applied after the text and clicks, at 14, 12 and 16.
 */
package app.card

import android.content.Context
import app.label.LabelCardData
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder

class SelectedLabelNoFileDataPacker(
    private val context: Context,
    private val labelCard: LabelCardData
) :
    BaseDataPack() {
    companion object {}

    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("SelectedLabelNoFileDataPack", "onPack -> coder = $coder")
        val labelName = labelCard.labelName
        val labelId = labelCard.labelId
        FileLogger.debugWithTag(
            "SelectedLabelNoFileDataPack",
            "onPack -> labelName = $labelName; labelId = $labelId"
        )
        // Uses buildLabelFileListWithAddDialog rather than the buildLabelFileList used by
        // LabelCardDataPacker, and the same entity instance goes to all five views.
        val intent = LabelCardIntents().buildLabelFileListWithAddDialog(labelName, labelId)
        coder.setOnClick("label_title", intent)
        coder.setOnClick("label_card_icon", intent)
        coder.setOnClick("action", intent)
        coder.setOnClick("tips", intent)
        coder.setOnClick("container", intent)
        coder.setTextViewText(
            "label_title",
            LabelTextUtil.truncateLabelName(labelName)
        )

        LabelTextUtil.putScaledTextSize(coder, context, "label_title", 14.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "action", 12.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "tips", 16.0f)
        return true
    }
}
