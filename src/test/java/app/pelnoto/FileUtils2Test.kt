package app.pelnoto

import java.io.File
import java.nio.file.Files
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileUtils2Test {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val body get() = "downloaded".toResponseBody("text/plain".toMediaType())

    @Test
    fun downloadReachesTheTargetPath() {
        val dir = Files.createTempDirectory("dl").toFile()
        val target = File(dir, "report.txt")
        assertTrue(writeFileToDisk(body, target.path))
        assertEquals("downloaded", target.readText())
    }

    @Test
    fun targetThatCannotBeReplacedIsReportedAsFailure() {
        val dir = Files.createTempDirectory("dl").toFile()
        // A non-empty folder under the target name can be neither deleted nor renamed over.
        val target = File(dir, "report.txt")
        File(target, "inner.txt").apply { parentFile!!.mkdirs(); writeText("x") }
        assertFalse(writeFileToDisk(body, target.path))
        assertTrue(target.isDirectory)
    }
}
