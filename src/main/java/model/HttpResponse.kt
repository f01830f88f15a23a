package model

/** The answer of a tracking request: its HTTP code and message, headers, the body read and its length, and the request's extras. */
class HttpResponse(
    private val code: Int,
    private val message: String,
    val headers: MutableMap<String, String>,
    private val body: ByteArray,
    val contentLength: Long,
    val extras: Map<String, String>
) {
    fun isSuccess(): Boolean = code == 200

    fun getCode(): Int = code

    fun getMessage(): String = message

    fun getBody(): ByteArray = body
}
