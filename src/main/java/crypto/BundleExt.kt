/*
 * Bundle getters that catch any Throwable from the read and return the given default or null
 * instead.
 */
package crypto

import android.os.Bundle
import java.util.ArrayList

/**
 * A missing key already yields defaultValue from getInt, so the catch matters only when the read
 * throws.
 */
fun Bundle.getIntSafely(key: String?, defaultValue: Int = 0): Int = try {
    getInt(key, defaultValue)
} catch (e: Throwable) {
    defaultValue
}

fun Bundle.getLongSafely(key: String?, defaultValue: Long = 0L): Long = try {
    getLong(key, defaultValue)
} catch (e: Throwable) {
    defaultValue
}

/**
 * Null here means either an absent key or a failed read, and callers cannot tell which.
 */
fun Bundle.getLongArraySafely(key: String?): LongArray? = try {
    getLongArray(key)
} catch (e: Throwable) {
    null
}

fun Bundle.getStringSafely(key: String?): String? = try {
    getString(key)
} catch (e: Throwable) {
    null
}

fun Bundle.getStringArrayListSafely(key: String?): ArrayList<String>? = try {
    getStringArrayList(key)
} catch (e: Throwable) {
    null
}
