/*
 * Fills a card with the unselected_label message and the unselected_label_card_summary link at
 * scaled sizes 16 and 14. The container and the link share one label settings intent built from
 * widgetCode, which is the only place this class reads that constructor value.
 */
package app.card

import android.content.Context
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder

class NoSelectedLabelDataPacker(
    private val context: Context,
    private val widgetCode: String
) :
    BaseDataPack() {

    companion object {
    }

    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("NoSelectedLabelDataPacker", "onPack -> coder = $coder")
        LabelTextUtil.putScaledTextSize(coder, context, "tips", 16.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "links", 14.0f)
        coder.setTextViewText("tips", "@string/unselected_label")
        coder.setTextViewText("links", "@string/unselected_label_card_summary")
        val intent = LabelCardIntents().buildLabelSettingsIntent(widgetCode)
        coder.setOnClick("container", intent)
        coder.setOnClick("links", intent)
        return true
    }
}
