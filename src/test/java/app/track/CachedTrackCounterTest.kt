package app.track

import app.dao.ItemDao
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.UploadType
import model.TrackEvent2
import org.junit.Assert.assertEquals
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CachedTrackCounterTest {
    @After
    fun tearDown() {
        stopKoin()
    }


    /** Counts 4 rows per table; a reset of the same counter runs while the first table is read. */
    private class ResettingDao(val dataType: Int, val uploadType: Int) : ItemDao {
        lateinit var counter: CachedTrackCounter
        private var resetDone = false
        override fun countByType(dataType: Int, clazz: Class<*>): Int {
            if (!resetDone) {
                resetDone = true
                counter.reset(0L, this.dataType, this.uploadType)
            }
            return 4
        }
        override fun queryItems(startIndex: Long, limit: Int, dataType: Int, eventCacheStatus: Int, clazz: Class<*>): List<TrackEvent2> = emptyList()
        override fun countItems(items: List<TrackEvent2>): Int = 0
        override fun insertItems(ids: List<Long>, eventCacheStatus: Int, dataType: Int, clazz: Class<*>): Int = 0
        override fun deleteItems(items: List<TrackEvent2>): Int = 0
        override fun queryItemsInRange(startIndex: Long, limit: Int, eventCacheStatus: Int, clazz: Class<*>): List<TrackEvent2> = emptyList()
    }

    private fun countAfterResetDuringLoad(dataType: Int, uploadType: Int): Int {
        val dao = ResettingDao(dataType, uploadType)
        val counter = CachedTrackCounter(dao)
        dao.counter = counter
        counter.accumulate(0L, dataType, uploadType, 1)
        return counter.accumulate(0L, dataType, uploadType, 1)
    }

    @Test
    fun aResetDuringTheFirstLoadIsKept() {
        // The rows counted before the reset are gone: only this call's and the next call's events count.
        for (dataType in listOf(DataType.TECH.value(), DataType.BIZ.value())) {
            for (uploadType in listOf(UploadType.TIMING.value(), UploadType.HASH.value())) {
                assertEquals("dataType $dataType uploadType $uploadType", 2, countAfterResetDuringLoad(dataType, uploadType))
            }
        }
    }
}
