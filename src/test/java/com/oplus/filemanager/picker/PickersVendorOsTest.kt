package com.oplus.filemanager.picker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FilebrowserViewIds
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchContainerFragment
import com.oplus.filemanager.category.globalsearch.ui.PickerGlobalSearchFragment
import com.oplus.filebrowser.PickerFileBrowserFragment
import com.oplus.filemanager.R
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.picker.category.PickerCategoryFragment
import com.oplus.filemanager.picker.selected.PickerSelectedFilesFragment
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** On the vendor OS (code 37) with MANAGE_DOCUMENTS the app serves another app's document pick with its own picker pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@Category(VendorOs::class)
class PickersVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var notes: File

    @Before
    fun setUp() {
        BrowserPages.startAgreed()
        BrowserPages.forgetEarlierTaps()
        BrowserPages.mountInternalStorage(app)
        shadowOf(app).grantPermissions("android.permission.MANAGE_DOCUMENTS")
        MediaStoreRows.install()
        notes = MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "notes.txt", "text/plain", "my notes".toByteArray())
    }

    @After
    fun tearDown() {
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(30)
        }
        return false
    }

    private inline fun <reified T> page(picker: Activity): T? =
        BrowserPages.all((picker as PickerActivity).supportFragmentManager).filterIsInstance<T>().firstOrNull()

    /** The caller's open-document request, served by the picker; its phone-storage entry opened on Documents. */
    private fun browseDocuments(multiple: Boolean = false): Pair<PickerActivity, RecyclerView> {
        val open = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        val picker = Robolectric.buildActivity(PickerActivity::class.java, open).setup().get()
        assertTrue(waitFor { page<PickerCategoryFragment>(picker)?.view != null })
        // Not handed on to the system picker.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
        page<PickerCategoryFragment>(picker)!!.requireView().findViewById<View>(R.id.picker_phone_storage).performClick()
        val list = { page<PickerFileBrowserFragment>(picker)?.view?.let { v -> BrowserPages.views(v).filterIsInstance<RecyclerView>().firstOrNull() } }
        assertTrue(waitFor { rowOf(list(), "Documents") >= 0 })
        tapRow(list()!!, rowOf(list(), "Documents"))
        assertTrue(waitFor { rowOf(list(), "notes.txt") >= 0 })
        return picker to list()!!
    }

    private fun rowOf(list: RecyclerView?, name: String): Int =
        (list?.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().indexOfFirst { (it as? BaseFileBean)?.displayName == name }

    /** A finger tap on the row at [position], [x] pixels from its start (the icon's side) or in its middle. */
    private fun tapRow(list: RecyclerView, position: Int, x: Float? = null) {
        BrowserPages.layout(list)
        // The rows' touch regions are attached once they are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val row = list.findViewHolderForAdapterPosition(position)?.itemView
            ?: (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildAdapterPosition(it) == position }
        val at = row.left + (x ?: row.width / 2f)
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at, y, 0))
        BrowserPages.settle()
    }

    /** The media store's document for [file], as the system's media documents provider names it. */
    private fun documentUri(file: File): android.net.Uri {
        val id = app.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_id"), "_data=?", arrayOf(file.path), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        return DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:$id")
    }

    @Test
    fun tappedFileIsHandedToTheCaller() {
        val (picker, list) = browseDocuments()
        tapRow(list, rowOf(list, "notes.txt"))
        assertTrue(waitFor { picker.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(documentUri(notes), shadowOf(picker).resultIntent.data)
    }

    @Test
    fun tapOnARowsIconOpensTheFile() {
        val viewer = ComponentName("org.example.viewer", "org.example.viewer.ViewActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("text/plain")
        })
        val (picker, list) = browseDocuments()
        tapRow(list, rowOf(list, "notes.txt"), x = 5f)
        assertTrue(waitFor { shadowOf(picker).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null })
        val open = shadowOf(picker).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("text/plain", open.type)
        // The pick goes on: nothing was chosen.
        assertTrue(!picker.isFinishing)
    }

    /** The browser's search item opens the app's search inside the picker; a found row's tap hands that file back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun searchFindsAFileAndHandsItToTheCaller() {
        val (picker, _) = browseDocuments()
        BrowserPages.views(page<PickerFileBrowserFragment>(picker)!!.requireView()).filterIsInstance<COUIToolbar>().first()
            .menu.performIdentifierAction(FilebrowserViewIds.actionbar_search, 0)
        assertTrue(waitFor { page<GlobalSearchContainerFragment>(picker)?.getSearchBar()?.getSearchEditText() != null })
        page<GlobalSearchContainerFragment>(picker)!!.getSearchBar().getSearchEditText()!!.setText("notes")
        // The result page's own list: the browser's beneath it holds the same file.
        val list = { page<PickerGlobalSearchFragment>(picker)?.view?.let { v -> BrowserPages.views(v).filterIsInstance<RecyclerView>().firstOrNull() } }
        assertTrue(waitFor { rowOf(list(), "notes.txt") >= 0 })
        BrowserPages.layout(list()!!)
        val row = list()!!.findViewHolderForAdapterPosition(rowOf(list(), "notes.txt"))!!.itemView
        assertTrue(BrowserPages.views(row).any { it is TextView && it.text.toString() == "notes.txt" && it.isShown && it.height > 0 })
        // The type tabs show above the results, each name whole on one line.
        val tabs = BrowserPages.views(page<GlobalSearchContainerFragment>(picker)!!.requireView().findViewById(R.id.tab_layout))
            .filterIsInstance<TextView>().filter { it.isShown && it.width > 0 }
        assertTrue(tabs.map { it.text.toString().lowercase() }.containsAll(listOf("all", "documents", "archives")))
        assertTrue(tabs.all { it.lineCount == 1 && it.paint.measureText(it.text.toString()) <= it.width - it.totalPaddingLeft - it.totalPaddingRight + 1 })
        tapRow(list()!!, rowOf(list(), "notes.txt"))
        assertTrue(waitFor { picker.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(documentUri(notes), shadowOf(picker).resultIntent.data)
    }

    /** The picker panel's bottom bar: the count of chosen files. */
    private fun selectedCount(picker: PickerActivity): TextView =
        page<PickerFragment>(picker)!!.requireView().findViewById(R.id.picker_selected_count)

    /** The check box drawn on the row of [name] in [list]: shown, and whole inside the screen. */
    private fun boxOf(list: RecyclerView, name: String): COUICheckBox? {
        val row = list.findViewHolderForAdapterPosition(rowOf(list, name))?.itemView ?: return null
        return BrowserPages.views(row).filterIsInstance<COUICheckBox>().singleOrNull { box ->
            val x = IntArray(2).also { box.getLocationInWindow(it) }[0]
            box.isShown && box.width > 0 && x >= 0 && x + box.width <= box.rootView.width
        }
    }

    /** Several files allowed: notes.txt and plan.txt are tapped in the Documents folder. */
    private fun chooseTwo(): Pair<PickerActivity, RecyclerView> {
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "plan.txt", "text/plain", "my plan".toByteArray())
        val (picker, list) = browseDocuments(multiple = true)
        assertTrue(waitFor { rowOf(list, "plan.txt") >= 0 })
        tapRow(list, rowOf(list, "notes.txt"))
        tapRow(list, rowOf(list, "plan.txt"))
        assertTrue(waitFor { selectedCount(picker).text.toString() == "Selected (2)" })
        return picker to list
    }

    /** With several files allowed, a tap marks the file's box and counts it; a second tap takes it back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun chosenFilesAreMarkedAndASecondTapTakesOneBack() {
        val (picker, list) = chooseTwo()
        assertTrue(waitFor { boxOf(list, "notes.txt")?.isChecked == true && boxOf(list, "plan.txt")?.isChecked == true })
        tapRow(list, rowOf(list, "notes.txt"))
        assertTrue(waitFor {
            selectedCount(picker).text.toString() == "Selected (1)" && boxOf(list, "notes.txt")?.isChecked == false && boxOf(list, "plan.txt")?.isChecked == true
        })
    }

    /** On a phone set to Turkish, a second tap takes back a file whose name holds an I. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun onATurkishPhoneASecondTapTakesBackAFileWithAnI() {
        val phoneLocale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr"))
        try {
            MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "Invoice.txt", "text/plain", "bill".toByteArray())
            val (picker, list) = browseDocuments(multiple = true)
            assertTrue(waitFor { rowOf(list, "Invoice.txt") >= 0 })
            tapRow(list, rowOf(list, "Invoice.txt"))
            assertTrue(waitFor { selectedCount(picker).text.toString() == "Selected (1)" && boxOf(list, "Invoice.txt")?.isChecked == true })
            tapRow(list, rowOf(list, "Invoice.txt"))
            assertTrue(waitFor { picker.getSelectedCount() == 0 && boxOf(list, "Invoice.txt")?.isChecked == false })
        } finally {
            java.util.Locale.setDefault(phoneLocale)
        }
    }

    /** The count opens the page of the chosen files; a tap there takes one back, and the bar counts one. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun selectedPageListsTheChosenFilesAndATapTakesOneBack() {
        val (picker, _) = chooseTwo()
        selectedCount(picker).performClick()
        val chosen = { page<PickerSelectedFilesFragment>(picker)?.view?.let { v -> BrowserPages.views(v).filterIsInstance<RecyclerView>().firstOrNull() } }
        val shows = { name: String ->
            chosen()?.findViewHolderForAdapterPosition(rowOf(chosen(), name))?.itemView
                ?.let { row -> BrowserPages.views(row).any { it is TextView && it.text.toString() == name && it.isShown && it.height > 0 } } == true
        }
        assertTrue(waitFor { shows("notes.txt") && shows("plan.txt") && boxOf(chosen()!!, "notes.txt")?.isChecked == true })
        BrowserPages.tap(chosen()!!, rowOf(chosen(), "notes.txt"))
        assertTrue(waitFor { boxOf(chosen()!!, "notes.txt")?.isChecked == false && boxOf(chosen()!!, "plan.txt")?.isChecked == true })
        picker.onBackPressed()
        assertTrue(waitFor { selectedCount(picker).isShown && selectedCount(picker).text.toString() == "Selected (1)" })
    }
}
