package app.shortcut2

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** A shortcut folder inside a recycled parent comes back as itself when the parent is restored. */
@RunWith(RobolectricTestRunner::class)
class ShortcutFolderOperatorTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    // Room refuses the main thread, so each step runs on a worker as the app does.
    private fun <T> offMain(body: () -> T): T {
        var result: Result<T>? = null
        val thread = Thread { result = runCatching(body) }
        thread.start()
        thread.join()
        return result!!.getOrThrow()
    }

    private fun shortcutPaths(prefix: String) = offMain {
        ShortcutFolderOperator.getShortcutFolders().mapNotNull { it.path }.filter { it.startsWith(prefix) }
    }

    @Test
    fun restoringRecycledParentBringsBackTheShortcutFolder() {
        val parent = "/storage/emulated/0/Trips" + System.nanoTime()
        val child = "$parent/Photos"
        offMain { ShortcutFolderOperator.addShortcutFolders(listOf(child)) }
        assertEquals(listOf(child), shortcutPaths(parent))
        offMain { ShortcutFolderOperator.recycleFiles(listOf(parent)) }
        assertEquals(emptyList<String>(), shortcutPaths(parent))

        offMain { ShortcutFolderOperator.restoreFiles(listOf(parent)) }

        assertEquals(listOf(child), shortcutPaths(parent))
    }
}
