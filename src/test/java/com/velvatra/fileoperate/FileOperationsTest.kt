package com.velvatra.fileoperate

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.selectdir.SelectDirPathPanelFragment
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.IdResources
import com.velvatra.common.RecycleStore
import com.velvatra.common.thread.ThreadPools
import com.velvatra.common.thread.ThreadType
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * File operations on real files in app storage, from the browser page its intent opens: select rows
 * with a long press, then the bottom bar's item, then the operation's dialog.
 */
@RunWith(RobolectricTestRunner::class)
class FileOperationsTest {

    private val dir = File(Environment.getExternalStorageDirectory(), "Work").apply { mkdirs() }
    private lateinit var activity: FileBrowserActivity
    private lateinit var page: FileBrowserFragment

    @Before
    fun setUp() {
        // Earlier test classes leave their taps' times behind; a new process has seen none.
        BrowserPages.forgetEarlierTaps()
    }

    @After
    fun tearDown() {
        // The taps' times outlive the test: the next test starts as a new process would.
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    private fun open() {
        activity = BrowserPages.openFolder(dir)
        page = BrowserPages.find(activity)
    }

    private fun select(name: String) {
        val position = page.getFileList()!!.indexOfFirst { it.displayName == name }
        BrowserPages.tap(page.getRecyclerView()!!, position, holdMs = 1000)
    }

    private fun bar(id: Int) {
        activity.onNavigationItemSelected(RoboMenuItem(id))
        BrowserPages.settle()
    }

    /** Taps the bottom bar's item [id] where the bar shows it (a turned-off item does nothing). */
    private fun tapBar(id: Int) {
        val item = activity.findViewById<View>(id)
        assertTrue(item.isShown && item.width > 0)
        item.performClick()
        BrowserPages.settle()
    }

    private fun dialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun texts(root: View): List<String> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.text?.toString())

    private fun enterName(name: String) {
        val d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .last { it.isShowing && find(it.window!!.decorView, EditText::class.java) != null }
        val edit = find(d.window!!.decorView, EditText::class.java)!!
        edit.setText(name)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        BrowserPages.settle()
    }

    @Test
    fun shareSendsTheSelectedFile() {
        File(dir, "note.txt").writeText("x")
        open()
        select("note.txt")
        bar(IdResources.navigation_send)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(1, send.clipData!!.itemCount)
    }

