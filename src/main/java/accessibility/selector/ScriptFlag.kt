package accessibility.selector

/**
 * A script's bit set of the device states it fits (display kind, orientation, rotation).
 */
interface ScriptFlag {
    fun value(): Int

    /** True when every bit of [flag] is set here. */
    fun hasFlag(flag: ScriptFlag): Boolean = value() and flag.value() == flag.value()
}

/**
 * Bits from names: "a|b" sets the bits of a and b; a null or blank text gives [default]. Unknown
 * names are ignored.
 */
fun String?.parseFlags(default: Int, vararg table: Pair<String, Int>): Int {
    if (isNullOrBlank()) {
        return default
    }
    return split('|', ',').fold(0) { bits, name ->
        bits or (table.firstOrNull { it.first.equals(name.trim(), true) }?.second ?: 0)
    }
}

/** Names of the set bits, joined with '|'. */
fun Int.formatFlags(vararg table: Pair<String, Int>): String {
    return table.filter { this and it.second == it.second }.joinToString("|") { it.first }
}
