package app.search2

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Search result cursor: a column holding a value is not null, an empty one is. */
@RunWith(RobolectricTestRunner::class)
class JsonArrayCursorTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun columnWithValueIsNotNull() {
        val cursor = JsonArrayCursor("""[{"title":"report.docx","snippet":""}]""")
        assertTrue(cursor.moveToFirst())
        assertFalse(cursor.isNull(cursor.getColumnIndex("title")))
        assertTrue(cursor.isNull(cursor.getColumnIndex("snippet")))
    }
}
