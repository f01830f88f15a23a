package httpdns.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/*
 * Stand-in for the HTTP DNS server (another program, not rebuilt): it listens on this machine and
 * speaks the plain format the engine's callers imply (no file gives the real one). GET /dnlist
 * answers the white list, one host a line; GET /dns?host=H answers "set S" (when H has a unit set)
 * and then "ip ttl-seconds" lines. While [failing], every request gets 503. The engine reaches it
 * through the system property httpdns.server (see app.dns.client.DefaultHostProvider).
 */
class HttpDnsServerStub {
    val whiteList: MutableList<String> = mutableListOf()
    val answers = ConcurrentHashMap<String, List<String>>()
    val unitSets = ConcurrentHashMap<String, String>()
    val lookups = AtomicInteger()

    @Volatile
    var failing = false

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/dnlist") { reply(it, whiteList.joinToString("\n")) }
        createContext("/dns") { exchange ->
            lookups.incrementAndGet()
            val host = exchange.requestURI.rawQuery.orEmpty().split('&')
                .firstOrNull { it.startsWith("host=") }?.substringAfter('=').orEmpty()
            val lines = listOfNotNull(unitSets[host]?.let { "set $it" }) + answers[host].orEmpty().map { "$it 600" }
            reply(exchange, lines.joinToString("\n"))
        }
    }

    /** The address to set as httpdns.server. */
    val address: String get() = "http://localhost:${server.address.port}"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun reply(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(if (failing) 503 else 200, if (failing) -1 else bytes.size.toLong())
        if (!failing) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
