package com.velvatra.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.bumptech.glide.Glide
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.apk.ui.ApkActivity
import com.oplus.filemanager.filelabel.controller.AddFileListAdapter
import data.PathFileWrapper
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.sort.SortEntryView
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.view.MiddleMultilineTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.provider.MediaStore
import java.time.Duration
import android.os.Environment
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FileBrowserFragment
import java.io.File

/** The framework's list jobs (sort popup, selection, back) on the pages that use them. */
@RunWith(RobolectricTestRunner::class)
class FrameworkListsTest {

    @Before
    fun setUp() {
        BrowserPages.startAgreed()
    }

    @After
    fun tearDown() {
        stopKoin()
        Glide.tearDown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun recyclerViews(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view) + (0 until view.childCount).flatMap { recyclerViews(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { recyclerViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The file names the page lists, in their order, once [count] are there. */
    private fun listed(activity: android.app.Activity, count: Int): List<String> {
        val names = {
            recyclerViews(activity.window.decorView).flatMap { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty() }
                .mapNotNull { (it as? BaseFileBean)?.displayName }
        }
        repeat(100) {
            idle()
            if (names().size >= count) return names()
            Thread.sleep(50)
        }
        return names()
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The lists of the popups on screen (the window manager's added views). */
    private fun popupLists(): List<ListView> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return roots.filterIsInstance<View>().flatMap { views(it) }.filterIsInstance<ListView>()
    }

    @Test
    fun sortChosenInThePopupIsKeptForTheNextList() {
        MediaStoreRows.install()
        val files = MediaStore.Files.getContentUri("external")
        val now = System.currentTimeMillis() / 1000
        // The small package is new, the large one two days old.
        fun add(name: String, size: Int, modified: Long) = File(Environment.getExternalStorageDirectory(), "Download/$name").let {
            it.parentFile!!.mkdirs()
            it.writeBytes(ByteArray(size))
            RuntimeEnvironment.getApplication().contentResolver.insert(files, android.content.ContentValues().apply {
                put("_data", it.absolutePath); put("mime_type", "application/vnd.android.package-archive")
                put("date_modified", modified); put("date_added", modified)
            })
        }
        add("zulu.apk", 16, now)
        add("alpha.apk", 4096, now - 2 * 86_400)
        fun open() = Robolectric.buildActivity(ApkActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_APK_VIEW")).setup().get()

        val page = open()
        val entry = page.findViewById<SortEntryView>(IdResources.sort_entry_view)
        // The page's own order is the one its sort entry names: modified time, the newest first.
        assertEquals(page.getString(FileManagerStringIds.modify_time), entry.sortOrderTv!!.text.toString())
        assertEquals(listOf("zulu.apk", "alpha.apk"), listed(page, 2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        entry.sortOrderTv!!.performClick()
        idle()
        val list = popupLists().last()
        // The user picks "Name".
        list.performItemClick(list.getChildAt(2), 2, 2L)
        idle()
        // The page reloads in the chosen order.
        repeat(20) { idle(); Thread.sleep(50) }
        assertEquals(listOf("alpha.apk", "zulu.apk"), listed(page, 2))
        // The next list opens in the kept order.
        assertEquals(listOf("alpha.apk", "zulu.apk"), listed(open(), 2))
    }

    @Test
    fun twoQuickAnimatedListChangesTellTheListOnlyTheRowsItHolds() {
        val adapter = AddFileListAdapter(RuntimeEnvironment.getApplication(), ProcessLifecycleOwner.get().lifecycle)
        var told = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { told += count }
            override fun onItemRangeRemoved(start: Int, count: Int) { told -= count }
        })
        val files = listOf(PathFileWrapper("/sdcard/a.txt"), PathFileWrapper("/sdcard/b.txt"))
        adapter.setData(files, withAnim = true)
        adapter.setData(files, withAnim = true)
        idle()
        // A RecyclerView told of more rows than the adapter holds fails at its next layout.
        assertEquals(adapter.itemCount, told)
    }

    @Test
    fun backGestureInASubFolderGoesUpInsteadOfLeaving() {
        val root = Environment.getExternalStorageDirectory()
        File(root, "Docs").mkdirs()
        File(root, "Docs/a.txt").writeText("a")
        // As android:enableOnBackInvokedCallback would (this machine's aapt knows Android 10's attributes only).
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.javaClass.getMethod("setEnableOnBackInvokedCallback", Boolean::class.javaPrimitiveType).invoke(app.applicationInfo, true)
        val intent = Intent("oplus.intent.action.filemanager.BROWSER_FILE").putExtra("CurrentDir", root.absolutePath)
        val activity = Robolectric.buildActivity(FileBrowserActivity::class.java, intent).setup().get()
        BrowserPages.settle()
        val page = BrowserPages.find<FileBrowserFragment>(activity)
        BrowserPages.forgetEarlierTaps()
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "Docs" })
        assertEquals(File(root, "Docs").absolutePath, page.getCurrentPath())

        // Inside a sub-folder the page vetoes the system's back animation and takes the gesture itself.
        val proxy = activity.onBackInvokedDispatcher
        val window = proxy.javaClass.getDeclaredField("mActualDispatcher").apply { isAccessible = true }.get(proxy)!!
        (window.javaClass.getMethod("getTopCallback").invoke(window) as android.window.OnBackInvokedCallback).onBackInvoked()
        BrowserPages.settle()
        assertEquals(root.absolutePath, page.getCurrentPath())
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun reusedRowIconDoesNotGetTheThumbnailStillLoadingForItsLastFile() {
        val app = RuntimeEnvironment.getApplication()
        val icon = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(64, 64) }
        // The row's last file is still loading its thumbnail; with no placeholder the icon is empty meanwhile.
        Glide.with(app).load(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)).into(icon)
        // The row is reused for a file whose icon is set directly.
        FileImageLoader.getInstance().clearImage(app, icon)
        val fileIcon = ColorDrawable(Color.BLUE)
        icon.setImageDrawable(fileIcon)
        repeat(40) { idle(); Thread.sleep(25) }
        assertSame(fileIcon, icon.drawable)
    }

    @Test
    fun gridTitleIconIsPlacedForTheNewNameOfAReusedRow() {
        val app = RuntimeEnvironment.getApplication()
        fun title(shown: String) = MiddleMultilineTextView(app).apply {
            layoutParams = ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT)
            maxLines = 2
            setCompoundDrawablesWithIntrinsicBounds(GradientDrawable().apply { setSize(12, 12) }, null, null, null)
            text = shown
            measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, 300, measuredHeight)
        }
        val name = "quarterly report.txt"
        // A title that showed a short name gets the new one, as a fresh title would.
        val reused = title("a.txt").apply { setMultiText(name) }
        val fresh = title(name).apply { setMultiText(name) }
        assertEquals(fresh.compoundDrawables[0].bounds, reused.compoundDrawables[0].bounds)
    }
}
