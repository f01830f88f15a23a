/*
 * Converts duration amounts between DurationUnit values through TimeUnit.convert; both Long
 * variants pass the value straight through.
 */
package duration

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

internal fun convertDouble(
    value: Double,
    sourceUnit: DurationUnit,
    targetUnit: DurationUnit
): Double {
    val scale = targetUnit.toTimeUnit().convert(1L, sourceUnit.toTimeUnit())
    // A zero scale means the target unit is coarser, e.g. milliseconds to seconds, so the value is
    // divided by the reverse factor of 1000 instead.
    return if (scale > 0L) {
        value * scale
    } else {
        value / sourceUnit.toTimeUnit().convert(1L, targetUnit.toTimeUnit())
    }
}

internal fun convertLong(
    value: Long,
    sourceUnit: DurationUnit,
    targetUnit: DurationUnit
): Long {
    return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
}

internal fun convertLongChecked(
    value: Long,
    sourceUnit: DurationUnit,
    targetUnit: DurationUnit
): Long {
    return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
}
