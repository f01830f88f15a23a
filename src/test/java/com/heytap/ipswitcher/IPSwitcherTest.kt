package com.heytap.ipswitcher

import org.junit.After
import org.koin.core.context.stopKoin
import app.net.plugin.TagProvider
import app.network.NetworkClient
import com.heytap.common.Event
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import netcore.Logger2
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class IPSwitcherTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val context = RuntimeEnvironment.getApplication()
    private val v4 = InetAddress.getByName("192.0.2.7")
    private val v6 = InetAddress.getByName("2001:db8::7")
    private val net = NetworkClient(context, Logger2())

    /** A switcher attached to a cloud config whose stored host table says [host] uses [strategy]. */
    private fun attachedSwitcher(productId: String, host: String, strategy: String): IPSwitcher {
        File(context.filesDir, "tangram_config/$productId/${HostService.CONFIG_CODE}.json").apply {
            parentFile!!.mkdirs()
            writeText("""{"version":1,"data":[{"1":"$host","2":"$strategy"}]}""")
        }
        val ctrl = TangramConfigCtrl.Builder().productId(productId).defaultConfigs(HostService::class.java).build(context)
        return IPSwitcher.create().apply {
            addInterceptor(net)
            attach(ctrl, net, productId)
        }
    }

    private fun answer(host: String, vararg addresses: InetAddress) = IpInfo(
        host = host, ip = addresses[0].hostAddress!!, inetAddress = addresses[0], inetAddressList = addresses.toMutableList()
    )

    @Test
    fun hostConfiguredForIpv6GetsOnlyItsIpv6AddressesOthersKeepBoth() {
        attachedSwitcher("ipswitch_family", "dual.example", "ipv6")
        val localDns: (String) -> List<IpInfo> = { host -> listOf(answer(host, v4, v6)) }

        assertEquals(listOf(v6), net.resolveHost("dual.example", 443, localDns)!!.single().inetAddressList)
        assertEquals(listOf(v4, v6), net.resolveHost("other.example", 443, localDns)!!.single().inetAddressList)
    }

    @Test
    fun addressThatFailedToConnectIsHandedOutLast() {
        attachedSwitcher("ipswitch_failed", "dual.example", "default")
        val second = InetAddress.getByName("192.0.2.8")
        val localDns: (String) -> List<IpInfo> = { host -> listOf(answer(host, v4), answer(host, second)) }
        val call = object : TagProvider {
            override fun <T> tag(clazz: Class<T>): T? = null
        }

        net.getEventHandler().onEvent(Event.CONNECTION_FAILED, call, InetSocketAddress(v4, 443))

        // healthy addresses come in random order by weight, so the order is checked more than once
        repeat(20) {
            assertEquals(listOf(second, v4), net.resolveHost("dual.example", 443, localDns)!!.map { it.inetAddress })
        }
    }
}
