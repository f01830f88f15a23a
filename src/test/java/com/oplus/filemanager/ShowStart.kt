package com.oplus.filemanager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (surefire leaves it out of the plain test run): starts the program
 * from its manifest, the Application and then the launcher activity the manifest names, and writes
 * what the screen shows under target/start/: the view tree as text and a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowStart {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun show() {
        val app = RuntimeEnvironment.getApplication()
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(activityClass, launch).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val root = activity.window.decorView
        if (root.width == 0) {
            root.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val out = File("target/start").apply { mkdirs() }
        val tree = StringBuilder("${app.javaClass.name}\n${activity.javaClass.name} ${(activity as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState}\n")
        dump(root, 0, tree)
        File(out, "view-tree.txt").writeText(tree.toString())
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(tree)
    }

    private fun dump(view: View, depth: Int, out: StringBuilder) {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        out.append("  ".repeat(depth)).append(view.javaClass.name)
            .append(id?.let { " #$it" } ?: "")
            .append(" [${view.left},${view.top},${view.right},${view.bottom}]")
            .append(if (view.visibility == View.VISIBLE) "" else " (hidden)")
            .append(text).append('\n')
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
        }
    }
}
