package com.ixtavio.acs.internal

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.ixtavio.acs.st.STManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Ad tracking: events the SDK reports before its statistics init has finished are queued and
 * replayed in order once it has, each with the network type of its call; unsupported regions get no
 * reporter.
 */
@RunWith(RobolectricTestRunner::class)
class EventReportDelegateImplTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun queuedEventsAreReplayedAfterInit() {
        val context = RuntimeEnvironment.getApplication()
        // The reporter is one per process: events earlier tests' ads reported are not this test's.
        val earlier = STManager.getInstance().events().size
        assertNull(EventReportDelegateImpl.checkAndInit(context, "brand", "CN"))

        EventReportDelegateImpl.onEvent(context, "ad_expose", hashMapOf<String?, String?>("posId" to "home"))
        EventReportDelegateImpl.onEvent(context, hashMapOf<String?, String?>("posId" to "sub"), "click", "ad")
        EventReportDelegateImpl.checkAndInit(context, "brand", "IN")

        val deadline = System.currentTimeMillis() + 5000
        while (STManager.getInstance().events().size < earlier + 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val events = STManager.getInstance().events().drop(earlier)
        assertEquals(listOf("ad_expose", null), events.map { it.eventId })
        assertEquals("click", events[1].eventType)
        assertEquals("home", events[0].fields["posId"])
        assertEquals(true, events.all { it.fields.containsKey("networkId") })
        assertEquals("IN", STManager.getInstance().region)
    }
}
