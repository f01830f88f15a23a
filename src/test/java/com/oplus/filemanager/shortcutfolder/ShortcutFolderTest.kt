package com.oplus.filemanager.shortcutfolder

import android.app.Application
import android.os.Environment
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.shortcutfolder.ui.ShortcutFolderActivity
import com.oplus.filemanager.shortcutfolder.ui.ShortcutFolderFragment
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.Injector
import filemanager.category.CategoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shortcutapi.ShortcutFolderApi
import java.io.File
import app.addfile.ViewIds as AddFileViewIds

/** Shortcut folders through the component other parts use (side navigation): pin, open its page, remove. */
@RunWith(RobolectricTestRunner::class)
class ShortcutFolderTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // The pins live in the program's database, which outlives the test (AppDatabase's instance is static).
        Injector.injectFactory<ShortcutFolderApi>()?.let { api -> folders(api).forEach { runBlocking(Dispatchers.IO) { api.deleteShortcutFolder(it.duration) } } }
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        stopKoin()
    }

    @Suppress("UNCHECKED_CAST")
    private fun folders(api: ShortcutFolderApi) =
        runBlocking(Dispatchers.IO) { api.getShortcutFolders() as List<CategoryItem> }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun pinOpenAndRemoveAShortcutFolder() {
        BrowserPages.startAgreed(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Projects").apply { mkdirs() }
        File(dir, "brief.txt").writeText("x")
        File(dir, "notes.md").writeText("y")
        val main = Robolectric.buildActivity(
            Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
                .asSubclass(android.app.Activity::class.java)
        ).setup().get()
        val api = Injector.injectFactory<ShortcutFolderApi>()!!

        runBlocking(Dispatchers.IO) { api.addShortcutFolders(listOf(dir.absolutePath)) }
        val pinned = folders(api).single()
        assertEquals("Projects", pinned.name)
        assertEquals(dir.absolutePath, pinned.path)

        api.openShortcutFolder(main, pinned.duration, pinned.name!!, pinned.path!!, -1)
        val page = Robolectric.buildActivity(ShortcutFolderActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        BrowserPages.settle()
        val list = BrowserPages.find<ShortcutFolderFragment>(page).recyclerView()!!
        val names = { (list.adapter as BaseSelectionRecycleAdapter).getItems2().mapNotNull { (it as? BaseFileBean)?.displayName }.toSet() }
        repeat(50) { if (names().size < 2) BrowserPages.settle() }
        assertEquals(setOf("brief.txt", "notes.md"), names())
        // Both rows show below the page's toolbar.
        val header = page.findViewById<android.view.View>(com.velvatra.common.IdResources.appbar_layout)
        val top = { v: android.view.View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val rows = BrowserPages.views(list).filter { it is android.widget.TextView && it.isShown && it.text.toString() in setOf("brief.txt", "notes.md") }
        assertEquals(2, rows.size)
        assertTrue(rows.all { top(it) >= top(header) + header.height })
        // The names draw: no fade of a list/grid switch holds the rows of the opening page transparent.
        assertTrue(rows.all { BrowserPages.drawsDark(it) })

        assertTrue(runBlocking(Dispatchers.IO) { api.deleteShortcutFolder(pinned.duration) })
        assertTrue(folders(api).isEmpty())
    }

    /** On a phone set to Turkish, Select all on a shortcut folder's page chooses its file by the key its list gives it. */
    @Test
    fun selectAllOnATurkishPhoneChoosesTheListedFile() {
        val phoneLocale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr", "TR"))
        try {
            BrowserPages.startAgreed(app)
            val dir = File(Environment.getExternalStorageDirectory(), "Bills").apply { mkdirs() }
            File(dir, "Invoice.txt").writeText("x")
            val api = Injector.injectFactory<ShortcutFolderApi>()!!
            runBlocking(Dispatchers.IO) { api.addShortcutFolders(listOf(dir.absolutePath)) }
            val pinned = folders(api).single { it.path == dir.absolutePath }
            val main = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
            api.openShortcutFolder(main, pinned.duration, pinned.name!!, pinned.path!!, -1)
            val page = Robolectric.buildActivity(ShortcutFolderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val vm = BrowserPages.find<ShortcutFolderFragment>(page).viewModel()!!
            repeat(50) { if (vm.selectionLiveData.value?.fileList.isNullOrEmpty()) BrowserPages.settle() }
            vm.collectNameHashes()
            val state = vm.selectionLiveData.value!!
            assertEquals(1, state.selectedList.size)
            assertTrue(state.keyMap.keys.containsAll(state.selectedList))
        } finally {
            java.util.Locale.setDefault(phoneLocale)
        }
    }

    /** Another page of the app asks for files through the add-file page: one at most, handed back as URIs. */
    @Test
    fun addFilePageHandsBackThePickedFilesUpToItsLimit() {
        BrowserPages.startAgreed(app)
        com.oplus.filemanager.category.MediaStoreRows.install()
        val files = android.provider.MediaStore.Files.getContentUri("external")
        com.oplus.filemanager.category.MediaStoreRows.addFile(files, "Documents", "a.txt", "text/plain", "aaa".toByteArray())
        com.oplus.filemanager.category.MediaStoreRows.addFile(files, "Documents", "b.txt", "text/plain", "bbb".toByteArray())
        val page = Robolectric.buildActivity(com.oplus.filemanager.filechoose.ui.addFile.AddFileActivity::class.java,
            android.content.Intent().putExtra("LIMIT_COUNT", 1)).setup().get()
        BrowserPages.settle()
        val panel = BrowserPages.find<com.oplus.filemanager.addfilepanel.ui.AddFilePanelFragment>(page)
        val list = {
            BrowserPages.views(panel.requireView()).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
                .firstOrNull { (it.adapter?.itemCount ?: 0) >= 2 && it.isShown }
        }
        repeat(50) { if (list() == null) BrowserPages.settle() }
        val rows = list()!!.also { BrowserPages.layout(it) }
        for (position in 0..1) {
            (rows.findViewHolderForAdapterPosition(position) as com.oplus.filemanager.addfilepanel.ui.AddFileAdapter.AddFileViewHolder)
                .rootView!!.performClick()
            BrowserPages.settle(2)
        }
        panel.requireView().findViewById<android.view.View>(AddFileViewIds.btn_add_file).performClick()
        BrowserPages.settle(2)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(1, shadowOf(page).resultIntent.clipData!!.itemCount)
        assertTrue(page.isFinishing)
    }
    /** On a shortcut folder's page the add button opens the tabbed file panel; the picked file is copied into the folder. */
    @Test
    fun addButtonOfTheFolderPageCopiesThePickedFileIntoIt() {
        BrowserPages.startAgreed(app)
        com.oplus.filemanager.category.MediaStoreRows.install()
        com.oplus.filemanager.category.MediaStoreRows.addFile(android.provider.MediaStore.Files.getContentUri("external"),
            "Documents", "memo.txt", "text/plain", "memo".toByteArray())
        val dir = File(Environment.getExternalStorageDirectory(), "Inbox").apply { mkdirs() }
        val main = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
        val api = Injector.injectFactory<ShortcutFolderApi>()!!
        runBlocking(Dispatchers.IO) { api.addShortcutFolders(listOf(dir.absolutePath)) }
        val pinned = folders(api).first { it.path == dir.absolutePath }
        api.openShortcutFolder(main, pinned.duration, pinned.name!!, pinned.path!!, -1)
        val page = Robolectric.buildActivity(ShortcutFolderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        BrowserPages.settle()

        BrowserPages.find<ShortcutFolderFragment>(page).feedbackButton()!!.performClick()
        BrowserPages.settle()
        val panel = BrowserPages.find<com.oplus.filemanager.addfilepanel.ui.AddFilePanelFragment>(page)
        val list = {
            BrowserPages.views(panel.requireView()).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
                .firstOrNull { (it.adapter?.itemCount ?: 0) >= 1 && it.isShown }
        }
        repeat(50) { if (list() == null) BrowserPages.settle() }
        val rows = list()!!.also { BrowserPages.layout(it) }
        (rows.findViewHolderForAdapterPosition(0) as com.oplus.filemanager.addfilepanel.ui.AddFileAdapter.AddFileViewHolder).rootView!!.performClick()
        BrowserPages.settle(2)
        panel.requireView().findViewById<android.view.View>(AddFileViewIds.btn_add_file).performClick()
        val copy = File(dir, "memo.txt")
        // The copy runs on a worker: the file shows before its bytes are written.
        repeat(50) { if (copy.length() < 4) { Thread.sleep(20); BrowserPages.settle(2) } }
        assertEquals("memo", copy.readText())
    }

    /** A folder pinned before the start is a row of the side pane's shortcut folders; tapping it opens the folder beside. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sidePaneRowOfAPinnedFolderOpensIt() {
        // A fresh process: no screen size seen yet by the UI monitor (an earlier test's stays in its static instance).
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed(app)
        BrowserPages.mountInternalStorage(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Receipts").apply { mkdirs() }
        runBlocking(Dispatchers.IO) { Injector.injectFactory<ShortcutFolderApi>()!!.addShortcutFolders(listOf(dir.absolutePath)) }
        val main = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
        BrowserPages.settle()
        val side = main.findViewById<androidx.recyclerview.widget.RecyclerView>(com.oplus.filemanager.R.id.main_recycle_view)
        val row = (side.adapter!!.itemCount - 1 downTo 0).firstNotNullOfOrNull { position ->
            side.scrollToPosition(position)
            BrowserPages.settle(2)
            // Out of edit mode the row's title field shows the folder's name as its hint.
            BrowserPages.views(side).firstOrNull { it is android.widget.TextView && it.hint?.toString() == "Receipts" }
        }!!
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        generateSequence(row) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        BrowserPages.settle()
        assertEquals(4000001, main.categoryType)
        assertEquals(dir.absolutePath, main.getCurrentPath())
    }

    /** Renaming a pinned folder's row in the side pane renames the folder: nothing stays under the old name. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sidePaneRenameOfAPinnedFolderRenamesIt() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed(app)
        BrowserPages.mountInternalStorage(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Drafts").apply { mkdirs() }
        runBlocking(Dispatchers.IO) { Injector.injectFactory<ShortcutFolderApi>()!!.addShortcutFolders(listOf(dir.absolutePath)) }
        val main = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java).setup().get()
        BrowserPages.settle()
        val side = main.findViewById<androidx.recyclerview.widget.RecyclerView>(com.oplus.filemanager.R.id.main_recycle_view)
        val field = (side.adapter!!.itemCount - 1 downTo 0).firstNotNullOfOrNull { position ->
            side.scrollToPosition(position)
            BrowserPages.settle(2)
            BrowserPages.views(side).firstOrNull { it is com.oplus.filemanager.main.view.SideEditText && it.hint?.toString() == "Drafts" }
        } as com.oplus.filemanager.main.view.SideEditText
        // The row edits the pinned folder itself.
        assertEquals(dir.absolutePath, field.filePath)
        field.setEditMode(true)
        field.setText("Letters")
        field.setEditMode(false)
        BrowserPages.settle()
        assertTrue(File(dir.parentFile, "Letters").isDirectory)
        assertFalse(dir.exists())
    }

    /**
     * With Android/data off, a folder's page first opened on a folder under Android/data and then moved to an ordinary
     * pinned folder lists that folder: the reused loader guards the path it now loads, not the one it was built with.
     */
    @Test
    fun aReusedFolderLoaderListsTheOrdinaryFolderItMovedToFromAndroidData() {
        BrowserPages.startAgreed(app)
        val dir = File(Environment.getExternalStorageDirectory(), "Letters").apply { mkdirs() }
        File(dir, "draft.txt").writeText("x")
        val allowed = com.velvatra.common.utils.AndroidDataHelper.androidDataAccessCache
        com.velvatra.common.utils.AndroidDataHelper.setAndroidDataAccessAllowed(false)
        try {
            val loader = com.oplus.filemanager.shortcutfolder.ui.ShortcutFolderLoader(app,
                com.velvatra.common.utils.AndroidDataHelper.androidDataPlainPath + "/com.example.notes")
            // A load runs on a worker, as the loader's own thread does (the list's flags are read from the database).
            val load = { java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<Any?>> { loader.loadInBackground().resultList }.get() }
            // As the page's reload does after setPathAndLoad.
            loader.path = dir.absolutePath
            assertEquals(listOf("draft.txt"), load().map { (it as BaseFileBean).displayName })
            loader.path = com.velvatra.common.utils.AndroidDataHelper.androidDataPlainPath
            assertTrue(load().isEmpty())
        } finally {
            com.velvatra.common.utils.AndroidDataHelper.androidDataAccessCache = allowed
        }
    }
}
