package com.heytap.nearx.track.internal.storage.db

import bean.TrackBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackDataDbMainIOTest : StoreCalls() {
    private fun <T : TrackBean> bean(bean: T, id: String, time: Long) = bean.apply {
        eventId = id; sequenceId = id; eventTime = time
    }

    @Test
    fun eventsAreStoredByLevelAndAnUploadTryIsCountedThenOverdueOnesCleared() {
        val io = TrackDataDbMainIO(7L)
        val old = bean(TrackCoreAllNetBean(), "old", 1L)
        val now = System.currentTimeMillis()
        val beans = listOf(old, bean(TrackRealTimeBean(), "rt", now), bean(TrackCoreAllNetBean(), "core", now))
        assertEquals(3, await<Int> { done -> io.insertBeans(beans) { done(it) } })
        assertEquals(1, await<Int> { done -> io.updateUploadTryCount(listOf(old)) { done(it) } })

        val core = await<List<TrackCoreAllNetBean>> { done -> io.queryBeansAsync(0L, 10, TrackCoreAllNetBean::class.java) { done(it!!) } }
        assertEquals(listOf("old 1", "core 0"), core.map { it.eventId + " " + it.uploadTryCount })
        assertEquals(1, await<Int> { done -> io.clearOverdueData(60_000L) { done(it) } })
        assertEquals(listOf("rt"), io.queryBeans(0L, 10, TrackRealTimeBean::class.java)!!.map { it.eventId })
    }

    @Test
    fun accountsOfTheSamePeriodAndReasonAreSummed() {
        val io = TrackDataDbMainIO(8L)
        io.mergeAccountData(TrackAccountData(1L, 2L, 3, 1, 0, ""))
        io.mergeAccountData(TrackAccountData(1L, 2L, 2, 0, 1, ""))
        io.mergeAccountData(TrackAccountData(1L, 2L, 4, 0, 1, "timeout"))
        val accounts = await<List<TrackAccountData>> { done -> io.takeoutAccountToUpload(10) { done(it!!) } }
        assertEquals(listOf("4 0 1 timeout", "5 1 1 "), accounts.map { "${it.postCount} ${it.successRequestCount} ${it.failRequestCount} ${it.failRequestReason}" }.sorted())
    }

    @Test
    fun accountsOfTheSamePeriodWithoutAFailReasonAreSummed() {
        val io = TrackDataDbMainIO(9L)
        io.mergeAccountData(TrackAccountData(1L, 2L, 3, 1, 0, null))
        io.mergeAccountData(TrackAccountData(1L, 2L, 2, 1, 0, null))
        val accounts = await<List<TrackAccountData>> { done -> io.takeoutAccountToUpload(10) { done(it!!) } }
        assertEquals(listOf("5 2 0 null"), accounts.map { "${it.postCount} ${it.successRequestCount} ${it.failRequestCount} ${it.failRequestReason}" })
    }

    @Test
    fun accountsOfAPeriodLeftOutByTheLimitStayForTheNextTakeout() {
        val io = TrackDataDbMainIO(10L)
        io.mergeAccountData(TrackAccountData(1L, 2L, 3, 1, 0, ""))
        io.mergeAccountData(TrackAccountData(1L, 2L, 4, 0, 1, "timeout"))
        val first = await<List<TrackAccountData>> { done -> io.takeoutAccountToUpload(1) { done(it!!) } }
        val second = await<List<TrackAccountData>> { done -> io.takeoutAccountToUpload(10) { done(it!!) } }
        assertEquals(listOf(1, 1), listOf(first.size, second.size))
        assertEquals(listOf("", "timeout"), (first + second).map { it.failRequestReason }.sortedBy { it })
    }
}
