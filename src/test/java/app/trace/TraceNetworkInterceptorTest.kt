package app.trace

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.track.event.EventSender
import com.heytap.nearx.tangramconfig.net.IRequest
import com.heytap.nearx.tangramconfig.net.IResponse
import com.heytap.okhttp.TraceSettingCache
import netcore.Logger2
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A traced call carries its trace id to the server, and its segment lands in the statistics store. */
@RunWith(RobolectricTestRunner::class)
class TraceNetworkInterceptorTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun segments(): List<JSONObject> {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val out = mutableListOf<JSONObject>()
            try {
                SQLiteDatabase.openDatabase(app.getDatabasePath(EventSender.DB_NAME).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                    db.rawQuery("SELECT body FROM events WHERE log_tag = ?", arrayOf("trace")).use { c ->
                        while (c.moveToNext()) out += JSONObject(c.getString(0))
                    }
                }
            } catch (notYetCreated: SQLiteException) {
            }
            if (out.isNotEmpty() || System.currentTimeMillis() > deadline) return out
            Thread.sleep(20)
        }
    }

    @Test
    fun aTracedCallIsRecorded() {
        val interceptor = TraceNetworkInterceptor(TraceSettingCache.get("trace-test", Logger2()))
        val request = IRequest.Builder().url("https://config.test/v1").addHeader("Host", "config.test").build()
        var sentTraceId: String? = null
        val response = interceptor.intercept(request, "GET") { sent ->
            sentTraceId = sent.header["traceId"]
            IResponse(200, "", emptyMap(), { ByteArray(0) }, { 0L }, mapOf("targetIp" to "server-of-config.test"))
        }

        assertEquals(200, response.getCode())
        val segment = segments().single()
        assertEquals(sentTraceId, segment.getString("trace_id"))
        assertTrue(sentTraceId!!.isNotEmpty())
        assertEquals("https://config.test/v1", segment.getString("url"))
        assertEquals("200", segment.getString("status"))
        assertEquals("server-of-config.test", segment.getString("server_ip"))
    }
}
