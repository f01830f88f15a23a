/*
 * Binds one suggestion tip card to a scan result. The scan type's name selects the message and the
 * positive button label. The formatted size of the result is inserted into the message. Both
 * buttons are wired to caller-supplied listeners, and each listener receives the same scan type.
 * The holder keeps one tips view, found once in the constructor and reused on every bind.
 */
package suggest

import android.content.Context
import android.text.BidiFormatter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import formatter.FileNameFormatter
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.suggest.ScanResult

class SuggestTipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tipsView: COUIDefaultTopTips = itemView.findViewById(IdResources.phone_manager_top_tips)

    interface PositiveListener {
        fun onSelected(type: LocalScanEnum)
    }

    interface NegativeListener {
        fun onSelected(type: LocalScanEnum)
    }

    fun bind(context: Context, scanResult: ScanResult, positiveListener: PositiveListener, negativeListener: NegativeListener) {
        var contentStr = context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
        val positiveStr: String
        val type = scanResult.type
        val fileNameFormatter = FileNameFormatter(context)
        // Unknown type names keep the default garbage message and the go-clean-up label.
        // deep_photo and deep_video use the deep-clean label instead.
        when (type.typeName) {
            "trash_clear" -> {
                positiveStr = context.getString(FileManagerStringIds.go_clean_up)
                contentStr = context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
            }

            "deep_photo" -> {
                positiveStr = context.getString(FileManagerStringIds.deep_clean_up)
                contentStr = context.getString(FileManagerStringIds.pictures_suggested_cleanup)
            }

            "deep_video" -> {
                positiveStr = context.getString(FileManagerStringIds.deep_clean_up)
                contentStr = context.getString(FileManagerStringIds.video_suggestions_for_cleanup)
            }

            "unused_app" -> {
                positiveStr = context.getString(FileManagerStringIds.go_clean_up)
                contentStr = context.getString(FileManagerStringIds.infrequently_used_apps_can_be_cleaned)
            }

            else -> {
                positiveStr = context.getString(FileManagerStringIds.go_clean_up)
            }
        }
        // contentStr is a format pattern. The formatted size of scanResult.result is wrapped by
        // BidiFormatter so the number keeps its direction inside right-to-left text.
        tipsView.setTipsText(
            String.format(
                contentStr,
                BidiFormatter.getInstance().unicodeWrap(fileNameFormatter.formatSize(scanResult.result))
            )
        )
        tipsView.setStartIcon(
            ContextCompat.getDrawable(
                context,
                DrawableResources.icon_phone_suggest_clean
            )
        )
        // The ignore label is read from the tips view's own resources rather than the passed
        // context.
        tipsView.setNegativeButton(
            tipsView.resources.getString(FileManagerStringIds.questionnaire_ignore_btn)
        )
        tipsView.setPositiveButton(positiveStr)
        // Each bind sets both handlers again, capturing the type of the result being bound.
        tipsView.setPositiveButtonListener { positiveListener.onSelected(type) }
        tipsView.setNegativeButtonListener { negativeListener.onSelected(type) }
    }

    /**
     * Exposes the same tips view that bind fills.
     */
    fun getTipsView(): COUIDefaultTopTips {
        return tipsView
    }
}
