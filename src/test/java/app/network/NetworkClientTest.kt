package app.network

import org.junit.After
import org.koin.core.context.stopKoin
import app.dns2.DnsResponse
import com.heytap.common.bean.DnsType
import dns.Interceptor
import netcore.Logger2
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetAddress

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
}
