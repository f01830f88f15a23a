package com.oplus.filemanager.filechoose

import android.app.Activity
import android.content.ContentValues
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.oplus.filemanager.filechoose.ui.share.ShareReceiverActivity
import com.oplus.interconnect.share.InternalSharedData
import com.oplus.interconnect.share.InternalSharedRecord
import org.robolectric.shadows.ShadowBuild
import app.filetime.FileTimeDataHelper
import filetime.FileTimeUtil
import java.util.concurrent.Executors
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.google.android.material.navigation.NavigationBarView
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.filechoose.ui.filepicker.FilePickerActivity
import com.oplus.filemanager.filechoose.ui.singlepicker.SinglePickerActivity
import com.oplus.filemanager.filechoose.ui.singlepicker.SinglePickerFragment
import app.base.BaseFileBean
import com.velvatra.common.IdResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.SafeUtils
import org.robolectric.shadows.StorageVolumeBuilder
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.os.SystemClock
import com.oplus.filemanager.picker.PickerActivity
import com.oplus.filemanager.filechoose.ui.folderpicker.FolderPickerActivity
import com.oplus.filemanager.filechoose.ui.share.ShareActivity
import com.oplus.selectdir.SelectDirPathPanelFragment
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.oplus.filemanager.R
import java.io.File

