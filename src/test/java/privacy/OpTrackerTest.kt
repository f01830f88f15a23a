package privacy

import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import app.track.event.EventSender
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FileBrowserFragment
import com.velvatra.common.IdResources
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Privacy tracking: a delete reports one "file_operation" event per directory, with its media counts. */
@RunWith(RobolectricTestRunner::class)
class OpTrackerTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun fileOperations(): List<JSONObject> {
        val db = RuntimeEnvironment.getApplication().getDatabasePath(EventSender.DB_NAME)
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val out = mutableListOf<JSONObject>()
            if (db.exists()) SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use {
                it.rawQuery("SELECT body FROM events WHERE event_id = 'file_operation'", null).use { c ->
                    while (c.moveToNext()) out += JSONObject(c.getString(0))
                }
            }
            if (out.isNotEmpty() || System.currentTimeMillis() > deadline) return out
            Thread.sleep(20)
        }
    }

    @Test
    fun deletingAPhotoReportsTheOperationWithItsImageCount() {
        val dir = File(Environment.getExternalStorageDirectory(), "Trips").apply { mkdirs() }
        File(dir, "beach.jpg").writeBytes(ByteArray(16))
        val activity = BrowserPages.openFolder(dir)
        val page = BrowserPages.find<FileBrowserFragment>(activity)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "beach.jpg" }, holdMs = 1000)
        activity.onNavigationItemSelected(RoboMenuItem(IdResources.navigation_delete))
        BrowserPages.settle()
        (ShadowDialog.getShownDialogs().last { it.isShowing } as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        BrowserPages.settle(40)

        val event = fileOperations().single()
        assertEquals("delete", event.getString("op"))
        assertEquals(FileBrowserActivity::class.java.name, event.getString("op_path"))
        // App storage lies outside /storage, so no directory is named; the photo still counts as an image.
        assertEquals("", event.getString("dir_path"))
        assertEquals("1", event.getString("all_num"))
        assertEquals("1", event.getString("image_num"))
        assertEquals("0", event.getString("video_num"))
    }

    @Test
    fun filesWithoutAMediaTypeInAnAllowedFolderAreCountedUnderIt() {
        val dir = "/storage/emulated/0/Download/"
        val request = TrackerRequest().apply { dirPath = dir; filePaths = listOf(dir + "notes.txt", dir + "beach.jpg") }
        val item = OpTracker(RuntimeEnvironment.getApplication()).classify(request).single()
        assertEquals(dir, item.dirPath)
        assertEquals(2, item.allCount)
        assertEquals(1, item.imageCount)
    }
}
