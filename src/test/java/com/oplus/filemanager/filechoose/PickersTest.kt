package com.oplus.filemanager.filechoose

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.oplus.filemanager.picker.PickerActivity
import app.media.PrivacyPolicyControllerR
import com.oplus.filemanager.filechoose.ui.folderpicker.FolderPickerActivity
import com.oplus.filemanager.filechoose.ui.share.ShareActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** Pickers and share-in as other apps reach them: by the intents the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    private lateinit var target: File

    @Before
    fun setUp() {
        // The user agreed to the privacy policy on an earlier start.
        PrivacyPolicyControllerR.setShouldShowPolicy(false)
        PrivacyPolicyControllerR.setRequestedAdditionalFunctions(true)
        target = File(Environment.getExternalStorageDirectory(), "Documents/Saved").apply { mkdirs() }
        ShadowStatFs.registerStats(File("/"), 100_000, 50_000, 50_000)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
    }

    /** Runs the main looper until [done] holds (work on the IO dispatcher posts back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(30)
        }
        return false
    }

    @Test
    fun sharedTextIsSavedIntoTheChosenFolder() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a note to keep")
        val activity = Robolectric.buildActivity(ShareActivity::class.java, send).setup().get()
        idleFor(100)
        // The user picks the folder in the select-path panel.
        activity.onSelect(SAVE_FOLDER, listOf(target.absolutePath))
        assertTrue(waitFor { target.listFiles()!!.isNotEmpty() })
        idleFor(2100)
        val saved = target.listFiles()!!.single()
        assertTrue(saved.name, saved.name.endsWith(".txt"))
        assertEquals("a note to keep", saved.readText())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun folderPickerAnswersWithTheChosenFolder() {
        val picker = Robolectric.buildActivity(FolderPickerActivity::class.java, Intent("oplus.intent.action.folder.picker")).setup().get()
        // It asks the share page to show the folder panel,
        val started = shadowOf(picker).nextStartedActivityForResult
        assertEquals("oplus.intent.action.folder.picker", started.intent.action)
        assertEquals(ShareActivity::class.java.name, started.intent.component!!.className)
        val share = Robolectric.buildActivity(ShareActivity::class.java, started.intent).setup().get()
        idleFor(100)
        share.onSelect(SAVE_FOLDER, listOf(target.absolutePath))
        idleFor(600)
        assertTrue(share.isFinishing)
        // and hands the folder the user chose back to its caller.
        val shareResult = shadowOf(share)
        assertEquals(Activity.RESULT_OK, shareResult.resultCode)
        shadowOf(picker).receiveResult(started.intent, shareResult.resultCode, shareResult.resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("file://" + target.absolutePath, shadowOf(picker).resultIntent.getStringExtra("SAVE_PATH"))
    }

    /**
     * The vendor OS version is 0 on this host, so the file manager may not serve document picks
     * itself: the request goes on to the system picker, which answers the caller directly.
     */
    @Test
    fun documentPickGoesToTheSystemPickerWithTheCallersRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_DOCUMENTS")
        val open = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/png", "text/plain"))
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val picker = Robolectric.buildActivity(PickerActivity::class.java, open).create().get()
        val forwarded = shadowOf(picker).nextStartedActivity
        assertEquals("com.android.documentsui.picker.PickActivity", forwarded.component!!.className)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, forwarded.action)
        assertEquals(listOf("image/png", "text/plain"), forwarded.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        assertTrue(forwarded.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertTrue(forwarded.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        assertTrue(picker.isFinishing)
    }

    private companion object {
        const val SAVE_FOLDER = 1
    }
}
