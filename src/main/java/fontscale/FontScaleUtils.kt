package fontscale

import java.math.BigDecimal
import java.math.RoundingMode

object FontScaleUtils {
    /**
     * A text size in pixels for a card, with the user's font scale taken back out (the card's
     * space does not grow with it), rounded to [round] decimals: 33 px at scale 1.1 gives 30.0.
     */
    @JvmStatic
    fun getScaledSize(pixelSize: Int, fontScale: Float, round: Int): Float {
        val scale = if (fontScale > 0f) fontScale else 1f
        return BigDecimal((pixelSize / scale).toDouble()).setScale(round, RoundingMode.HALF_UP).toFloat()
    }
}
