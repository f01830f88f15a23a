/*
 * Converts screen display types between names and bit values (normal 1, unfold 2, pad 4, flip 8),
 * and registers ScreenDisplayFlag's JSON adapter on a GsonBuilder. Both conversions must list the
 * same name-bit pairs, and these bits match the ones detectScript builds for the current screen.
 */
package accessibility.selector

import com.google.gson.GsonBuilder
import com.oplus.filemanager.simulateclick.engine.value.ScreenDisplayFlag

object ScreenDisplayFlagUtil {
    fun parseDisplayFlag(string: String?): Int {
        return string.parseFlags(
            7,
            "normal" to 1,
            "unfold" to 2,
            "pad" to 4,
            "flip" to 8
        )
    }

    fun formatDisplayFlag(displayFlag: Int): String {
        return displayFlag.formatFlags(
            "normal" to 1,
            "unfold" to 2,
            "pad" to 4,
            "flip" to 8
        )
    }

    fun registerFlagAdapter(gsonBuilder: GsonBuilder) {
        gsonBuilder.registerTypeAdapter(
            ScreenDisplayFlag::class.java,
            ScreenDisplayFlag.JsonAdapter()
        )
    }
}
