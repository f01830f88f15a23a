package app.filecheck

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Locale

/** The upgrade package's labels. */
@RunWith(RobolectricTestRunner::class)
class UpgradePackageTest {
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        stopKoin()
    }

    @Test
    fun buildDateSuffixGivesTheCalendarMonth() {
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 15, 10, 0, 0) }.timeInMillis
        assertEquals("0315", UpgradeInfo().formatMonthDay(date))
        val january = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 2, 10, 0, 0) }.timeInMillis
        assertEquals("0102", UpgradeInfo().formatMonthDay(january))
    }

    @Test
    fun sizeLabelHasOneDecimalPartInALocaleWithADecimalComma() {
        Locale.setDefault(Locale.GERMANY)
        val checker = UpgradeChecker(false)
        assertEquals("1.50KB", checker.formatSize(1536))
        assertEquals("2.00GB", checker.formatSize(2L * 1024 * 1024 * 1024 + 1))
        assertEquals("512.00B", checker.formatSize(512))
    }
}
