package target

/** What an event is about (a page, a view): its properties are added to the event's. */
interface TrackTarget {
    val properties: Map<String, Any?>
}
