package com.oplus.dmp.sdk.analyzer

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection
import com.oplus.dmp.sdk.analyzer.timeextractor.detector.RecentWeekDetector
import com.oplus.dmp.sdk.common.log.Logger
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Time phrases of a search query, as the time detectors read them. */
@RunWith(RobolectricTestRunner::class)
class TimeDetectorTest {

    @Before
    fun setUp() {
        Logger.init(false)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The start day of each phrase the detector found. */
    private fun weekStarts(query: String): List<Calendar> {
        val starts = ArrayList<Calendar>()
        RecentWeekDetector().onDetect(query, object : TimeNerCollection() {
            override fun addTimeNerInfo(keyword: String, start: Calendar, end: Calendar) {
                starts += start
            }
        })
        return starts
    }

    private fun mondayOfWeek(weeksFromNow: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.WEEK_OF_YEAR, weeksFromNow)
        firstDayOfWeek = Calendar.MONDAY
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    }

    @Test
    fun theWeekBeforeLastIsTwoWeeksBack() {
        val start = weekStarts("上上周的照片").single()
        val expected = mondayOfWeek(-2)
        assertEquals(expected.get(Calendar.YEAR), start.get(Calendar.YEAR))
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR))
    }
}
