/*
 * Builds packed duration values: a magnitude is shifted left one bit, the low bit is 0 for
 * nanoseconds and 1 for the millisecond form, and the result goes through fromRawBits. ofMillis,
 * ofNanos and ofUnit keep values inside ±MAX_NANOS as nanoseconds and otherwise fall back to the
 * millisecond form.
 */
package duration

import kotlin.time.DurationUnit

private const val MAX_MILLIS = 4611686018427387903L
private const val MAX_NANOS = 4611686018426999999L
/**
 * Any millisecond count within ±this bound, times 1,000,000, stays within ±MAX_NANOS.
 */
private const val MAX_NANOS_IN_MILLIS = MAX_NANOS / 1_000_000L

internal fun packValue(value: Long, unitMask: Int): Long {
    return packRaw(value, unitMask)
}

internal fun ofInfinite(sign: Long): Long {
    return packInfinite(sign)
}

internal fun ofMillis(millis: Long): Long {
    return ofMillisClamped(millis)
}

internal fun packNanosValue(nanos: Long): Long {
    return packNanos(nanos)
}

internal fun ofNanos(nanos: Long): Long {
    return ofNanosClamped(nanos)
}

internal fun millisToNanos(millis: Long): Long {
    return millisToNanosRaw(millis)
}

internal fun nanosToMillis(nanos: Long): Long {
    return nanosToMillisRaw(nanos)
}

private fun packRaw(value: Long, unitMask: Int): Long {
    return (value shl 1).plus(unitMask).fromRawBits()
}

private fun packInfinite(sign: Long): Long {
    return (sign shl 1).plus(1).fromRawBits()
}

private fun ofMillisClamped(millis: Long): Long {
    if (millis in -MAX_NANOS_IN_MILLIS..MAX_NANOS_IN_MILLIS) {
        return packNanos(millisToNanosRaw(millis))
    }
    return packInfinite(millis.coerceIn(-MAX_MILLIS, MAX_MILLIS))
}

private fun packNanos(nanos: Long): Long {
    return (nanos shl 1).fromRawBits()
}

private fun ofNanosClamped(nanos: Long): Long {
    if (nanos in -MAX_NANOS..MAX_NANOS) {
        return packNanos(nanos)
    }
    // Nanoseconds beyond the range are truncated toward zero into milliseconds.
    return packInfinite(nanosToMillisRaw(nanos))
}

private fun millisToNanosRaw(millis: Long): Long {
    return millis * 1_000_000L
}

private fun nanosToMillisRaw(nanos: Long): Long {
    return nanos / 1_000_000L
}

internal fun ofUnit(value: Long, unit: DurationUnit): Long {
    // The nanosecond limit in the caller's unit, e.g. 4611686018 for SECONDS; values within it
    // convert to nanoseconds without passing MAX_NANOS.
    val maxNs = convertLongChecked(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    if (value in -maxNs..maxNs) {
        return packNanos(convertLongChecked(value, unit, DurationUnit.NANOSECONDS))
    }
    return packInfinite(convertLong(value, unit, DurationUnit.MILLISECONDS).coerceIn(-MAX_MILLIS, MAX_MILLIS))
}
