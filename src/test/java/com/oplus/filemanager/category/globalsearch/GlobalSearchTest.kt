package com.oplus.filemanager.category.globalsearch

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import android.database.sqlite.SQLiteDatabase
import com.oplus.filemanager.room.AppDatabase
import java.util.concurrent.Executors
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.audiovideo.AudioVideoViewIds
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterConditionManager
import com.oplus.filemanager.category.globalsearch.ui.more.GlobalSearchMoreActivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileManagerUtils
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration
import android.net.Uri
import android.provider.MediaStore
import com.oplus.filemanager.category.globalsearch.provider.DFMProvider
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.dmp.server.DmpServiceProvider
import com.velvatra.common.utils.PreferencesUtils
import dmp.DmpSearchApi
import org.junit.After
import org.junit.Before
import remotedevice.RemoteDeviceApi
import app.base.RemoteFileBean
import org.koin.core.context.GlobalContext
import search3.SearchProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.ComponentName
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import app.fileaction.FileActionProvider
import com.oplus.filemanager.action.RecycleBinAction
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.Injector
import com.velvatra.recyclebin.db.RecycleProvider
import com.velvatra.recyclebin.ui.RecycleBinActivity
import data.PathFileWrapper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.annotation.Config
import ui.hooks.ActionCallback
import java.io.File

