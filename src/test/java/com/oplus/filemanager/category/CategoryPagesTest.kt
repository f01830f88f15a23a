package com.oplus.filemanager.category

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.apk.ui.ApkActivity
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.category.album.ui.AlbumActivity
import com.oplus.filemanager.category.albumset.ui.AlbumSetActivity
import com.oplus.filemanager.category.document.ui.DocumentActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.velvatra.categorycompress.ui.CategoryCompressActivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.MediaItem
import com.velvatra.superapp.ui.superapp.SuperAppActivity
import com.velvatra.valtania.ui.ValtaNiaActivity
import android.net.Uri
import android.content.pm.PackageInfo
import android.os.Bundle
import com.oplus.filemanager.action.DocumentExtensionTypeAction
import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi
import com.velvatra.common.utils.Injector
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
import org.robolectric.annotation.Config
import com.velvatra.common.FileManagerStringIds

/** Each category page as another app opens it (its manifest action), on media rows made for the run. */
@RunWith(RobolectricTestRunner::class)
class CategoryPagesTest {

    @Before
    fun setUp() {
        BrowserPages.startAgreed()
        MediaStoreRows.install()
        forgetTheScreen()
    }

    /** As in a fresh process, no screen and no drag: a test leaves its activity count, screen size and drag behind. */
    private fun forgetTheScreen() {
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        com.velvatra.common.dragselection.DragUtils.resetDragState()
    }

