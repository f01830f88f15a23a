package com.oplus.filemanager.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.filepreview.PreviewCombineFragment
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileManagerUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import preview3.PreviewState
import java.time.Duration
import android.os.Environment
import java.io.File

/**
 * The side preview of a large screen: the home screen shows a category page beside the preview
 * pane; tapping a file there previews it in the pane, selecting files shows their heap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class PreviewPaneTest {

    @Before
    fun setUp() {
        BrowserPages.startAgreed()
        MediaStoreRows.install()
        // The user turned the preview on during an earlier visit.
        PreviewState.setPreviewEnabled(true)
    }

    @After
    fun tearDown() {
        stopKoin()
        // The screen state is process-wide: the next test starts from a phone-sized screen again.
        UIConfigMonitor.getInstance().reset()
        UIConfigMonitor.changeScreenState(1)
        // So is the last tap's time, which this test's clock moved past the next test's.
        FileManagerUtils.lastClickTime101 = -300
        FileManagerUtils.lastClickTime = -300
        remotedevice.RemoteDeviceApi.useMock = false
    }

    private val files: Uri = MediaStore.Files.getContentUri("external")

    /** Starts the home screen and shows the category page [type] beside the preview pane. */
    private fun openCategory(type: Int, args: Bundle? = null): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        BrowserPages.settle()
        home.getCombineFragment()!!.setCurrentChildFragment(type, args)
        BrowserPages.settle(40)
        return home
    }

    private fun pane(home: MainActivity) =
        BrowserPages.all(home.supportFragmentManager).filterIsInstance<PreviewCombineFragment>().single()

    /** Runs the main looper until [shown] holds: pages list and previews fill on background threads. */
    private fun <T : Any> await(shown: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            runCatching(shown).getOrNull()?.let { return it }
            if (System.currentTimeMillis() > deadline) return shown()!!
            BrowserPages.settle(1)
        }
    }

    /** The shown list of the category page and the row that holds [name], once the page has listed it. */
    private fun rowOf(home: MainActivity, name: String): Pair<RecyclerView, Int> = await { listedRow(home, name) }

    private fun listedRow(home: MainActivity, name: String): Pair<RecyclerView, Int> {
        val lists = pane(home).childFragmentManager.let(BrowserPages::all).filter { it.isVisible }
            .flatMap { BrowserPages.views(it.requireView()).filterIsInstance<RecyclerView>() }.distinct()
        for (list in lists) {
            val items = (list.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty()
            val index = items.indexOfFirst { (it as? BaseFileBean)?.displayName == name }
            if (index >= 0) return list to index
        }
        throw AssertionError("$name is not listed")
    }

    /** Taps (or with [holdMs] 1000 long-presses) the row of [name]; returns the page the pane shows then, once it is a [shows]. */
    private fun tapFile(home: MainActivity, name: String, holdMs: Long = 50, shows: Class<out Fragment>? = null): Fragment {
        val (list, row) = rowOf(home, name)
        // Quick repeat taps are dropped by a static timestamp that outlives a test: wait past the last tap.
        val wait = maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        BrowserPages.tap(list, row, holdMs)
        if (shows == null) BrowserPages.settle(20)
        val last = { pane(home).childFragmentManager.fragments.last() }
        return runCatching { await { last().takeIf { shows!!.isInstance(it) && it.view != null } } }.getOrElse { last() }
    }

    /** The texts [page] shows once they include [expected]. */
    private fun shownTexts(page: Fragment, vararg expected: String): List<String> {
        fun texts() = BrowserPages.views(page.requireView()).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
        return runCatching { await { texts().takeIf { it.containsAll(expected.toList()) } } }.getOrElse { texts() }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun tappedDocumentIsPreviewedBesideTheList() {
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain", "hello preview".toByteArray())
        val home = openCategory(3)
        val page = tapFile(home, "notes.txt", shows = renbetec.RenbeTecFragment::class.java)
        assertEquals(renbetec.RenbeTecFragment::class.java, page.javaClass)
        val texts = shownTexts(page, "notes.txt", "13 B")
        assertTrue(texts.toString(), texts.containsAll(listOf("notes.txt", "13 B")))
        // The file's place and the Open button show whole inside the screen, beside the list.
        for (text in listOf("All files/Documents", "Open")) {
            val view = BrowserPages.views(page.requireView()).filterIsInstance<TextView>().single { it.text.toString() == text }
            val x = IntArray(2).also { view.getLocationInWindow(it) }[0]
            assertTrue("$text at $x, ${view.width} px", view.isShown && view.width > 0 && x + view.width <= home.window.decorView.width)
        }
        // Previewing keeps the user on the list: nothing else is opened.
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun tappedAudioFileIsPreviewedWithItsPlayer() {
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "song.mp3", "audio/mpeg")
        val page = tapFile(openCategory(2), "song.mp3", shows = app.preview.audio.AudioPreviewFragment::class.java)
        assertEquals(app.preview.audio.AudioPreviewFragment::class.java, page.javaClass)
        shownTexts(page, "song.mp3").let { assertTrue(it.toString(), it.contains("song.mp3")) }
    }

    @Test
    fun previewedAudioFileShowsItsSizeOnTheSizeLine() {
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "tune.mp3", "audio/mpeg")
        val page = tapFile(openCategory(2), "tune.mp3", shows = app.preview.audio.AudioPreviewFragment::class.java)
        val sizeLine = page.requireView().findViewById<TextView>(preview2.IdRes.preview_remote_size_info)
        val size = FileManagerUtils.formatByteSize(16)
        runCatching { await { sizeLine.takeIf { it.text.toString() == size } } }
        assertEquals(size, sizeLine.text.toString())
    }

    @Test
    fun tappedApkIsPreviewedWithItsInfo() {
        MediaStoreRows.addFile(files, "Download", "game.apk", "application/vnd.android.package-archive")
        val page = tapFile(openCategory(16), "game.apk", shows = app.preview.info.ApkPreviewFragment::class.java)
        assertEquals(app.preview.info.ApkPreviewFragment::class.java, page.javaClass)
        shownTexts(page, "game.apk").let { assertTrue(it.toString(), it.contains("game.apk")) }
    }

    @Test
    fun tappedArchiveIsPreviewedOnItsCard() {
        val zip = java.io.ByteArrayOutputStream().also { bytes ->
            java.util.zip.ZipOutputStream(bytes).use { it.putNextEntry(java.util.zip.ZipEntry("readme.txt")); it.write(1); it.closeEntry() }
        }.toByteArray()
        MediaStoreRows.addFile(files, "Download", "box.zip", "application/zip", zip)
        val page = tapFile(openCategory(32), "box.zip", shows = archive.preview.ArchivePreviewFragment::class.java)
        assertEquals(archive.preview.ArchivePreviewFragment::class.java, page.javaClass)
        shownTexts(page, "box.zip", "Unzip").let { assertTrue(it.toString(), it.containsAll(listOf("box.zip", "Unzip"))) }
    }

    @Test
    fun selectedFilesAreShownAsAHeapWithTheirCount() {
        MediaStoreRows.addFile(files, "Documents", "a.txt", "text/plain")
        MediaStoreRows.addFile(files, "Documents", "b.pdf", "application/pdf")
        val home = openCategory(3)
        // A long press starts the selection; a tap adds the second file.
        tapFile(home, "a.txt", holdMs = 1000)
        val page = tapFile(home, "b.pdf", shows = app.preview.header.SelectionHeapUpFragment::class.java)
        assertEquals(app.preview.header.SelectionHeapUpFragment::class.java, page.javaClass)
        val plurals = com.oplus.filemanager.R.plurals.preview_selection_all_count
        val count = home.resources.getQuantityString(plurals, 2, 2)
        shownTexts(page, count).let { assertTrue(it.toString(), it.contains(count)) }
    }

    @Test
    fun tappedVideoIsPreviewedWithItsPlayer() {
        MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip.mp4", "video/mp4")
        val page = tapFile(openCategory(4), "clip.mp4", shows = app.preview3.VideoPreviewFragment::class.java)
        assertEquals(app.preview3.VideoPreviewFragment::class.java, page.javaClass)
        shownTexts(page, "clip.mp4").let { assertTrue(it.toString(), it.contains("clip.mp4")) }
    }

    @Test
    fun tappedImageIsPreviewed() {
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "sky.png", "image/png")
        // The album of the folder, as the albums page opens it.
        val album = Bundle().apply { putString("images_relative_path", "Pictures/"); putString("TITLE", "Pictures") }
        val page = tapFile(openCategory(99, album), "sky.png", shows = preview.image.ImagePreviewFragment::class.java)
        assertEquals(preview.image.ImagePreviewFragment::class.java, page.javaClass)
    }

    @Test
    fun fileOfNoKnownTypeOnADriveGetsThePlainPreview() {
        // A USB drive holding a file of no known type; the home screen's drive card opens the drive.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        BrowserPages.mountInternalStorage(app)
        val drive = File(Environment.getExternalStorageDirectory().parentFile, "USB-1").apply { mkdirs() }
        File(drive, "data.bin").writeBytes(ByteArray(4))
        shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
            org.robolectric.shadows.StorageVolumeBuilder("public:8,1", drive, "USB-1", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build()
        )
        val home = openCategory(1007, Bundle().apply { putStringArrayList("P_PATH_LIST", arrayListOf(drive.absolutePath)) })
        val plain = tapFile(home, "data.bin", shows = preview.NormalPreviewFragment::class.java)
        assertEquals(preview.NormalPreviewFragment::class.java, plain.javaClass)
        shownTexts(plain, "data.bin", "4 B").let { assertTrue(it.toString(), it.containsAll(listOf("data.bin", "4 B"))) }
    }

    @Test
    fun fileTappedInPhoneStorageIsPreviewedNotOpened() {
        BrowserPages.mountInternalStorage(org.robolectric.RuntimeEnvironment.getApplication())
        File(Environment.getExternalStorageDirectory(), "data.bin").writeBytes(ByteArray(4))
        val page = tapFile(openCategory(1006, null), "data.bin", shows = preview.NormalPreviewFragment::class.java)
        assertEquals(preview.NormalPreviewFragment::class.java, page.javaClass)
    }

    @Test
    fun remoteFileIsPreviewedWithItsPlaceOnTheComputer() {
        // A fresh process has no remote-device manager: drop the one an earlier test's home bound on its own application.
        for (name in listOf("serviceManager", "deviceCallback")) {
            remotedevice.RemoteDeviceManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(remotedevice.RemoteDeviceManager, null)
        }
        // The phone's remote control service (another program), which the remote page binds.
        com.oplus.filemanager.pcconnect.DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", object : com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface.Stub() {
                override fun sendCommand(tag: String?, command: String?, deviceId: String?, data: Bundle?) = true
                override fun sendCommandForResult(tag: String?, command: String?, deviceId: String?, data: Bundle?): Bundle? = null
            })
        // The remote-device service's mock computer is connected, and the phone is online.
        remotedevice.RemoteDeviceApi.useMock = true
        val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // The side list's row of the computer, as a tap on it opens it.
        val computer = Bundle().apply {
            putString("P_REMOTE_DEVICE_ID", "test_remote_device_id_kadacadcfdaddfcllsd"); putString("P_REMOTE_DEVICE_NAME", "Mock PC"); putInt("P_REMOTE_DEVICE_STATUS", 2)
        }
        val home = openCategory(1010001, computer)
        val page = tapFile(home, "文档.doc", shows = com.oplus.filemanager.preview.remote.RemotePreviewFragment::class.java)
        assertEquals(com.oplus.filemanager.preview.remote.RemotePreviewFragment::class.java, page.javaClass)
        shownTexts(page, "文档.doc", "/Users/mock_user/文档.doc").let { assertTrue(it.toString(), it.containsAll(listOf("文档.doc", "/Users/mock_user/文档.doc"))) }
    }
}
