package model

/** A tracking request: its url and query params, method, headers, body and the body's sign; extras come back with the response. */
class HttpRequest(
    val url: String,
    val method: String = "POST",
    val headers: Map<String, String> = emptyMap(),
    val params: Map<String, String> = emptyMap(),
    val body: ByteArray? = null,
    val sign: String? = null,
    val extras: Map<String, String> = emptyMap()
)
