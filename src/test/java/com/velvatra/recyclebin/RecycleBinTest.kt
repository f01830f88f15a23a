package com.velvatra.recyclebin

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.base.BaseFileBean
import app.fileaction.FileActionProvider
import app.fileaction.ResultListener
import com.oplus.filemanager.action.RecycleBinAction
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.recyclebin.db.ExportedRecycleProvider
import com.velvatra.recyclebin.db.RecycleProvider
import com.velvatra.recyclebin.ui.RecycleBinActivity
import com.velvatra.recyclebin.ui.RecycleBinNewFragment
import com.oplus.filebrowser.BrowserPages
import com.velvatra.common.IdResources
import org.robolectric.fakes.RoboMenuItem
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import java.time.Duration
import data.PathFileWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import ui.hooks.ActionCallback
import java.io.File

/**
 * The recycle bin: a page's delete moves files into it; old ones are cleaned at the program's start;
 * home (through the router) and other apps (through the exported provider) read it.
 */
@RunWith(RobolectricTestRunner::class)
class RecycleBinTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val sdcard: File = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // The bin's folder is cached for the process, and each test has storage of its own.
        RecycleStore.storeRecycleDirectory(null)
        // 2 GB free: the recycle operation refuses to run below 200 MB.
        ShadowStatFs.registerStats(sdcard, 1_000_000, 500_000, 500_000)
        // The user has given the program access to all files.
        BrowserPages.grantStorage(app)
        // The providers as the manifest declares them.
        for (cls in listOf(RecycleProvider::class.java, ExportedRecycleProvider::class.java)) {
            val info = app.packageManager.getProviderInfo(ComponentName(app, cls), 0)
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(cls as Class<ContentProvider>).create(info)
        }
    }

    @After
    fun tearDown() {
        org.robolectric.shadows.ShadowPausedAsyncTask.reset()
        stopKoin()
        // The bin's taps leave the program's static last-tap times ahead of the next test's clock.
        for (slot in listOf("lastClickTime", "lastClickTime100", "lastClickTime101")) {
            FileManagerUtils::class.java.getField(slot).setLong(null, -300L)
        }
    }

    /** Waits up to a minute: on a loaded machine the moves run slowly. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun startMain(): ComponentActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(ComponentActivity::class.java)
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        agreeToPrivacyPolicy()
        return activity
    }

    private fun newFile(name: String, text: String) =
        File(sdcard, "Documents/$name").apply { parentFile!!.mkdirs(); writeText(text) }

    /** At the program's first start the user agrees to the privacy policy it shows. */
    private fun agreeToPrivacyPolicy() {
        shadowOf(Looper.getMainLooper()).idle()
        val agree = app.getString(FileManagerStringIds.color_runtime_dialog_ok_r)
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .firstNotNullOfOrNull { it.window?.decorView?.let { root -> findText(root, agree) } }
            ?.performClick()
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** The user taps [button] of the confirm dialog the operation shows. */
    private fun confirm(button: Int) {
        var dialog: AlertDialog? = null
        waitFor("the confirm dialog") {
            dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
            dialog != null
        }
        dialog!!.getButton(button).performClick()
    }

    /** origin path -> recycle path of every recycled file (rows of folders above the bin have no origin). */
    private fun recycled(): Map<String, String> =
        app.contentResolver.query(RecycleStore.RecycleFiles.fileUri, arrayOf("origin_path", "recycle_path"), "origin_path IS NOT NULL", null, null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) to c.getString(1) }.toMap() }

    /** A page deletes through the program's FileActionProvider; the user confirms in the dialog. */
    private fun deleteFromPage(activity: ComponentActivity, vararg files: File): Boolean {
        var finished: Boolean? = null
        Injector.injectFactory<FileActionProvider>()!!
            .getFileActionDelete(activity, files.map<File, BaseFileBean> { PathFileWrapper(it.absolutePath) })!!
            .execute(object : ActionCallback {
                override fun onFinished(success: Boolean, result: Any?) {
                    finished = success
                }
            })
        confirm(AlertDialog.BUTTON_NEUTRAL)
        waitFor("the move to the bin") { finished != null }
        return finished!!
    }

    @Test
    fun deleteFromPageMovesTheFileIntoTheBinAndRecordsIt() {
        val file = newFile("report.txt", "quarterly")

        assertTrue(deleteFromPage(startMain(), file))

        assertFalse(file.exists())
        val recyclePath = recycled().getValue(file.absolutePath)
        assertEquals("quarterly", File(recyclePath).readText())
        assertTrue(recyclePath.startsWith(RecycleStore.getRecycleRootPath()!!))
    }

    @Test
    fun aNameNearTheLengthLimitGetsItsIndexOnce() {
        // 245 bytes plus "_1.txt" still fits below 255, so nothing is cut.
        val name = "a".repeat(245)
        assertEquals(name + "_1.txt", RecycleStore.checkNameIsOutOfLength(name, "1", ".txt"))
    }

    @Test
    fun startOfTheProgramCleansItemsOlderThanThirtyDays() {
        val root = File(RecycleStore.getRootPaths().first()).apply { mkdirs() }
        fun record(name: String, daysAgo: Int): File {
            val inBin = File(root, name).apply { writeText(name) }
            app.contentResolver.insert(RecycleStore.RecycleFiles.fileUri, ContentValues().apply {
                put("origin_path", File(sdcard, name).absolutePath)
                put("recycle_path", inBin.absolutePath)
                put("_display_name", name)
                put("recycle_date", System.currentTimeMillis() - daysAgo * 86_400_000L)
            })
            return inBin
        }
        val old = record("old.txt", 31)
        val fresh = record("fresh.txt", 2)

        startMain()

        waitFor("the auto clean") { !old.exists() }
        assertTrue(fresh.exists())
        assertEquals(setOf(File(sdcard, "fresh.txt").absolutePath), recycled().keys)
    }

    @Test
    fun routerReportsTheBinSizeForHome() {
        val main = startMain()
        deleteFromPage(main, newFile("a.txt", "12345"), newFile("b.txt", "123"))

        var result: Pair<*, *>? = null
        RecycleBinAction.loadRecycleBinSize("home", null, object : ResultListener {
            override fun onResult(pair: Pair<*, *>?) {
                result = pair
            }
        })

        waitFor("the size") { result != null }
        assertEquals(8L to 2L, result)
    }

    @Test
    fun otherAppsGetTheBinDirectoryFromTheExportedProvider() {
        val uri = Uri.parse("content://${ExportedRecycleProvider.AUTHORITY}")
        val bundle = app.contentResolver.call(uri, "getRecycleDirectory", null, null)!!

        assertEquals(RecycleStore.ensureRecycleRootPath(), bundle.getString("resultRecycleDir"))
        assertTrue(bundle.getBoolean("supportBatchDeletion"))
    }

    /** Another app files two bin entries in one bulk insert; a third one without a recycle path is passed over. */
    @Test
    fun bulkInsertSkipsAnEntryWithoutARecyclePathAndCountsTheRows() {
        val root = File(RecycleStore.ensureRecycleRootPath()!!)
        val entries = listOf("x.txt", "y.txt").map { name ->
            val inBin = File(root, name).apply { parentFile!!.mkdirs(); writeText(name) }
            ContentValues().apply {
                put("recycle_path", inBin.absolutePath)
                put("origin_path", File(sdcard, "Documents/$name").absolutePath)
                put("recycle_date", System.currentTimeMillis())
            }
        } + ContentValues().apply {
            put("recycle_path", "")
            put("origin_path", File(sdcard, "Documents/z.txt").absolutePath)
        }

        assertEquals(2, app.contentResolver.bulkInsert(RecycleStore.RecycleFiles.fileUri, entries.toTypedArray()))
        assertEquals(setOf("x.txt", "y.txt"), recycled().keys.map { File(it).name }.toSet())
    }

    /** Home opens the bin through the router; the page lists what is in it. */
    private fun openBin(main: ComponentActivity): RecycleBinActivity {
        RecycleBinAction.startRecycleBinActivity(main)
        val bin = Robolectric.buildActivity(RecycleBinActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        BrowserPages.settle()
        return bin
    }

    /** The user long-presses the row of [name] in the bin's list (when given) and taps [item] of the bottom bar. */
    private fun tapBar(bin: RecycleBinActivity, name: String?, item: Int) {
        val list = BrowserPages.find<RecycleBinNewFragment>(bin).recyclerView!!
        if (name != null) {
            var position = -1
            waitFor("the row of $name") {
                position = (list.adapter as BaseSelectionRecycleAdapter).getItems2()
                    .indexOfFirst { (it as? BaseFileBean)?.displayName == name }
                position >= 0
            }
            BrowserPages.tap(list, position, holdMs = 1000)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        bin.onNavigationItemSelected(RoboMenuItem(item))
        BrowserPages.settle()
    }

    /** The user picks [title] in the sort popup, opening it from the bin's sort entry unless it is still open. */
    private fun sortBy(bin: RecycleBinActivity, title: String) {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val popups = {
            (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>)
                .filterIsInstance<View>().flatMap { BrowserPages.views(it) }.filterIsInstance<android.widget.ListView>()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        if (popups().isEmpty()) {
            BrowserPages.find<RecycleBinNewFragment>(bin).requireView().findViewById<View>(IdResources.sort_entry_order_text).performClick()
        }
        waitFor("the sort popup") { popups().isNotEmpty() }
        val list = popups().last()
        val position = (0 until list.adapter.count)
            .first { (list.adapter.getItem(it) as com.garberex.appcompat.poplist.PopupListItem).title == title }
        list.performItemClick(list, position, position.toLong())
        BrowserPages.settle()
    }

    @Test
    fun sortTheBinBySizeThenByName() {
        val main = startMain()
        deleteFromPage(main, newFile("b.txt", "12345"), newFile("a.txt", "1"), newFile("c.txt", "123"))
        val bin = openBin(main)
        val adapter = BrowserPages.find<RecycleBinNewFragment>(bin).recyclerView!!.adapter as BaseSelectionRecycleAdapter
        val names = { adapter.getItems2().mapNotNull { (it as? BaseFileBean)?.displayName?.takeIf { n -> n.isNotEmpty() } } }
        waitFor("the rows") { names().size == 3 }

        for ((title, order) in listOf("Size" to listOf("b.txt", "c.txt", "a.txt"), "Name" to listOf("a.txt", "b.txt", "c.txt"))) {
            sortBy(bin, title)
            repeat(50) { if (names() != order) BrowserPages.settle(2) }
            assertEquals(order, names())
        }
    }

    /** On a phone the bin's rows show between its header and its bottom bar. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun binRowsShowBetweenTheHeaderAndTheBottomBar() {
        val main = startMain()
        deleteFromPage(main, newFile("first.txt", "1"))
        val bin = openBin(main)
        val fragment = BrowserPages.find<RecycleBinNewFragment>(bin)
        val header = fragment.requireView().findViewById<View>(com.oplus.filemanager.R.id.appBarLayout)
        val bar = bin.findViewById<View>(com.oplus.filemanager.R.id.navigation_def)
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        var name: View? = null
        waitFor("the row") {
            name = BrowserPages.views(fragment.recyclerView!!).firstOrNull { it is TextView && it.isShown && it.text.toString() == "first.txt" }
            name != null
        }
        assertTrue("row at ${top(name!!)}, header ends at ${top(header) + header.height}", top(name!!) >= top(header) + header.height)
        val list = fragment.recyclerView!!
        assertTrue("list ends at ${top(list) + list.height}, bar at ${top(bar)}", top(list) + list.height <= top(bar))
    }

    @Test
    fun restoreFromTheBinPutsTheFileBack() {
        val main = startMain()
        val file = newFile("plan.txt", "draft")
        deleteFromPage(main, file)

        tapBar(openBin(main), "plan.txt", IdResources.recycle_bin_navigation_restore)
        // The restore takes a while: its progress dialog shows and says what it does.
        val work = org.robolectric.android.util.concurrent.PausedExecutorService()
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(work)
        confirm(AlertDialog.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val progress = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .firstNotNullOfOrNull { it.window?.decorView?.let { root -> findText(root, "Restoring…") } }
        assertTrue(progress != null && progress.isShown && progress.width > 0)
        work.runAll()

        waitFor("the restore") { file.exists() }
        assertEquals("draft", file.readText())
        waitFor("the record to go") { recycled().isEmpty() }
    }

    @Test
    fun eraseOneForGoodThenEmptyTheBin() {
        val main = startMain()
        deleteFromPage(main, newFile("one.txt", "1"), newFile("two.txt", "2"), newFile("three.txt", "3"))
        val inBin = recycled().mapKeys { File(it.key).name }.mapValues { File(it.value) }
        val bin = openBin(main)

        tapBar(bin, "one.txt", IdResources.recycle_bin_navigation_delete_forever)
        confirm(AlertDialog.BUTTON_NEUTRAL)
        waitFor("the erase of one") { recycled().size == 2 }
        assertFalse(File(sdcard, "Documents/one.txt").absolutePath in recycled())
        // The erased file leaves the disk; the others stay in the bin.
        assertFalse(inBin.getValue("one.txt").exists())
        assertTrue(inBin.getValue("two.txt").exists())

        tapBar(bin, null, IdResources.recycle_bin_navigation_delete_all)
        confirm(AlertDialog.BUTTON_NEUTRAL)
        waitFor("the empty bin") { recycled().isEmpty() }
        assertFalse(File(sdcard, "Documents/two.txt").exists())
        assertEquals(emptyList<File>(), inBin.values.filter { it.exists() })
    }

    /** A hook that takes over the bin's details leaves the user's delete-all to the bin. */
    @Test
    fun deleteAllEmptiesTheBinWhenAHookTakesOverOnlyTheDetails() {
        val main = startMain()
        deleteFromPage(main, newFile("kept.txt", "1"))
        val bin = openBin(main)
        var detailsAsked = false
        val controller = RecycleBinNewFragment::class.java.getDeclaredField("fileOperatorController")
            .apply { isAccessible = true }.get(BrowserPages.find<RecycleBinNewFragment>(bin)) as ui.hooks.ActivityHook
        controller.addInterceptor(object : ui.hooks.ActivityHook {
            override fun onNavigateUp(activity: ComponentActivity): Boolean {
                detailsAsked = true
                return true
            }
        })

        tapBar(bin, null, IdResources.recycle_bin_navigation_delete_all)
        confirm(AlertDialog.BUTTON_NEUTRAL)
        waitFor("the empty bin") { recycled().isEmpty() }
        assertFalse(detailsAsked)
    }

    @Test
    fun aMessageReachingTheHandlerAfterItLetGoOfItsActivityIsDropped() {
        val handler = object : com.velvatra.common.utils.WeakReferenceHandler<Any>(Any()) {}
        handler.clearReference()
        // A late callback's message is dropped with a warning, not thrown on.
        handler.handleMessage(android.os.Message.obtain())
    }
}
