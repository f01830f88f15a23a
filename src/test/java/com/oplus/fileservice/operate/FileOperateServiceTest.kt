package com.oplus.fileservice.operate

import android.app.Application
import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import app.operate.OperateRequestFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/** A remote caller binds the operate service and renames a file; it gets the request id, then the stop. */
@RunWith(RobolectricTestRunner::class)
class FileOperateServiceTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    /** Binds the service as another app does, sends [data] (what=2) and waits for the request id and the stop. */
    private fun operate(data: Bundle): Pair<String?, List<Int>> {
        val messenger = Messenger(Robolectric.buildService(FileOperateService::class.java).create().get().onBind(Intent()))
        val replies = mutableListOf<Int>()
        var requestId: String? = null
        val client = Messenger(Handler(Looper.getMainLooper()) { msg ->
            replies.add(msg.what)
            msg.data.getString("result")?.let { requestId = it }
            true
        })
        messenger.send(Message.obtain().apply { what = 2; replyTo = client; this.data = data })
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (replies.size < 2 && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return requestId to replies
    }

    @Test
    fun renameRequestRenamesTheFileAndStops() {
        val source = File(app.filesDir, "report.txt").apply { writeText("q3") }
        val target = File(app.filesDir, "report-final.txt")
        val (requestId, replies) = operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 1)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(source.absolutePath))
            putString(OperateRequestFactory.KEY_TARGET_PATH, target.absolutePath)
        })
        assertTrue(requestId!!.isNotEmpty())
        assertEquals(listOf(1, 2), replies)
        assertFalse(source.exists())
        assertEquals("q3", target.readText())
    }

    @Test
    fun renameRequestKeepsAFileThatHasTheNewName() {
        val source = File(app.filesDir, "draft.txt").apply { writeText("new") }
        val other = File(app.filesDir, "final.txt").apply { writeText("old") }
        operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 1)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(source.absolutePath))
            putString(OperateRequestFactory.KEY_TARGET_PATH, other.absolutePath)
        })
        assertEquals("old", other.readText())
        assertEquals("new", source.readText())
    }

    @Test
    fun deleteRequestDeletesTheFile() {
        val file = File(app.filesDir, "old.txt").apply { writeText("x") }
        operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 5)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(file.absolutePath))
            // 1 deletes, 2 moves to the recycle bin, 3 erases from it.
            putInt(OperateRequestFactory.KEY_DELETE_FOREVER, 1)
        })
        assertFalse(file.exists())
    }

    @Test
    fun recycledFilesAreRestoredAndErasedByTheIdsTheBinGaveThem() {
        val storage = android.os.Environment.getExternalStorageDirectory().apply { mkdirs() }
        // The bin's folder is cached for the process, and each test has storage of its own.
        com.velvatra.common.RecycleStore.storeRecycleDirectory(null)
        // The bin takes files while the storage has room.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1 shl 20, 1 shl 19, 1 shl 19)
        val kept = File(storage, "kept.txt").apply { writeText("k") }
        val gone = File(storage, "gone.txt").apply { writeText("g") }
        operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 5)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(kept.path, gone.path))
            putInt(OperateRequestFactory.KEY_DELETE_FOREVER, 2)
        })
        assertFalse(kept.exists() || gone.exists())
        // The caller reads the bin's rows (as the recycle-bin file list gives them: id and bin path) and sends each file back with its id.
        val bin = {
            val rows = mutableMapOf<String, Pair<String, String>>()
            app.contentResolver.query(com.velvatra.common.RecycleStore.RecycleFiles.fileUri, arrayOf("_id", "recycle_path", "origin_path"), null, null, null)!!.use {
                // The bin's own folder has a row of its own, with no original path.
                while (it.moveToNext()) it.getString(2)?.let { origin -> rows[origin] = it.getString(0) to it.getString(1) }
            }
            rows
        }
        val (keptId, keptInBin) = bin().getValue(kept.path)
        val goneId = bin().getValue(gone.path).first
        operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 6)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(keptInBin))
            putStringArrayList(OperateRequestFactory.KEY_RECYCLE_IDS, arrayListOf(keptId))
        })
        assertEquals("k", kept.readText())
        operate(Bundle().apply {
            putInt(OperateRequestFactory.KEY_OPERATE_TYPE, 5)
            putStringArrayList(OperateRequestFactory.KEY_SOURCE_PATHS, arrayListOf(gone.path))
            putStringArrayList(OperateRequestFactory.KEY_RECYCLE_IDS, arrayListOf(goneId))
            putInt(OperateRequestFactory.KEY_DELETE_FOREVER, 3)
        })
        // The bin lists neither: one is back in its place, the other erased.
        assertEquals(emptyMap<String, Pair<String, String>>(), bin())
        assertFalse(gone.exists())
    }
}