    @Test
    fun aLongPressThenATapSelectsTwoFilesToSend() {
        File(dir, "one.txt").writeText("1")
        File(dir, "two.txt").writeText("2")
        open()
        select("one.txt")
        // In selection mode a plain tap adds the row.
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "two.txt" })
        bar(IdResources.navigation_send)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.clipData!!.itemCount)
    }

    @Test
    fun createFolderFromTheAddButton() {
        open()
        // Clicks in quick succession are dropped: the tap comes a second after the page opened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        activity.findViewById<View>(com.oplus.filemanager.R.id.add_folder_fab).performClick()
        BrowserPages.settle()
        enterName("Plans")
        assertTrue(File(dir, "Plans").isDirectory)
    }

    @Test
    fun renameASelectedFile() {
        File(dir, "old.txt").writeText("x")
        open()
        select("old.txt")
        bar(IdResources.navigation_rename)
        enterName("new.txt")
        assertFalse(File(dir, "old.txt").exists())
        assertEquals("x", File(dir, "new.txt").readText())
    }

    @Test
    fun renameCancelledAsOftenAsThePoolHasThreadsStillRenames() {
        File(dir, "old.txt").writeText("x")
        open()
        select("old.txt")
        // Each Cancel ends its rename: none is left waiting on a pool thread.
        repeat(ThreadPools.getExecutor(ThreadType.NORMAL_THREAD).corePoolSize) {
            bar(IdResources.navigation_rename)
            BrowserPages.settleUntil { ShadowDialog.getShownDialogs().any { it.isShowing } }
            (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            BrowserPages.settle()
        }
        bar(IdResources.navigation_rename)
        BrowserPages.settleUntil { ShadowDialog.getShownDialogs().any { it.isShowing } }
        enterName("new.txt")
        BrowserPages.settleUntil { File(dir, "new.txt").exists() }
        assertEquals("x", File(dir, "new.txt").readText())
    }

    @Test
    fun detailsShowTheFile() {
        File(dir, "info.txt").writeText("12345")
        open()
        select("info.txt")
        bar(IdResources.navigation_detail)
        val shown = texts(dialog().window!!.decorView)
        assertTrue("info.txt" in shown)
        assertTrue("5 B" in shown)
    }

    @Test
    fun detailsOfTwoFilesCountTheirFoldersAndFiles() {
        File(dir, "one.txt").writeText("1")
        File(dir, "two.txt").writeText("2")
        open()
        select("one.txt")
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "two.txt" })
        bar(IdResources.navigation_detail)
        assertTrue(BrowserPages.settleUntil { "0 folders, 2 files" in texts(dialog().window!!.decorView) })
    }

    @Test
    fun deleteMovesTheFileToTheRecycleBin() {
        File(dir, "junk.txt").writeText("x")
        open()
        select("junk.txt")
        tapBar(IdResources.navigation_delete)
        val d = dialog() as AlertDialog
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        BrowserPages.settleUntil { !File(dir, "junk.txt").exists() }
        assertFalse(File(dir, "junk.txt").exists())
        // The bin's root is fixed at its first use in the process, as on a device.
        assertEquals("x", File(RecycleStore.getRecycleRootPath()!!, "junk.txt").readText())
    }

    /** In the path panel the bar item opened: go down [folders] from the storage root and press select. */
    private fun pickFolder(vararg folders: String) {
        val panel = BrowserPages.find<SelectDirPathPanelFragment>(activity)
        val list = panel.requireView().findViewById<RecyclerView>(com.oplus.selectdir.ViewIds.recycler_view)
        for (folder in folders) {
            BrowserPages.layout(list)
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { r -> BrowserPages.views(r).any { (it as? TextView)?.text == folder } }
            // Taps in quick succession are dropped.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            BrowserPages.tap(list, list.getChildAdapterPosition(row))
        }
        panel.requireView().findViewById<View>(com.oplus.selectdir.ViewIds.select_button).performClick()
        // The panel hands the folder on 350 ms after the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        BrowserPages.settle(30)
    }

    @Test
    fun copyIntoAnotherFolderAndScanTheCopy() {
        File(dir, "a.txt").writeText("copy me")
        File(dir, "Dest").mkdirs()
        open()
        select("a.txt")
        bar(IdResources.navigation_copy)
        pickFolder("Work", "Dest")
        assertEquals("copy me", File(dir, "Dest/a.txt").readText())
        assertTrue(File(dir, "a.txt").exists())
        // The copy is handed to the media scanner in one batch.
        assertTrue(File(dir, "Dest/a.txt").absolutePath in org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths())
    }

    /** The phone's bar has no room for copy: the more menu offers it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun copyFromTheMoreMenuOnAPhone() {
        File(dir, "a.txt").writeText("copy me")
        File(dir, "Dest").mkdirs()
        open()
        select("a.txt")
        assertFalse(activity.findViewById<View>(IdResources.navigation_copy)?.isShown == true)
        more(activity.getString(com.velvatra.common.R.string.menu_file_list_copy))
        pickFolder("Work", "Dest")
        assertEquals("copy me", File(dir, "Dest/a.txt").readText())
    }

    /** Each item of the bottom bar shows its icon and its label, not only the selected one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun theBottomBarShowsEachItemsIconAndLabel() {
        File(dir, "a.txt").writeText("x")
        open()
        select("a.txt")
        val items = listOf(IdResources.navigation_send, IdResources.navigation_cut, IdResources.navigation_label,
            IdResources.navigation_delete, IdResources.navigation_more).map { activity.findViewById<ViewGroup>(it) }
        for (item in items) {
            val shown = BrowserPages.views(item).filter { it.isShown && it.width > 0 && it.height > 0 }
            assertTrue(shown.any { (it as? android.widget.ImageView)?.drawable != null })
            assertTrue(shown.any { (it as? TextView)?.text?.isNotEmpty() == true })
        }
    }

    @Test
    fun selectAllInTheToolbarSelectsEveryFile() {
        listOf("a.txt", "b.txt", "c.txt").forEach { File(dir, it).writeText("x") }
        open()
        select("a.txt")
        // Menu taps in quick succession are dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val selectAll = activity.getString(com.velvatra.common.FileManagerStringIds.file_list_editor_select_all)
        BrowserPages.views(activity.window.decorView).first { it.isShown && (it as? TextView)?.text?.toString() == selectAll }.performClick()
        BrowserPages.settle()
        val title = activity.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 3, 3)
        assertTrue(title in texts(activity.window.decorView))
    }

    @Test
    fun moveIntoAnotherFolder() {
        File(dir, "m.txt").writeText("move me")
        File(dir, "Dest").mkdirs()
        open()
        select("m.txt")
        tapBar(IdResources.navigation_cut)
        pickFolder("Work", "Dest")
        assertEquals("move me", File(dir, "Dest/m.txt").readText())
        assertFalse(File(dir, "m.txt").exists())
    }

    /** Cut two files into a folder on a USB drive: the "Moving…" box closes and the list no longer shows them. */
    @Test
    fun cutOntoAUsbDriveClosesTheProgressBoxAndRefreshesTheList() {
        val drive = File(Environment.getExternalStorageDirectory().parentFile, "USB-1").apply { File(this, "Dest").mkdirs() }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(
            org.robolectric.shadows.StorageVolumeBuilder("public:8,1", drive, "USB-1", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build())
        ShadowStatFs.registerStats(drive, 1 shl 20, 1 shl 19, 1 shl 19)
        File(dir, "a.txt").writeText("a")
        File(dir, "b.txt").writeText("b")
        open()
        select("a.txt")
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "b.txt" })
        tapBar(IdResources.navigation_cut)
        // With a USB drive mounted the panel first asks for the device: the drive shows as External storage.
        val devices = BrowserPages.find<com.oplus.selectdir.morestorage.SelectMoreStoragePanelFragment>(activity).getRecyclerView()!!
        val name = activity.getString(com.oplus.filemanager.R.string.storage_external)
        val usb = { BrowserPages.layout(devices); BrowserPages.views(devices).firstOrNull { (it as? TextView)?.text == name } }
        assertTrue(BrowserPages.settleUntil { usb() != null })
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        BrowserPages.tap(devices, devices.getChildAdapterPosition(devices.findContainingItemView(usb()!!)!!))
        pickFolder("Dest")
        // The bar fills to its end over 400 ms before the box closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(BrowserPages.settleUntil { ShadowDialog.getShownDialogs().none { it.isShowing } })
        assertEquals("a", File(drive, "Dest/a.txt").readText())
        BrowserPages.layout(page.getRecyclerView()!!)
        assertFalse(texts(page.getRecyclerView()!!).any { it == "a.txt" || it == "b.txt" })
    }

    @Test
    fun copyOntoAFullVolumeCopiesNothingAndSaysWhy() {
        File(dir, "a.txt").writeText("copy me")
        File(dir, "Dest").mkdirs()
        open()
        // Less than the reserve the phone's storage keeps is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 16, 16)
        select("a.txt")
        bar(IdResources.navigation_copy)
        pickFolder("Work", "Dest")
        assertFalse(File(dir, "Dest/a.txt").exists())
        val said = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
        assertTrue(said, said.contains(activity.getString(com.velvatra.common.FileManagerStringIds.unable_to_paste)))
    }

    /**
     * Copies a.txt ("new") into Dest, which holds an a.txt ("old") already, answers the clash dialog with
     * [choice], and checks what Dest's a.txt then holds ([kept]) and the contents of all of Dest's files ([all]).
     */
    private fun copyOntoAClash(choice: Int, kept: String, vararg all: String) {
        File(dir, "a.txt").writeText("new")
        File(dir, "Dest").mkdirs()
        File(dir, "Dest/a.txt").writeText("old")
        open()
        select("a.txt")
        bar(IdResources.navigation_copy)
        pickFolder("Work", "Dest")
        assertTrue("A file or folder named \"a.txt\" already exists." in texts(dialog().window!!.decorView))
        val answer = activity.getString(choice)
        BrowserPages.views(dialog().window!!.decorView).first { (it as? TextView)?.text == answer }.performClick()
        BrowserPages.settle(30)
        assertEquals(kept, File(dir, "Dest/a.txt").readText())
        assertEquals(all.sorted(), File(dir, "Dest").listFiles()!!.map { it.readText() }.sorted())
    }

    @Test
    fun copyOntoAnExistingNameReplacesItWhenTheUserSaysSo() =
        copyOntoAClash(com.velvatra.common.R.string.replace_this_file, kept = "new", "new")

    @Test
    fun copyOntoAnExistingNameKeepsBothWhenTheUserSaysSo() =
        copyOntoAClash(com.velvatra.common.R.string.keep_double, kept = "old", "old", "new")

    @Test
    fun copyOntoAnExistingNameLeavesItWhenTheUserSkips() =
        copyOntoAClash(com.velvatra.common.R.string.skip_continue_button_text, kept = "old", "old")

    /** Extracts [archive] from the bottom bar ([answer] meets what it asks) and gives the text of the one [entry] unpacked beside it. */
    private fun extract(archive: String, entry: String, answer: () -> Unit = {}): String {
        open()
        select(archive)
        bar(IdResources.navigation_decompress)
        BrowserPages.settle(40)
        answer()
        return dir.walk().filter { it.name == entry }.single().readText()
    }

    /** Writes the zip [name] in the folder, holding [entry] with [text]. */
    private fun zip(name: String, entry: String, text: String) =
        java.util.zip.ZipOutputStream(File(dir, name).outputStream()).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry(entry))
            zip.write(text.toByteArray())
            zip.closeEntry()
        }

    @Test
    fun extractUnpacksAZipBesideIt() {
        zip("pack.zip", "inner/x.txt", "unzipped")
        assertEquals("unzipped", extract("pack.zip", "x.txt"))
    }

    /** A percent sign not followed by two hex digits in the archive's name. */
    @Test
    fun extractUnpacksAZipWithAPercentSignInItsName() {
        zip("100%.zip", "inner/p.txt", "percent")
        assertEquals("percent", extract("100%.zip", "p.txt"))
    }

    /** The folder made for the archive keeps every dot of its name but the extension's. */
    @Test
    fun extractNamesTheFolderAfterAllOfANameWithSeveralDots() {
        zip("trip.2024.zip", "d.txt", "dotted")
        assertEquals("dotted", extract("trip.2024.zip", "d.txt"))
        assertEquals("trip.2024", dir.walk().single { it.name == "d.txt" }.parentFile!!.name)
    }

    @Test
    fun extractUnpacksA7zBesideIt() {
        org.apache.commons.compress.archivers.sevenz.SevenZOutputFile(File(dir, "pack.7z")).use { out ->
            out.putArchiveEntry(out.createArchiveEntry(File(dir, "x.txt").apply { writeText("") }, "inner/y.txt"))
            out.write("seven".toByteArray())
            out.closeArchiveEntry()
        }
        File(dir, "x.txt").delete()
        assertEquals("seven", extract("pack.7z", "y.txt"))
    }

    @Test
    fun extractUnpacksAJarBesideIt() {
        java.util.jar.JarOutputStream(File(dir, "lib.jar").outputStream()).use { jar ->
            jar.putNextEntry(java.util.jar.JarEntry("inner/j.txt"))
            jar.write("jarred".toByteArray())
            jar.closeEntry()
        }
        assertEquals("jarred", extract("lib.jar", "j.txt"))
    }

    /** A stored (uncompressed) RAR 4 archive: marker, archive header, then per file a header with its CRC and the data. */
    private fun storedRar(vararg files: Pair<String, String>): ByteArray {
        fun block(type: Int, flags: Int, body: ByteArray): ByteArray {
            val b = java.nio.ByteBuffer.allocate(7 + body.size).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            b.putShort(0).put(type.toByte()).putShort(flags.toShort()).putShort((7 + body.size).toShort()).put(body)
            val crc = java.util.zip.CRC32().apply { update(b.array(), 2, body.size + 5) }.value
            return b.putShort(0, crc.toShort()).array()
        }
        return files.fold(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00) + block(0x73, 0, ByteArray(6))) { rar, (name, text) ->
            val data = text.toByteArray()
            val crc = java.util.zip.CRC32().apply { update(data) }.value.toInt()
            // Sizes, host OS, CRC, DOS time, version 2.9, method "store", name length, attributes, name.
            val header = java.nio.ByteBuffer.allocate(25 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt(data.size).putInt(data.size).put(0).putInt(crc).putInt(0x21000000).put(29).put(0x30)
                .putShort(name.length.toShort()).putInt(0x20).put(name.toByteArray())
            rar + block(0x74, 0x8000, header.array()) + data
        }
    }

    @Test
    fun extractUnpacksARarBesideItAndSaysSo() {
        // RAR names its folders with backslashes.
        File(dir, "pack.rar").writeBytes(storedRar("inner\\r.txt" to "rar text", "s.txt" to "second"))
        open()
        select("pack.rar")
        bar(IdResources.navigation_decompress)
        // Several entries are extracted side by side; the page hears when the last is done.
        val done = activity.getString(com.velvatra.common.FileManagerStringIds.decompress_success)
        repeat(100) { if (done !in texts(activity.window.decorView)) BrowserPages.settle(2) }
        assertTrue(done in texts(activity.window.decorView))
        val out = dir.walk().filter { it.name == "r.txt" }.single()
        assertEquals("inner", out.parentFile!!.name)
        assertEquals("rar text", out.readText())
        assertEquals("second", File(out.parentFile!!.parentFile, "s.txt").readText())
    }

    @Test
    fun extractAskForThePasswordOfALockedZip() {
        val params = net.lingala.zip4j.model.ZipParameters().apply {
            isEncryptFiles = true
            encryptionMethod = net.lingala.zip4j.model.enums.EncryptionMethod.ZIP_STANDARD
            fileNameInZip = "secret.txt"
        }
        net.lingala.zip4j.ZipFile(File(dir, "locked.zip"), "pw123".toCharArray()).use {
            it.addStream("hidden".byteInputStream(), params)
        }
        assertEquals("hidden", extract("locked.zip", "secret.txt") { enterName("pw123"); BrowserPages.settle(40) })
    }

    @Test
    fun theFileServiceCreatesAnEmptyFile() {
        val service = org.koin.core.context.GlobalContext.get().get<app.fileops.FileOperations>()
        service.renameFile(org.robolectric.RuntimeEnvironment.getApplication(), dir.absolutePath, "blank.txt")
        val made = File(dir, "blank.txt")
        assertTrue(made.isFile)
        assertEquals(0L, made.length())
    }

    /** The popup lists shown over the page (the "more" menu is one), newest last. */
    private fun popupLists(): List<android.widget.ListView> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().flatMap { BrowserPages.views(it) }.filterIsInstance<android.widget.ListView>()
    }

    /** Opens the bottom bar's "more" menu and returns its list. */
    private fun showMore(): android.widget.ListView {
        // Taps in quick succession are dropped: the "more" tap comes well after the selection.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        bar(IdResources.navigation_more)
        // The popup is built on a worker first: under load it can take longer than a settle.
        repeat(100) { if (popupLists().isEmpty()) BrowserPages.settle(2) }
        return popupLists().last()
    }

    /** Opens the bottom bar's "more" menu and taps the entry titled [title]. */
    private fun more(title: String) {
        val list = showMore()
        val position = (0 until list.adapter.count)
            .first { (list.adapter.getItem(it) as com.garberex.appcompat.poplist.PopupListItem).title == title }
        // Menu taps in quick succession are dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        list.performItemClick(list, position, position.toLong())
        BrowserPages.settle(30)
    }

    /** The menu is built on the app's thread pool under one tag: a build that has run frees it for the next. */
    @Test
    fun theMoreMenuOpensAgainAfterItWasClosed() {
        File(dir, "doc.txt").writeText("x")
        open()
        select("doc.txt")
        repeat(2) {
            // A touch outside the popup closes it.
            showMore().rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, -10f, -10f, 0))
            BrowserPages.settle()
            assertTrue(popupLists().isEmpty())
        }
    }

    @Test
    fun compressFromTheMoreMenuWritesAZip() {
        File(dir, "doc.txt").writeText("zip me")
        open()
        select("doc.txt")
        more(activity.getString(com.velvatra.common.R.string.menu_file_list_compress))
        dialog().findViewById<View>(com.velvatra.fileoperate.IdRes.btn_ok).performClick()
        BrowserPages.settle(40)
        java.util.zip.ZipFile(File(dir, "doc.zip")).use { zip ->
            assertEquals("zip me", zip.getInputStream(zip.getEntry("doc.txt")).reader().readText())
        }
    }

    /** The compress sheet's Modify opens the folder panel: the chosen folder becomes the sheet's location and gets the archive. */
    @Test
    fun compressSheetsModifyWritesTheZipIntoTheChosenFolder() {
        File(dir, "doc.txt").writeText("zip me")
        File(dir, "Dest").mkdirs()
        open()
        select("doc.txt")
        more(activity.getString(com.velvatra.common.R.string.menu_file_list_compress))
        val sheet = dialog()
        sheet.findViewById<View>(com.velvatra.fileoperate.IdRes.modify_text).performClick()
        BrowserPages.settle()
        pickFolder("Work", "Dest")
        assertTrue(sheet.findViewById<TextView>(com.velvatra.fileoperate.IdRes.location_text).text.contains("Work/Dest"))
        sheet.findViewById<View>(com.velvatra.fileoperate.IdRes.btn_ok).performClick()
        BrowserPages.settle(40)
        assertTrue(File(dir, "Dest/doc.zip").isFile)
    }

    @Test
    fun openWithFromTheMoreMenuOffersTheAppsForTheFile() {
        File(dir, "song.mp3").writeText("x")
        // Two players are installed, so there is a choice to offer.
        val pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
        for (app in listOf("org.example.one", "org.example.two")) {
            val player = android.content.ComponentName(app, "$app.Play")
            pm.addActivityIfNotPresent(player)
            pm.addIntentFilterForActivity(player, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("audio/mpeg")
            })
        }
        open()
        select("song.mp3")
        more(activity.getString(com.velvatra.common.R.string.open_with))
        val started = shadowOf(activity).nextStartedActivity
        val view = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!! else started
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Any audio player may be chosen, not only those the file's own type names.
        assertEquals("audio/*", view.type)
    }

    @Test
    fun createShortcutFromTheMoreMenuPinsTheFileToTheHomeScreen() {
        File(dir, "plan.txt").writeText("x")
        open()
        select("plan.txt")
        more(activity.getString(com.velvatra.common.R.string.menu_file_create_shortcut))
        val pinned = activity.getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts
        assertEquals(listOf(File(dir, "plan.txt").absolutePath), pinned.map { it.id })
    }

    @Test
    fun aFileSharedFromAnotherAppIsSavedIntoTheChosenFolder() {
        BrowserPages.startAgreed(storage = false)
        ShadowStatFs.registerStats(File("/"), 100_000, 50_000, 50_000)
        // The gallery shares one of its pictures by its media row.
        com.oplus.filemanager.category.MediaStoreRows.install()
        com.oplus.filemanager.category.MediaStoreRows.addFile(
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM", "photo.jpg", "image/jpeg", "jpeg bytes".toByteArray()
        )
        val photo = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().contentResolver).registerInputStream(photo, "jpeg bytes".byteInputStream())
        val inbox = File(dir, "Inbox").apply { mkdirs() }
        val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo)
        val share = Robolectric.buildActivity(com.oplus.filemanager.filechoose.ui.share.ShareActivity::class.java, send).setup().get()
        BrowserPages.settle()
        // The user picks the folder in the select-path panel.
        share.onSelect(1, listOf(inbox.absolutePath))
        BrowserPages.settleUntil { File(inbox, "photo.jpg").length() == 10L }
        assertEquals("jpeg bytes", File(inbox, "photo.jpg").readText())
    }

    @Test
    fun uploadToTheCloudHandsTheFileToTheCloudApp() {
        File(dir, "report.pdf").writeText("x")
        // The phone's cloud drive app is installed, with its upload page.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val cloud = "com.heytap.cloud"
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = cloud
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                packageName = cloud
                flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM
                enabled = true
            }
        })
        val upload = android.content.ComponentName(cloud, "$cloud.Upload")
        shadowOf(app.packageManager).addActivityIfNotPresent(upload)
        shadowOf(app.packageManager).addIntentFilterForActivity(upload, android.content.IntentFilter("cloud.intent.action.dalnetia.operate").apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        open()
        select("report.pdf")
        bar(IdResources.navigation_upload_cloud)
        BrowserPages.settle(30)
        val sent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(cloud, sent.`package`)
        assertEquals(1, sent.getParcelableArrayListExtra("upload_uri_list", android.net.Uri::class.java)!!.size)
    }

    @Test
    fun aFileOfUnknownTypeAsksForItsTypeAndOpensAsTheChosenOne() {
        File(dir, "clip.qqq").writeText("x")
        open()
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "clip.qqq" })
        // No app takes the type: the user is asked what the file is and picks the images.
        val choice = dialog() as AlertDialog
        choice.listView.performItemClick(choice.listView, 2, 2L)
        BrowserPages.settle()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
        assertTrue(view.data.toString().endsWith("clip.qqq"))
    }

    @Test
    fun aCodeFileOpensAsTextInTheDefaultViewerNotForcedIntoTheEditor() {
        File(dir, "boot.asm").writeText("x")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        // The office editor is installed, new enough for its preview.
        val editor = "cn.norvavio.moffice_eng"
        pm.installPackage(android.content.pm.PackageInfo().apply {
            packageName = editor
            versionName = "13.12.0"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = editor; enabled = true }
        })
        // The phone's document reader is the one app that views plain text.
        val reader = android.content.ComponentName("andes.oplus.documentsreader", "andes.oplus.documentsreader.View")
        pm.addActivityIfNotPresent(reader)
        pm.addIntentFilterForActivity(reader, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        // An intent that names no action or data is answered by the system's chooser.
        pm.addResolveInfoForIntent(Intent(), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply {
                packageName = "android"
                name = "com.android.internal.app.ResolverActivity"
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "android" }
            }
        })
        open()
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "boot.asm" })
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        assertEquals(null, view.`package`)
    }
}
