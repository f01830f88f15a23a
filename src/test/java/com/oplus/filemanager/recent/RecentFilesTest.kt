package com.oplus.filemanager.recent

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filebrowser.BrowserPages
import app.result.RecentFileEntity
import com.oplus.filemanager.recent.service.RecentDbRefreshService
import com.oplus.filemanager.recent.utils.RecentDataCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recent.dbhelper.RecentDbHelper
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors

/** The recent files' jobs as the program runs them. */
@RunWith(RobolectricTestRunner::class)
class RecentFilesTest {

    @After
    fun tearDown() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        stopKoin()
    }

    /** Room refuses the main thread: the test reads the recent DB from a worker, as the pages do. */
    private fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun refreshServiceWritesTheQueuedRecentFilesToTheDb() {
        val file = File(Environment.getExternalStorageDirectory(), "Download/report.pdf")
        file.parentFile?.mkdirs()
        file.writeText("report")
        val now = System.currentTimeMillis() / 1000
        val added = RecentFileEntity("Download/", "external_primary", now, file.length(), file.name, file.absolutePath, 0, 0, 0)
        // A load of the media DB queued this change under its time stamp and started the service with it.
        val key = System.currentTimeMillis()
        RecentDataCache.instance.putListByKey(key, listOf(added))
        val intent = Intent(RuntimeEnvironment.getApplication(), RecentDbRefreshService::class.java).putExtra("timestamp", key)
        Robolectric.buildService(RecentDbRefreshService::class.java, intent).create().startCommand(0, 1)

        // The recent rows changed in the last minute, by display name.
        var names = emptyList<String?>()
        for (attempt in 0 until 100) {
            names = onWorker { RecentDbHelper.database.fileLabelMappingDao().queryByTimeRange(now - 60, now + 60).map { it.type } }
            if (names.isNotEmpty()) break
            Thread.sleep(50)
        }
        assertEquals(listOf("report.pdf"), names)
    }

    /** On the home's recent page the user pulls the list down at its top: it reloads and shows a file added since it loaded. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun pullingTheRecentListDownShowsAFileAddedSinceItLoaded() {
        // A fresh process: no screen size seen yet by the UI monitor (an earlier test's stays in its static instance).
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        com.oplus.filebrowser.BrowserPages.startAgreed()
        com.oplus.filebrowser.BrowserPages.mountInternalStorage(RuntimeEnvironment.getApplication())
        val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        com.oplus.filemanager.category.MediaStoreRows.install()
        com.oplus.filemanager.category.MediaStoreRows.addFile(images, "Download", "chart.png", "image/png")
        val activity = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
        val names = {
            (activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.oplus.filemanager.R.id.recent_recycle_view)?.adapter
                as? com.velvatra.common.base.BaseSelectionRecycleAdapter)?.getItems2().orEmpty()
                .filterIsInstance<app.base.BaseFileBean>().mapNotNull { it.displayName }.toSet()
        }
        val pull = activity.findViewById<android.view.View>(com.oplus.filemanager.R.id.recent_bl)
        // A frame: the main looper runs 100 ms and the pull layout's header scrolls, as drawing would make it (nothing draws here).
        val frame = { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); pull.computeScroll(); Thread.sleep(20) }
        val waitFor = { done: () -> Boolean -> repeat(100) { if (!done()) frame() } }
        waitFor { "chart.png" in names() }
        com.oplus.filemanager.category.MediaStoreRows.addFile(images, "DCIM/Camera", "photo.jpg", "image/jpeg")
        // Without a pull the page keeps what it loaded.
        repeat(20) { frame() }
        assertEquals(setOf("chart.png"), names())

        val touch = { action: Int, y: Float -> pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, pull.width / 2f, y, 0)) }
        touch(android.view.MotionEvent.ACTION_DOWN, 100f)
        for (step in 1..30) touch(android.view.MotionEvent.ACTION_MOVE, 100f + step * 20)
        touch(android.view.MotionEvent.ACTION_UP, 700f)
        waitFor { "photo.jpg" in names() }
        assertEquals(setOf("chart.png", "photo.jpg"), names())
    }

    /** On the home's recent page the user taps Edit in the toolbar: the page enters its choosing mode. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun tappingEditOnTheRecentPageStartsChoosing() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.forgetEarlierTaps()
        BrowserPages.startAgreed()
        BrowserPages.mountInternalStorage(RuntimeEnvironment.getApplication())
        com.oplus.filemanager.category.MediaStoreRows.install()
        com.oplus.filemanager.category.MediaStoreRows.addFile(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Download", "chart.png", "image/png")
        val home = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
        val list = { home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.recent_recycle_view) }
        assertTrue(BrowserPages.settleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            (list()?.adapter as? com.velvatra.common.base.BaseSelectionRecycleAdapter)?.getItems2().orEmpty().any { (it as? RecentFileEntity)?.displayName == "chart.png" } })
        val toolbar = { BrowserPages.views(home.window.decorView).filterIsInstance<androidx.appcompat.widget.Toolbar>() }
        val edit = com.oplus.filemanager.R.id.actionbar_recent_edit
        toolbar().first { it.menu.findItem(edit) != null }.menu.performIdentifierAction(edit, 0)
        // The edit toolbar, with its select-all, replaces the page's own.
        assertTrue(BrowserPages.settleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            toolbar().any { it.menu.findItem(com.oplus.filemanager.R.id.action_select_all) != null } })
    }

    /** The system's media scanner reports each path it scanned; a move of media files waits for that before it reports. */
    @org.robolectric.annotation.Implements(android.media.MediaScannerConnection::class)
    class ReportingScanner {
        companion object {
            @JvmStatic @org.robolectric.annotation.Implementation
            fun scanFile(context: android.content.Context, paths: Array<String>?, types: Array<String>?, done: android.media.MediaScannerConnection.OnScanCompletedListener?) =
                paths?.forEach { done?.onScanCompleted(it, null) }
        }
    }

    /**
     * Beside the side pane two recent images are chosen and moved into a folder from the bar's Cut, then two others are copied:
     * each time the page leaves the choice, the moved ones leave their old places for good, and a later long-press chooses only its file.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land", shadows = [ReportingScanner::class])
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun cuttingOrCopyingChosenRecentFilesIntoAFolderEndsTheChoice() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.forgetEarlierTaps()
        BrowserPages.startAgreed()
        BrowserPages.mountInternalStorage(RuntimeEnvironment.getApplication())
        for (folder in listOf("Copies", "Moved")) File(Environment.getExternalStorageDirectory(), folder).mkdirs()
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        com.oplus.filemanager.category.MediaStoreRows.install()
        for (name in listOf("chart.png", "plan.png", "photo.png", "map.png", "note.png")) com.oplus.filemanager.category.MediaStoreRows.addFile(
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Download", name, "image/png")
        val home = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val list = { home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.recent_recycle_view) }
        val title = { l: RecyclerView, name: String -> BrowserPages.layout(l); BrowserPages.views(l).firstOrNull { (it as? TextView)?.text?.toString() == name } }
        val tap = { l: () -> RecyclerView, name: String, holdMs: Long ->
            assertTrue(name, BrowserPages.settleUntil { title(l(), name) != null })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            BrowserPages.tap(l(), l().getChildAdapterPosition(l().findContainingItemView(title(l(), name)!!)!!), holdMs)
        }
        val ticked = { BrowserPages.views(list()).count { it is android.widget.CompoundButton && it.isShown && it.isChecked } }
        val selected = (0..2).map { home.resources.getQuantityString(com.oplus.filemanager.R.plurals.mark_selected_items_new, it, it) }
        val counted = { BrowserPages.views(home.window.decorView).any { it.isShown && (it as? TextView)?.text?.toString() in selected } }
        // The page lists the images a moment after it opens.
        assertTrue(BrowserPages.settleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); title(list(), "plan.png") != null })
        val place = { bar: Int, folder: String, names: List<String> ->
            tap(list, names[0], 1000)
            for (name in names.drop(1)) tap(list, name, 50)
            assertTrue(ticked() == names.size && counted())
            home.findViewById<View>(bar).performClick()
            BrowserPages.settle()
            val panel = BrowserPages.find<com.oplus.selectdir.SelectDirPathPanelFragment>(home)
            tap({ panel.requireView().findViewById(com.oplus.selectdir.ViewIds.recycler_view) }, folder, 50)
            panel.requireView().findViewById<View>(com.oplus.selectdir.ViewIds.select_button).performClick()
            // The panel hands the folder on 350 ms after the tap. The files reach it, the panel closes, no box stays ticked nor the bar counting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            val dir = File(Environment.getExternalStorageDirectory(), folder)
            assertTrue(BrowserPages.settleUntil { names.all { File(dir, it).exists() } && !panel.isAdded })
            assertTrue("$folder: ticked ${ticked()}, counted ${counted()}", BrowserPages.settleUntil { ticked() == 0 && !counted() })
        }
        val download = File(Environment.getExternalStorageDirectory(), "Download").absolutePath
        val listed = { (list().adapter as com.velvatra.common.base.BaseSelectionRecycleAdapter).getItems2().filterIsInstance<RecentFileEntity>().map { it.absolutePath } }
        // Over two minutes after the page loaded, so an operation's reload asks the media store again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        place(com.velvatra.common.IdResources.navigation_cut, "Moved", listOf("chart.png", "plan.png"))
        // The moved images leave their old places, and no reload of the media rows read as the move began (the scanner here keeps them) brings them back; the others stay.
        assertTrue(BrowserPages.settleUntil { title(list(), "chart.png") == null && title(list(), "plan.png") == null && title(list(), "photo.png") != null })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        BrowserPages.settle()
        assertEquals(listOf("map.png", "note.png", "photo.png"), listed().filter { it.startsWith(download) }.map { File(it).name }.sorted())
        place(com.velvatra.common.IdResources.navigation_copy, "Copies", listOf("photo.png", "map.png"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        BrowserPages.settle()
        // A new long-press chooses the pressed file alone.
        tap(list, "note.png", 1000)
        assertEquals(1, ticked())
        assertTrue(BrowserPages.views(home.window.decorView).any { it.isShown && (it as? TextView)?.text?.toString() == selected[1] })
    }

    /** An "open with" on a chosen recent file reports back through the page's bridge: the file it opened becomes the recent delegate. */
    @Test
    fun openWithDoneOnAChosenRecentFileKeepsThatFile() {
        com.oplus.filebrowser.BrowserPages.startAgreed()
        val file = File(Environment.getExternalStorageDirectory(), "Download/plan.pdf").apply { parentFile?.mkdirs(); writeText("plan") }
        val chosen = RecentFileEntity("Download/", "external_primary", file.lastModified() / 1000, file.length(), file.name, file.absolutePath, 0, 0, 0)
        val bridge = object : ui.hooks.ActivityHook.ActivityInfoProvider {
            override fun getCurrentDirectory() = file.parent!!
            override fun getDisplayPath() = file.parent!!
            override fun getAppContext(): android.content.Context = RuntimeEnvironment.getApplication()
            override fun getSelectedItems(): List<*> = listOf(chosen)
        }
        val events = com.oplus.filemanager.recent.ui.MainRecentViewModel().createBridgeImpl(bridge)
        // Event 7: the open-with sheet opened the file.
        events.onItemChecked(7, true, null)
        assertEquals(chosen, com.oplus.filemanager.recent.utils.RecentManager.getInstance().delegate)
    }
}
