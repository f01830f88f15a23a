/*
 * Fills a card with the card_agree_privacy prompt and a card_view action at scaled sizes 16 and
 * 12. One label tab click entity is built and attached to both the container and the view text, so
 * tapping either does the same thing.
 */
package app.card

import android.content.Context
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder

class NoAgreePrivacyDataPacker(private val context: Context) : BaseDataPack() {
    companion object {
    }

    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("NoAgreePrivacyDataPacker", "onPack -> coder = $coder")
        LabelTextUtil.putScaledTextSize(coder, context, "tips", 16.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "view", 12.0f)
        val intent = LabelCardIntents().buildLabelTabIntent()
        coder.setTextViewText("tips", "@string/card_agree_privacy")
        coder.setTextViewText("view", "@string/card_view")
        coder.setOnClick("container", intent)
        coder.setOnClick("view", intent)
        return true
    }
}
