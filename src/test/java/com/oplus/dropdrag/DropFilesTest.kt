package com.oplus.dropdrag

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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
}
