package http

/** The answer of an upload request: its HTTP code and message and the body read. */
class HttpResponse(private val code: Int, private val message: String, private val body: ByteArray) {
    fun isSuccess(): Boolean = code == 200

    fun getCode(): Int = code

    fun getMessage(): String = message

    fun getBody(): ByteArray = body
}
