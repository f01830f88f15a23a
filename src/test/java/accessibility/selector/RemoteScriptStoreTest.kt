package accessibility.selector

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Cloud-delivered click scripts: received scripts are stored per app, and a newer one replaces the older. */
@RunWith(RobolectricTestRunner::class)
class RemoteScriptStoreTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun cloudFile(scriptVer: Int): File {
        val json = """[{"script_ver":$scriptVer,"app_pkg":"com.tencent.mm","screen_display":"normal|unfold|pad",
            "skills":[{"skill_name":"open_file","steps":[{"step_id":1,"actions":[{"widget_text":"Files"}]}]}]}]"""
        return File(app.cacheDir, "cloud_$scriptVer.json").apply { writeText(json) }
    }

    private fun storedNames(): List<String> =
        File(app.filesDir, "simulate_click_scripts/com_tencent_mm").list()?.sorted() ?: emptyList()

    @Test
    fun newerCloudScriptReplacesTheReceivedOne() {
        val store = RemoteScriptStore(app)
        store.receiveRemoteScripts(cloudFile(1))
        assertEquals(listOf("com.tencent.mm_1.json"), storedNames())

        store.receiveRemoteScripts(cloudFile(2))
        assertEquals(listOf("com.tencent.mm_2.json"), storedNames())
        val received = store.readReceivedScripts()!!.getScripts("com.tencent.mm")!!.single()
        assertEquals("open_file", received.skills!!.single().skillName)
        assertTrue(received.screenDisplay.hasFlag(ScreenDisplay(4)))

        // The same script again changes nothing.
        store.receiveRemoteScripts(cloudFile(2))
        assertEquals(listOf("com.tencent.mm_2.json"), storedNames())
    }

    @Test
    fun sameScriptWithTwoSkillsIsKept() {
        val json = """[{"script_ver":3,"app_pkg":"com.tencent.mm","screen_display":"normal",
            "skills":[{"skill_name":"open_file","steps":[{"step_id":1,"actions":[{"widget_text":"Files"}]}]},
            {"skill_name":"send_file","steps":[{"step_id":1,"actions":[{"widget_text":"Send"}]}]}]}]"""
        val cloud = File(app.cacheDir, "cloud_two_skills.json").apply { writeText(json) }
        val store = RemoteScriptStore(app)
        store.receiveRemoteScripts(cloud)
        assertEquals(listOf("com.tencent.mm_3.json"), storedNames())
        val stored = File(app.filesDir, "simulate_click_scripts/com_tencent_mm/com.tencent.mm_3.json")
        assertTrue(stored.setLastModified(1_000_000L))

        // The identical script again is neither better nor stored again.
        store.receiveRemoteScripts(cloud)
        assertEquals(listOf("com.tencent.mm_3.json"), storedNames())
        assertEquals(1_000_000L, stored.lastModified())
    }
}
