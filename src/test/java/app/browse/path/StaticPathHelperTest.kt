package app.browse.path

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The path stack of a page whose root is a fixed title (cloud drive folders). */
@RunWith(RobolectricTestRunner::class)
class StaticPathHelperTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun parentOfANestedFolderIsTheFolderAboveIt() {
        val helper = StaticPathHelper("Drive")
        assertEquals("Drive/Photos", helper.getParentPath("Drive/Photos/2024"))
        assertEquals("Drive", helper.getParentPath("Drive/Photos"))
    }

    @Test
    fun pushingANestedFolderStacksItsParentsUpToTheRoot() {
        val helper = StaticPathHelper("Drive")
        helper.pushTo("Drive/Photos/2024")
        assertEquals(3, helper.getStackDepth())
        assertEquals("Drive/Photos/2024", helper.getStackItem(0)?.path)
        assertEquals("Drive/Photos", helper.getStackItem(1)?.path)
        assertEquals("Drive", helper.getStackItem(2)?.path)
    }
}
