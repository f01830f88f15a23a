package identity

/** The phone's standard ids the tracking SDK sends with its events. */
data class StdIdInfo(val duid: String?, val ouid: String?)
