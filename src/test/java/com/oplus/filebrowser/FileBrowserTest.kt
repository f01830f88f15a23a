package com.oplus.filebrowser

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.view.View
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The file browser, reached from the home screen's phone storage card or by its intent. */
@RunWith(RobolectricTestRunner::class)
class FileBrowserTest {

    @After
    fun tearDown() {
        // The taps' times outlive the test: the next test starts as a new process would.
        BrowserPages.forgetEarlierTaps()
        // The home page starts the remote-device manager, which holds this run's application.
        remotedevice.RemoteDeviceManager.destroy()
        // The next test reads the phone's features anew, as a new process would.
        app.animation.VolumeEnvironment.needCheckOtgVersion = true
        // A large-screen start leaves its size in the UI monitor and a long press there starts a drag.
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        com.velvatra.common.dragselection.DragUtils.resetDragState()
        stopKoin()
    }

    @Test
    fun phoneStorageCardBrowsesIntoAFolderAndOpensAFile() {
        val root = Environment.getExternalStorageDirectory()
        File(root, "Docs").mkdirs()
        File(root, "Docs/a.txt").writeText("hello")
        File(root, "b.txt").writeText("b")
        val home = tapCard(com.oplus.filemanager.R.id.phone_storage)
        val page = BrowserPages.find<FileBrowserFragment>(home)
        assertEquals(root.absolutePath, page.getCurrentPath())
        assertEquals(listOf("Docs", "b.txt"), page.getFileList()?.map { it.displayName.orEmpty() }?.sorted())

        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "Docs" })
        settle()
        assertEquals(File(root, "Docs").absolutePath, page.getCurrentPath())
        assertEquals(listOf("a.txt"), page.getFileList()?.map { it.displayName.orEmpty() })

        // A text viewer is installed; tapping the text file hands it to the viewer.
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.ViewActivity")
        shadowOf(home.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(home.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        BrowserPages.tap(page.getRecyclerView()!!, 0)
        // The open is worked out on a worker thread before the viewer starts.
        assertTrue(BrowserPages.settleUntil { shadowOf(home).peekNextStartedActivity() != null })
        val open = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/plain", open.type)
        assertEquals(File(root, "Docs/a.txt").absolutePath, open.getStringExtra("File_Path"))
    }

    /** Home hands its back key to the browser through the router and reads the path through Koin. */
    @Test
    fun backOnTheBrowserPageOfHomeGoesUpAFolder() {
        val root = Environment.getExternalStorageDirectory()
        File(root, "Music/Live").mkdirs()
        val home = tapCard(com.oplus.filemanager.R.id.phone_storage)
        val page = BrowserPages.find<FileBrowserFragment>(home)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "Music" })
        settle()
        val combine = BrowserPages.find<com.oplus.filemanager.parentchild.ui.MainCombineFragment>(home)
        assertEquals(File(root, "Music").absolutePath, combine.getCurrentPath())

        home.onBackPressed()
        settle()
        assertEquals(root.absolutePath, combine.getCurrentPath())
        assertEquals(listOf("Music"), page.getFileList()?.map { it.displayName.orEmpty() })
    }

    @Test
    fun sdCardCardBrowsesTheCard() {
        val card = mountDrive("public:179,1", "1234-ABCD", "trip.jpg")
        val page = BrowserPages.find<FileBrowserFragment>(tapCard(com.oplus.filemanager.R.id.sd_card_storage))
        assertEquals(card.absolutePath, page.getCurrentPath())
        assertEquals(listOf("trip.jpg"), page.getFileList()?.map { it.displayName.orEmpty() })
    }

    /** Mounts a removable volume (an SD card, "public:179,N", or a USB drive, "public:8,N") named [name] holding [file], and returns its root. */
    private fun mountDrive(id: String, name: String, file: String): File {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val drive = File(Environment.getExternalStorageDirectory().parentFile, name).apply { mkdirs() }
        File(drive, file).writeText("x")
        shadowOf(app.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
            org.robolectric.shadows.StorageVolumeBuilder(id, drive, name, android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build()
        )
        return drive
    }

    /** The home, the phone's storage mounted, after a tap on its storage card [card]. */
    private fun tapCard(card: Int): MainActivity {
        BrowserPages.mountInternalStorage(org.robolectric.RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        settle()
        home.findViewById<View>(card).performClick()
        settle()
        return home
    }

    @Test
    fun otgCardBrowsesTheDrive() {
        val drive = mountDrive("public:8,1", "USB-1", "backup.zip")
        val page = BrowserPages.find<com.oplus.filebrowser.otg.OtgFileFragment>(tapCard(com.oplus.filemanager.R.id.otg_storage))
        assertEquals(drive.absolutePath, page.getCurrentPath())
        assert(BrowserPages.views(page.requireView()).any { (it as? android.widget.TextView)?.text?.toString() == "backup.zip" })
    }

    /** Types [name] into the name dialog the operation shows and confirms it. */
    private fun enterName(name: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .last { it.isShowing && BrowserPages.views(it.window!!.decorView).any { v -> v is android.widget.EditText } }
        BrowserPages.views(dialog.window!!.decorView).filterIsInstance<android.widget.EditText>().first().setText(name)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun otgDriveTakesANewFolderARenameAndALabel() {
        val drive = mountDrive("public:8,1", "USB-1", "photo.jpg")
        val home = tapCard(com.oplus.filemanager.R.id.otg_storage)
        val page = BrowserPages.find<com.oplus.filebrowser.otg.OtgFileFragment>(home)
        // Taps in quick succession are dropped: each comes a second after the last.
        val later = { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) }
        later()
        page.requireView().findViewById<com.garberex.appcompat.floatingactionbutton.COUIFloatingButton>(FilebrowserViewIds.add_folder_fab)
            .mainFloatingButton.performClick()
        settle()
        enterName("Trips")
        assert(File(drive, "Trips").isDirectory)

        /** Long-presses the row of [name], then taps [item] of the bottom bar. */
        fun bar(name: String, item: Int) {
            val list = page.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(FilebrowserViewIds.recycler_view)
            repeat(20) { if (list.adapter!!.itemCount < 2) settle() }
            BrowserPages.layout(list)
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { r -> BrowserPages.views(r).any { (it as? android.widget.TextView)?.text?.toString() == name } }
            later()
            BrowserPages.tap(list, list.getChildAdapterPosition(row), holdMs = 1000)
            later()
            home.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(item))
            settle()
        }
        bar("photo.jpg", com.velvatra.common.IdResources.navigation_rename)
        enterName("beach.jpg")
        assertEquals("x", File(drive, "beach.jpg").readText())

        bar("beach.jpg", com.velvatra.common.IdResources.navigation_label)
        val panel = BrowserPages.find<com.oplus.labelmanager.AddLabelPanelFragment>(home).requireView().rootView
        val id = { n: String -> home.resources.getIdentifier(n, "id", home.packageName) }
        BrowserPages.views(panel).first { it.id == id("editTextEditLabel") }.let { (it as android.widget.EditText).setText("Holiday") }
        BrowserPages.views(panel).filterIsInstance<androidx.appcompat.widget.Toolbar>().first { it.menu.findItem(id("save")) != null }
            .menu.performIdentifierAction(id("save"), 0)
        val worker = java.util.concurrent.Executors.newSingleThreadExecutor()
        val labels = { worker.submit<List<String>> {
            com.oplus.filemanager.provider.FileLabelMappingDBHelper.getFileLabelsByPath(File(drive, "beach.jpg").absolutePath).orEmpty().map { it.labelName }
        }.get() }
        repeat(50) { if (labels().isEmpty()) settle() }
        assertEquals(listOf("Holiday"), labels())
    }

    @Test
    fun otgCardListsTheDrivesWhenSeveralAreMounted() {
        // A phone that takes USB drives has a USB host, so the program asks the platform for the SD card's root (without
        // one, any removable volume is taken for it). It reads that once a process; this host declares no such feature.
        app.animation.VolumeEnvironment.setOtgVersion(true)
        app.animation.VolumeEnvironment.needCheckOtgVersion = false
        mountDrive("public:8,1", "USB-1", "a.txt")
        mountDrive("public:8,17", "USB-2", "b.txt")
        val page = BrowserPages.find<com.oplus.filebrowser.morestorage.MoreStorageFragment>(tapCard(com.oplus.filemanager.R.id.otg_storage))
        val list = page.getRecyclerView()!!
        BrowserPages.layout(list)
        assertEquals(2, list.adapter!!.itemCount)
        // Each drive's row reads its own name.
        val shown = BrowserPages.views(list).filter { it.isShown && it.width > 0 }.mapNotNull { (it as? android.widget.TextView)?.text?.toString() }
        assertTrue(shown.toString(), shown.containsAll(listOf("USB-1", "USB-2")))
    }

    @Test
    fun privateSafeCardOpensTheSafeApp() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.oplus.encryption" })
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        settle()
        home.findViewById<View>(com.oplus.filemanager.R.id.private_safe).performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals("com.oplus.filemanager.FILE_SAFE", open.action)
        assertEquals("com.oplus.encryption", open.`package`)
    }

    /** Where [view] ends up in its window: its top and bottom edges. */
    private fun edges(view: View): Pair<Int, Int> = IntArray(2).also { view.getLocationInWindow(it) }[1].let { it to it + view.height }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun theFirstRowOfAFolderShowsBelowTheAppBar() {
        val dir = File(Environment.getExternalStorageDirectory(), "Notes").apply { mkdirs() }
        File(dir, "first.txt").writeText("x")
        File(dir, "second.txt").writeText("x")
        val activity = BrowserPages.openFolder(dir)
        val list = BrowserPages.find<FileBrowserFragment>(activity).getRecyclerView()!!
        val row = list.getChildAt(0)
        val bar = edges(activity.findViewById(com.velvatra.common.IdResources.appbar_layout))
        assertTrue(bar.second > bar.first)
        assertTrue("row at ${edges(row)}, app bar at $bar", edges(row).first >= bar.second)
        // The list's rows line up: the next one starts where the first does, not a grid column over.
        val x = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[0] }
        assertEquals(x(row), x(list.getChildAt(1)))
    }

    /** On a phone a long press chooses a row: its box shows ticked, inside the row. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun aChosenRowShowsItsTickedBoxInsideTheRow() {
        val dir = File(Environment.getExternalStorageDirectory(), "Letters").apply { mkdirs() }
        File(dir, "one.txt").writeText("x")
        assertChosenRowShowsItsTickedBoxInside(BrowserPages.find<FileBrowserFragment>(BrowserPages.openFolder(dir)).getRecyclerView()!!)
    }

    /** On a large screen the side pane's phone storage opens the browser beside it; a long press chooses a row: its box shows ticked, inside the row. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun besideTheSidePaneAChosenRowShowsItsTickedBoxInsideTheRow() {
        File(Environment.getExternalStorageDirectory(), "one.txt").writeText("x")
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed()
        BrowserPages.mountInternalStorage(org.robolectric.RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        settle()
        home.findViewById<View>(com.oplus.filemanager.R.id.side_phone_storage).performClick()
        settle()
        assertChosenRowShowsItsTickedBoxInside(BrowserPages.find<FileBrowserFragment>(home).getRecyclerView()!!)
    }

    /** A long press on the first row of [list] chooses it: its box shows ticked, inside the row. */
    private fun assertChosenRowShowsItsTickedBoxInside(list: androidx.recyclerview.widget.RecyclerView) {
        BrowserPages.tap(list, 0, holdMs = 1000)
        // The box's slide and fade run their course.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val box = BrowserPages.views(row).filterIsInstance<android.widget.CompoundButton>().single()
        val x = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[0] }
        assertTrue(box.isShown && box.isChecked && box.alpha == 1f)
        assertTrue("box at ${x(box)}..${x(box) + box.width}, row at ${x(row)}..${x(row) + row.width}",
            x(box) >= x(row) && x(box) + box.width <= x(row) + row.width)
    }

    /** On a phone the storage card's page takes two chosen files to the bin through the home's bottom bar. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesChosenOnTheStoragePageAreDeletedFromTheBar() = chooseTwoAndDelete(com.oplus.filemanager.R.id.phone_storage)

    /** On a large screen the side pane's All files page does the same beside the side pane. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneTwoChosenFilesAreDeletedFromTheBar() = chooseTwoAndDelete(com.oplus.filemanager.R.id.side_phone_storage)

    /** On a phone the USB drive's page deletes two chosen files through the home's bottom bar too. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesChosenOnTheUsbDrivePageAreDeletedFromTheBar() = chooseTwoAndDelete(com.oplus.filemanager.R.id.otg_storage,
        mountDrive("public:8,1", "USB-1", "a.txt")) { BrowserPages.find<com.oplus.filebrowser.otg.OtgFileFragment>(it).requireView().findViewById(FilebrowserViewIds.recycler_view) }

    /** The home's bottom bar, which shows while a page of the home chooses files. */
    private fun barOf(home: MainActivity) =
        home.findViewById<com.garberex.appcompat.material.navigation.NavigationBarView>(com.oplus.filemanager.R.id.navigation_tool_for_child)

    /** On the page the home's [card] opens on [storage], its bottom bar's Delete, confirmed, takes the two chosen files away. */
    private fun chooseTwoAndDelete(
        card: Int, storage: File = Environment.getExternalStorageDirectory(),
        listIn: (MainActivity) -> androidx.recyclerview.widget.RecyclerView = { BrowserPages.find<FileBrowserFragment>(it).getRecyclerView()!! }
    ) {
        val bar = barOf(chooseTwo(card, storage, listIn))
        bar.menu.performIdentifierAction(com.velvatra.common.IdResources.navigation_delete, 0)
        settle()
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last { it.isShowing }
            .getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick()
        // Both go, and the page leaves selection mode: the bar goes too.
        assertTrue(BrowserPages.settleUntil { !File(storage, "a.txt").exists() && !File(storage, "b.txt").exists() && !bar.isShown })
    }

    /**
     * On the page the home's [card] opens on [storage], a long press on a.txt and a tap on b.txt choose both: their boxes show
     * ticked and the home's bottom bar shows, drawn inside the window. Returns the home.
     */
    private fun chooseTwo(
        card: Int, storage: File = Environment.getExternalStorageDirectory(),
        listIn: (MainActivity) -> androidx.recyclerview.widget.RecyclerView = { BrowserPages.find<FileBrowserFragment>(it).getRecyclerView()!! }
    ): MainActivity {
        File(storage, "a.txt").writeText("a")
        File(storage, "b.txt").writeText("b")
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed()
        com.velvatra.common.RecycleStore.storeRecycleDirectory(null)
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1_000_000, 500_000, 500_000)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(com.velvatra.recyclebin.db.RecycleProvider::class.java).create(
            app.packageManager.getProviderInfo(ComponentName(app, com.velvatra.recyclebin.db.RecycleProvider::class.java), 0)
        )
        val home = tapCard(card)
        val list = listIn(home)
        val at = { name: String -> BrowserPages.layout(list)
            list.findContainingViewHolder(BrowserPages.views(list).first { (it as? android.widget.TextView)?.text?.toString() == name })!!.bindingAdapterPosition }
        BrowserPages.tap(list, at("a.txt"), holdMs = 1000)
        BrowserPages.tap(list, at("b.txt"))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        val ticked = BrowserPages.views(list).filterIsInstance<android.widget.CompoundButton>().filter { it.isShown && it.isChecked && it.width > 0 }
        assertEquals(2, ticked.size)
        val bar = barOf(home)
        assertTrue(bar.isShown && bar.height > 0 && edges(bar).second <= home.window.decorView.height && BrowserPages.drawsDark(bar))
        return home
    }

    /** On a phone the storage page's bar Cut moves two chosen files into the folder chosen in the panel it opens. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesChosenOnTheStoragePageAreMovedIntoAFolderFromTheBar() =
        chooseTwoAndPlace(com.oplus.filemanager.R.id.phone_storage, moved = true) { tapBar(it, com.velvatra.common.IdResources.navigation_cut) }

    /** On a large screen the bar beside the side pane has Copy: All files copies the two chosen files into the chosen folder. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneTwoChosenFilesAreCopiedIntoAFolderFromTheBar() =
        chooseTwoAndPlace(com.oplus.filemanager.R.id.side_phone_storage, moved = false) { tapBar(it, com.velvatra.common.IdResources.navigation_copy) }

    /** On a phone the USB drive's page copies two chosen files through the bar's More, whose menu has Copy. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoFilesChosenOnTheUsbDrivePageAreCopiedIntoAFolderThroughMore() = chooseTwoAndPlace(com.oplus.filemanager.R.id.otg_storage, moved = false,
        mountDrive("public:8,1", "USB-1", "a.txt"), { BrowserPages.find<com.oplus.filebrowser.otg.OtgFileFragment>(it).requireView().findViewById(FilebrowserViewIds.recycler_view) }) { home ->
        tapBar(home, com.velvatra.common.IdResources.navigation_more)
        val menu = { BrowserPages.popupLists().lastOrNull { it.isShown } }
        assertTrue(BrowserPages.settleUntil { menu() != null })
        val copy = home.getString(com.velvatra.common.R.string.menu_file_list_copy)
        val at = (0 until menu()!!.adapter.count).first { (menu()!!.adapter.getItem(it) as com.garberex.appcompat.poplist.PopupListItem).title == copy }
        later()
        menu()!!.performItemClick(menu(), at, at.toLong())
    }

    /** Taps come a second apart: ones in quick succession are dropped. */
    private fun later() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    /** Taps the home's bottom bar item [id], which shows inside the window. */
    private fun tapBar(home: MainActivity, id: Int) {
        val item = home.findViewById<View>(id)
        assertTrue(item.isShown && item.width > 0 && edges(item).second <= home.window.decorView.height)
        later()
        item.performClick()
        settle()
    }

    /**
     * Chooses a.txt and b.txt on the page the home's [card] opens on [storage]; [operate] (a Cut or Copy) opens the folder panel,
     * where Dest on the phone's storage is chosen: both files reach Dest and stay on [storage] unless [moved]; the panel closes.
     */
    private fun chooseTwoAndPlace(
        card: Int, moved: Boolean, storage: File = Environment.getExternalStorageDirectory(),
        listIn: (MainActivity) -> androidx.recyclerview.widget.RecyclerView = { BrowserPages.find<FileBrowserFragment>(it).getRecyclerView()!! },
        operate: (MainActivity) -> Unit
    ) {
        val dest = File(Environment.getExternalStorageDirectory(), "Dest").apply { mkdirs() }
        // Copy and move check for room on Dest's volume.
        org.robolectric.shadows.ShadowStatFs.registerStats(dest.parentFile, 1_000_000, 500_000, 500_000)
        val home = chooseTwo(card, storage, listIn)
        operate(home)
        settle()
        /** Taps the row titled [name] of the panel's [list], drawn in the panel's window. */
        fun pick(list: androidx.recyclerview.widget.RecyclerView, name: String) {
            val title = { BrowserPages.layout(list); BrowserPages.views(list).firstOrNull { (it as? android.widget.TextView)?.text?.toString() == name } }
            assertTrue(name, BrowserPages.settleUntil { title() != null } && title()!!.isShown && BrowserPages.drawsDark(title()!!))
            later()
            BrowserPages.tap(list, list.getChildAdapterPosition(list.findContainingItemView(title()!!)!!))
        }
        // With a USB drive mounted the panel first asks for the device: the phone's, All files, is chosen.
        BrowserPages.all(home.supportFragmentManager).filterIsInstance<com.oplus.selectdir.morestorage.SelectMoreStoragePanelFragment>().firstOrNull()
            ?.let { pick(it.getRecyclerView()!!, home.getString(com.velvatra.common.FileManagerStringIds.string_all_files)) }
        val panel = BrowserPages.find<com.oplus.selectdir.SelectDirPathPanelFragment>(home)
        pick(panel.requireView().findViewById(com.oplus.selectdir.ViewIds.recycler_view), "Dest")
        panel.requireView().findViewById<View>(com.oplus.selectdir.ViewIds.select_button).performClick()
        // The panel hands the folder on 350 ms after the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        val names = listOf("a.txt", "b.txt")
        assertTrue(BrowserPages.settleUntil { names.all { File(dest, it).exists() && File(storage, it).exists() != moved } && !panel.isAdded })
    }

    /** On a phone the storage page's long list, while choosing, ends above the home's bar: its last row shows and is chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theLastRowOfALongListOnTheStoragePageShowsAboveTheBar() = chooseTheLastOfALongList(com.oplus.filemanager.R.id.phone_storage)

    /** On a large screen All files beside the side pane does the same. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun besideTheSidePaneTheLastRowOfALongListShowsAboveTheBar() = chooseTheLastOfALongList(com.oplus.filemanager.R.id.side_phone_storage)

    /** On a phone the USB drive's page does the same. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theLastRowOfALongListOnTheUsbDrivePageShowsAboveTheBar() = chooseTheLastOfALongList(com.oplus.filemanager.R.id.otg_storage,
        mountDrive("public:8,1", "USB-1", "a.txt")) { BrowserPages.find<com.oplus.filebrowser.otg.OtgFileFragment>(it).requireView().findViewById(FilebrowserViewIds.recycler_view) }

    /**
     * The page the home's [card] opens on [storage] lists 40 files; a long press chooses the first. Scrolled to its end, the list's
     * last row, z40.txt, is drawn whole above the home's bar, and a tap on it there chooses it too.
     */
    private fun chooseTheLastOfALongList(
        card: Int, storage: File = Environment.getExternalStorageDirectory(),
        listIn: (MainActivity) -> androidx.recyclerview.widget.RecyclerView = { BrowserPages.find<FileBrowserFragment>(it).getRecyclerView()!! }
    ) {
        (1..40).forEach { File(storage, "z%02d.txt".format(it)).writeText("x") }
        com.velvatra.common.helper.uiconfig.UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        BrowserPages.startAgreed()
        val home = tapCard(card)
        val list = listIn(home)
        val row = { name: String -> list.findContainingItemView(BrowserPages.views(list).first { (it as? android.widget.TextView)?.text?.toString() == name })!! }
        BrowserPages.layout(list)
        BrowserPages.tap(list, list.getChildAdapterPosition(row("z01.txt")), holdMs = 1000)
        later()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        val last = { row("z40.txt") }
        val bar = edges(barOf(home))
        assertTrue("last row at ${edges(last())}, bar at $bar", bar.second > bar.first && edges(last()).second <= bar.first && BrowserPages.drawsDark(last()))
        val at = IntArray(2).also { last().getLocationInWindow(it) }.let { floatArrayOf(it[0] + last().width / 2f, it[1] + last().height / 2f) }
        val down = android.os.SystemClock.uptimeMillis()
        home.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0], at[1], 0))
        home.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, at[0], at[1], 0))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(BrowserPages.views(last()).filterIsInstance<android.widget.CompoundButton>().single().isChecked)
    }

    /** Details of a folder chosen on the storage page tell what it holds and the size of it all. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun detailsOfAChosenFolderCountWhatItHolds() {
        BrowserPages.startAgreed()
        File(Environment.getExternalStorageDirectory(), "Trips").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Trips/day.txt").writeText("x".repeat(50_000))
        val home = tapCard(com.oplus.filemanager.R.id.phone_storage)
        val page = BrowserPages.find<FileBrowserFragment>(home)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "Trips" }, holdMs = 1000)
        home.onNavigationItemSelected(org.robolectric.fakes.RoboMenuItem(com.velvatra.common.IdResources.navigation_detail))
        val dialog = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView }
        val texts = { dialog()?.let(BrowserPages::views).orEmpty().filter { it.isShown && it.width > 0 }.mapNotNull { (it as? android.widget.TextView)?.text?.toString() } }
        val value = { label: Int -> texts().let { it.getOrNull(it.indexOf(home.getString(label)) + 1).orEmpty() } }
        val file = home.resources.getQuantityString(com.velvatra.common.StringResources.detail_dialog_status_files, 1, 1)
        // The folder's contents are counted (it and its one file) and their sizes added up, past the file's 48.8 KB.
        val counted = BrowserPages.settleUntil { value(com.velvatra.common.FileManagerStringIds.dialog_status_contains_new).endsWith(file) }
        assertTrue(texts().toString(), counted)
        val size = value(com.velvatra.common.FileManagerStringIds.dialog_status_size_new)
        assertTrue(size, size.endsWith(" KB") && size.substringBefore(" ").toFloat() > 48.8f)
    }

    /** Another app opens a folder two levels down; back goes to its parent, which lists it. */
    @Test
    fun backFromAFolderTheIntentOpenedGoesToItsParent() {
        val root = Environment.getExternalStorageDirectory()
        File(root, "Trips/2024").mkdirs()
        File(root, "Trips/2024/day.txt").writeText("x")
        val activity = BrowserPages.openFolder(File(root, "Trips/2024"))
        val page = BrowserPages.find<FileBrowserFragment>(activity)
        activity.onBackPressed()
        settle()
        assertFalse(activity.isFinishing)
        assertEquals(File(root, "Trips").absolutePath, page.getCurrentPath())
        BrowserPages.layout(page.getRecyclerView()!!)
        assert(BrowserPages.views(page.getRecyclerView()!!).any { (it as? android.widget.TextView)?.text?.toString() == "2024" })
    }

    /** The start asks to turn the safe's platform app on only when it is installed and turned off. */
    @Test
    fun theBrowserAsksForThePlatformAppOnlyWhenItIsTurnedOff() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val message = app.getString(com.velvatra.common.R.string.private_safe_disable_message)
        val asked = {
            org.robolectric.shadows.ShadowDialog.getShownDialogs().any { d ->
                d.isShowing && BrowserPages.views(d.window!!.decorView).any { (it as? android.widget.TextView)?.text?.toString() == message }
            }
        }
        val root = Environment.getExternalStorageDirectory()
        BrowserPages.openFolder(root)
        assertFalse(asked())
        val platform = com.velvatra.common.utils.AppPlatformController(null).packageName
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = platform
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = platform; enabled = false }
        })
        BrowserPages.openFolder(root)
        assertTrue(asked())
    }

    /** Other parts open a folder through the router's FileBrowser component. */
    @Test
    fun theRouterOpensTheBrowserOnAFolder() {
        val dir = File(Environment.getExternalStorageDirectory(), "Inbox").apply { mkdirs() }
        File(dir, "mail.txt").writeText("x")
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        com.oplus.filemanager.action.FileBrowserAction.startFileBrowserActivity(from, dir.absolutePath)
        val started = checkNotNull(shadowOf(from).nextStartedActivity)
        val browser = Robolectric.buildActivity(FileBrowserActivity::class.java, started).setup().get()
        settle()
        assertEquals(listOf("mail.txt"), BrowserPages.find<FileBrowserFragment>(browser).getFileList()?.map { it.displayName.orEmpty() })
    }

    private fun settle() = BrowserPages.settle()
}
