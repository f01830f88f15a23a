package app.collect.time

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The collect page's day bounds. */
@RunWith(RobolectricTestRunner::class)
class CollectTimeUtilsTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun at(day: Int, hour: Int, minute: Int, second: Int, millis: Int): Long =
        Calendar.getInstance().apply {
            set(2024, Calendar.MARCH, day, hour, minute, second)
            set(Calendar.MILLISECOND, millis)
        }.timeInMillis

    @Test
    fun dayBoundsAreExactMidnightsWhateverTheMillisecondsOfTheTime() {
        val now = at(15, 13, 45, 30, 789)
        val midnight = at(15, 0, 0, 0, 0)
        assertEquals(midnight, CollectTimeUtils.getDayStart(now))
        assertEquals(at(16, 0, 0, 0, 0), CollectTimeUtils.addDays(now, 1))
        assertEquals(at(8, 0, 0, 0, 0), CollectTimeUtils.subtractDays(now, 7))
        assertEquals(
            Calendar.getInstance().apply {
                set(2024, Calendar.FEBRUARY, 15, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis,
            CollectTimeUtils.subtractMonths(now, 1)
        )
    }
}
