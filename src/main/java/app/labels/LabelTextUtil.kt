package app.labels

import android.content.Context
import com.oplus.smartenginehelper.dsl.DSLCoder

object LabelTextUtil {
    /**
     * Strips everything except CJK ideographs; a non-empty
     * remainder means the label holds Chinese text.
     */
    @JvmStatic
    fun containsChinese(labelName: String): Boolean {
        // Parentheses are stripped too, so "Work(1)" leaves "" and does not count as Chinese.
        val chineseOnly = Regex("[^\\u4e00-\\u9fa5]").replace(labelName, "")
        return chineseOnly.isNotEmpty()
    }

    @JvmStatic
    fun truncateWithEllipsis(labelName: String, preNum: Int): String {
        // A name exactly preNum long is kept whole; 12 chars with preNum 10 gives 10 chars plus
        // "...".
        return if (labelName.length > preNum) {
            "${labelName.substring(0, preNum)}..."
        } else {
            labelName
        }
    }

    // Chinese labels are cut shorter because their glyphs are wider.
    @JvmStatic
    fun truncateLabelName(labelName: String): String {
        return if (containsChinese(labelName)) {
            truncateWithEllipsis(labelName, 10)
        } else {
            truncateWithEllipsis(labelName, 20)
        }
    }

    @JvmStatic
    fun divideRounded(f1: Float, f2: Float): Float {
        // Rounds to a whole number, e.g. 14 / 1.15 = 12.17 becomes 12.0.
        return Math.round(f1 / f2).toFloat()
    }

    @JvmStatic
    fun scaleByFontScale(context: Context, size: Float): Float {
        // Dividing by fontScale cancels the user's font scaling, e.g. 14 at scale 1.3 gives 11.
        return divideRounded(size, context.resources.configuration.fontScale)
    }

    @JvmStatic
    fun putScaledTextSize(coder: DSLCoder, context: Context, resId: String, size: Float) {
        coder.setCustomData(resId, "textSize", scaleByFontScale(context, size))
    }
}
