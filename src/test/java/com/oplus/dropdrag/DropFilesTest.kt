package com.oplus.dropdrag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Environment
import android.view.DragEvent
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserFragment
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.FileDragDropScanner
import data.PathFileWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowWindowManagerGlobal
import java.io.File

/** Files dragged out of a browser page, and files dragged from one page (the recent files) dropped on a folder's browser page. */
@RunWith(RobolectricTestRunner::class)
class DropFilesTest {

    @Before
    fun setUp() = BrowserPages.forgetEarlierTaps()

    @After
    fun tearDown() {
        // The drag's state is static: the next test starts with no drag.
        DragUtils.resetDragState()
        DefaultDropListener.dataLiveData = null
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    @Test
    fun aFileDroppedOnAFolderPageIsCopiedIntoIt() {
        val app = RuntimeEnvironment.getApplication()
        val source = File(Environment.getExternalStorageDirectory(), "Work/note.txt").apply { parentFile!!.mkdirs(); writeText("dragged") }
        val dest = File(Environment.getExternalStorageDirectory(), "Dest").apply { mkdirs() }
        val activity = BrowserPages.openFolder(dest)
        BrowserPages.layout(BrowserPages.find<FileBrowserFragment>(activity).getRecyclerView()!!)
        // What the recent page's drag carries: the scanner's clip of the chosen files and the page's tag.
        val clip = FileDragDropScanner(app, null, SelectionTracker.LAYOUT_TYPE.LIST, false)
            .scanFileList(arrayListOf(PathFileWrapper(source.absolutePath))).clipData!!
        val decor = activity.window.decorView
        fun drag(action: Int) = decor.dispatchDragEvent(
            DragEventBuilder.newBuilder().setAction(action).setX(decor.width / 2f).setY(decor.height * 0.6f)
                .setLocalState("drag_from_fragment_1003").setClipDescription(clip.description).setClipData(clip).build()
        )
        drag(DragEvent.ACTION_DRAG_STARTED)
        drag(DragEvent.ACTION_DRAG_LOCATION)
        drag(DragEvent.ACTION_DROP)
        drag(DragEvent.ACTION_DRAG_ENDED)
        BrowserPages.settleUntil { File(dest, "note.txt").length() == 7L }
        assertEquals("dragged", File(dest, "note.txt").readText())
        assertEquals("dragged", source.readText())
    }

    @Test
    fun holdingAChosenFileAgainDragsItOutToOtherApps() {
        val dir = File(Environment.getExternalStorageDirectory(), "Out").apply { mkdirs() }
        File(dir, "plan.txt").writeText("plan text")
        val activity = BrowserPages.openFolder(dir)
        val page = BrowserPages.find<FileBrowserFragment>(activity)
        // A long press chooses the file; holding it again lifts it out of the list.
        BrowserPages.tap(page.getRecyclerView()!!, 0, holdMs = 1000)
        BrowserPages.tap(page.getRecyclerView()!!, 0, holdMs = 1000)
        BrowserPages.settle(40)
        // The drag the window started carries the file's URI, which the receiving app reads.
        val uri = ShadowWindowManagerGlobal.getLastDragClipData()!!.getItemAt(0).uri
        assertEquals("plan text", RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theShadowOfOneOrThreeDraggedFilesIsHighEnoughToShowTheirRows() {
        val dir = File(Environment.getExternalStorageDirectory(), "Out").apply { mkdirs() }
        (1..3).forEach { File(dir, "plan$it.txt").writeText("plan") }
        var row = 0
        // The drawn height of the shadow of a drag of the first [count] files, lifted by holding the first again.
        fun shadowHeight(count: Int): Int {
            val activity = BrowserPages.openFolder(dir)
            val list = BrowserPages.find<FileBrowserFragment>(activity).getRecyclerView()!!
            BrowserPages.tap(list, 0, holdMs = 1000)
            (1 until count).forEach { BrowserPages.forgetEarlierTaps(); BrowserPages.tap(list, it) }
            BrowserPages.forgetEarlierTaps()
            BrowserPages.tap(list, 0, holdMs = 1000)
            BrowserPages.settle(40)
            row = list.getChildAt(0).height
            val builder = checkNotNull(DragUtils.dragInfo) { "no drag started" }
            val decor = activity.window.decorView
            decor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setX(decor.width / 2f).setY(decor.height / 2f).setLocalState(DragUtils.dragFirstPath).build())
            // The system draws the shadow at the size the builder gives.
            val size = Point().also { builder.onProvideShadowMetrics(it, Point()) }
            val shadow = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
            builder.onDrawShadow(Canvas(shadow))
            DragUtils.resetDragState()
            val rows = (0 until shadow.height).filter { y -> (0 until shadow.width).any { x -> shadow.getPixel(x, y) ushr 24 != 0 } }
            return if (rows.isEmpty()) 0 else rows.last() - rows.first() + 1
        }
        // One file's card is as high as its row; three files' stacked cards at least half a row.
        val one = shadowHeight(1)
        assertTrue("$one of a $row px row", one >= row)
        val three = shadowHeight(3)
        assertTrue("$three of a $row px row", three >= row / 2)
    }
}
