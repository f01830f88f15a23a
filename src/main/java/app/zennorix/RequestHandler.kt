package app.zennorix

/** The host's HTTP client for the HTTP DNS engine's own requests. */
fun interface RequestHandler {
    fun handle(request: RequestWrapper): ResponseWrapper
}
