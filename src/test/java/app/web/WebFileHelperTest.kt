package app.web

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Paths a web client asks for must stay inside the storage root. */
@RunWith(RobolectricTestRunner::class)
class WebFileHelperTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pathsInsideTheStorageRootAreSafe() {
        assertTrue(WebFileHelper.INSTANCE.isSafePath("/storage/emulated/0"))
        assertTrue(WebFileHelper.INSTANCE.isSafePath("/storage/emulated/0/Download/a.txt"))
    }

    @Test
    fun aPathEndingInAParentSegmentIsNotSafe() {
        assertFalse(WebFileHelper.INSTANCE.isSafePath("/storage/emulated/0/.."))
    }

    @Test
    fun aSiblingSharingTheRootPrefixIsNotSafe() {
        assertFalse(WebFileHelper.INSTANCE.isSafePath("/storage/emulated/01/Download"))
    }
}
