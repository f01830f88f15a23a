package com.oplus.dropdrag

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.DragEvent
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.filemanager.VendorOs
import com.oplus.view.OplusView
import com.velvatra.common.dragselection.DefaultDropListener
import com.velvatra.common.dragselection.DragUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.DragEventBuilder
import java.io.File

/**
 * The corner mark of a drag (vendor OS 16): the badge the platform draws at the corner of the drag's shadow.
 * This host's window has no surface, so the test plays the system: it draws the shadow the page hands it and
 * sends the drag's events; the platform's badge call (OplusView) is recorded as the system would draw it.
 */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [CornerMarkVendorOsTest.Platform::class], instrumentedPackages = ["com.oplus.view"])
class CornerMarkVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    /** The platform's badge on the drag shadow: the corner, text and state it is told to draw. */
    @Implements(value = OplusView::class, isInAndroidSdk = false)
    class Platform {
        companion object { var badge: Triple<Point, String?, Int>? = null }

        @Implementation
        fun updateDragShadowBadge(dragInfo: Any?, x: Float, y: Float, text: String?, status: Int, extra: Bundle?) {
            badge = Triple(Point(x.toInt(), y.toInt()), text, status)
        }
    }

    @After
    fun tearDown() {
        DragUtils.resetDragState()
        DefaultDropListener.dataLiveData = null
        BrowserPages.forgetEarlierTaps()
        Platform.badge = null
        stopKoin()
    }

    @Test
    fun aFileDraggedOverAnotherAppThatRefusesItGetsTheRefusedMarkAtItsShadowsCorner() {
        val dir = File(Environment.getExternalStorageDirectory(), "Out").apply { mkdirs() }
        File(dir, "plan.txt").writeText("plan")
        val activity = BrowserPages.openFolder(dir)
        // A long press on the row lifts the file out of the list.
        BrowserPages.tap(BrowserPages.find<FileBrowserFragment>(activity).getRecyclerView()!!, 0, holdMs = 1000)
        val shadowBuilder = checkNotNull(DragUtils.dragInfo) { "no drag started" }
        val decor = activity.window.decorView
        fun drag(action: Int) = decor.dispatchDragEvent(
            DragEventBuilder.newBuilder().setAction(action).setX(decor.width / 2f).setY(decor.height / 2f)
                .setLocalState(DragUtils.dragFirstPath).build()
        )
        // The drag starts; the page asks for its shadow, which the system draws at the size the builder gives.
        drag(DragEvent.ACTION_DRAG_STARTED)
        val size = Point().also { shadowBuilder.onProvideShadowMetrics(it, Point()) }
        val shadow = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888)
        shadowBuilder.onDrawShadow(Canvas(shadow))
        // The finger leaves the window for another app's, which answers that it refuses the file (state 2).
        drag(DragEvent.ACTION_DRAG_EXITED)
        activity.sendBroadcast(Intent("com.oplus.view.DRAGBADGE").putExtra("badge_status", 2))
        repeat(50) { if (Platform.badge?.third != 2) shadowOf(Looper.getMainLooper()).idle() }

        val (corner, text, state) = checkNotNull(Platform.badge) { "the platform was told of no badge" }
        assertEquals(2, state)
        // One file: the mark has no count.
        assertEquals("", text)
        // The mark sits at the top right corner of the card the shadow shows.
        val drawn = (0 until shadow.height).flatMap { y -> (0 until shadow.width).filter { x -> shadow.getPixel(x, y) ushr 24 != 0 }.map { Point(it, y) } }
        assertTrue("the shadow shows nothing", drawn.isNotEmpty())
        assertEquals(Point(drawn.maxOf { it.x } + 1, drawn.minOf { it.y }), corner)
    }
}
