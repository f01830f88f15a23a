package app.tracking.network

import model.HttpResponse

/** A tracking request that can be sent: it answers with the server's response. */
interface FileBean {
    fun execute(): HttpResponse
}
