package httpdns

import allnet.AllnetDnsConfig
import app.dns.client.DefaultHostProvider
import app.net.plugin.ClientConfig
import app.net.plugin.ConfigInfo
import app.net.plugin.IpResolver
import app.net.plugin.RequestExecutor
import app.net.plugin.StatisticsReporter
import app.dns.DnsConfig
import dns.setup.HttpDnsFactory
import app.network.NetworkClient
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.okhttp.extension.DnsStub
import com.heytap.okhttp.extension.HeyCenterHelper
import com.heytap.okhttp.extension.HeyConfig
import com.heytap.okhttp.extension.SpecialCallServerStub
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.sun.net.httpserver.HttpServer
import httpdns.server.HttpDnsServerStub
import net.torranor.HttpDnsConfig2
import netcore.Logger2
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** HTTP DNS on the network client, against a local DNS server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HttpDnsCoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dnsServer = HttpDnsServerStub().apply {
        whiteList += listOf("api.example", "down.example", "localhost")
        answers["api.example"] = listOf("192.0.2.10")
        answers["localhost"] = listOf("192.0.2.11")
    }.start().also { System.setProperty(DefaultHostProvider.SERVER_PROPERTY, it.address) }
    private val executor = Executors.newSingleThreadExecutor()
    private val client = NetworkClient(context, Logger2())
    private val loopback = InetAddress.getLoopbackAddress()
    private val localDns: (String) -> List<IpInfo> = { host ->
        listOf(IpInfo(host, ip = loopback.hostAddress!!, inetAddress = loopback, inetAddressList = mutableListOf(loopback)))
    }

    /** The client with HTTP DNS joined as the network SDK joins it, its white list loaded. */
    private fun start(): HttpDnsCore {
        NetworkClient.registerService(RequestExecutor::class.java, OKHttpRequestHandler(null))
        NetworkClient.registerService(ConfigInfo::class.java, object : ConfigInfo {
            override fun getAppId() = "files"
            override fun getRegion() = "CN"
            override fun getAppKey() = ""
            override fun getEndpoint() = context.packageName
        })
        client.registerService(ClientConfig::class.java, object : ClientConfig {
            override fun getDomain() = ""
            override fun getToken() = ""
            override fun setListener(onDomainChanged: Function0<*>?) {}
            override fun getUserAgent() = "files"
            override fun isDebug() = true
            override fun getRegion() = "CN"
        })
        val prefs = context.getSharedPreferences("httpdns_test", 0)
        return HttpDnsCore(client, HttpDnsConfig2(ApiEnv.RELEASE, "CN"), HttpDnsConfig(true, "CN", "1.0", true, false),
            AllnetDnsConfig(false), HttpDnsDao.getOrCreate(context), prefs, null, executor).also { settle() }
    }

    private fun settle() = executor.submit {}.get()

    @After
    fun tearDown() {
        dnsServer.stop()
        executor.shutdownNow()
        System.clearProperty(DefaultHostProvider.SERVER_PROPERTY)
        NetworkClient.registerService(RequestExecutor::class.java, null)
        NetworkClient.registerService(ConfigInfo::class.java, null)
        NetworkClient.registerService(IpResolver::class.java, null)
        stopKoin()
    }

    @Test
    fun whiteListedHostResolvesThroughTheServerThenFromCacheAndFallsBackToLocalDnsWhenTheServerFails() {
        start()
        val first = client.resolveHost("api.example", 443, localDns)!!.single()
        assertEquals("192.0.2.10" to DnsType.TYPE_HTTP.value(), first.ip to first.dnsType)
        assertEquals(listOf(InetAddress.getByName("192.0.2.10")), first.inetAddressList)

        assertEquals("192.0.2.10", client.resolveHost("api.example", 443, localDns)!!.single().ip)
        assertEquals(1, dnsServer.lookups.get())

        dnsServer.failing = true
        val fallback = client.resolveHost("down.example", 443, localDns)!!.single()
        assertEquals(loopback.hostAddress to DnsType.TYPE_LOCAL.value(), fallback.ip to fallback.dnsType)
    }

    @Test
    fun gslbCommandInAnAnswerForcesItsHostToLocalDnsEvenAfterABadCommand() {
        val core = start()
        core.handleGslbHeaders("http://localhost/list") { name -> "x,1".takeIf { name == "TAP-GSLB" } }
        settle()
        assertEquals(DnsType.TYPE_HTTP.value(), client.resolveHost("localhost", 443, localDns)!!.single().dnsType)
        var sent: String? = null
        val app = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { ex ->
                sent = ex.requestHeaders.getFirst("TAP-GSLB")
                ex.responseHeaders.add("TAP-GSLB", "2,7")
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        val http = OkHttpClient.Builder().addInterceptor(SpecialCallServerStub(client)).build()
        http.newCall(Request.Builder().url("http://localhost:${app.address.port}/list").build()).execute().close()
        app.stop(0)
        settle()

        assertEquals("0,0", sent)
        assertEquals(DnsType.TYPE_LOCAL.value(), client.resolveHost("localhost", 443, localDns)!!.single().dnsType)
    }

    @Test
    fun aBadEntryInAGslbHeaderDoesNotDropTheOtherCommandsOfItsHeader() {
        val core = start()
        core.handleGslbHeaders("http://localhost/list") { name -> "x,1;2,7".takeIf { name == "TAP-GSLB" } }
        settle()
        assertEquals(DnsType.TYPE_LOCAL.value(), client.resolveHost("localhost", 443, localDns)!!.single().dnsType)
    }

    @Test
    fun factorySetsHttpDnsUpOnAClientOfItsOwn() {
        NetworkClient.registerService(RequestExecutor::class.java, OKHttpRequestHandler(null))
        val client = HttpDnsFactory.create(context, DnsConfig("cn", productId = "files"))!!
        val reporter = client.getService(StatisticsReporter::class.java)!!
        // the white list loads on the client's pool
        repeat(100) { if (reporter.getStatusCode("api.example") != 1) Thread.sleep(100) }

        assertEquals("192.0.2.10", client.resolveHost("api.example", 443, localDns)!!.single().ip)
    }

    @Test
    fun heyCenterHelperBuildsAClientThatResolvesThroughHttpDnsAndCarriesTheConfigVersionBothWays() {
        val builder = OkHttpClient.Builder()
        val client = HeyCenterHelper.build(builder, HeyConfig(context = context, appId = "hey", cloudProductId = "files",
            threadPool = executor, httpDnsConfig = HttpDnsConfig(true, "CN", "1.0", true, false)))!!
        settle()
        assertEquals(listOf(InetAddress.getByName("192.0.2.10")), DnsStub.newInstance(Dns.SYSTEM, client).lookup("api.example"))

        val sent = mutableListOf<String?>()
        val app = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { ex ->
                sent += ex.requestHeaders.getFirst("TAP-APP-CONF-VER")
                ex.responseHeaders.add("TAP-APP-CONF-VER", "files:7")
                ex.sendResponseHeaders(200, -1)
                ex.close()
            }
            start()
        }
        val http = builder.addInterceptor(SpecialCallServerStub(client)).build()
        repeat(2) { http.newCall(Request.Builder().url("http://localhost:${app.address.port}/conf").build()).execute().close() }
        app.stop(0)
        assertEquals(listOf("files:0", "files:7"), sent)
    }
}
