package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.speed.speedDispatcher
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress

class SpecialLimitStubTest {

    @Test
    fun downloadKeepsWithinTheClientsSpeedLimit() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                ex.sendResponseHeaders(200, 10_000)
                ex.responseBody.use { it.write(ByteArray(10_000) { 7 }) }
            }
            start()
        }
        val base = OkHttpClient()
        base.speedDispatcher.enableSpeedLimit(true)
        base.speedDispatcher.setDownSpeedUpperBound(20_000)
        val http = base.newBuilder().addInterceptor(SpecialLimitStub(base)).build()
        val start = System.nanoTime()
        val body = http.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/f").build()).execute().body!!.bytes()
        val millis = (System.nanoTime() - start) / 1_000_000
        server.stop(0)
        assertEquals(10_000, body.size)
        // 10,000 bytes at 20,000 bytes a second take at least half a second
        assertTrue("took $millis ms", millis >= 450)
    }
}