/** Pickers and share-in as other apps reach them: by the intents the manifest declares. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    private lateinit var target: File
    private var opened: String? = null

    @Before
    fun setUp() {
        BrowserPages.startAgreed(storage = false)
        // Taps that earlier test classes left in the static quick-tap guards are forgotten.
        BrowserPages.forgetEarlierTaps()
        target = File(Environment.getExternalStorageDirectory(), "Documents/Saved").apply { mkdirs() }
        ShadowStatFs.registerStats(File("/"), 100_000, 50_000, 50_000)
    }

    @After
    fun tearDown() {
        stopKoin()
        // The last tap's time outlives the test: the next one starts as a new process would.
        FileManagerUtils.lastClickTime101 = -300
        opened?.let(::forgetOpenTime)
    }

    private fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
    }

    /** Runs the main looper until [done] holds (work on the IO dispatcher posts back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(300) {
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
        // The page closes once the file is written (the save runs off the main thread).
        assertTrue(waitFor { idleFor(100); activity.isFinishing })
        val saved = target.listFiles()!!.single()
        assertTrue(saved.name, saved.name.endsWith(".txt"))
        assertEquals("a note to keep", saved.readText())
    }

    @Test
    fun saveAsOffersALongFileNameWhole() {
        BrowserPages.grantStorage()
        mountPhoneStorage()
        val name = "a".repeat(60)
        val send = Intent("oplus.intent.action.filemanager.SEND").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(target, "$name.txt")))
            .putStringArrayListExtra("fileExtList", arrayListOf(".txt"))
        val activity = Robolectric.buildActivity(ShareActivity::class.java, send).setup().get()
        idleFor(100)
        val panel = BrowserPages.find<com.oplus.selectdir.SelectDirPathRenamePanelFragment>(activity)
        val field = BrowserPages.views(panel.requireView()).filterIsInstance<android.widget.EditText>().single()
        assertEquals(name, field.text.toString())
    }

    @Test
    fun folderPickerAnswersWithTheChosenFolder() {
        BrowserPages.mountInternalStorage(RuntimeEnvironment.getApplication())
        val picker = Robolectric.buildActivity(FolderPickerActivity::class.java, Intent("oplus.intent.action.folder.picker")).setup().get()
        // It asks the share page to show the folder panel,
        val started = shadowOf(picker).nextStartedActivityForResult
        assertEquals("oplus.intent.action.folder.picker", started.intent.action)
        assertEquals(ShareActivity::class.java.name, started.intent.component!!.className)
        val share = Robolectric.buildActivity(ShareActivity::class.java, started.intent).setup().get()
        // whose select button reads what the picker does.
        idleFor(100)
        val select = BrowserPages.all(share.supportFragmentManager).filterIsInstance<SelectDirPathPanelFragment>().first()
            .requireView().findViewById<android.widget.TextView>(com.oplus.selectdir.ViewIds.select_button)
        assertTrue(select.isShown)
        assertEquals("Select this folder", select.text.toString())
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

    /** The phone's internal shared storage, mounted. */
    private fun mountPhoneStorage() {
        val storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("emulated;0", Environment.getExternalStorageDirectory(), "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
    }

    /** Quick repeat taps are dropped by a static timestamp that outlives a test: wait past the last tap. */
    private fun waitPastLastTap() =
        idleFor(maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000))

    /** The position of the row of [list] that shows [name]. */
    private fun rowOf(list: RecyclerView, name: String): Int {
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        (list.adapter as? BaseSelectionRecycleAdapter)?.let { adapter ->
            // The folder loads off the main thread: wait for the named row, not just any row.
            val index = { adapter.getItems2().indexOfFirst { (it as? BaseFileBean)?.displayName == name } }
            waitFor { index() >= 0 }
            return index()
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).first { position ->
            list.findViewHolderForAdapterPosition(position)?.itemView?.let(BrowserPages::views).orEmpty()
                .any { (it as? TextView)?.text?.toString() == name }
        }
    }

    @Test
    fun categoryPickerHandsTheCheckedFilesToTheSafe() {
        BrowserPages.grantStorage()
        mountPhoneStorage()
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        // The media store types documents as such (MEDIA_TYPE_DOCUMENT).
        fun addDocument(name: String, mime: String) = File(Environment.getExternalStorageDirectory(), "Documents/$name").also {
            it.parentFile!!.mkdirs()
            it.writeText(name)
            RuntimeEnvironment.getApplication().contentResolver.insert(files, ContentValues().apply {
                put("_data", it.absolutePath); put("mime_type", mime); put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT)
            })
        }
        val report = addDocument("report.pdf", "application/pdf")
        addDocument("draft.txt", "text/plain")
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java,
            Intent().putExtra("selected_current_file_type", DOCUMENTS)).setup().get()
        val list = picker.findViewById<RecyclerView>(ViewIds.recycler_view)!!
        val row = rowOf(list, "report.pdf")
        waitPastLastTap()
        BrowserPages.tap(list, row)
        // The bottom bar's encrypt item hands the checked files to the private safe.
        val bar = picker.findViewById<NavigationBarView>(ViewIds.navigation_tool)!!
        waitPastLastTap()
        bar.menu.performIdentifierAction(IdResources.action_encryption, 0)
        assertTrue(waitFor { SafeUtils.getCachedList()?.isNotEmpty() == true })
        assertEquals(listOf(report.absolutePath), SafeUtils.getCachedList().map { (it as FileWrapper).path })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
    }

    /**
     * Another app asks for files (GET_CONTENT, several allowed) on a phone without the system picker: the picker's
     * first page lists the source Download, whose page draws its files' names; two tapped there are drawn ticked
     * and Open hands them back.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sourceFilesChosenInThePickerGoBackToTheCaller() {
        BrowserPages.grantStorage()
        mountPhoneStorage()
        val (ticket, map, memo) = listOf("ticket.pdf", "map.png", "memo.txt").map { name ->
            File(Environment.getExternalStorageDirectory(), "Download/$name").apply { parentFile!!.mkdirs(); writeText(name) }
        }
        // The hand-on to the system picker fails: the file manager serves the request itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val get = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val picker = Robolectric.buildActivity(PickerActivity::class.java, get).setup().get()
        // The picker shows in a panel, a window of its own.
        val root = BrowserPages.find<com.oplus.filemanager.picker.PickerFragment>(picker).requireView().rootView
        val shown = { text: String -> BrowserPages.views(root).filterIsInstance<TextView>().firstOrNull {
            it.isShown && it.text.toString() == text && it.width >= it.paint.measureText(text) && it.height > 0 } }
        assertTrue(waitFor { shown("Download") != null })
        shown("Download")!!.performClick()
        assertTrue(waitFor { idleFor(100); listOf(ticket, map, memo).all { shown(it.name) != null } })
        assertTrue(BrowserPages.drawsDark(shown(ticket.name)!!))
        val list = generateSequence(shown(ticket.name) as View) { it.parent as? View }.first { it.parent is RecyclerView }.parent as RecyclerView
        val draw = { android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) } }
        // The tile's box of [file], shown, checked as chosen: its pixels on [screen].
        val box = { screen: android.graphics.Bitmap, file: File, chosen: Boolean ->
            val check = BrowserPages.views(generateSequence(shown(file.name) as View) { it.parent as? View }.first { it.parent === list })
                .filterIsInstance<android.widget.CompoundButton>().single()
            val at = IntArray(2).also { check.getLocationInWindow(it) }
            assertTrue(file.name, check.isShown && check.width > 0 && check.isChecked == chosen)
            IntArray(check.width * check.height).also { screen.getPixels(it, 0, check.width, at[0], at[1], check.width, check.height) }
        }
        val before = draw()
        val unticked = listOf(ticket, map).map { box(before, it, false) }
        // A tap on a tile's name chooses its file (on its picture it opens it).
        for (file in listOf(ticket, map)) {
            val (at, origin) = IntArray(2).also { shown(file.name)!!.getLocationInWindow(it) } to IntArray(2).also { list.getLocationInWindow(it) }
            val x = at[0] - origin[0] + shown(file.name)!!.width / 2f
            val y = at[1] - origin[1] + shown(file.name)!!.height / 2f
            val down = SystemClock.uptimeMillis()
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
            idleFor(50)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0))
            idleFor(100)
        }
        assertTrue(waitFor { root.findViewById<TextView>(R.id.picker_selected_count).text.toString() == "Selected (2)" })
        // The ticks, drawn once their animation ends, mark the two tiles and not the third.
        draw()
        idleFor(1000)
        val after = draw()
        box(after, memo, false)
        for ((file, plain) in listOf(ticket, map).zip(unticked)) {
            val ticked = box(after, file, true)
            assertTrue(file.name, ticked.indices.count { ticked[it] != plain[it] } > ticked.size / 8)
        }
        root.findViewById<View>(R.id.picker_confirm).performClick()
        assertTrue(waitFor { idleFor(100); picker.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val clip = shadowOf(picker).resultIntent.clipData!!
        assertEquals(listOf(ticket, map).map { DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/${it.name}") },
            (0 until clip.itemCount).map { clip.getItemAt(it).uri })
    }

    @Test
    fun singlePickerAnswersWithTheTappedFile() {
        BrowserPages.grantStorage()
        mountPhoneStorage()
        val photo = File(Environment.getExternalStorageDirectory(), "photo.png").apply { writeBytes(ByteArray(8)) }
        val picker = Robolectric.buildActivity(SinglePickerActivity::class.java, Intent()).setup().get()
        idleFor(100)
        val panel = BrowserPages.all(picker.supportFragmentManager).filterIsInstance<SinglePickerFragment>().single()
        val list = panel.getRecyclerView()!!
        waitPastLastTap()
        list.findViewHolderForAdapterPosition(rowOf(list, "photo.png"))!!.itemView.performClick()
        // The tapped file is checked on disk off the main thread before it counts as chosen.
        val select = panel.requireView().findViewById<View>(ViewIds.select_button)!!
        assertTrue(waitFor { select.isEnabled })
        select.performClick()
        idleFor(100)
        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(Uri.fromFile(photo).toString(), result.resultIntent.getStringExtra("SELECT_PATH"))
        assertTrue(result.resultIntent.clipData!!.itemCount == 1)
    }

    /** The phone's share service hands over a received file: it opens in the app that views it. */
    @Test
    fun receivedTapShareFileOpensInItsViewer() {
        val received = File(Environment.getExternalStorageDirectory(), "Download/notes.txt").apply { parentFile!!.mkdirs(); writeText("shared") }
        opened = received.absolutePath
        // The share service is present on this phone.
        ShadowBuild.setBrand("OPPO")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.heytap.accessory"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.heytap.accessory"
                metaData = Bundle().apply { putBoolean("oplus_interconnect_share", true) }
            }
        })
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.ViewActivity")
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        val data = InternalSharedData.newBuilder()
            .addRecords(InternalSharedRecord.newBuilder().setType("file/*").setContent(received.absolutePath))
            .build().toByteArray()
        val share = Intent("com.oplus.interconnect.action.SHARED_DATA").putExtra("share_data", data)
        val activity = Robolectric.buildActivity(ShareReceiverActivity::class.java, share).setup().get()
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/plain", open.type)
    }

    /** The open is recorded in the app's open-time store, which outlives the test: take it out again. */
    private fun forgetOpenTime(path: String) = Executors.newSingleThreadExecutor().submit {
        run { repeat(100) { if (FileTimeDataHelper.getItemByFilePath(path) != null) return@run; Thread.sleep(30) } }
        FileTimeUtil.deleteFileTime(path)
    }.get()

    private companion object {
        const val SAVE_FOLDER = 1
        const val DOCUMENTS = 3
    }
}
