package remoteconfig

import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.sun.net.httpserver.HttpServer
import json.ConfigLimits
import track.AppConfig2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Remote config of the tracking SDK: an app's upload settings come from the config server (a local one here). */
@RunWith(RobolectricTestRunner::class)
class AppConfigControlTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
        System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
    }

    @Test
    fun anAppsUploadSettingsComeFromTheConfigServer() {
        // App 42 on the test servers: product compass_42_test, config BUSINESS_42_CONFIG.
        server.createContext("/config/compass_42_test/BUSINESS_42_CONFIG") { exchange ->
            val body = """{"version":3,"data":[{"1":"50","2":"600000"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(DynamicAreaHost.HOST_PROPERTY, "http://localhost:${server.address.port}")

        val received = CompletableFuture<AppConfigEntity>()
        AppConfigControl(42L, true).subscribeAppConfig { received.complete(it) }

        val config = received.get(30, TimeUnit.SECONDS)
        assertEquals(50, config.uploadIntervalCount)
        assertEquals(600_000L, config.uploadIntervalTime)
    }

    @Test
    fun theSdkInitOfAnAppStartsItsRemoteConfigAndHoldsItWithinLimits() {
        // An app's SDK init (as SdkChecker.initSdk does for 20214): its remote config fetches compass_42's settings.
        server.createContext("/config/compass_42/BUSINESS_42_CONFIG") { exchange ->
            val body = """{"version":4,"data":[{"1":"50","2":"5","7":"90000000","11":"false"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(DynamicAreaHost.HOST_PROPERTY, "http://localhost:${server.address.port}")

        AppConfig2.instance.forId(42L).init(AppConfig2.Config.Builder("id", "secret").build())

        val config = AppConfig2.getInstance(42L).productConfig
        val deadline = System.currentTimeMillis() + 30_000
        while (config.uploadIntervalCount2 != 50 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(50, config.uploadIntervalCount2)
        assertEquals(false, config.isEnableFlush)
        // Out of range: raised to, or lowered to, the limits.
        assertEquals(ConfigLimits.uploadIntervalTimeMin, config.uploadIntervalTime2)
        assertEquals(ConfigLimits.balanceFlushIntervalTimeMax, config.getBalanceFlushInterval())
    }
}

