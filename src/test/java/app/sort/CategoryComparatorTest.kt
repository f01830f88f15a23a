package app.sort

import app.base.BaseFileBean
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Default-mode category order: folders and files mixed must still sort transitively (isSelected reads the folder flag). */
@RunWith(RobolectricTestRunner::class)
class CategoryComparatorTest {

    @After
    fun tearDown() {
        CategoryComparator.updateSortMode(0)
        stopKoin()
    }

    private fun bean(name: String, folder: Boolean) = BaseFileBean().apply {
        displayName = name
        localType = if (folder) 2 else 1
    }

    @Test
    fun mixedFolderAndFileOrderIsTransitive() {
        CategoryComparator.updateSortMode(0)
        val comparator = CategoryComparator(emptyMap())
        val a = bean("a.z", true)
        val c = bean("c.a", true)
        val b = bean("b.m", false)

        assertTrue(comparator.compareFiles(a, c, true) < 0)
        assertTrue(comparator.compareFiles(c, b, true) < 0)
        assertTrue(comparator.compareFiles(a, b, true) < 0)
    }
}
