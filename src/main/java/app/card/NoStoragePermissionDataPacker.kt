/*
 * Fills a card with the manage_files_permission_title message and a set_button_text action at
 * scaled sizes 16 and 12. One label tab intent, built without arguments, is shared by the
 * container and the action view, so both taps open the same destination.
 */
package app.card

import android.content.Context
import app.labels.LabelCardIntents
import app.labels.LabelTextUtil
import com.velvatra.common.utils.FileLogger
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder

class NoStoragePermissionDataPacker(private val context: Context) : BaseDataPack() {
    companion object {
    }

    override fun onPack(coder: DSLCoder): Boolean {
        FileLogger.debugWithTag("NoStoragePermissionDataPacker", "onPack -> coder = $coder")
        LabelTextUtil.putScaledTextSize(coder, context, "tips", 16.0f)
        LabelTextUtil.putScaledTextSize(coder, context, "action", 12.0f)

        val intent = LabelCardIntents().buildLabelTabIntent()

        coder.setTextViewText("tips", "@string/manage_files_permission_title")
        coder.setTextViewText("action", "@string/set_button_text")
        coder.setOnClick("container", intent)
        coder.setOnClick("action", intent)
        return true
    }
}
