package app.support

/** Extension forms of [NullSafe], as the network SDK's Kotlin files call them. */
fun String?.stringOrEmpty(): String = NullSafe.stringOrEmpty(this)

fun Int?.intOrZero(): Int = NullSafe.intOrZero(this)

fun Long?.longOrZero(): Long = NullSafe.longOrZero(this)
