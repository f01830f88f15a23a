/*
 * Fills a card with the no_labels message and the empty_label_card_summary link at scaled sizes 16
 * and 14. A single label tab intent, built with showAddLabelDialog set to true, is attached to
 * both the container and the link, so either tap takes the same path.
 */
package app.card

import android.content.Context
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.StartActivityClickEntity

class NoLabelDataPacker(private val context: Context) : BaseDataPack() {

    companion object {
    }

    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("NoLabelDataPacker", "onPack -> coder = $coder")
        LabelTextUtil.putScaledTextSize(coder, context, "tips", 16.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "links", 14.0f)
        coder.setTextViewText("tips", "@string/no_labels")
        coder.setTextViewText("links", "@string/empty_label_card_summary")
        val intent: StartActivityClickEntity =
            LabelCardIntents().buildLabelTabIntent(showAddLabelDialog = true)
        coder.setOnClick("container", intent)
        coder.setOnClick("links", intent)
        return true
    }
}
