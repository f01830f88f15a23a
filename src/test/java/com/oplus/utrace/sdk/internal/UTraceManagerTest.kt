package com.oplus.utrace.sdk.internal

import android.content.ComponentName
import android.os.Looper
import com.oplus.utrace.lib.IUTraceInterface
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.UTraceRecordV2.RecordType
import com.oplus.utrace.lib.UTraceRecordV2.Status
import com.oplus.utrace.sdk.UTraceContextV2
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A span's records reach the trace agent's service (another program; a stand-in binder here). */
@RunWith(RobolectricTestRunner::class)
class UTraceManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aSpanIsRecordedByTheAgent() {
        val received = java.util.concurrent.CopyOnWriteArrayList<String>()
        val agent = object : IUTraceInterface.Stub() {
            override fun addTraces(records: MutableList<String>): Int = 1.also { received += records }
            override fun addTrace2(record: String): Int = 1.also { received += record }
            override fun addTrace(legacyRecord: String) {
                received += legacyRecord
            }
        }
        // A record before the agent is installed finds no service: the failure's time starts a window without binds,
        // which is over once the clock moves on while no config has come from the agent (no expiry known).
        UTraceManager.addTrace(UTraceContextV2("trace-0", NodeID("span-0")), 1L, 0L, Status.START, RecordType.START)
        for (i in 0 until 100) if (UTraceManager.expTimestamp <= 0L || System.currentTimeMillis() <= UTraceManager.expTimestamp) Thread.sleep(20)
        val component = ComponentName("com.oplus.utrace.agent", "com.oplus.utrace.core.UTraceService")
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app).setComponentNameAndServiceForBindService(component, agent)

        val span = UTraceContextV2("trace-1", NodeID("span-1"))
        UTraceManager.addTrace(span, 10L, 0L, Status.START, RecordType.START, spanName = "open file")
        UTraceManager.addTrace(span, 10L, 30L, Status.END, RecordType.END)
        for (i in 0 until 100) {
            if (received.size == 2) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(2, received.size)
        val start = JSONObject(received[0])
        assertEquals("trace-1", start.getString("traceId"))
        assertEquals("${app.packageName}(open file)", start.getString("packageName"))
        // The end record carries the name given at the start.
        assertEquals("${app.packageName}(open file)", JSONObject(received[1]).getString("packageName"))
    }
}
