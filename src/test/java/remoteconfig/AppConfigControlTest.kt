package remoteconfig

import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.sun.net.httpserver.HttpServer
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
}
