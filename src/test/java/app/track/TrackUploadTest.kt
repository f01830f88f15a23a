package app.track

import client.api.AppConfig2
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.velvatra.common.utils.StatisticsUtils
import logging2.PickerCompressParentFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's statistics events (StatisticsUtils) go to the tracker of app 20016, which keeps those its
 * cloud rules allow and uploads them, with balance counts, to the upload server (a local one here,
 * which also serves the cloud rules).
 */
@RunWith(RobolectricTestRunner::class)
class TrackUploadTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        received.clear()
        newerConfig = false
        rulesHeld = null
    }

    /** Reports the events once the app's config is loaded; gives the next request to [path]. */
    private fun reportAndReceive(path: String, vararg events: String): String {
        val config = AppConfig2.getInstance(20016L).getRemoteConfigManager()
        val deadline = System.currentTimeMillis() + 30_000
        while (config.getEventRuleMap().isEmpty() || config.getEventBlackMap().isEmpty() || config.getUploadIntervalCount() != 1) {
            assertTrue("rules not loaded", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        events.forEach { StatisticsUtils.statisticsEvent(app, it, mapOf("from" to "test")) }
        while (true) {
            val request = received.poll(30, TimeUnit.SECONDS)
            assertNotNull("nothing sent to $path", request)
            if (request!!.startsWith("$path ")) return request.substringAfter(' ')
        }
    }

    @Test
    fun reportedEventIsUploadedInABatch() {
        val batch = JSONArray(reportAndReceive("/track/upload/20016", "open_label"))
        assertEquals(1, batch.length())
        val body = batch.getJSONObject(0).getJSONObject("body")
        assertEquals("open_label", body.getString("event_id"))
        assertEquals("test", body.getJSONObject("event_info").getString("from"))
    }

    @Test
    fun eventRecordedBeforeTheRulesArriveIsUploadedOnceTheyDo() {
        val rules = CountDownLatch(1).also { rulesHeld = it }
        StatisticsUtils.statisticsEvent(app, "open_label", mapOf("from" to "test"))
        val db = app.getDatabasePath("track_sdk_20016.db")
        val deadline = System.currentTimeMillis() + 30_000
        while (runCatching { SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "track_event_real_time") } }.getOrDefault(0L) == 0L) {
            assertTrue("event not stored while the rules are held", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        rules.countDown()
        val batch = JSONArray(reportAndReceive("/track/upload/20016"))
        assertEquals("open_label", batch.getJSONObject(0).getJSONObject("body").getString("event_id"))
    }

    @Test
    fun eventOnTheCloudBlacklistIsDropped() {
        val batch = reportAndReceive("/track/upload/20016", "banned_event", "open_label")
        assertTrue(batch, "open_label" in batch && "banned_event" !in batch)
    }

    @Test
    fun createdAndUploadedCountsAreReported() {
        val balance = JSONObject(reportAndReceive("/track/balance/20016", "open_label")).getJSONObject("body")
        val row = balance.getJSONArray("balance").getJSONObject(0)
        assertEquals(1L, row.getLong("create_num"))
        assertEquals(1L, row.getLong("upload_num"))
    }

    @Test
    fun uploadSendsTheAppsConfigVersionAndANewerOneUpdatesTheAppsConfig() {
        val config = track.AppConfig2.getInstance(20016L).productConfig
        val deadline = System.currentTimeMillis() + 30_000
        while (config.getUploadIntervalCount() != 1 || AppConfig2.getInstance(20016L).getRemoteConfigManager().getUploadIntervalCount() != 1) {
            assertTrue("config not loaded", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
        newerConfig = true
        reportAndReceive("/track/upload/20016", "open_label")
        assertTrue(sentVersions, Regex("compass_20016[^:]*:\\d+").containsMatchIn(sentVersions))
        while (config.getUploadIntervalCount() != 5) {
            assertTrue("newer config not fetched", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    companion object {
        /** The server holds version 2 of app 20016's config and names it in its answers to uploads. */
        @Volatile private var newerConfig = false
        @Volatile private var sentVersions = ""
        /** While set, the server answers the event rules only once it is counted down. */
        @Volatile private var rulesHeld: CountDownLatch? = null
        private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        private val received = LinkedBlockingQueue<String>()

        private fun respond(exchange: HttpExchange, code: Int, text: String) {
            val body = text.toByteArray()
            exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }

        @BeforeClass
        @JvmStatic
        fun serve() {
            // App 20016 (events of group "20016") uploads each stored event; two events are allowed, one of them blacklisted.
            server.createContext("/config/") { exchange ->
                if (exchange.requestURI.path.endsWith("BUSINESS_20016_EventRule_V3")) rulesHeld?.await(30, TimeUnit.SECONDS)
                val rows = when {
                    exchange.requestURI.path.endsWith("BUSINESS_20016_EventRule_V3") ->
                        """[{"1":"20016","2":"open_label","5":"1","7":"[0-100000]"},{"1":"20016","2":"banned_event","5":"1"}]"""
                    exchange.requestURI.path.endsWith("BUSINESS_20016_BanList_V3") -> """[{"1":"20016","2":"banned_event","3":"[]"}]"""
                    exchange.requestURI.path.endsWith("BUSINESS_20016_CONFIG") -> """[{"1":"${if (newerConfig) 5 else 1}","2":"300000"}]"""
                    else -> null
                }
                respond(exchange, if (rows == null) 404 else 200, rows?.let { """{"version":${if (newerConfig) 2 else 1},"data":$it}""" }.orEmpty())
            }
            server.createContext("/track/") { exchange ->
                sentVersions = exchange.requestHeaders.getFirst("TAP-APP-CONF-VER").orEmpty()
                sentVersions.split(",").firstOrNull { newerConfig && it.startsWith("compass_20016") }?.let {
                    exchange.responseHeaders.add("TAP-APP-CONF-VER", it.substringBefore(':') + ":" + (it.substringAfter(':').toInt() + 1))
                }
                received.put(exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString())
                respond(exchange, 200, """{"code":200}""")
            }
            server.start()
            val host = "http://localhost:${server.address.port}"
            System.setProperty(DynamicAreaHost.HOST_PROPERTY, host)
            System.setProperty(PickerCompressParentFragment.HOST_PROPERTY, host)
        }

        @AfterClass
        @JvmStatic
        fun stopServing() {
            server.stop(0)
            System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
            System.clearProperty(PickerCompressParentFragment.HOST_PROPERTY)
        }
    }
}