    @After
    fun tearDown() {
        stopKoin()
        forgetTheScreen()
        // Taps are timed in statics: the next test starts, as a fresh process does, with none.
        BrowserPages.forgetEarlierTaps()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until [done] holds (loaders work on other threads and post back). */
    /** Work on other threads may be slow on a busy machine: wait up to [seconds], returning as soon as it is done. */
    private fun waitFor(seconds: Int = 60, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun recyclerViews(view: View): List<RecyclerView> = when (view) {
        // A tab pager is a RecyclerView too: its pages' lists sit inside it.
        is RecyclerView -> listOf(view) + (0 until view.childCount).flatMap { recyclerViews(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { recyclerViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The names of the files the page's lists hold, waiting until [expected] many are there. */
    private fun listedNames(activity: Activity, expected: Int): Set<String> {
        val names = {
            recyclerViews(activity.window.decorView).flatMap {
                (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty()
            }.mapNotNull { item ->
                // Files and albums; group headers and folder rows are left out.
                (item as? BaseFileBean)?.takeIf { it.path != null && !File(it.path!!).isDirectory }?.displayName
                    ?: (item as? MediaItem)?.displayName
            }.toSet()
        }
        waitFor { names().size >= expected }
        return names()
    }

    private val files = MediaStore.Files.getContentUri("external")

    /** The text views reading [text] that show in the window's width, below the page's header [header]. */
    private fun shownTexts(activity: Activity, text: String, header: View): List<android.widget.TextView> {
        val headerBottom = IntArray(2).also { header.getLocationInWindow(it) }[1] + header.height
        return BrowserPages.views(activity.window.decorView).filterIsInstance<android.widget.TextView>().filter { view ->
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            view.text.toString() == text && view.isShown && view.height > 0 && at[0] >= 0 &&
                at[0] + view.width <= activity.window.decorView.width && at[1] >= headerBottom
        }
    }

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

    @Test
    fun tappingAnInstallerAsksToInstallIt() {
        // The phone's package installer takes installer files shared to it.
        val installer = android.content.ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(installer)
        pm.addIntentFilterForActivity(installer, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("application/vnd.android.package-archive")
        })
        val apk = MediaStoreRows.addFile(files, "Download", "game.apk", "application/vnd.android.package-archive")
        val activity = open(ApkActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_APK_VIEW"))
        listedNames(activity, 1)
        val started = { shadowOf(activity).peekNextStartedActivity() != null }
        // On a busy machine a tap now and then goes unheard: as a user would, tap once more when nothing started.
        repeat(2) {
            if (started()) return@repeat
            // Quick repeat taps are dropped: the clock moves on before each tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            val list = recyclerViews(activity.window.decorView).first { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2()?.isNotEmpty() == true }
            BrowserPages.tap(list, (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == "game.apk" })
            // The open is worked out on a worker thread before the installer starts.
            waitFor(seconds = 15, done = started)
        }
        assertTrue(started())
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file goes through the app's own file provider, readable by the installer.
        assertEquals(RuntimeEnvironment.getApplication().packageName, install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The open is recorded in the app's open-time store, which outlives the test: take it out again.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit {
            run { repeat(100) { if (app.filetime.FileTimeDataHelper.getItemByFilePath(apk.absolutePath) != null) return@run; Thread.sleep(30) } }
            filetime.FileTimeUtil.deleteFileTime(apk.absolutePath)
        }.get()
    }

    /** Quick repeat taps are dropped: the clock moves on before each tap. */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The item view showing [name] in the page's lists. */
    private fun itemView(activity: Activity, name: String): View {
        for (rv in recyclerViews(activity.window.decorView)) {
            val items = (rv.adapter as? BaseSelectionRecycleAdapter)?.getItems2() ?: continue
            val position = items.indexOfFirst { (it as? MediaItem)?.displayName == name || (it as? BaseFileBean)?.displayName == name }
            if (position < 0) continue
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 2000)
            return rv.findViewHolderForAdapterPosition(position)!!.itemView
        }
        throw AssertionError("no item $name")
    }

    @Test
    fun albumSetListsTheAlbumsAndOpensOne() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaStoreRows.addFile(images, "Pictures/Trip", "beach.png", "image/png")
        MediaStoreRows.addFile(images, "Pictures/Trip", "hill.jpg", "image/jpeg")
        MediaStoreRows.addFile(images, "DCIM/Camera", "IMG_1.jpg", "image/jpeg")
        val albums = open(AlbumSetActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_GALLERT_VIEW"))
        assertEquals(setOf("Camera", "Trip"), listedNames(albums, 2))
        // The user opens the Trip album.
        tap(itemView(albums, "Trip"))
        val started = shadowOf(albums).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, started.component!!.className)
        val album = open(AlbumActivity::class.java, started)
        assertEquals(setOf("beach.png", "hill.jpg"), listedNames(album, 2))
    }

    /** On a phone set to Turkish, Select all in an album chooses its pictures by the keys its list gives them. */
    @Test
    fun selectAllInAnAlbumOnATurkishPhoneChoosesTheListedPictures() {
        val phoneLocale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr", "TR"))
        try {
            MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip", "Island.png", "image/png")
            val albums = open(AlbumSetActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_GALLERT_VIEW"))
            listedNames(albums, 1)
            tap(itemView(albums, "Trip"))
            val album = open(AlbumActivity::class.java, shadowOf(albums).nextStartedActivity)
            listedNames(album, 1)
            val vm = (album as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
                .filterIsInstance<com.oplus.filemanager.category.album.ui.AlbumFragment>().single().fragmentViewModel!!
            vm.toggleSelectAll()
            val state = vm.selectionState.value!!
            assertEquals(1, state.selectedList.size)
            assertTrue(state.keyMap.keys.containsAll(state.selectedList))
        } finally {
            java.util.Locale.setDefault(phoneLocale)
        }
    }

    @Test
    fun burstShotsJoinTheCameraAlbum() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        MediaStoreRows.addFile(images, "DCIM/Camera", "IMG_1.jpg", "image/jpeg")
        MediaStoreRows.addFile(images, "DCIM/Camera/Cshot/1", "burst_1.jpg", "image/jpeg")
        MediaStoreRows.addFile(images, "DCIM/Camera/Cshot/1", "burst_2.jpg", "image/jpeg")
        // The burst was shot before the last photo.
        RuntimeEnvironment.getApplication().contentResolver.update(images,
            android.content.ContentValues().apply { put("date_modified", 1_000L) }, "_display_name LIKE 'burst%'", null)
        val albums = open(AlbumSetActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_GALLERT_VIEW"))
        assertEquals(setOf("Camera"), listedNames(albums, 1))
    }

    @Test
    fun documentPageListsTheDocuments() {
        MediaStoreRows.addFile(files, "Documents", "report.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
        MediaStoreRows.addFile(files, "Documents", "paper.pdf", "application/pdf")
        MediaStoreRows.addFile(files, "Music", "song.mp3", "audio/mpeg")
        val activity = open(DocumentActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"))
        assertEquals(setOf("report.docx", "paper.pdf"), listedNames(activity, 2))
    }

    /** On a phone the documents page's type tabs (all, then one a format) each show their whole title on one line. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun documentTypeTabsShowTheirWholeTitles() {
        val activity = open(DocumentActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"))
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(com.velvatra.common.IdResources.tab_layout)
        assertTrue(waitFor { tabs.tabCount > 5 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        for (i in 0 until tabs.tabCount) {
            val title = BrowserPages.views(tabs.getTabAt(i)!!.view).filterIsInstance<android.widget.TextView>().single { it.isShown }
            assertTrue("${title.text}: ${title.width} px", title.lineCount == 1 && title.layout.getEllipsisCount(0) == 0)
        }
    }

    /** On a OnePlus tablet with the office app, the documents page's button asks that app for a new document. */
    @Test
    fun documentPageCreatesADocumentThroughTheOfficeApp() {
        org.robolectric.shadows.ShadowBuild.setBrand("OnePlus")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.setSystemFeature("oplus.hardware.type.tablet", true)
        val office = android.content.ComponentName("andes.oplus.documentsreader", "andes.oplus.documentsreader.NewDocument")
        pm.installPackage(PackageInfo().apply { packageName = office.packageName })
        pm.addActivityIfNotPresent(office)
        pm.addIntentFilterForActivity(office, android.content.IntentFilter("oplus.intent.action.FILE_CREATE_BY_YOZO_SOFT")
            .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val activity = open(DocumentActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW"))
        val fab = activity.findViewById<com.velvatra.common.view.FeedbackFloatingButton>(
            com.oplus.filemanager.category.document.DocumentViewIds.create_file_fab)
        assertTrue(waitFor { fab.visibility == View.VISIBLE })
        fab.mainFloatingButton.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("oplus.intent.action.FILE_CREATE_BY_YOZO_SOFT", started.action)
        assertEquals(office.packageName, started.`package`)
    }

    @Test
    fun archivePageListsTheArchives() {
        MediaStoreRows.addFile(files, "Download", "photos.zip", "application/zip")
        MediaStoreRows.addFile(files, "Download", "backup.7z", "application/x-7z-compressed")
        MediaStoreRows.addFile(files, "Download", "notes.txt", "text/plain")
        val activity = open(CategoryCompressActivity::class.java, Intent("oppo.intent.action.FILE_COMPRESS_VIEW"))
        assertEquals(setOf("photos.zip", "backup.7z"), listedNames(activity, 2))
    }

    /** Download/[name] (readme.txt and pics/a.png, each holding its own name) opened in the archive browser, its entries listed. */
    private fun openArchive(name: String): Pair<File, ValtaNiaActivity> {
        // Extracting checks for room on the volume first.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        val zip = File(Environment.getExternalStorageDirectory(), "Download/$name").apply { parentFile!!.mkdirs() }
        ZipOutputStream(zip.outputStream()).use { out ->
            for (entry in listOf("readme.txt", "pics/a.png")) {
                out.putNextEntry(ZipEntry(entry)); out.write(entry.toByteArray()); out.closeEntry()
            }
        }
        val activity = open(ValtaNiaActivity::class.java,
            Intent("oppo.intent.action.ACTION_COMPRESS_PREVIEW", Uri.fromFile(zip)))
        assertEquals(setOf("readme.txt", "pics"), listedNames(activity, 2))
        return zip to activity
    }

    @Test
    fun archiveOpensAndShowsItsEntriesWithoutExtracting() {
        val (zip, activity) = openArchive("box.zip")
        assertEquals(listOf("box.zip"), zip.parentFile!!.list()!!.toList())
        // The page is titled with the archive's name.
        val toolbar = activity.findViewById<View>(com.velvatra.common.IdResources.toolbar)
        assertTrue(BrowserPages.views(toolbar).any { it is android.widget.TextView && it.isShown && it.text.toString() == "box.zip" })
    }

    @Test
    fun archiveBrowserExtractsTheWholeArchiveIntoAFolderOfItsName() {
        val (zip, activity) = openArchive("box.zip")
        activity.findViewById<View>(app.valtania.ViewIds.decompress_button).performClick()
        // The confirm sheet offers the archive's folder beside it; the user accepts.
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(com.velvatra.fileoperate.IdRes.btn_ok).performClick()
        val out = File(zip.parentFile, "box")
        assertTrue(waitFor { File(out, "pics/a.png").exists() })
        assertEquals("readme.txt", File(out, "readme.txt").readText())
    }

    @Test
    fun archiveBrowserExtractsOnlyTheSelectedEntries() {
        val (zip, activity) = openArchive("part.zip")
        val list = recyclerViews(activity.window.decorView).first { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2()?.isNotEmpty() == true }
        // A long press selects readme.txt; then the bottom bar's extract, a minute on (quick taps are dropped).
        BrowserPages.tap(list, (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == "readme.txt" }, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        activity.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(com.velvatra.common.IdResources.navigation_decompress))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.velvatra.fileoperate.IdRes.btn_ok).performClick()
        val out = File(zip.parentFile, "part")
        assertTrue(waitFor { File(out, "readme.txt").exists() })
        BrowserPages.settle()
        assertEquals("readme.txt", File(out, "readme.txt").readText())
        assertEquals(listOf("readme.txt"), out.list()!!.toList())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun sourceAppPageListsTheFilesOfDownloads() {
        File(Environment.getExternalStorageDirectory(), "Download").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Download/ticket.pdf").writeText("pdf")
        File(Environment.getExternalStorageDirectory(), "Download/map.png").writeBytes(ByteArray(8))
        File(Environment.getExternalStorageDirectory(), "Music").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Music/other.mp3").writeBytes(ByteArray(8))
        val activity = open(SuperAppActivity::class.java,
            Intent("oplus.intent.action.filemanager.SOURCES_DOC").putExtra("sourcePath", "Download"))
        assertEquals(setOf("ticket.pdf", "map.png"), listedNames(activity, 2))
        // The rows show below the tabs, each name readable in full, and the tip after them.
        val header = activity.findViewById<View>(com.velvatra.common.IdResources.appbar_layout)
        val tip = activity.getString(FileManagerStringIds.file_not_found_tips, activity.getString(FileManagerStringIds.all_system_files))
        assertTrue(waitFor { shownTexts(activity, tip, header).isNotEmpty() })
        for (name in listOf("ticket.pdf", "map.png")) {
            val title = shownTexts(activity, name, header).single()
            assertTrue("$name: ${title.width} px", title.width >= title.paint.measureText(name))
        }
        // The tip is a line of its own across the grid, below the rows.
        val tipView = shownTexts(activity, tip, header).single()
        val footer = generateSequence(tipView as View) { it.parent as? View }.first { it.parent is RecyclerView }
        val list = footer.parent as RecyclerView
        assertTrue("tip row ${footer.width} px of ${list.width}", footer.width >= list.width - list.paddingLeft - list.paddingRight)
        // Each file type tab shows its whole title on one line.
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(com.velvatra.common.IdResources.tab_layout)
        for (i in 0 until tabs.tabCount) {
            val tabTitle = BrowserPages.views(tabs.getTabAt(i)!!.view).filterIsInstance<android.widget.TextView>().single { it.isShown }
            assertTrue("${tabTitle.text}: ${tabTitle.width} px", tabTitle.lineCount == 1 && tabTitle.layout.getEllipsisCount(0) == 0)
        }
    }

    @Test
    fun apkBadgeCountsTheInstallersOnTheDevice() {
        MediaStoreRows.addFile(files, "Download", "game.apk", "application/vnd.android.package-archive")
        MediaStoreRows.addFile(files, "Download", "notes.txt", "text/plain")
        // The home asks the APK part (its Koin API) off the main thread, which waits for the loader.
        val api = Injector.injectFactory<IWelmeMexApi>()!!
        var result: Bundle? = null
        val worker = Thread { result = api.getUnInstallApkCount(null, null) }.apply { start() }
        assertTrue(waitFor { !worker.isAlive })
        assertEquals(1, result!!.getInt("apk_count"))
    }

    @Test
    fun documentTypeServiceAnswersOtherPartsThroughTheRouter() {
        val formats = DocumentExtensionTypeAction.getDocumentFormat(RuntimeEnvironment.getApplication())
        assertTrue(formats.toString(), formats.containsAll(listOf(".doc", ".xls", ".ppt", ".pdf", ".txt")))
    }

    @Test
    fun sourceAppListHoldsInstalledChatAppsAndDownloads() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val provider = Injector.injectFactory<FileCategoryProvider>()!!
        val packages = provider.getCategoryList(RuntimeEnvironment.getApplication()).map { (it as CategoryItem).packageName }
        assertTrue(packages.toString(), packages.containsAll(listOf("com.tencent.mm", "com.oplus.download")))
        // An app that is not installed has no entry.
        assertTrue(packages.toString(), "com.tencent.mobileqq" !in packages)
    }

    @Test
    fun homeGridOpensTheArchivesPage() {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val fragment = { home.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MainCategoryFragment>().firstOrNull() }
        assertTrue(waitFor { fragment()?.getCategoryViewModel()?.categoryItems?.value?.any { it.itemType == 32 } == true })
        val grid = home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.main_category_recycler_view)
        val position = fragment()!!.getCategoryViewModel()!!.categoryItems.value!!.indexOfFirst { it.itemType == 32 }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 2000)
        tap(grid.findViewHolderForAdapterPosition(position)!!.itemView)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CategoryCompressActivity::class.java.name, started?.component?.className)
    }

    // Choosing files on the category pages, each opened from the launcher's home on a phone.

    /** The home's category grid opens the page of category [type]: the activity it starts, set up. */
    private fun openFromHome(type: Int): Activity {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val items = { BrowserPages.all(home.supportFragmentManager).filterIsInstance<MainCategoryFragment>().firstOrNull()
            ?.getCategoryViewModel()?.categoryItems?.value.orEmpty() }
        assertTrue(waitFor { items().any { it.itemType == type } })
        val grid = home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.main_category_recycler_view)
        tap(grid.findViewHolderForAdapterPosition(items().indexOfFirst { it.itemType == type })!!.itemView)
        val started = shadowOf(home).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(started.component!!.className) as Class<Activity>, started)
    }

    /**
     * On [page], once it lists [names], a long press chooses the first and a tap the second; the title counts them.
     * Returns the window drawn (GraphicsMode NATIVE) and the item view of each name.
     */
    private fun chooseTwo(page: Activity, names: List<String>): Pair<android.graphics.Bitmap, List<View>> {
        listedNames(page, names.size)
        // The last list: a page opened from another (an album from the albums) lies over it.
        val list = recyclerViews(page.window.decorView).last { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2()?.isNotEmpty() == true }
        val position = { name: String -> (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == name } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        BrowserPages.tap(list, position(names[0]), holdMs = 1000)
        BrowserPages.tap(list, position(names[1]))
        val selected = page.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 2, 2)
        assertTrue(BrowserPages.views(page.window.decorView).any { it.isShown && (it as? android.widget.TextView)?.text?.toString() == selected })
        val root = page.window.decorView
        val draw = { android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) } }
        // The first drawing starts the ticks' animation; the boxes' slide and fade end within the same second.
        draw()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = draw()
        return screen to names.map { list.findViewHolderForAdapterPosition(position(it))!!.itemView }
    }

    /** The pixels of [screen] in the bottom-end [w] x [h] corner of [view], which shows inside the window. */
    private fun corner(screen: android.graphics.Bitmap, view: View, w: Int = view.width, h: Int = view.height): IntArray {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width - w
        val y = at[1] + view.height - h
        assertTrue("${w}x$h at $x,$y", view.isShown && w > 0 && h > 0 && x >= 0 && y >= 0 && x + w <= screen.width && y + h <= screen.height)
        return IntArray(w * h).also { screen.getPixels(it, 0, w, x, y, w, h) }
    }

    /** The marks of the two chosen items are drawn unlike the plain item's [plain]. */
    private fun assertMarked(chosen: List<IntArray>, plain: IntArray) {
        for (mark in chosen) assertTrue(mark.indices.count { mark[it] != plain[it] } > mark.size / 8)
    }

    /** The bar's Delete shows inside the window; tapped and confirmed, it takes [files] off the storage. */
    private fun deleteThroughTheBar(page: Activity, files: List<File>) {
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        val delete = page.findViewById<View>(com.velvatra.common.IdResources.navigation_delete)
        val at = IntArray(2).also { delete.getLocationInWindow(it) }
        assertTrue(delete.isShown && delete.isEnabled && delete.height > 0 && at[1] + delete.height <= page.window.decorView.height)
        tap(delete)
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing } as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(waitFor { files.none { it.exists() } })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoChosenAudioFilesAreTickedInsideTheWindowAndDeleted() {
        val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val files = listOf("a.mp3", "b.mp3", "c.mp3").map { MediaStoreRows.addFile(audio, "Music", it, "audio/mpeg") }
        val page = openFromHome(2)
        val (screen, rows) = chooseTwo(page, files.map { it.name })
        val boxes = rows.map { row -> BrowserPages.views(row).filterIsInstance<android.widget.CompoundButton>().single() }
        assertEquals(listOf(true, true, false), boxes.map { it.isChecked })
        assertMarked(boxes.take(2).map { corner(screen, it) }, corner(screen, boxes[2]))
        deleteThroughTheBar(page, files.take(2))
        assertTrue(files[2].exists())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoChosenVideoTilesAreMarkedInsideTheWindowAndDeleted() {
        val video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val files = listOf("a.mp4", "b.mp4", "c.mp4").map { MediaStoreRows.addFile(video, "Movies", it, "video/mp4") }
        val page = openFromHome(4)
        val (screen, tiles) = chooseTwo(page, files.map { it.name })
        // A tile's mark is drawn 24dp square in its thumbnail's bottom-end corner.
        val side = (24 * page.resources.displayMetrics.density).toInt()
        val marks = tiles.map { tile -> corner(screen, BrowserPages.views(tile).filterIsInstance<com.velvatra.common.view.GridThumbView>().single(), side, side) }
        assertMarked(marks.take(2), marks[2])
        deleteThroughTheBar(page, files.take(2))
        assertTrue(files[2].exists())
    }

    // Choosing files on the documents and source-app pages, opened from the home.

    /** The home as the launcher starts it, with room on the volume (deleting checks it); a tap on its cell or side-pane row titled [title] opens that page. */
    private fun openFromHome(title: String): MainActivity {
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val cell = { BrowserPages.views(home.window.decorView).firstOrNull { it is android.widget.TextView && it.isShown && it.text.toString() == title } }
        assertTrue(waitFor { cell() != null })
        tap(generateSequence(cell()!!) { it.parent as? View }.first { it.parent is RecyclerView })
        BrowserPages.settle()
        return home
    }

    /**
     * A long press chooses [chosen]'s first file and a tap its second; the [plain] file, tapped, is taken back by a second
     * tap a second later: the title counts two, both rows' boxes are drawn ticked inside the window, unlike
     * the [plain] file's, and the bar's Delete, shown, deletes the two files alone.
     */
    private fun chooseTwoAndDelete(activity: Activity, chosen: List<File>, plain: File) {
        listedNames(activity, 3)
        val list = recyclerViews(activity.window.decorView).first { rv -> rv.isShown && (rv.adapter as? BaseSelectionRecycleAdapter)?.getItems2()?.any { (it as? BaseFileBean)?.displayName == plain.name } == true }
        val index = { file: File -> (list.adapter as BaseSelectionRecycleAdapter).getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == file.name } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        BrowserPages.tap(list, index(chosen[0]), holdMs = 1000)
        BrowserPages.tap(list, index(chosen[1]))
        BrowserPages.tap(list, index(plain))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        BrowserPages.tap(list, index(plain))
        val root = activity.window.decorView
        val draw = { android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) } }
        // The first drawing starts the ticks' animation, which ends within a second.
        draw()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = draw()
        val selected = activity.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 2, 2)
        assertTrue(BrowserPages.views(root).any { it.isShown && (it as? android.widget.TextView)?.text?.toString() == selected })
        // The list keeps the bar's height free at its end, not a screen of blank rows.
        assertTrue("${list.paddingBottom} of ${list.height}", list.paddingBottom < list.height / 2)
        val box = { file: File ->
            val check = (list.findViewHolderForAdapterPosition(index(file)) as app.base.BaseSelectionViewHolder).checkBox!!
            val at = IntArray(2).also { check.getLocationInWindow(it) }
            assertTrue(file.name, check.isShown && check.width > 0 && at[0] >= 0 && at[0] + check.width <= root.width)
            IntArray(check.width * check.height).also { screen.getPixels(it, 0, check.width, at[0], at[1], check.width, check.height) }
        }
        val unticked = box(plain)
        for (file in chosen) {
            val ticked = box(file)
            assertTrue(file.name, ticked.indices.count { ticked[it] != unticked[it] } > ticked.size / 8)
        }
        val delete = root.findViewById<View>(com.velvatra.common.IdResources.navigation_delete)
        val at = IntArray(2).also { delete.getLocationInWindow(it) }
        assertTrue(delete.isShown && delete.isEnabled && delete.height > 0 && at[1] + delete.height <= root.height)
        delete.performClick()
        BrowserPages.settle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(BrowserPages.settleUntil { chosen.none { it.exists() } })
        assertTrue(plain.exists())
    }

    /** Documents/report.docx, paper.pdf and notes.txt in the media store; the Documents page they show on. */
    private fun documents() = listOf("report.docx" to "application/msword", "paper.pdf" to "application/pdf", "notes.txt" to "text/plain")
        .map { (name, type) -> MediaStoreRows.addFile(files, "Documents", name, type) }
    private val documentsTitle get() = RuntimeEnvironment.getApplication().getString(FileManagerStringIds.string_documents)

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoDocumentsChosenOnAPhoneAreTickedAndDeleted() {
        val (report, paper, notes) = documents()
        val home = openFromHome(documentsTitle)
        val page = Robolectric.buildActivity(DocumentActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        chooseTwoAndDelete(page, listOf(report, paper), notes)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoDocumentsChosenBesideTheSidePaneAreTickedAndDeleted() {
        val (report, paper, notes) = documents()
        chooseTwoAndDelete(openFromHome(documentsTitle), listOf(report, paper), notes)
    }

    /** Download/ticket.pdf, map.png and memo.txt, which the source app Download shows. */
    private fun downloads() = listOf("ticket.pdf", "map.png", "memo.txt").map { name ->
        File(Environment.getExternalStorageDirectory(), "Download/$name").apply { parentFile!!.mkdirs(); writeText(name) }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesOfASourceAppChosenOnAPhoneAreTickedAndDeleted() {
        val (ticket, map, memo) = downloads()
        val home = openFromHome("Download")
        val page = Robolectric.buildActivity(SuperAppActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        chooseTwoAndDelete(page, listOf(ticket, map), memo)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesOfASourceAppChosenBesideTheSidePaneAreTickedAndDeleted() {
        val (ticket, map, memo) = downloads()
        chooseTwoAndDelete(openFromHome("Download"), listOf(ticket, map), memo)
    }

    // Choosing beside the large screen's side pane: there the category pages are the home's own.

    /** On a large screen, [test] runs on the home with the page of the side pane's row [title] open beside it. */
    private fun besideTheSidePane(title: String, test: (MainActivity) -> Unit) {
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val side = home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.main_recycle_view)
        val row = { BrowserPages.views(side).firstOrNull { it.isShown && (it as? android.widget.TextView)?.text?.toString() == title } }
        assertTrue(waitFor { row() != null })
        tap(row()!!.parent as View)
        test(home)
    }

    /** The home's bar shows, drawn inside the window; its Delete takes [files] off the storage, and the bar goes. */
    private fun deleteThroughTheHomesBar(home: MainActivity, files: List<File>) {
        val bar = home.findViewById<View>(com.oplus.filemanager.R.id.navigation_tool_for_child)
        assertTrue(bar.isShown && BrowserPages.drawsDark(bar))
        deleteThroughTheBar(home, files)
        assertTrue(waitFor { !bar.isShown })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneTwoChosenAudioFilesAreTickedAndDeletedFromTheBar() {
        val files = listOf("a.mp3", "b.mp3", "c.mp3").map { MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", it, "audio/mpeg") }
        besideTheSidePane("Audio") { home ->
            val (screen, rows) = chooseTwo(home, files.map { it.name })
            val boxes = rows.map { row -> BrowserPages.views(row).filterIsInstance<android.widget.CompoundButton>().single() }
            assertEquals(listOf(true, true, false), boxes.map { it.isChecked })
            assertMarked(boxes.take(2).map { corner(screen, it) }, corner(screen, boxes[2]))
            deleteThroughTheHomesBar(home, files.take(2))
            assertTrue(files[2].exists())
        }
    }

    /** Beside the side pane, a long list chosen on the Audio page and scrolled to its end ends above the home's bar: its last row is drawn whole there, and a tap on it chooses it. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneALongListBeingChosenEndsAboveTheBar() {
        (1..24).forEach { MediaStoreRows.addFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music", "s%02d.mp3".format(it), "audio/mpeg") }
        besideTheSidePane("Audio") { home ->
            listedNames(home, 24)
            val list = recyclerViews(home.window.decorView).last { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2()?.isNotEmpty() == true }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            BrowserPages.tap(list, 0, holdMs = 1000)
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            BrowserPages.settle()
            val last = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
            val at = { v: View -> IntArray(2).also { v.getLocationInWindow(it) } }
            val bar = home.findViewById<View>(com.oplus.filemanager.R.id.navigation_tool_for_child)
            assertTrue("last row ends at ${at(last)[1] + last.height}, bar at ${at(bar)[1]}", bar.isShown && at(last)[1] + last.height <= at(bar)[1] && BrowserPages.drawsDark(last))
            val (x, y) = at(last).let { it[0] + last.width / 2f to it[1] + last.height / 2f }
            val down = android.os.SystemClock.uptimeMillis()
            for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
                home.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50 * action, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(BrowserPages.views(last).filterIsInstance<android.widget.CompoundButton>().single().isChecked)
        }
    }

    /** Two of [names] chosen on the page beside the side pane: their tiles' marks drawn inside their cells, and the home's bar. */
    private fun chooseTwoTiles(home: MainActivity, names: List<String>) {
        val (screen, tiles) = chooseTwo(home, names)
        val side = (24 * home.resources.displayMetrics.density).toInt()
        val thumbs = tiles.map { BrowserPages.views(it).filterIsInstance<com.velvatra.common.view.GridThumbView>().single() }
        val x = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[0] }
        // Each thumbnail, its mark in the bottom-end corner, lies inside its own cell.
        for ((tile, thumb) in tiles.zip(thumbs)) assertTrue("thumb ${x(thumb)}+${thumb.width}, cell ${x(tile)}+${tile.width}",
            x(thumb) >= x(tile) && x(thumb) + thumb.width <= x(tile) + tile.width)
        assertMarked(thumbs.take(2).map { corner(screen, it, side, side) }, corner(screen, thumbs[2], side, side))
        assertTrue(BrowserPages.drawsDark(home.findViewById(com.oplus.filemanager.R.id.navigation_tool_for_child)))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneChosenVideoTilesAreMarkedInsideTheirCellsAndTheBarGoesWithThePage() {
        val files = listOf("a.mp4", "b.mp4", "c.mp4").map { MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", it, "video/mp4") }
        besideTheSidePane("Videos") { home ->
            chooseTwoTiles(home, files.map { it.name })
            // The side pane's APKs takes the page's place, and its bar with it.
            val side = home.findViewById<RecyclerView>(com.oplus.filemanager.R.id.main_recycle_view)
            tap(BrowserPages.views(side).first { it.isShown && (it as? android.widget.TextView)?.text?.toString() == "APKs" }.parent as View)
            assertTrue(waitFor { home.categoryType == 16 && !home.findViewById<View>(com.oplus.filemanager.R.id.navigation_tool_for_child).isShown })
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneChosenAlbumTilesAreMarkedInsideTheirCellsAndBackLeavesTheChoice() {
        val files = listOf("a.jpg", "b.jpg", "c.jpg").map { MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Trip", it, "image/jpeg") }
        besideTheSidePane("Photos") { home ->
            listedNames(home, 1)
            tap(itemView(home, "Trip"))
            chooseTwoTiles(home, files.map { it.name })
            // Back ends the choice, and the bar goes; the album stays.
            home.onBackPressed()
            assertTrue(waitFor { !home.findViewById<View>(com.oplus.filemanager.R.id.navigation_tool_for_child).isShown })
            assertEquals(99, home.categoryType)
        }
    }

    @Test
    fun anEmptyAlbumWhitelistEntryIsSkippedAndTheRestOfItsSetIsKept() {
        val xml = "<whitesets><whiteset order=\"1\"><seturl></seturl><seturl>/DCIM/Camera</seturl></whiteset></whitesets>"
        val sets = com.velvatra.common.utils.WhiteListManager.parseWhiteSets(xml.byteInputStream())
        assertEquals(listOf("/DCIM/Camera"), sets!!.map { it.mData })
    }
}
