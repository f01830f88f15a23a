package app.dns2

/** The parts of a parsed URL, as HttpUrlParse hands them to the DNS clients. */
data class UrlInfo(
    val scheme: String,
    val host: String,
    val port: Int,
    val path: String,
    val query: String?,
    val username: String,
    val password: String,
    val fragment: String?,
    val url: String
)
