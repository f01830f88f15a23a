/*
 * Holder for the cleanup-suggestion tip shown in the album-set list. bindFile does nothing: its
 * content is filled only by showTips. That method picks the message and the positive-button text
 * from the scan type name, puts the scanned size into the message, and sets both buttons. Each
 * button hands the scan type to the caller's listener, so one callback can tell which kind of
 * suggestion was accepted or ignored.
 */
package albumset.holder

import android.content.Context
import android.text.BidiFormatter
import android.view.View
import androidx.core.content.ContextCompat
import formatter.FileNameFormatter
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.MediaItem
import com.oplus.filemanager.suggest.LocalScanEnum
import com.oplus.filemanager.suggest.ScanResult

class SuggestTipsViewHolder(convertView: View) : BaseAlbumSetViewHolder(convertView) {
    /**
     * The JvmName changes the generated getter's name so it does not clash with the explicit
     * getTipsView() below, which has the same JVM signature.
     */
    @get:JvmName("tipsViewField")
    val tipsView: COUIDefaultTopTips = itemView.findViewById(IdResources.phone_manager_top_tips)

    override fun bindFile(context: Context, file: MediaItem, threadManager: ThreadManager) {
    }

    fun showTips(context: Context, scanResult: ScanResult,
                 positiveListener: PositiveListener, negativeListener: NegativeListener) {
        val type = scanResult.type
        val formatter = FileNameFormatter(context)
        // Any type name outside the four listed falls back to the same text as trash_clear.
        val txtTipsUncleared = when (type.typeName) {
            "deep_photo" -> context.getString(FileManagerStringIds.pictures_suggested_cleanup)
            "deep_video" -> context.getString(FileManagerStringIds.video_suggestions_for_cleanup)
            "unused_app" -> context.getString(FileManagerStringIds.infrequently_used_apps_can_be_cleaned)
            "trash_clear" -> context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
            else -> context.getString(FileManagerStringIds.garbage_can_be_cleaned_up)
        }
        // The chosen string is a format pattern with one placeholder for the size. The size is
        // wrapped by BidiFormatter so its digits and unit keep their order inside right-to-left
        // text.
        val result = String.format(
            txtTipsUncleared,
            BidiFormatter.getInstance().unicodeWrap(formatter.formatSize(scanResult.result))
        )
        tipsView.setTipsText(result)
        tipsView.setStartIcon(ContextCompat.getDrawable(context, DrawableResources.icon_phone_suggest_clean))
        // Only deep_photo and deep_video get the deep-clean label; every other name, known or not,
        // gets the go-clean label.
        val positiveButtonLabel = when (type.typeName) {
            "deep_photo" -> context.getString(FileManagerStringIds.deep_clean_up)
            "deep_video" -> context.getString(FileManagerStringIds.deep_clean_up)
            "unused_app" -> context.getString(FileManagerStringIds.go_clean_up)
            "trash_clear" -> context.getString(FileManagerStringIds.go_clean_up)
            else -> context.getString(FileManagerStringIds.go_clean_up)
        }

        // The negative button always shows the ignore text, whatever the scan type.
        tipsView.setNegativeButton(tipsView.resources.getString(FileManagerStringIds.questionnaire_ignore_btn))
        tipsView.setPositiveButton(positiveButtonLabel)
        // The listeners capture this call's type, so calling showTips again replaces them with
        // ones bound to the new result.
        tipsView.setPositiveButtonListener {
            positiveListener.onSelected(type)
        }
        tipsView.setNegativeButtonListener {
            negativeListener.onSelected(type)
        }
    }

    fun getTipsView(): COUIDefaultTopTips {
        return tipsView
    }

    /**
     * Both interfaces take the same LocalScanEnum; they differ only by which button triggers them.
     */
    interface PositiveListener {
        fun onSelected(resultGroup: LocalScanEnum)
    }

    interface NegativeListener {
        fun onSelected(resultGroup: LocalScanEnum)
    }
}
