package app.network

import org.junit.After
import org.koin.core.context.stopKoin
import app.dns2.DnsResponse
import com.heytap.common.bean.DnsType
import dns.Interceptor
import netcore.Logger2
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.net.plugin.ClientConfig
import app.net.plugin.HeaderProvider
import app.net.plugin.ResponseHeaderHandler
import app.net.plugin.StatisticsReporter
import com.heytap.okhttp.extension.SpecialCallServerStub
import com.heytap.okhttp.extension.SpecialConnectionStub
import com.heytap.okhttp.extension.EventFactoryStub
import com.heytap.okhttp.extension.RetryStub
import com.heytap.common.LogLevel
import okhttp3.EventListener
import statistics.HttpStatConfig
import statistics.ServiceInfo2
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val loopback = InetAddress.getLoopbackAddress()
    private val client = NetworkClient(RuntimeEnvironment.getApplication(), Logger2())
    private val localDns: (String) -> List<IpInfo> = { host ->
        listOf(IpInfo(host = "other", ip = loopback.hostAddress!!, inetAddress = loopback, inetAddressList = mutableListOf(loopback)))
    }

    @Test
    fun hostWithoutHttpDnsAnswerFallsBackToLocalLookup() {
        val ips = client.resolveHost("files.example", 443, localDns)!!
        assertEquals(1, ips.size)
        assertEquals("files.example", ips[0].host)
        assertEquals(DnsType.TYPE_LOCAL.value(), ips[0].dnsType)
        assertEquals(listOf(loopback), ips[0].inetAddressList)
    }

    @Test
    fun addedHttpDnsStepAnswersFromItsCacheAndOtherwiseHandsOnToLocalLookup() {
        val cached = IpInfo(host = "files.example", dnsType = DnsType.TYPE_HTTP.value(), ip = "cache")
        client.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): DnsResponse {
                val request = chain.request()
                if (request.dnsIndex.host == "files.example") return DnsResponse.Builder(request).ips(listOf(cached)).build()
                return chain.proceed(request)
            }
        })
        assertEquals(listOf(cached), client.resolveHost("files.example", null, localDns))
        assertEquals(DnsType.TYPE_LOCAL.value(), client.resolveHost("other.example", null, localDns)!![0].dnsType)
    }

    @Test
    fun headerPluginsJoinEachOkHttpCallAndAFailedAnswerIsReported() {
        var sent: String? = null
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                sent = ex.requestHeaders.getFirst("TAP-APP-CONF-VER")
                ex.responseHeaders.add("TAP-APP-CONF-VER", "other:4,files:9")
                ex.sendResponseHeaders(503, -1)
                ex.close()
            }
            start()
        }
        val seen = mutableListOf<String?>()
        val reported = mutableListOf<String>()
        client.addRequestInterceptor(HeaderProvider { mapOf("TAP-APP-CONF-VER" to "files:8") })
        client.addResponseInterceptor(ResponseHeaderHandler { _, header -> seen += header("TAP-APP-CONF-VER") })
        client.registerService(ClientConfig::class.java, object : ClientConfig {
            override fun getDomain() = ""
            override fun getToken() = ""
            override fun setListener(onDomainChanged: Function0<*>?) {}
            override fun getUserAgent() = ""
            override fun isDebug() = true
            override fun getRegion() = ""
        })
        client.registerService(StatisticsReporter::class.java, object : StatisticsReporter {
            override fun reportEvent(host: String, port: Int?, ip: String, ok: Boolean, msg: String) { reported += "$host $ok $msg" }
            override fun getStatusCode(host: String) = 0
            override fun reportNetworkEvent(a: String, b: String, c: Int, d: Boolean, e: Boolean, f: String) {}
            override fun recordError(throwable: String) {}
        })
        val http = OkHttpClient.Builder().addInterceptor(SpecialCallServerStub(client)).addInterceptor(SpecialConnectionStub(client)).build()
        val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/list").header("TAP-APP-CONF-VER", "other:3").build()
        val response = http.newCall(request).execute()
        server.stop(0)
        assertEquals("other:3,files:8", sent)
        assertEquals(listOf("other:4,files:9"), seen)
        assertEquals("other:4", response.header("TAP-APP-CONF-VER"))
        assertEquals(listOf("127.0.0.1 false rsp code 503"), reported)
    }

    @Test
    fun eachCallThroughTheClientsEventListenerIsReported() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(200, 2); ex.responseBody.use { it.write("ok".toByteArray()) } }
            start()
        }
        val logged = mutableListOf<String>()
        client.logger.logLevel = LogLevel.LEVEL_INFO
        client.logger.addHook { _, tag, message -> if (tag == "Statistics-Helper") logged += message }
        client.registerService(ServiceInfo2::class.java, ServiceInfo2(client, HttpStatConfig(), null, null))
        val http = OkHttpClient.Builder().eventListenerFactory(EventFactoryStub.newInstance(EventListener.Factory { EventListener.NONE }, client)).build()
        http.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/list").build()).execute().use { it.body!!.string() }
        server.stop(0)
        assertTrue(logged.any { "event 10001" in it && "path=/list" in it && "success=true" in it })
        assertTrue(logged.any { "event 10008" in it && "success=true" in it })
    }

    @Test
    fun aPlainRequestRetriesAfterAConnectionFailureAsItsClientSays() {
        val request = Request.Builder().url("http://localhost/").build()
        assertTrue(RetryStub.retryOnConnectionFailure(request, OkHttpClient()))
        assertFalse(RetryStub.retryOnConnectionFailure(request, OkHttpClient.Builder().retryOnConnectionFailure(false).build()))
    }
}
