package com.oplus.filemanager.category

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filemanager.category.apk.ui.ApkActivity
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each category page as another app opens it (its manifest action), on media rows made for the run. */
@RunWith(RobolectricTestRunner::class)
class CategoryPagesTest {

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        MediaStoreRows.install()
        // The user agreed to the privacy policy on an earlier visit (what the dialog's agree stores).
        app.media.PrivacyPolicyControllerR.setShouldShowPolicy(false)
        app.media.PrivacyPolicyControllerR.setRequestedAdditionalFunctions()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until [done] holds (loaders work on other threads and post back). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun recyclerViews(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { recyclerViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The names of the files the page's lists hold, waiting until [expected] many are there. */
    private fun listedNames(activity: Activity, expected: Int): Set<String> {
        val names = {
            recyclerViews(activity.window.decorView).flatMap {
                (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().filterIsInstance<BaseFileBean>()
            }.mapNotNull { it.displayName }.toSet()
        }
        waitFor { names().size >= expected }
        return names()
    }

    private val files = MediaStore.Files.getContentUri("external")

    @Test
    fun audioPageListsTheAudioFiles() {
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg")
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Recordings", "memo.m4a", "audio/mp4")
        MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4")
        val activity = open(CategoryAudioActivity::class.java,
            Intent("oplus.intent.action.filemanager.FILE_MEDIA_VIEW").putExtra("CATEGORY_TYPE", 2))
        assertEquals(setOf("song.mp3", "memo.m4a"), listedNames(activity, 2))
    }

    @Test
    fun apkPageListsTheInstallers() {
        MediaStoreRows.addFile(files, "Download", "game.apk", "application/vnd.android.package-archive")
        MediaStoreRows.addFile(files, "Download", "notes.txt", "text/plain")
        val activity = open(ApkActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_APK_VIEW"))
        assertEquals(setOf("game.apk"), listedNames(activity, 1))
    }
}