/** The global search page, opened through its intent the way the category pages open it. */
@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {

    /**
     * A fresh process on a phone without the remote control program (the remote-device service's mock
     * plays the computer): no remote-device manager yet, and a bind to the program fails, as a device answers.
     */
    @Before
    fun setUp() {
        for (name in listOf("serviceManager", "deviceCallback")) {
            remotedevice.RemoteDeviceManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(remotedevice.RemoteDeviceManager, null)
        }
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.oplus.remotecontrol.feature.service.RemoteControlCoreService")
    }

    @After
    fun tearDown() {
        RemoteDeviceApi.useMock = false
        // The remote rows' thumbnail loads end here, not on the next test's host.
        com.bumptech.glide.Glide.tearDown()
        stopKoin()
        // The clock starts anew in each test, the last-tap times kept in statics do not: the tap made
        // a minute on here would hold back the next test's taps.
        listOf("lastClickTime", "lastClickTime100", "lastClickTime101").forEach {
            FileManagerUtils::class.java.getDeclaredField(it).apply { isAccessible = true }.setLong(null, 0L)
        }
    }

    private fun openSearch(category: Int = 1002) = Robolectric.buildActivity(
        GlobalSearchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity::class.java).putExtra("CATEGORY_TYPE", category)
    ).setup()

    /** Waits for work handed to background threads and posted back to the main thread. */
    private fun <T> awaitValue(timeoutMs: Long = 5000, read: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        return read()
    }

    /** The names the page's lists show, waiting until [expected] holds. */
    private fun listedNames(activity: Activity, expected: (Set<String>) -> Boolean): Set<String> {
        fun lists(view: View): List<RecyclerView> = when (view) {
            is RecyclerView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
            else -> emptyList()
        }
        val names = {
            lists(activity.window.decorView).flatMap {
                (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().filterIsInstance<BaseFileBean>()
            }.mapNotNull { it.displayName }.toSet()
        }
        return awaitValue(10000) { names().takeIf(expected) } ?: names()
    }

    private fun agreeAndGrant() {
        BrowserPages.startAgreed()
    }

    @Test
    fun typedWordFindsFilesOnStorageByName() {
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val report = MediaStoreRows.addFile(files, "Documents", "Quarterly Report.pdf", "application/pdf")
        MediaStoreRows.addFile(files, "Pictures", "holiday.jpg", "image/jpeg")

        val viewModel = openSearch().get().getSearchViewModel()!!
        viewModel.onQueryTextChange("report")
        val result = awaitValue(10000) { viewModel.searchResultLiveData.value }!!
        val paths = (result.uriLoadResult.resultList + result.itemList).mapNotNull { it.path }.toSet()
        assertEquals(setOf(report.absolutePath), paths)
    }

    @Test
    fun connectedDeviceFindsMediaFilesThroughTheDfmProvider() {
        MediaStoreRows.install()
        // Robolectric starts no provider by itself: install it under the manifest's authority.
        Robolectric.setupContentProvider(DFMProvider::class.java, "com.coloros.filemanager.dmpprovider")
        val files = MediaStore.Files.getContentUri("external")
        val photo = MediaStoreRows.addFile(files, "Pictures", "holiday.jpg", "image/jpeg")
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain")

        RuntimeEnvironment.getApplication().contentResolver.query(
            Uri.parse("content://com.coloros.filemanager.dmpprovider/media"), null, "_display_name=?", arrayOf("holiday.jpg"), null
        )!!.use { cursor ->
            assertEquals(1, cursor.count)
            cursor.moveToFirst()
            assertEquals(photo.absolutePath, cursor.getString(cursor.getColumnIndexOrThrow("_data")))
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("data_type")))
        }
    }

    @Test
    fun thirdAppSearchSwitchReachesTheIndexService() {
        Robolectric.setupContentProvider(DmpServiceProvider::class.java, "com.oplus.dmp.index")
        val dmp = GlobalContext.get().get<DmpSearchApi>()
        // The settings page stores the switch, then hands it to the index service.
        PreferencesUtils.putValue(key = "third_app_search_function_show", value = true)
        dmp.updateSwitchSpToDmp()
        assertEquals(true, SearchProcessor.getSwitchStateFromDmp().switchValue)

        PreferencesUtils.putValue(key = "third_app_search_function_show", value = false)
        dmp.updateSwitchSpToDmp()
        assertEquals(false, SearchProcessor.getSwitchStateFromDmp().switchValue)
    }

    /** The chips the history shows, waiting until [expected] holds. */
    private fun historyWords(activity: Activity, expected: (List<String>) -> Boolean): List<String> {
        val words = {
            activity.findViewById<ViewGroup>(GlobalSearchViewIds.search_history_list)
                ?.takeIf { it.isShown }
                ?.let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }
                .orEmpty()
        }
        return awaitValue { words().takeIf(expected) } ?: words()
    }

    @Test
    fun searchedWordsAreKeptInHistoryTappedAndCleared() {
        agreeAndGrant()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "report.pdf", "application/pdf")
        val activity = openSearch().get()
        // The user types a word and presses the keyboard's search key.
        val input = activity.getSearchBar().getSearchEditText()!!
        input.setText("report")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(setOf("report.pdf"), listedNames(activity) { it.isNotEmpty() })

        // A new search page shows the kept word while nothing is typed; tapping it searches it again.
        val again = openSearch().get()
        val chip = awaitValue { again.findViewById<ViewGroup>(GlobalSearchViewIds.search_history_list)?.getChildAt(0) }!!
        assertEquals(listOf("report"), historyWords(again) { it.isNotEmpty() })
        chip.performClick()
        assertEquals("report", again.getSearchBar().getSearchText().toString())
        assertEquals(setOf("report.pdf"), listedNames(again) { it.isNotEmpty() })
        // The chips leave the screen to the results.
        assertTrue(historyWords(again) { it.isEmpty() }.isEmpty())

        // With the text gone the history is back; its clear button empties it, on later pages too.
        again.getSearchBar().getSearchEditText()!!.setText("")
        assertEquals(listOf("report"), historyWords(again) { it.isNotEmpty() })
        again.findViewById<View>(GlobalSearchViewIds.search_history_clear).performClick()
        assertTrue(historyWords(again) { it.isEmpty() }.isEmpty())
        val later = openSearch().get()
        Thread.sleep(200)
        assertTrue(historyWords(later) { it.isEmpty() }.isEmpty())
    }

    @Test
    fun labelWhoseNameMatchesShowsAsALabelRow() {
        agreeAndGrant()
        MediaStoreRows.install()
        val file = MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "contract.pdf", "application/pdf")
        // Written as rows of the app's label store (not through its DAOs, whose compiled inserts would outlive
        // this test's database connection in later test classes).
        Executors.newSingleThreadExecutor().submit {
            val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
            val id = db.insert("file_label", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply {
                put("name", "Holiday plans"); put("view_count", 0); put("use_count", 0); put("pin_timestamp", 0); put("last_used_time", 0)
            })
            db.insert("file_label_mapping", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply {
                put("label_id", id); put("file_path", file.absolutePath); put("local_type", 0); put("mime_type", "application/pdf")
                put("media_duration", 0); put("timestamp", 0); put("visible", 1)
            })
        }.get()

        val activity = openSearch().get()
        activity.getSearchViewModel()!!.onQueryTextChange("holiday")
        // The label's row is bound from the layout its holder inflates: its name and its file count.
        val list = awaitValue(10000) {
            BrowserPages.views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { list ->
                (list.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().any { it is SearchLabelBean }
            }
        }!!
        BrowserPages.layout(list)
        val row = BrowserPages.views(list).first { it.id == GlobalSearchViewIds.search_label_container }
        assertEquals("Holiday plans", row.findViewById<TextView>(GlobalSearchViewIds.label_name).text.toString())
        assertEquals("1", row.findViewById<TextView>(GlobalSearchViewIds.file_count).text.toString())
    }

    @Test
    fun timeFilterKeepsOnlyTodaysFiles() {
        agreeAndGrant()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        MediaStoreRows.addFile(files, "Documents", "report today.pdf", "application/pdf")
        val old = MediaStoreRows.addFile(files, "Documents", "report march.pdf", "application/pdf")
        val twoMonthsAgo = System.currentTimeMillis() - 60L * 86_400_000L
        old.setLastModified(twoMonthsAgo)
        RuntimeEnvironment.getApplication().contentResolver.update(
            files, ContentValues().apply { put("date_modified", twoMonthsAgo / 1000) }, "_data = ?", arrayOf(old.absolutePath)
        )

        val activity = Robolectric.buildActivity(GlobalSearchActivity::class.java).setup().get()
        activity.getSearchViewModel()!!.onQueryTextChange("report")
        assertEquals(setOf("report today.pdf", "report march.pdf"), listedNames(activity) { it.size == 2 })

        // The user taps the "today" chip of the time filter.
        val today = FilterConditionManager.getConditionList(Int.MIN_VALUE)!!.first { it.id == 1 }.items!!.first { it.id == 1 }
        activity.onFilterChanged(today)
        assertEquals(setOf("report today.pdf"), listedNames(activity) { it.size == 1 })
    }

    /** On a phone set to Turkish, the GIF chip of the image format filter keeps the GIF file. */
    @Test
    fun formatFilterKeepsItsFilesOnATurkishPhone() {
        val gif = com.oplus.filemanager.category.globalsearch.manager.filter.FilterItem(
            4, com.oplus.filemanager.category.globalsearch.manager.filter.FilterCondition(3, "Format"), "GIF")
        val found = listOf("cat.gif", "cat.png").map { name -> BaseFileBean().apply { displayName = name } }.toMutableList()
        val phoneLocale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr", "TR"))
        try {
            val kept = com.oplus.filemanager.category.globalsearch.manager.filter.FilterExtensionDataHelper().applyFilter(gif, found)
            assertEquals(listOf("cat.gif"), kept.map { it.displayName })
        } finally {
            java.util.Locale.setDefault(phoneLocale)
        }
    }

    /** A centred line of history chips sits midway between the layout's paddings. */
    @Test
    fun centredHistoryLineSitsMidwayBetweenThePaddings() {
        val flow = com.oplus.filemanager.category.globalsearch.view.FlowLayout(RuntimeEnvironment.getApplication(), null)
        flow.setPadding(20, 0, 20, 0)
        val chip = View(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.MarginLayoutParams(100, 40) }
        flow.addView(chip)
        flow.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        flow.layout(0, 0, 400, flow.measuredHeight)
        assertEquals(150, chip.left)
    }

    /** History chips hidden past the last allowed line show again once a wider layout fits them. */
    @Test
    fun hiddenHistoryChipsShowAgainWhenTheLayoutWidens() {
        val flow = com.oplus.filemanager.category.globalsearch.view.FlowLayout(RuntimeEnvironment.getApplication(), null)
        flow.maxLine = 1
        val chips = List(3) { View(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.MarginLayoutParams(100, 40) } }
        chips.forEach { flow.addView(it) }
        for (width in listOf(150, 400)) {
            flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            flow.layout(0, 0, width, flow.measuredHeight)
        }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), chips.map { it.visibility })
    }

    @Test
    fun moreResultsPageListsEveryLocalMatch() {
        agreeAndGrant()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val names = (1..6).map { "report $it.txt" }.toSet()
        names.forEach { MediaStoreRows.addFile(files, "Documents", it, "text/plain") }
        MediaStoreRows.addFile(files, "Documents", "notes.txt", "text/plain")

        // What the "more" button of the local group opens.
        val intent = Intent(RuntimeEnvironment.getApplication(), GlobalSearchMoreActivity::class.java)
            .putExtra("CATEGORY_TYPE", 2055).putExtra("search_word", "report")
        val activity = Robolectric.buildActivity(GlobalSearchMoreActivity::class.java, intent).setup().get()
        // The page searches the word it was given once typing has paused (400 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(names, listedNames(activity) { it.size == names.size })
    }

    @Test
    fun searchFromTheAudioPageShowsItsAudioMatches() {
        agreeAndGrant()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "holiday song.mp3", "audio/mpeg")
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "holiday plan.txt", "text/plain")
        val audioPage = Robolectric.buildActivity(
            CategoryAudioActivity::class.java,
            Intent("oplus.intent.action.filemanager.FILE_MEDIA_VIEW").putExtra("CATEGORY_TYPE", 2)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

        audioPage.onOptionsItemSelected(RoboMenuItem(AudioVideoViewIds.actionbar_search))
        val started = shadowOf(audioPage).nextStartedActivity
        assertEquals(GlobalSearchActivity::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("CATEGORY_TYPE", 0))

        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java, started).setup().get()
        search.getSearchViewModel()!!.onQueryTextChange("holiday")
        assertEquals(setOf("holiday song.mp3"), listedNames(search) { it.isNotEmpty() })
    }

    /** The bound row of [kind] that shows [title], once the search has listed it. */
    private fun resultRow(activity: Activity, kind: Class<*>, title: String): View {
        val list = awaitValue(15000) {
            BrowserPages.views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { list ->
                (list.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().any { kind.isInstance(it) }
            }
        }!!
        // The row as the page lays it out: shown, with a height, inside the window.
        return awaitValue {
            BrowserPages.views(list).firstOrNull {
                (it as? TextView)?.id == GlobalSearchViewIds.file_list_item_title && it.text.toString() == title && it.isShown
            }?.let { list.findContainingItemView(it) }?.takeIf { it.height > 0 && onScreen(activity, it) }
        }!!
    }

    private fun location(view: View) = IntArray(2).also { view.getLocationInWindow(it) }

    private fun onScreen(activity: Activity, view: View) = location(view)[1] + view.height <= activity.window.decorView.height

    @Test
    fun searchFieldShowsInTheToolbar() {
        val activity = openSearch(Int.MIN_VALUE).get()
        val input = activity.getSearchBar().getSearchEditText()!!
        val toolbar = activity.findViewById<View>(GlobalSearchViewIds.toolbar)
        assertTrue(input.isShown && input.width > 0 && input.height > 0)
        // The field fills the toolbar, beside the bar's back and cancel buttons.
        assertTrue("field ${input.width} px of ${toolbar.width}", input.width > toolbar.width / 2)
        assertTrue(location(input)[1] >= location(toolbar)[1] && location(input)[1] + input.height <= location(toolbar)[1] + toolbar.height)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun typedWordsResultsShowBelowTheFilterBar() {
        agreeAndGrant()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        (1..5).forEach { MediaStoreRows.addFile(files, "Documents", "report $it.txt", "text/plain") }
        val activity = openSearch(Int.MIN_VALUE).get()
        val input = activity.getSearchBar().getSearchEditText()!!
        input.setText("report")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        // Every match shows as a row under the filter bar, on screen, with nothing laid over it.
        val rows = (1..5).map { resultRow(activity, BaseFileBean::class.java, "report $it.txt") }
        val bar = activity.findViewById<View>(GlobalSearchViewIds.filter_container)
        assertTrue(bar.isShown && rows.all { location(it)[1] >= location(bar)[1] + bar.height })
        assertTrue(activity.findViewById<View>(GlobalSearchViewIds.search_filter_root_layout)?.isShown != true)
        // The bar counts the files found, not the group's header row above them.
        assertEquals("5 files", activity.findViewById<TextView>(GlobalSearchViewIds.search_filter_keyword).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun connectedRemoteDeviceFilesShowAsRemoteRows() {
        agreeAndGrant()
        MediaStoreRows.install()
        // A fresh process has no remote-device manager: drop the one an earlier test's home bound on its own application.
        for (name in listOf("serviceManager", "deviceCallback")) {
            remotedevice.RemoteDeviceManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(remotedevice.RemoteDeviceManager, null)
        }
        // The mock computer is connected and answers the search with its files.
        RemoteDeviceApi.useMock = true
        val activity = openSearch().get()
        activity.getSearchViewModel()!!.onQueryTextChange("照片")
        val row = resultRow(activity, RemoteFileBean::class.java, "照片.jpg")
        assertEquals("小欧的macbook", row.findViewById<TextView>(GlobalSearchViewIds.file_list_item_pc_name).text.toString())
    }

    /** A fresh process: no bin folder cached yet, 2 GB free, the bin's provider as the manifest declares it. */
    private fun readyTheBin() {
        val app = RuntimeEnvironment.getApplication()
        RecycleStore.storeRecycleDirectory(null)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        agreeAndGrant()
        Robolectric.buildContentProvider(RecycleProvider::class.java)
            .create(app.packageManager.getProviderInfo(ComponentName(app, RecycleProvider::class.java), 0))
    }

    /** The user confirms the move to the bin in the dialog the delete shows (the page may show others). */
    private fun confirmMoveToTheBin() = awaitValue {
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .mapNotNull { it.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_NEUTRAL)?.takeIf { it.isShown } }.lastOrNull()
    }!!.performClick()

    @Test
    fun recycleBinSearchFindsTheFilesTheAppDeleted() {
        readyTheBin()
        val sdcard = Environment.getExternalStorageDirectory()
        val files = listOf("report.txt", "notes.txt").map { File(sdcard, "Documents/$it").apply { parentFile!!.mkdirs(); writeText(it) } }
        File(sdcard, "Documents/report kept.txt").writeText("kept")

        // A page deletes both through the program's delete action; the user confirms the move to the bin.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        var moved: Boolean? = null
        Injector.injectFactory<FileActionProvider>()!!.getFileActionDelete(main, files.map { PathFileWrapper(it.absolutePath) })!!
            .execute(object : ActionCallback {
                override fun onFinished(success: Boolean, result: Any?) { moved = success }
            })
        confirmMoveToTheBin()
        assertEquals(true, awaitValue { moved })

        // The bin's search button opens the search page on the bin; a typed word finds the deleted file only.
        RecycleBinAction.startRecycleBinActivity(main)
        val bin = Robolectric.buildActivity(RecycleBinActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        bin.onOptionsItemSelected(RoboMenuItem(com.velvatra.recyclebin.R.id.actionbar_search))
        val started = shadowOf(bin).nextStartedActivity
        assertEquals(1001, started.getIntExtra("CATEGORY_TYPE", 0))
        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java, started).setup().get()
        search.getSearchViewModel()!!.onQueryTextChange("report")
        assertEquals(setOf("report.txt"), listedNames(search) { it.isNotEmpty() })
    }

    @Test
    fun resultDeletedOnTheMorePageMovesToTheBinAndLeavesTheList() {
        readyTheBin()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val first = MediaStoreRows.addFile(files, "Documents", "report 1.txt", "text/plain")
        MediaStoreRows.addFile(files, "Documents", "report 2.txt", "text/plain")
        val intent = Intent(RuntimeEnvironment.getApplication(), GlobalSearchMoreActivity::class.java)
            .putExtra("CATEGORY_TYPE", 2055).putExtra("search_word", "report")
        val more = Robolectric.buildActivity(GlobalSearchMoreActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(2, listedNames(more) { it.size == 2 }.size)

        // The user long-presses the first result, taps delete in the bottom bar and confirms.
        val list = BrowserPages.views(more.window.decorView).filterIsInstance<RecyclerView>()
            .first { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().isNotEmpty() }
        BrowserPages.tap(list, (list.adapter as BaseSelectionRecycleAdapter).getItems2()
            .indexOfFirst { (it as? BaseFileBean)?.displayName == "report 1.txt" }, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        more.onNavigationItemSelected(RoboMenuItem(com.velvatra.common.IdResources.navigation_delete))
        confirmMoveToTheBin()

        assertTrue(awaitValue { (!first.exists()).takeIf { it } } == true)
        RuntimeEnvironment.getApplication().contentResolver.query(
            RecycleStore.RecycleFiles.fileUri, null, "origin_path = ?", arrayOf(first.absolutePath), null
        )!!.use { assertEquals(1, it.count) }
        assertEquals(setOf("report 2.txt"), listedNames(more) { it.size == 1 })
    }

    /** Before a word is typed the kept words show alone: no count and no empty result page under them. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun beforeAWordIsTypedOnlyTheHistoryShows() {
        agreeAndGrant()
        MediaStoreRows.install()
        openSearch(Int.MIN_VALUE).get().getSearchBar().getSearchEditText()!!.apply { setText("report"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val activity = openSearch(Int.MIN_VALUE).get()
        assertEquals(listOf("report"), historyWords(activity) { it.isNotEmpty() })
        // The result page shows its empty view a moment after its (empty) list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shown = BrowserPages.views(activity.window.decorView).filter { it is TextView && it.isShown && it.width > 0 }.map { (it as TextView).text.toString() }
        assertTrue(shown.toString(), "Search history" in shown && "0 files" !in shown && "No results" !in shown)
    }

    /** Texts shown in [activity]'s window, with a size. */
    private fun shownTexts(activity: Activity) = BrowserPages.views(activity.window.decorView)
        .filter { it is TextView && it.isShown && it.width > 0 && it.height > 0 }.map { (it as TextView).text.toString() }

    /** The home (as the launcher starts it) taps Search; [word] is typed and searched there. */
    private fun searchFromHome(word: String): GlobalSearchActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val toolbar = home.getCombineFragment()!!.childFragmentManager.fragments
            .filterIsInstance<com.oplus.filemanager.main.ui.category.MainCategoryFragment>().single().toolbar!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        BrowserPages.forgetEarlierTaps()
        assertTrue(toolbar.menu.performIdentifierAction(com.oplus.filemanager.R.id.action_search, 0))
        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        search.getSearchBar().getSearchEditText()!!.apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return search
    }

    /** The home's Search, a word searched: choosing results counts them in the toolbar, Back ends the choice, the bar's Delete removes them. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun resultsChosenOnTheHomesSearchAreCountedAndDeleted() {
        readyTheBin()
        MediaStoreRows.install()
        val files = (1..3).map { MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "report $it.txt", "text/plain") }
        val search = searchFromHome("report")
        listedNames(search) { it.size == 3 }
        val list = BrowserPages.views(search.window.decorView).filterIsInstance<RecyclerView>()
            .first { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().isNotEmpty() }
        val row = { name: String -> (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == name } }
        val selected = { n: Int -> search.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, n, n) }
        val selectAll = search.getString(com.velvatra.common.FileManagerStringIds.file_list_editor_select_all)
        val delete = { search.findViewById<View>(com.velvatra.common.IdResources.navigation_delete) }
        val hold = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            BrowserPages.tap(list, row("report 1.txt"), holdMs = 1000)
        }

        // One held: the bar shows. Two chosen: the toolbar counts them beside Cancel and Select all, drawn; a second tap takes one back.
        hold()
        assertTrue(delete().isShown && delete().height > 0 && location(delete())[1] + delete().height <= search.window.decorView.height)
        BrowserPages.tap(list, row("report 2.txt"))
        assertTrue(shownTexts(search).toString(), shownTexts(search).containsAll(listOf(selected(2), search.getString(com.oplus.filemanager.R.string.dialog_cancel), selectAll)))
        val title = BrowserPages.views(search.window.decorView).first { it.isShown && (it as? TextView)?.text?.toString() == selected(2) }
        assertTrue(BrowserPages.drawsDark(title) && BrowserPages.drawsDark(delete()))
        // A tap on the same row in quick succession is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        BrowserPages.tap(list, row("report 2.txt"))
        assertTrue(selected(1) in shownTexts(search))
        // Back ends the choice, not the page: the search field is back and the bar gone.
        search.onBackPressed()
        BrowserPages.settle()
        assertTrue(!search.isFinishing && delete()?.isShown != true && search.getSearchBar().getSearchEditText()!!.isShown)

        // Chosen again, Delete asks and moves both to the bin; the list keeps the third.
        hold()
        BrowserPages.tap(list, row("report 2.txt"))
        delete().performClick()
        confirmMoveToTheBin()
        assertTrue(BrowserPages.settleUntil { files.take(2).none { it.exists() } })
        assertEquals(setOf("report 3.txt"), listedNames(search) { it.size == 1 })
    }

    /** The home's Search, then "More files on this phone" for "invoice": the field shows the word across the toolbar, and again once a choice ends (Back), the count gone. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun morePagesFieldShowsItsWordBeforeAndAfterAChoice() {
        agreeAndGrant()
        MediaStoreRows.install()
        (1..7).forEach { MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "invoice $it.txt", "text/plain") }
        // With a connected computer's files found too, the phone's group shows 5 and "More files on this phone".
        RemoteDeviceApi.useMock = true
        val search = searchFromHome("invoice")
        awaitValue(10000) {
            BrowserPages.views(search.window.decorView).filterIsInstance<RecyclerView>().forEach { BrowserPages.layout(it) }
            BrowserPages.views(search.window.decorView).firstOrNull { it.id == GlobalSearchViewIds.more_btn && it.isShown }
        }!!.performClick()
        val more = Robolectric.buildActivity(GlobalSearchMoreActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        listedNames(more) { it.size == 7 }
        val toolbar = more.findViewById<View>(GlobalSearchViewIds.toolbar)
        val field = { BrowserPages.views(toolbar).filterIsInstance<android.widget.EditText>().singleOrNull { it.isShown } }
        val showsWord = { field().let { it != null && it.text.toString() == "invoice" && it.width > toolbar.width / 2 && BrowserPages.drawsDark(it) } }
        assertTrue("field ${field()?.width} px, '${field()?.text}'", showsWord())

        // One file held: the toolbar counts it; Back ends the choice and the field is back with its word.
        val list = BrowserPages.views(more.window.decorView).filterIsInstance<RecyclerView>()
            .first { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        BrowserPages.tap(list, (list.adapter as BaseSelectionRecycleAdapter).getItems2()
            .indexOfFirst { (it as? BaseFileBean)?.displayName == "invoice 1.txt" }, holdMs = 1000)
        val selected = more.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 1, 1)
        assertTrue(selected in shownTexts(more))
        more.onBackPressed()
        BrowserPages.settle()
        assertTrue(shownTexts(more).toString(), showsWord() && selected !in shownTexts(more))
    }

    /** The filter panel's mask shown and then, from the show's end listener, hidden again. */
    @Test
    fun filterPanelAnimationPlaysTheNextDirectionFromItsEndListener() {
        val mask = View(RuntimeEnvironment.getApplication())
        val helper = com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFilterPanelAnimHelper()
        helper.buildAnimations(true) { addMaskAnim(mask) }.play(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                helper.buildAnimations(false) { addMaskAnim(mask) }.play(null)
            }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0.4f, mask.alpha, 0f)
    }
}
