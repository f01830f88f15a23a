package com.oplus.dropdrag

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.dropdrag.base.SelectionViewHolder
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A list wired the way the selection pages wire theirs (RecycleSelectionBuilder with the default key
 * provider and details lookup): a long press enters selection mode on the pressed row, then taps
 * with a finger or a mouse select and deselect rows.
 * Moves to the program's start once the selection pages compile.
 */
@RunWith(RobolectricTestRunner::class)
class ListSelectionTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The page's side: its selection mode and selected keys. */
    private class PageSelection : SelectionDelegate<Int>() {
        var selectMode = false
        val selected = ArrayList<Int>()
        override fun deselectItems(keys: ArrayList<Int>) = selected.removeAll(keys.toSet())
        override fun selectItems(keys: ArrayList<Int>): Boolean {
            keys.filterNot { it in selected }.forEach { selected.add(it) }
            return true
        }
        override fun canDragDrop() = false
        override fun getSelectionList(): List<Int> = selected
        override fun isInSelectMode() = selectMode
        override fun isItemSelected(key: Int) = key in selected
        override fun enterSelectionMode(key: Int): Boolean {
            selectMode = true
            selected.add(key)
            return true
        }
    }

    private class Row(view: View) : SelectionViewHolder<Int>(view) {
        private var key = -1
        init {
            mDetails = object : ItemDetailsLookup.ItemDetails<Int>() {
                override fun getPosition() = bindingAdapterPosition
                override fun getSelectionKey() = key
                override fun inSelectionHotspot(e: MotionEvent) = false
                override fun inDragRegion(e: MotionEvent) = false
                override fun isClickArea(e: MotionEvent) = true
                override fun canLongPressOrClick() = true
            }
        }
        override fun isInDragRegion(event: MotionEvent) = false
        override fun isInSelectRegion(event: MotionEvent) = false
        override fun updateKey(key: Int) {
            this.key = key
        }
    }

    private lateinit var list: RecyclerView
    private val page = PageSelection()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<Row>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    Row(TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) })
                override fun onBindViewHolder(holder: Row, position: Int) = holder.updateKey(position * 10)
                override fun getItemCount() = 5
            }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list, FrameLayout.LayoutParams(400, 800)) })
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
    }

    /** Wires the list as a page does; a page letting the user choose one row passes false. */
    private fun wire(multiple: Boolean = true) {
        RecycleSelectionBuilder("list", list, page, DefaultKeyProvider(list), DefaultDetailsLookup(list))
            .withSelectMode(multiple).build()
    }

    private fun touch(row: Int, toolType: Int, holdMs: Long = 0) {
        val y = row * 100f + 50f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, y, toolType))
        if (holdMs > 0) ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS)
        list.dispatchTouchEvent(event(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, y, toolType))
        ShadowLooper.idleMainLooper()
    }

    private fun event(downTime: Long, time: Long, action: Int, y: Float, toolType: Int): MotionEvent {
        val props = MotionEvent.PointerProperties().apply { id = 0; this.toolType = toolType }
        val coords = MotionEvent.PointerCoords().apply { x = 200f; this.y = y; pressure = 1f; size = 1f }
        return MotionEvent.obtain(downTime, time, action, 1, arrayOf(props), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun longPressEntersSelectionThenTapsToggleRows() {
        wire()
        touch(row = 1, toolType = MotionEvent.TOOL_TYPE_FINGER, holdMs = 1000)
        assertEquals(true, page.selectMode)
        assertEquals(listOf(10), page.selected)

        touch(row = 3, toolType = MotionEvent.TOOL_TYPE_FINGER)
        assertEquals(listOf(10, 30), page.selected)

        touch(row = 1, toolType = MotionEvent.TOOL_TYPE_MOUSE)
        assertEquals(listOf(30), page.selected)
    }

    @Test
    fun singleSelectModeKeepsOnlyTheLastTappedRow() {
        wire(multiple = false)
        touch(row = 1, toolType = MotionEvent.TOOL_TYPE_FINGER, holdMs = 1000)
        assertEquals(listOf(10), page.selected)

        touch(row = 3, toolType = MotionEvent.TOOL_TYPE_FINGER)
        assertEquals(listOf(30), page.selected)
    }
}
