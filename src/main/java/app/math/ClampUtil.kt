package app.math

object ClampUtil {

    /**
     * [src] held between [min] and [max]. A Float or Double NaN is returned as it is rather than
     * clamped.
     */
    @JvmStatic
    fun <T : Comparable<T>> clamp(src: T, min: T, max: T): T {
        if ((src is Float && src.isNaN()) || (src is Double && src.isNaN())) return src
        return if (src < min) min else if (src > max) max else src
    }
}
