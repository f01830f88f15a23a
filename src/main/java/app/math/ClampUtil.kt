package app.math

object ClampUtil {

    @JvmStatic
    fun clamp(src: Comparable<*>, min: Comparable<*>, max: Comparable<*>): Comparable<*> {
        return when (src) {
            is Float -> {
                // compareValues ranks NaN above every float, so without this check NaN would be
                // clamped to max. Here NaN is returned as is.
                if (!src.isNaN()) {
                    if (compareValues(src, min) < 0) min
                    else if (compareValues(src, max) > 0) max
                    else src
                } else return src
            }

            is Double -> {
                if (!src.isNaN()) {
                    if (compareValues(src, min) < 0) min
                    else if (compareValues(src, max) > 0) max
                    else src
                } else return src
            }

            else -> {
                if (compareValues(src, min) < 0) min
                else if (compareValues(src, max) > 0) max
                else src
            }
        }

    }

}
