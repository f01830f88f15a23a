package com.heytap.okhttp.extension.request

import com.heytap.nearx.tangramconfig.net.IRequest
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class OKHttpRequestHandlerTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/dns") { ex ->
            ex.responseHeaders.add("Seen-host", ex.requestHeaders.getFirst("Host"))
            ex.sendResponseHeaders(204, -1)
            ex.close()
        }
        start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        stopKoin()
    }

    @Test
    fun requestToAnIpKeepsTheDomainAsHostAndReportsTheTargetIp() {
        val request = IRequest.Builder().url("http://127.0.0.1:${server.address.port}/v1/dns")
            .addHeader("Host", "dns.example").build()
        val response = OKHttpRequestHandler(null).doRequest(request)
        assertEquals(204, response.getCode())
        assertEquals("dns.example", response.getHeader()["Seen-host"])
        assertEquals("127.0.0.1", response.config(OKHttpRequestHandler.RSP_TARGET_IP))
    }
}
