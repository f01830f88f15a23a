package com.oplus.filebrowser

import android.Manifest
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.media.PrivacyPolicyControllerR
import com.velvatra.common.controller.PrivacyPolicyController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: let the pages' loaders and coroutines finish, find a page, tap a list row. */
object BrowserPages {

    fun settle(rounds: Int = 15) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(40)
    }

    /** Settles until [done] holds (an operation's work ends on other threads), for at most 8 s. */
    fun settleUntil(done: () -> Boolean): Boolean {
        repeat(200) {
            settle(1)
            if (done()) return true
        }
        return false
    }

    /** A fresh process has seen no taps: forget those earlier tests left in the static quick-tap guard. */
    fun forgetEarlierTaps() {
        com.velvatra.common.utils.FileManagerUtils.lastClickTime = -300
        com.velvatra.common.utils.FileManagerUtils.lastClickTime100 = -300
        com.velvatra.common.utils.FileManagerUtils.lastClickTime101 = -300
        com.velvatra.common.utils.FileManagerUtils.lastModelChangeTime = -300
    }

    /** Storage access as the user gives it in the system's settings. */
    fun grantStorage(app: Application = RuntimeEnvironment.getApplication()) =
        shadowOf(app).grantPermissions(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    /**
     * A start after an earlier one where the user agreed to the privacy statement (what the dialog's agree
     * stores) and, with [storage], gave storage access. The in-memory agreement of earlier tests is dropped.
     */
    fun startAgreed(app: Application = RuntimeEnvironment.getApplication(), storage: Boolean = true) {
        if (storage) grantStorage(app)
        PrivacyPolicyControllerR.setShouldShowPolicy(false)
        PrivacyPolicyControllerR.setRequestedAdditionalFunctions(true)
        PrivacyPolicyController.resetAgreed()
    }

    /** The phone's internal storage as a mounted volume (pickers list the volumes). */
    fun mountInternalStorage(context: android.content.Context) {
        val volume = org.robolectric.shadows.StorageVolumeBuilder(
            "emulated;0", android.os.Environment.getExternalStorageDirectory(), "Internal storage",
            android.os.Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED
        ).setIsPrimary(true).setIsEmulated(true).build()
        shadowOf(context.getSystemService(android.os.storage.StorageManager::class.java)).addStorageVolume(volume)
    }

    /** Agrees to the privacy statement the first start shows, as the user does. */
    fun agreePrivacy(activity: android.app.Activity) {
        val agree = activity.getString(com.velvatra.common.FileManagerStringIds.color_runtime_dialog_ok_r)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() ?: return
        if (!dialog.isShowing) return
        views(dialog.window!!.decorView).firstOrNull { (it as? android.widget.TextView)?.text?.toString() == agree }?.performClick()
        settle()
    }

    /** The folder page another app opens on [dir], with room on the volume and the phone's storage mounted; the privacy statement agreed. */
    fun openFolder(dir: java.io.File): FileBrowserActivity {
        forgetEarlierTaps()
        // Copy, delete and extract check for room on the volume first.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        mountInternalStorage(RuntimeEnvironment.getApplication())
        val activity = org.robolectric.Robolectric.buildActivity(FileBrowserActivity::class.java,
            android.content.Intent("oplus.intent.action.filemanager.BROWSER_FILE").putExtra("CurrentDir", dir.absolutePath)).setup().get()
        settle()
        agreePrivacy(activity)
        return activity
    }

    /**
     * Whether [view] draws on screen: its window drawn to a bitmap (GraphicsMode NATIVE) holds dark,
     * opaque pixels (its text) inside the view's bounds.
     */
    fun drawsDark(view: View): Boolean {
        val root = view.rootView
        val bitmap = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return (at[0].coerceAtLeast(0) until (at[0] + view.width).coerceAtMost(bitmap.width)).any { x ->
            (at[1].coerceAtLeast(0) until (at[1] + view.height).coerceAtMost(bitmap.height)).any { y ->
                val c = bitmap.getPixel(x, y)
                android.graphics.Color.alpha(c) == 255 && android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c) < 200
            }
        }
    }

    /** The popup lists shown over the window (a bottom bar's More menu is one), newest last. */
    fun popupLists(): List<android.widget.ListView> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val roots = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        return roots.filterIsInstance<View>().flatMap { views(it) }.filterIsInstance<android.widget.ListView>()
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    inline fun <reified T : Fragment> find(activity: FragmentActivity): T =
        all(activity.supportFragmentManager).filterIsInstance<T>().first()

    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Lays the list out at phone size so its rows exist. */
    fun layout(list: RecyclerView) {
        val root = list.rootView
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width.coerceAtLeast(1080), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height.coerceAtLeast(2000), View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
    }

    /** A finger tap (a long press with [holdMs] 1000) in the middle of the row at [position], the way the selection framework reads it. */
    fun tap(list: RecyclerView, position: Int, holdMs: Long = 50) {
        layout(list)
        val row = checkNotNull(list.findViewHolderForAdapterPosition(position)) { "row $position not laid out" }.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }
}
