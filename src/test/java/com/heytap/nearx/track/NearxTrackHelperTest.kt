package com.heytap.nearx.track

import android.os.Looper
import base.BaseEvent
import bean.TrackBean
import org.robolectric.RuntimeEnvironment
import com.heytap.nearx.track.event.AccumulateTrackEvent
import com.heytap.nearx.track.event.DurationTrackEvent
import com.heytap.nearx.track.event.TrackEvent
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NearxTrackHelperTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    /** Stored cloud configs: the SDK's global settings (its upload key) and the rules of modules 7 and 9. */
    @Before
    fun storeCloudConfigs() {
        fun store(product: String, code: String, rows: String) = File(RuntimeEnvironment.getApplication().filesDir, "tangram_config/$product")
            .apply { mkdirs() }.resolve("$code.json").writeText("""{"version":1,"data":$rows}""")
        store("50351", "TrackGlobalConfig3", """[{"1":"secretKey","2":"$KEY"},{"1":"secretKeyID","2":"5"}]""")
        store("compass_7", "BUSINESS_7_EventRule_V3", """[{"1":"page","2":"open","4":"1"}]""")
        store("compass_7", "BUSINESS_7_BanList_V3", """[{"1":"page","2":"ad"}]""")
        store("compass_9", "BUSINESS_9_EventRule_V3", "[]")
        store("compass_9", "BUSINESS_9_BanList_V3", "[]")
    }

    @After
    fun stopTheProgramsKoin() {
        stopKoin()
        server.stop(0)
    }

    private fun <T : TrackBean> stored(moduleId: Long, clz: Class<T>, size: Int): List<T> {
        var beans = emptyList<T>()
        repeat(200) {
            beans = await { done -> TrackDbManager.instance.getDataDb(moduleId).queryBeansAsync(0L, 10, clz) { done(it ?: emptyList()) } }
            if (beans.size == size) return beans
            Thread.sleep(100)
        }
        throw AssertionError("stored: " + beans.map { it.eventId })
    }

    /** Waits for a callback, running the main thread meanwhile (the provider replies land there). */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val answers = LinkedBlockingQueue<Any>()
        call { answers.add(it ?: "null") }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            answers.poll(10, TimeUnit.MILLISECONDS)?.let {
                @Suppress("UNCHECKED_CAST")
                return it as T
            }
        }
        throw AssertionError("no answer")
    }

    @Test
    fun initThenAnotherProcessStoresAModuleConfigThroughTheConfigProvider() {
        val application = RuntimeEnvironment.getApplication()
        NearxTrackHelper.init(application)
        assertTrue(NearxTrackHelper.hasInit)

        // What a process other than the main one uses: each call goes to ConfigProvider.
        val otherProcess = TrackConfigDbProcessIoProxy()
        await<Unit> { done -> otherProcess.insertOrUpdateModuleConfig(ModuleConfig(42L, "http://localhost/up", "", "", "c1")) { done(Unit) } }
        val answered = await<ModuleConfig> { done -> otherProcess.queryModuleConfig(42L) { done(it!!) } }
        assertEquals("http://localhost/up c1", answered.url + " " + answered.channel)

        val stored = await<ModuleConfig> { done -> TrackDbManager.instance.getMainConfigDb().queryModuleConfig(42L) { done(it!!) } }
        assertEquals("http://localhost/up", stored.url)
    }

    @Test
    fun eventsAreRecordedByTheirCloudRulesAndReadThroughTheDataProvider() {
        NearxTrackHelper.init(RuntimeEnvironment.getApplication())
        val context = TrackContext.getInstance(7L)
        TrackEvent<BaseEvent>("page", "open").put("from", "home").commit(context)
        TrackEvent<BaseEvent>("page", "ad").commit(context)
        DurationTrackEvent("page", "stay").start().commit(context)
        repeat(2) { AccumulateTrackEvent<BaseEvent>("click", "button").put("n", 1).commit(context) }
        AccumulateTrackEvent.flushAll()

        // the rule of page/open makes it real-time; page/ad is black-listed
        val core = stored(7L, TrackCoreAllNetBean::class.java, 2).associateBy { it.eventId }
        assertTrue(JSONObject(core.getValue("stay").eventInfo).has("duration"))
        assertEquals(2L, core.getValue("button").eventCount)
        // what another process reads, through DataProvider
        val realtime = await<List<TrackRealTimeBean>> { done -> TrackDataDbProcessIOProxy(7L).queryBeansAsync(0L, 10, TrackRealTimeBean::class.java) { done(it!!) } }
        assertEquals(listOf("open home"), realtime.map { it.eventId + " " + JSONObject(it.eventInfo).getString("from") })
    }

    @Test
    fun storedEventsAreUploadedEncryptedToTheModulesUrlThenRemoved() {
        val received = CompletableFuture<ByteArray>()
        server.createContext("/up") { exchange ->
            received.complete(exchange.requestBody.readBytes())
            val answer = """{"code":200}""".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        NearxTrackHelper.init(RuntimeEnvironment.getApplication())
        val context = TrackContext.getInstance(9L)
        context.setModuleConfig(ModuleConfig(9L, "http://localhost:${server.address.port}/up", channel = "c9"), true)
        TrackEvent<BaseEvent>("page", "list").put("k", "v").commit(context)
        stored(9L, TrackCoreAllNetBean::class.java, 1)

        context.upload()
        val frame = received.get(30, TimeUnit.SECONDS)
        // frame: total length and key id (little-endian), then the gzipped JSON, encrypted
        assertEquals(listOf(frame.size, 5), listOf(0, 4).map { java.nio.ByteBuffer.wrap(frame, it, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int })
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES")) }
        val json = JSONObject(GZIPInputStream(cipher.doFinal(frame, 8, frame.size - 8).inputStream()).reader().readText())
        assertEquals("c9", json.getJSONObject("head").getString("\$channel"))
        assertEquals("list", json.getJSONArray("body").getJSONObject(0).getString("eventId"))
        stored(9L, TrackCoreAllNetBean::class.java, 0)
    }

    @Test
    fun anotherProcessCountsAFailedUploadTryAndClearsOnlyOverdueNotCoreEventsThroughTheDataProvider() {
        NearxTrackHelper.init(RuntimeEnvironment.getApplication())
        val otherProcess = TrackDataDbProcessIOProxy(11L)
        val event = TrackCoreAllNetBean().apply { eventId = "e"; sequenceId = "s1"; eventTime = 1L }
        assertEquals(1, await<Int> { done -> otherProcess.insertBeans(listOf(event)) { done(it) } })
        assertEquals(1, await<Int> { done -> otherProcess.updateUploadTryCount(listOf(event)) { done(it) } })
        assertEquals(0, await<Int> { done -> otherProcess.clearOverdueNotCoreData(1_000L) { done(it) } })
        assertEquals(listOf(1L), stored(11L, TrackCoreAllNetBean::class.java, 1).map { it.uploadTryCount })
    }

    private companion object {
        const val KEY = "0123456789abcdef"
    }
}
