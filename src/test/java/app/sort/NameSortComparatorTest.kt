package app.sort

import app.base.BaseFileBean
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Name order with no extension flag: folders and files mixed must still sort transitively (isSelected reads the folder flag). */
@RunWith(RobolectricTestRunner::class)
class NameSortComparatorTest {

    @After
    fun tearDown() {
        NameSortComparator.setSortFlags(0)
        NameSortComparator.resetSortType()
        stopKoin()
    }

    private fun bean(name: String, folder: Boolean) = BaseFileBean().apply {
        displayName = name
        localType = if (folder) 2 else 1
    }

    @Test
    fun mixedFolderAndFileOrderIsTransitive() {
        NameSortComparator.setSortFlags(-1)
        NameSortComparator.resetSortType()
        val comparator = NameSortComparator.getInstance()
        val a = bean("a.z", true)
        val c = bean("c.a", true)
        val b = bean("b.m", false)

        assertTrue(comparator.compareFiles(a, c, true) < 0)
        assertTrue(comparator.compareFiles(c, b, true) < 0)
        assertTrue(comparator.compareFiles(a, b, true) < 0)
    }
}
