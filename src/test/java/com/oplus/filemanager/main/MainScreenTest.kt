package com.oplus.filemanager.main

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import android.widget.TextView
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.velvatra.common.utils.FileManagerUtils
import org.junit.After
import org.junit.Before
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The main screen from the launcher's start (phone and large screen), and the entries other apps and parts use. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        // Each test starts as a fresh process would: no screen size seen yet by the UI monitor.
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    @After
    fun tearDown() {
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        // The next test's clock starts again: taps and selection-mode changes recorded here must not make its own "too fast".
        com.oplus.filebrowser.BrowserPages.forgetEarlierTaps()
        com.velvatra.common.dragselection.DragUtils.resetDragState()
        remotedevice.RemoteDeviceApi.useMock = false
        stopKoin()
    }

    /** The phone's internal shared storage, mounted. */
    private fun mountPhoneStorage(): File {
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("emulated;0", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
        return root
    }

    private fun launchHome(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** Runs the main looper, and its clock, until [done] holds (work on the IO dispatcher posts back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** [view] and every view under it. */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Every text the views under [view] show. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun grantStorage() {
        BrowserPages.startAgreed()
    }

    /** The category grid's cell titled [title]. */
    private fun categoryCell(activity: MainActivity, title: String): View {
        val grid = activity.findViewById<RecyclerView>(R.id.main_category_recycler_view)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.list_item_title).text.toString() == title }
    }

    /** Where [view] sits on the screen. */
    private fun onScreen(view: View): android.graphics.Rect =
        IntArray(2).also { view.getLocationOnScreen(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    /** The titles of [list]'s cells that show, row by row from the start edge. */
    private fun shownTitles(list: RecyclerView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown && it.width > 0 }
            .sortedWith(compareBy({ onScreen(it).top }, { onScreen(it).left }))
            .map { it.findViewById<TextView>(R.id.list_item_title).text.toString() }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun categoryGridShowsTheCountOfEachCategory() {
        grantStorage()
        mountPhoneStorage()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "a.jpg", "image/jpeg")
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures", "b.png", "image/png")
        MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "c.mp4", "video/mp4")
        MediaStoreRows.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "d.mp4", "video/mp4")
        val activity = launchHome()
        val images = categoryCell(activity, "Images").findViewById<TextView>(R.id.list_item_sub_desc)
        val videos = categoryCell(activity, "Videos").findViewById<TextView>(R.id.list_item_sub_desc)
        assertTrue(waitFor { images.text.toString() == "2" && videos.text.toString() == "2" })
        assertTrue(videos.isShown && videos.width > 0)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun phoneHomeShowsTheCategoriesAndSourcesThreeARow() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        val sources = activity.findViewById<RecyclerView>(R.id.main_source_recycler_view)
        assertTrue(waitFor { shownTitles(sources).containsAll(listOf("Bluetooth", "Download")) })
        for (list in listOf(activity.findViewById<RecyclerView>(R.id.main_category_recycler_view), sources)) {
            // Each row's cells split the screen's width in three, side by side.
            val row = (0 until 3).map { onScreen(list.findViewHolderForAdapterPosition(it)!!.itemView) }
            val third = onScreen(list).width() / 3
            assertEquals(listOf(0, third, 2 * third), row.map { it.left })
            assertEquals(listOf(third, third, third), row.map { it.width() })
        }
    }

    @Test
    fun tappingACategoryOpensItsPage() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        categoryCell(activity, "Audio").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(com.oplus.filemanager.category.audiovideo.ui.CategoryAudioActivity::class.java.name, started.component?.className)
        assertEquals(2, started.getIntExtra("CATEGORY_TYPE", -1))
    }

    @Test
    fun attachedUsbDeviceOpensTheHome() {
        val app = RuntimeEnvironment.getApplication()
        android.provider.Settings.Global.putInt(app.contentResolver, "device_provisioned", 1)
        // No home is open (earlier tests in this sandbox leave theirs undestroyed).
        MainActivity::class.java.getDeclaredField("runningInstances").apply { isAccessible = true }.setInt(null, 0)
        val usb = Robolectric.buildActivity(com.oplus.filemanager.main.ui.UsbAttachedActivity::class.java,
            Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED")).create().get()
        val started = shadowOf(usb).nextStartedActivity
        assertTrue(started.component!!.className.endsWith("MainActivity"))
        assertTrue(usb.isFinishing)
    }

    @Test
    fun recycleBinEntryWithoutPrivacyPasswordOpensTheBin() {
        grantStorage()
        val entry = Robolectric.buildActivity(com.oplus.filemanager.main.ui.TransitionActivity::class.java, Intent()).setup().get()
        assertTrue(waitFor { entry.isFinishing })
        assertEquals(com.velvatra.recyclebin.ui.RecycleBinActivity::class.java.name,
            shadowOf(entry).nextStartedActivity.component?.className)
    }

    @Test
    fun remoteMacEntryOpensTheRemoteFilesPage() {
        grantStorage()
        val entry = Robolectric.buildActivity(com.oplus.filemanager.main.ui.TransitionActivity::class.java,
            Intent("oplus.intent.action.filemanager.EXTERNAL_APP")).setup().get()
        assertTrue(entry.isFinishing)
        assertEquals("com.velvatra.superapp.ui.superapp.SuperAppActivity", shadowOf(entry).nextStartedActivity.component?.className)
    }

    private fun homeFragment(activity: MainActivity) =
        activity.getCombineFragment()!!.childFragmentManager.fragments.filterIsInstance<MainCategoryFragment>().single()

    /** Taps the home toolbar's menu item [id], a while after any earlier tap. */
    private fun tapMenu(activity: MainActivity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        assertTrue(homeFragment(activity).toolbar!!.menu.performIdentifierAction(id, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeMenuOpensTheSettings() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        tapMenu(activity, R.id.action_setting)
        assertEquals(com.velvatra.setting.ui.SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** A finger holds [handle] down until its long press, then drags it to the middle of [target] and lets go. */
    private fun drag(list: RecyclerView, handle: View, target: View) {
        val origin = onScreen(list)
        val from = onScreen(handle).let { android.graphics.PointF(it.exactCenterX() - origin.left, it.exactCenterY() - origin.top) }
        val to = onScreen(target).let { android.graphics.PointF(it.exactCenterX() - origin.left, it.exactCenterY() - origin.top) }
        val down = android.os.SystemClock.uptimeMillis()
        val touch = { action: Int, x: Float, y: Float ->
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0))
        }
        touch(android.view.MotionEvent.ACTION_DOWN, from.x, from.y)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        for (step in 1..10) {
            touch(android.view.MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        touch(android.view.MotionEvent.ACTION_UP, to.x, to.y)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun editedCategoryOrderIsKeptForTheNextStart() {
        app.prefs.SharedPrefsHelper.ensureInitialized(RuntimeEnvironment.getApplication())
        app.prefs.SharedPrefsHelper.sharedPreferences.edit().remove("class_item_type").commit()
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        tapMenu(activity, R.id.action_edit)
        // The user drags Images onto Videos by the drag handle the edit mode shows.
        val grid = activity.findViewById<RecyclerView>(R.id.main_category_recycler_view)
        val images = categoryCell(activity, "Images")
        val handle = images.findViewById<View>(R.id.drag_view)
        assertTrue(waitFor { handle.isShown && handle.alpha == 1f && onScreen(images).contains(onScreen(handle)) && !onScreen(handle).isEmpty })
        drag(grid, handle, categoryCell(activity, "Videos"))
        assertEquals(listOf("Videos", "Images"), shownTitles(grid).take(2))
        tapMenu(activity, R.id.finish_edit)
        assertTrue(waitFor { app.prefs.SharedPrefsHelper.sharedPreferences.getString("class_item_type", "").orEmpty().isNotEmpty() })
        val next = launchHome()
        assertEquals(listOf("Videos", "Images"), shownTitles(next.findViewById(R.id.main_category_recycler_view)).take(2))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sideNavigationListsTheSectionsAndOpensTheSelectedOne() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        val side = activity.findViewById<RecyclerView>(R.id.main_recycle_view)
        // Recent, the storages (with the phone's space) and the categories with their counts,
        val sections = listOf(R.string.main_tab_recently, R.string.string_all_files, R.string.string_classification, R.string.string_documents)
        assertTrue(waitFor { texts(side).containsAll(sections.map(activity::getString)) })
        // then the groups of the shortcut folders and of the labels.
        val groups = listOf(activity.getString(R.string.string_fast_folder), activity.getString(R.string.menu_file_list_label))
        assertTrue(waitFor { sideViews(activity).filterIsInstance<TextView>().map { it.text.toString() }.toSet().containsAll(groups) })
        side.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        val row = views(side).first { it.id == R.id.option_title && (it as TextView).text.toString() == "Documents" }.parent as View
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        row.performClick()
        assertTrue(waitFor { activity.categoryType == 3 })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun recentPageListsFilesChangedLately() {
        grantStorage()
        mountPhoneStorage()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Download", "chart.png", "image/png")
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera", "photo.jpg", "image/jpeg")
        val activity = launchHome()
        val names = {
            activity.findViewById<RecyclerView>(R.id.recent_recycle_view)?.adapter
                .let { it as? com.velvatra.common.base.BaseSelectionRecycleAdapter }?.getItems2().orEmpty()
                .filterIsInstance<app.base.BaseFileBean>().mapNotNull { it.displayName }.toSet()
        }
        waitFor { names().size >= 2 }
        assertEquals(setOf("chart.png", "photo.jpg"), names())
    }

    @Test
    fun otherPartsOpenAPageOfTheHomeThroughTheMainComponent() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        assertTrue(com.oplus.filemanager.action.MainAction.startFragment(activity, 1001, android.os.Bundle()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1001, activity.categoryType)
        assertTrue(activity.getPreviewFragment()!!.javaClass.simpleName.startsWith("RecycleBin"))
    }

    /** Mounts a removable volume [id] at [path] with [blocks] of which [free] are free; the home's card [card] shows it with its space in [desc]. */
    private fun assertRemovableCardShowsItsSpace(id: String, path: String, blocks: Int, free: Int, card: Int, desc: Int) {
        grantStorage()
        mountPhoneStorage()
        val root = File(path).apply { mkdirs() }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder(id, root, id, Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build()
        )
        ShadowStatFs.registerStats(root, blocks, free, free)
        val activity = launchHome()
        val text = activity.findViewById<TextView>(desc)
        waitFor { text.text.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(card).visibility)
        assertEquals(FileManagerUtils.formatByteSize(free * 4096L) + " / " + FileManagerUtils.formatByteSize(blocks * 4096L), text.text.toString())
    }

    @Test
    fun sdCardCardShowsTheMountedCard() =
        assertRemovableCardShowsItsSpace("public:179,1", "/storage/1234-ABCD", 2000, 500, R.id.sd_card_storage, R.id.sd_card_storage_space_desc)

    /** A USB drive (a SCSI-class disk, "public:8,N") plugged in through OTG. */
    @Test
    fun usbDriveCardShowsTheDriveSpace() =
        assertRemovableCardShowsItsSpace("public:8,1", "/storage/0A1B-2C3D", 4000, 1000, R.id.otg_storage, R.id.otg_external_storage_space_desc)

    /** The large-screen home listing the recent image chart.png (and the images [more] beside it), and chart.png's row, a while after any earlier tap. */
    private fun recentChartRow(vararg more: String): Pair<MainActivity, View> {
        grantStorage()
        mountPhoneStorage()
        MediaStoreRows.install()
        for (name in listOf("chart.png") + more) MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Download", name, "image/png")
        val activity = launchHome()
        val list = { activity.findViewById<RecyclerView>(R.id.recent_recycle_view) }
        assertTrue(waitFor { views(list()).any { it is TextView && it.text.toString() == "chart.png" } })
        val row = views(list()).first { it is TextView && it.text.toString() == "chart.png" }
            .let { view -> generateSequence(view) { it.parent as? View }.first { it.parent === list() } }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        return activity to row
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun tappingARecentFileOpensIt() {
        // A gallery app that views images.
        val gallery = android.content.ComponentName("com.example.gallery", "com.example.gallery.Viewer")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(gallery)
            addIntentFilterForActivity(gallery, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("image/*")
                addDataScheme("content")
                addDataScheme("file")
            })
        }
        val (activity, row) = recentChartRow()
        // The user taps the row on the screen, beside the side pane.
        val at = onScreen(row)
        val down = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, action, at.exactCenterX(), at.exactCenterY(), 0))
        }
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The gallery gets the image's media row.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("content://media/external/images/media/1", opened.data.toString())
    }

    /** The side pane and the detail pane as they show: each pane's place on the screen. */
    private fun panes(activity: MainActivity) =
        onScreen(activity.findViewById(R.id.fragment_container_view_master)) to onScreen(activity.findViewById(R.id.fragment_container_view_detail_container))

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun largeScreenShowsTheSidePaneBesideTheDetailUndimmed() {
        grantStorage()
        mountPhoneStorage()
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Download", "chart.png", "image/png")
        val activity = launchHome()
        // The 360 dp side pane at the start edge, the detail pane filling the rest of the screen.
        assertTrue(waitFor { panes(activity).second.left == 360 })
        val name = { views(activity.findViewById(R.id.recent_recycle_view)).firstOrNull { it is TextView && it.isShown && it.text.toString() == "chart.png" } }
        assertTrue(waitFor { name() != null })
        assertEquals(android.graphics.Rect(0, 0, 360, 800), panes(activity).first)
        assertEquals(android.graphics.Rect(360, 0, 1280, 800), panes(activity).second)
        // Drawn, the detail pane's empty lower part is the window's background: nothing dims it.
        val decor = activity.window.decorView
        val screen = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
        decor.draw(android.graphics.Canvas(screen))
        val background = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        decor.background.apply { setBounds(0, 0, 1, 1) }.draw(android.graphics.Canvas(background))
        assertEquals(Integer.toHexString(background.getPixel(0, 0)), Integer.toHexString(screen.getPixel(1000, 700)))
        // The recent page's title and its file's name are drawn, dark on the light page, beside the side pane.
        val darkColumns = { at: android.graphics.Rect ->
            (at.left until at.right).filter { x -> (at.top until at.bottom).any { y -> android.graphics.Color.luminance(screen.getPixel(x, y)) < 0.3f } } }
        val title = onScreen(activity.findViewById(R.id.collapsingToolbarLayout)).apply { right = centerX() }
        assertTrue(darkColumns(title).let { it.isNotEmpty() && it.first() >= 360 && it.last() - it.first() > 50 })
        assertTrue(darkColumns(onScreen(name()!!)).let { it.isNotEmpty() && it.first() >= 360 })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun unfoldedFoldableShowsTheSidePane() {
        grantStorage()
        mountPhoneStorage()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_HINGE_ANGLE, true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        // Folded, the phone page fills the screen; the side pane is not on it.
        assertTrue(waitFor { activity.findViewById<View>(R.id.main_category_recycler_view)?.isShown == true })
        assertTrue(panes(activity).first.right <= 0 || !activity.findViewById<View>(R.id.fragment_container_view_master).isShown)
        // The user unfolds it: the window grows to the inner screen.
        RuntimeEnvironment.setQualifiers("w900dp-h1000dp-xhdpi")
        controller.configurationChange(android.content.res.Configuration(app.resources.configuration))
        assertTrue(waitFor { panes(activity).let { (side, detail) -> side.left == 0 && side.width() > 0 && detail.left == side.right } })
        assertTrue(activity.findViewById<View>(R.id.fragment_container_view_master).isShown)
        // As on a large screen's start, the detail beside the side pane is the recent page, not the phone's category grid.
        val recent = { activity.findViewById<View>(R.id.recent_recycle_view) }
        assertTrue(waitFor { recent()?.isShown == true && activity.findViewById<View>(R.id.main_category_recycler_view)?.isShown != true })
        val (side, detail) = panes(activity)
        assertEquals(side.right, onScreen(recent()).left)
        assertEquals(detail.right, onScreen(recent()).right)
        // The side pane's Recent row is drawn chosen: its highlight, not the window's background, behind the row's end.
        val title = activity.findViewById<View>(R.id.fragment_container_view_master).let { views(it) }
            .first { it is TextView && it.text.toString() == activity.getString(R.string.main_tab_recently) }
        val decor = activity.window.decorView
        val screen = android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888)
        decor.draw(android.graphics.Canvas(screen))
        val background = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        decor.background.apply { setBounds(0, 0, 1, 1) }.draw(android.graphics.Canvas(background))
        assertTrue(background.getPixel(0, 0) != screen.getPixel(side.right - 40, onScreen(title).centerY()))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun backGestureAtTheStorageRootReturnsToTheHome() {
        grantStorage()
        mountPhoneStorage()
        // As android:enableOnBackInvokedCallback would (this machine's aapt knows Android 10's attributes only).
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.javaClass.getMethod("setEnableOnBackInvokedCallback", Boolean::class.javaPrimitiveType).invoke(app.applicationInfo, true)
        val activity = launchHome()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        activity.findViewById<View>(R.id.phone_storage).performClick()
        val grid = { activity.findViewById<View>(R.id.main_category_recycler_view) }
        assertTrue(waitFor { activity.categoryType == 1006 && grid()?.isShown != true })
        // The user swipes back at the storage root: the page takes the gesture and the home shows again.
        val proxy = activity.onBackInvokedDispatcher
        val window = proxy.javaClass.getDeclaredField("mActualDispatcher").apply { isAccessible = true }.get(proxy)!!
        (window.javaClass.getMethod("getTopCallback").invoke(window) as android.window.OnBackInvokedCallback).onBackInvoked()
        assertTrue(waitFor { grid()?.isShown == true && onScreen(grid()!!).width() == 822 })
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun phoneStorageCardShowsFreeAndTotalSpace() {
        val root = mountPhoneStorage()
        ShadowStatFs.registerStats(root, 1000, 250, 250)
        val activity = launchHome()
        val desc = activity.findViewById<TextView>(R.id.phone_storage_space_desc)
        waitFor { desc.text.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.phone_storage).visibility)
        assertEquals(
            FileManagerUtils.formatByteSize(250L * 4096) + " / " + FileManagerUtils.formatByteSize(1000L * 4096),
            desc.text.toString()
        )
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun remoteDeviceCardListsTheComputersAndOpensOne() {
        grantStorage()
        mountPhoneStorage()
        // The remote-device service's mock lists three computers signed in to the same account.
        remotedevice.RemoteDeviceApi.useMock = true
        val activity = launchHome()
        val card = activity.findViewById<View>(R.id.remote_device)
        val names = { views(card).filter { it.id == R.id.remote_device_name && it.isShown && it.width > 0 }.map { (it as TextView).text.toString() } }
        assertTrue(waitFor { names() == listOf("小欧的macbook", "小欧2的macbook", "小欧3的macbook") })
        // A tap on the first computer's card opens its files.
        views(card).first { it.id == R.id.main_remote_device_item }.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(com.oplus.filemanager.category.remotedevice.CategoryRemoteFileActivity::class.java.name, started.component?.className)
        assertEquals("test_remote_device_id_kadacadcfdaddfcllsd", started.getStringExtra("P_REMOTE_DEVICE_ID"))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sideNavigationHoldsTheOperationsCard() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        val side = activity.findViewById<RecyclerView>(R.id.main_recycle_view)
        // The card's slot at the top of the side list gets the operations card view once.
        assertTrue(waitFor { views(side).any { it.id == R.id.cdp_container && (it as ViewGroup).getChildAt(0) is com.oplus.questionnaire.CdpView } })
    }

    /** The large-screen home with a recent image, held down (a long press) on its row: it is selected and its drag begins. */
    private fun holdRecentFile(): MainActivity {
        val (activity, row) = recentChartRow()
        val list = row.parent as RecyclerView
        com.oplus.filebrowser.BrowserPages.tap(list, list.getChildAdapterPosition(row), holdMs = 1000)
        return activity
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun deletedRecentFileLeavesTheListAndTheSelection() {
        // The recycle bin the delete moves files to, and room on the volume.
        com.velvatra.common.RecycleStore.storeRecycleDirectory(null)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(com.velvatra.recyclebin.db.RecycleProvider::class.java)
            .create(app.packageManager.getProviderInfo(android.content.ComponentName(app, com.velvatra.recyclebin.db.RecycleProvider::class.java), 0))
        val activity = holdRecentFile()
        val bar = activity.findViewById<View>(R.id.navigation_tool_for_child)
        assertTrue(waitFor { bar.isShown })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        (bar as com.garberex.appcompat.material.navigation.NavigationBarView).menu.performIdentifierAction(com.velvatra.common.IdResources.navigation_delete, 0)
        // The user confirms the move to the bin.
        assertTrue(waitFor { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().any { it.isShowing } })
        org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last { it.isShowing }
            .getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(waitFor { !File(Environment.getExternalStorageDirectory(), "Download/chart.png").exists() })
        // The page no longer shows the file and leaves selection mode: its bottom bar goes.
        val list = activity.findViewById<RecyclerView>(R.id.recent_recycle_view)
        assertTrue(waitFor { views(list).none { it is TextView && it.isShown && it.text.toString() == "chart.png" } && !bar.isShown })
    }

    /** Two recent images of one folder: the user holds one and taps the other. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun recentFilesOfOneFolderHeldAndTappedShowTheirBoxesTicked() {
        val (_, row) = recentChartRow("plan.png")
        val list = row.parent as RecyclerView
        BrowserPages.tap(list, list.getChildAdapterPosition(row), holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        val plan = views(list).first { it is TextView && it.text.toString() == "plan.png" }
            .let { view -> generateSequence(view) { it.parent as? View }.first { it.parent === list } }
        BrowserPages.tap(list, list.getChildAdapterPosition(plan))
        // With two selected, both images' boxes show ticked.
        val ticked = views(list).filterIsInstance<android.widget.CompoundButton>().filter { it.isShown && it.isChecked && it.width > 0 }
        assertEquals(2, ticked.size)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun heldRecentFileIsDraggedOut() {
        holdRecentFile()
        // The drag leaves the recent page (its fragment id 1003) for other windows and apps.
        assertTrue(waitFor { com.velvatra.common.dragselection.DragUtils.dragFirstPath == "drag_from_fragment_1003" })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun heldRecentFileIsSentFromTheBottomBar() {
        val activity = holdRecentFile()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        val bar = activity.findViewById<com.garberex.appcompat.material.navigation.NavigationBarView>(R.id.navigation_tool_for_child)
        bar.menu.performIdentifierAction(com.velvatra.common.IdResources.navigation_send, 0)
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun heldRecentFileTitlesThePageWithTheCountAboveTheList() {
        val activity = holdRecentFile()
        // The bar's title reads the count selected, drawn beside the side pane.
        val bar = activity.findViewById<ViewGroup>(R.id.collapsingToolbarLayout)
        val title = { views(bar).filterIsInstance<com.garberex.appcompat.toolbar.COUIToolbar>().single().titleView }
        val selected = activity.resources.getQuantityString(R.plurals.mark_selected_items_new, 1, 1)
        assertTrue(waitFor { title()?.text?.toString() == selected })
        assertTrue(title()!!.width > 50 && onScreen(title()!!).left >= 360 && BrowserPages.drawsDark(title()!!))
        // The list's first row, the day's group, sits right below the bar and its search entry, with no band between.
        val list = activity.findViewById<RecyclerView>(R.id.recent_recycle_view)
        val gap = onScreen(list.getChildAt(0)).top - onScreen(activity.findViewById(R.id.searchView)).bottom
        assertTrue("gap $gap", gap in 0..24)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun tapOnTheRecentPagesSearchEntryOpensTheSearch() {
        val (activity, _) = recentChartRow()
        val entry = onScreen(activity.findViewById(R.id.searchView))
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, entry.exactCenterX(), entry.exactCenterY(), 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GlobalSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun recentPagesSearchEntryReadsItsHintWithoutCancel() {
        val (activity, _) = recentChartRow()
        val entry = activity.findViewById<com.oplus.filemanager.main.view.SearchEntryView>(R.id.searchView)
        // The field reads "Search" across the entry; no Cancel shows beside it.
        val field = entry.searchEditText
        assertEquals(activity.getString(android.R.string.search_go), field.hint?.toString())
        assertTrue(field.isShown && onScreen(field).left >= 360 && onScreen(field).right == onScreen(entry).right - entry.paddingEnd)
        val cancel = activity.getString(android.R.string.cancel)
        assertTrue(views(entry).none { it is TextView && it.isShown && it.text.toString() == cancel })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun scrolledSidePaneIsTitledByItsToolbarAlone() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        val side = activity.findViewById<RecyclerView>(R.id.main_recycle_view)
        assertTrue(waitFor { texts(side).contains(activity.getString(R.string.string_documents)) })
        // The user scrolls the side list: the toolbar shows the small title, the large one leaves the rows.
        side.scrollBy(0, 400)
        shadowOf(Looper.getMainLooper()).idle()
        val small = sidePane(activity).toolbar!!.titleView!!
        assertTrue(small.isShown && small.width > 0)
        assertEquals(0f, activity.findViewById<View>(R.id.main_title).alpha)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-night")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun largeHomeAtNightDrawsItsTextsLightOnDark() {
        val (activity, row) = recentChartRow()
        val toolbar = sidePane(activity).toolbar!!
        val search = views(toolbar).filterIsInstance<TextView>().single { it.text == "Search" && it.isShown && it.width > 0 }
        val name = views(row).filterIsInstance<TextView>().single { it.text.toString() == "chart.png" }
        val count = views(activity.findViewById(R.id.main_recycle_view)).first { it.id == R.id.option_title && (it as TextView).text.toString() == "Photos" }
            .let { (it.parent as View).findViewById<TextView>(R.id.option_subtitle) }
        // The count shows once the category's files are counted.
        assertTrue(waitFor { count.isShown && count.width > 0 && count.height > 0 })
        // The side pane's bar, the recent file's card and the side pane's row are drawn dark behind their light
        // texts (the search, the file's name, the category's count).
        assertLightOnDark(activity, search, name, count)
    }

    /** Each of [texts] shows, light on the colour most drawn in its box (dark) when the window is drawn. */
    private fun assertLightOnDark(activity: MainActivity, vararg texts: TextView) {
        val root = activity.window.decorView
        val screen = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
            .also { root.draw(android.graphics.Canvas(it)) }
        val light = { c: Int -> (android.graphics.Color.red(c) * 3 + android.graphics.Color.green(c) * 6 + android.graphics.Color.blue(c)) / 10 }
        for (text in texts) {
            val at = IntArray(2).also { text.getLocationInWindow(it) }
            val behind = (0 until text.width).flatMap { x -> (0 until text.height).map { y -> screen.getPixel(at[0] + x, at[1] + y) } }
                .groupingBy { it }.eachCount().maxBy { it.value }.key
            assertTrue("${text.text}", text.isShown && text.width > 0 && light(behind) < 80 && light(text.currentTextColor) - light(behind) > 100)
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-night")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun pagesBesideTheSidePaneAtNightDrawTheirRowsGroupsAndPathLightOnDark() {
        grantStorage()
        File(mountPhoneStorage(), "Docs").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Docs/inner.txt").writeText("x")
        MediaStoreRows.install()
        MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "notes.txt", "text/plain")
        val activity = launchHome()
        val detail = activity.findViewById<View>(R.id.fragment_container_view_detail_container)
        val shown = { text: String -> views(detail).filterIsInstance<TextView>().firstOrNull { it.isShown && it.width > 0 && it.text.toString() == text } }
        // The Documents page: its day's group and the file's row.
        val side = activity.findViewById<RecyclerView>(R.id.main_recycle_view)
        assertTrue(waitFor { "Documents" in texts(side) })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        (views(side).first { it is TextView && it.text.toString() == "Documents" }.parent as View).performClick()
        assertTrue(waitFor { shown("Today") != null && shown("notes.txt") != null })
        assertLightOnDark(activity, shown("Today")!!, shown("notes.txt")!!)
        // All files, opened into its folder Docs: the folder's row and the path bar's crumb back to All files.
        activity.findViewById<View>(R.id.side_phone_storage).performClick()
        val page = { BrowserPages.all(activity.supportFragmentManager).filterIsInstance<com.oplus.filebrowser.FileBrowserFragment>().firstOrNull() }
        assertTrue(waitFor { page()?.getFileList()?.any { it.displayName == "Docs" } == true && shown("Docs") != null })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        BrowserPages.tap(page()!!.getRecyclerView()!!, page()!!.getFileList()!!.indexOfFirst { it.displayName == "Docs" })
        assertTrue(waitFor { shown("inner.txt") != null && shown("All files") != null })
        assertLightOnDark(activity, shown("inner.txt")!!, shown("All files")!!)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun usbDriveIsNamedExternalStorageInTheSidePaneAndThePathBar() {
        grantStorage()
        mountPhoneStorage()
        val drive = File(Environment.getExternalStorageDirectory().parentFile, "USB-1").apply { mkdirs() }
        File(drive, "a.txt").writeText("x")
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("public:8,1", drive, "USB-1", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsEmulated(false).setIsRemovable(true).build()
        )
        val activity = launchHome()
        val row = activity.findViewById<View>(R.id.side_sd_card_storage)
        assertTrue(waitFor { row.isShown && "External storage" in texts(row) })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        row.performClick()
        // The drive's page: its path bar names it the same, and nothing on the screen calls it an SD card.
        val detail = activity.findViewById<View>(R.id.fragment_container_view_detail_container)
        assertTrue(waitFor { views(detail).any { it is TextView && it.isShown && it.text.toString() == "External storage" } })
        assertTrue(views(activity.window.decorView).none { it is TextView && it.isShown && it.text.toString() == "SD card" })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sidePanesLabelsGroupEndsWithTheNewLabelRow() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        // The add row reads as the dialog it opens (its field shows the name as text or, empty, as its hint).
        val newLabel = { view: View -> view is TextView && view.isShown && view.width > 0 && "New label" in listOf(view.text.toString(), view.hint?.toString()) }
        assertTrue(waitFor { sideViews(activity).any(newLabel) })
    }

    /** The cloud app's status provider: its cloud drive module is supported here. */
    class CloudStatusProvider : android.content.ContentProvider() {
        override fun call(method: String, arg: String?, extras: android.os.Bundle?) =
            android.os.Bundle().apply { if (method == "get_cloud_status" && extras?.getString("module") == "cloud_disk") putInt(extras.getString("key"), 1) }
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun cloudDriveCardShowsWhenTheCloudAppSupportsIt() {
        grantStorage()
        mountPhoneStorage()
        // The cloud app, a system app, answers that its cloud drive is there.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.heytap.cloud"
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.heytap.cloud"; flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM }
        })
        Robolectric.setupContentProvider(CloudStatusProvider::class.java, "ocloudstatus")
        val activity = launchHome()
        assertTrue(waitFor { activity.findViewById<View>(R.id.cloud_disk_storage).visibility == View.VISIBLE })
    }

    /** The large screen's side navigation pane. */
    private fun sidePane(activity: MainActivity) =
        BrowserPages.all(activity.supportFragmentManager).filterIsInstance<com.oplus.filemanager.parentchild.ui.MainParentFragment>().single()

    /** The side pane's rows from its end to its start, each scrolled into view. */
    private fun sideViews(activity: MainActivity): Sequence<View> {
        val side = activity.findViewById<RecyclerView>(R.id.main_recycle_view)
        return (side.adapter!!.itemCount - 1 downTo 0).asSequence().flatMap { position ->
            side.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            views(side)
        }
    }

    /** The side list's source row titled [title], if it shows one. */
    private fun sideRow(activity: MainActivity, title: String): View? =
        sideViews(activity).firstOrNull { it.id == R.id.option_title && (it as TextView).text.toString() == title }
            ?.let { view -> generateSequence(view) { it.parent as? View }.first { it.findViewById<View>(R.id.switch_widget) != null } }

    /** Taps the side pane toolbar's menu item [id], a while after any earlier tap. */
    private fun tapSideMenu(activity: MainActivity, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        assertTrue(sidePane(activity).toolbar!!.menu.performIdentifierAction(id, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun sourceSwitchedOffInTheSideEditModeStaysHiddenAfterRestarts() {
        grantStorage()
        mountPhoneStorage()
        val activity = launchHome()
        assertTrue(waitFor { sideRow(activity, "Download") != null })
        // The user switches the Download source off in edit mode and leaves it.
        tapSideMenu(activity, R.id.action_edit)
        sideRow(activity, "Download")!!.findViewById<com.garberex.appcompat.couiswitch.COUISwitch>(R.id.switch_widget).isChecked = false
        tapSideMenu(activity, R.id.finish_edit)
        var next = activity
        // The choice outlives more than one start (each start reads the sources again and writes them back).
        repeat(2) {
            next = launchHome()
            assertTrue(waitFor { sideRow(next, "Bluetooth") != null })
            assertEquals(null, sideRow(next, "Download"))
        }
        // In edit mode it is listed, switched off, so it can be switched on again.
        tapSideMenu(next, R.id.action_edit)
        assertTrue(waitFor { sideRow(next, "Download") != null })
        assertTrue(!sideRow(next, "Download")!!.findViewById<com.garberex.appcompat.couiswitch.COUISwitch>(R.id.switch_widget).isChecked)
    }
}
