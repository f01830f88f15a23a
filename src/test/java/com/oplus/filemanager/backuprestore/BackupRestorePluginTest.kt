package com.oplus.filemanager.backuprestore

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Messenger
import app.db.entity.FileLabelEntity
import com.oplus.backup.sdk.component.BRPluginService
import com.oplus.filemanager.provider.FileLabelDbHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The system backup app binds the plugin service, backs the labels up, and later restores them. */
@RunWith(RobolectricTestRunner::class)
class BackupRestorePluginTest {
    private val worker = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() {
        worker.shutdown()
        stopKoin()
    }

    /** Room refuses the main thread: the database is read and written from a worker, as the plugin does. */
    private fun <T> onWorker(block: () -> T): T = worker.submit(Callable { block() }).get(20, TimeUnit.SECONDS)

    /** Sends [what] (backup or restore) with the backup folder and waits for the service's answer. */
    private fun runPlugin(service: Messenger, what: Int, root: File): Bundle {
        val replies = LinkedBlockingQueue<Message>()
        val thread = HandlerThread("backup-app").apply { start() }
        val replyTo = Messenger(object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == what) replies.put(Message.obtain(msg))
            }
        })
        service.send(Message.obtain(null, what).apply {
            data = Bundle().apply { putString(BRPluginService.KEY_ROOT_PATH, root.absolutePath) }
            this.replyTo = replyTo
        })
        val reply = replies.poll(30, TimeUnit.SECONDS)
        thread.quitSafely()
        return assertNotNull(reply).let { reply!!.data }
    }

    @Test
    fun labelsSurviveBackupAndRestore() {
        val app = RuntimeEnvironment.getApplication()
        onWorker { FileLabelDbHelper.insertLabel(FileLabelEntity(0, "Trip 2026", 2, 3, 0, 1000L)) }
        val service = Robolectric.buildService(FileManagerBRPluginService::class.java).create().get()
        val messenger = Messenger(service.onBind(Intent()))
        val root = File(app.filesDir, "backup")

        runPlugin(messenger, BRPluginService.BACKUP, root)
        assertEquals(true, File(root, "FileManager/FileLabelsBackup").readText().contains("\"Trip 2026\""))

        // The phone is reset: the label is gone until the backup is restored.
        onWorker { FileLabelDbHelper.deleteLabel(FileLabelDbHelper.getLabelByName("Trip 2026")!!) }
        assertNull(onWorker { FileLabelDbHelper.getLabelByName("Trip 2026") })

        runPlugin(messenger, BRPluginService.RESTORE, root)
        val restored = onWorker { FileLabelDbHelper.getLabelByName("Trip 2026") }
        assertEquals(3, restored!!.useTimes)
    }
}
