/*
 * Stores up to COUNT integer settings by index, with bit i of presentFlags marking that index i
 * has been stored. set records a value and its bit, and merge copies only the entries present in
 * another instance, overwriting ours. The named getters fall back to a default when their bit is
 * clear.
 */
package net.lorralin

class Settings2 {
    var presentFlags: Int = 0

    val values = IntArray(COUNT)

    fun valueAt(i: Int): Int = values[i]

    /**
     * Number of stored entries, counted from the set bits.
     */
    val size: Int
        get() = Integer.bitCount(presentFlags)

    val initialWindowSize: Int
        get() =
            if ((presentFlags and (1 shl SETTINGS_INITIAL_WINDOW_SIZE)) != 0) {
                values[SETTINGS_INITIAL_WINDOW_SIZE]
            } else {
                65535
            }

    fun getMaxFrameSize(defaultValue: Int): Int =
        if ((presentFlags and MAX_FRAME_SIZE_FLAG) != 0) {
            values[SETTINGS_MAX_FRAME_SIZE]
        } else {
            defaultValue
        }

    val headerTableSize: Int
        get() =
            if ((presentFlags and HEADER_TABLE_SIZE_FLAG) != 0) {
                values[SETTINGS_HEADER_TABLE_SIZE]
            } else {
                -1
            }

    val maxConcurrentStreams: Int
        get() =
            if ((presentFlags and MAX_CONCURRENT_STREAMS_FLAG) != 0) {
                values[SETTINGS_MAX_CONCURRENT_STREAMS]
            } else {
                Int.MAX_VALUE
            }

    fun isSet(index: Int): Boolean = (presentFlags and (1 shl index)) != 0

    fun merge(other: Settings2) {
        for (i in 0 until COUNT) {
            if (other.isSet(i)) {
                set(i, other.valueAt(i))
            }
        }
    }

    operator fun set(
        index: Int,
        value: Int,
    ): Settings2 {
        // Indices outside 0 until COUNT are ignored without error and leave the flags unchanged.
        if (index < 0 || index >= values.size) return this

        // Example: set(7, 100) sets bit 7 (flags or 128), so initialWindowSize then returns 100.
        presentFlags = presentFlags or (1 shl index)
        values[index] = value

        return this
    }

    companion object SettingsCompanion {
        const val SETTINGS_HEADER_TABLE_SIZE: Int = 1
        const val SETTINGS_MAX_CONCURRENT_STREAMS: Int = 4
        const val SETTINGS_INITIAL_WINDOW_SIZE: Int = 7
        const val SETTINGS_MAX_FRAME_SIZE: Int = 5
        const val COUNT: Int = 10

        private const val HEADER_TABLE_SIZE_FLAG = 1 shl SETTINGS_HEADER_TABLE_SIZE
        private const val MAX_CONCURRENT_STREAMS_FLAG = 1 shl SETTINGS_MAX_CONCURRENT_STREAMS
        private const val MAX_FRAME_SIZE_FLAG = 1 shl SETTINGS_MAX_FRAME_SIZE
    }
}
