package event

/** An event's four data-collection flags, bits 0 to 3 of its rule's bitMapConfig. */
data class EventBitMapConfig(
    val db: Boolean = false,
    val dh: Boolean = false,
    val dp: Boolean = false,
    val dd: Boolean = false
)
