package com.oplus.filemanager.category.remotedevice

import com.oplus.filemanager.pcconnect.DevicePrograms
import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.filebrowser.FileBrowserLauncher
import app.compat2.StoragePathCompat
import app.filemanager.service.FileOperations
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkInfo
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.remotedevice.disconect.SafeWorkManagerInit
import com.oplus.filemanager.cardwidget.activity.OpenDeeplinkActivity
import com.oplus.filemanager.category.remotedevice.download.DownloadActivity
import com.oplus.filemanager.category.remotedevice.download.monitor.DownloadNotifyMonitor
import com.oplus.filemanager.category.remotedevice.download.service.DownloadRemoteFileService
import com.oplus.filemanager.category.remotedevice.download.service.RemoteFileDownloadDispatcher
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.velvatra.common.MyApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import remotedevice.RemoteDeviceApi
import java.io.File
import android.graphics.Bitmap
import android.os.Bundle
import app.base.RemoteFileBean
import com.bumptech.glide.Glide
import com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface
import com.oplus.remotecontrol.remotecontrolsdk.bean.ThumbnailResult
import com.oplus.remotecontrol.remotecontrolsdk.callback.IThumbnailListCallback
import java.io.ByteArrayOutputStream
import java.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filemanager.R
import com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileManagerUtils
import android.os.SystemClock
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Config
import com.garberex.appcompat.edittext.COUICardSingleInputView
import com.garberex.appcompat.edittext.COUIInputView
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteDeviceInternal
import com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback
import com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener
import com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback
import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal

/** Remote device jobs, reached from the program's start (its manifest and Koin modules). */
@RunWith(RobolectricTestRunner::class)
class RemoteDeviceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The id of the mock device that is connected. */
    private val mockPc = "test_remote_device_id_kadacadcfdaddfcllsd"

    /** The phone has the remote control service (another program); it answers thumbnail requests. */
    @Before
    fun installRemoteControlService() {
        // A fresh process has seen no screen size yet, and has no remote-device manager: drop the one an earlier test's home bound on its own application.
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        for (name in listOf("serviceManager", "deviceCallback")) {
            remotedevice.RemoteDeviceManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(remotedevice.RemoteDeviceManager, null)
        }
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", RemoteControlService(Base64.getEncoder().encodeToString(png.toByteArray())))
    }

    @After
    fun tearDown() {
        RemoteDeviceApi.useMock = false
        stopKoin()
        // The screen state is process-wide: the next test starts from a phone-sized screen again.
        UIConfigMonitor.getInstance().reset()
        UIConfigMonitor.changeScreenState(1)
        BrowserPages.forgetEarlierTaps()
        // A hold on a remote file starts a drag from the computer that the host never ends: the next test starts with none.
        com.velvatra.common.dragselection.MacDragUtil.MacDragState.isDragging = false
        com.velvatra.common.dragselection.DragUtils.resetDragState()
        // A connect leaves the computer linked and its home folder known: the next test starts with neither.
        val field = { name: String -> remotedevice.RemoteDeviceManager::class.java.getDeclaredField(name).apply { isAccessible = true } }
        field("currentLinkDevice").set(remotedevice.RemoteDeviceManager, null)
        (field("userPathCache").get(remotedevice.RemoteDeviceManager) as MutableMap<*, *>).clear()
        // Nor one still counted as connecting.
        remotedevice.RemoteDeviceManager.deviceStatusMap.clear()
    }

    private fun launchHome() = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).also {
        BrowserPages.startAgreed(app, storage = false)
        it.setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun browseRemoteComputerOpensTheConnectedDevicePage() {
        RemoteDeviceApi.useMock = true
        // The phone is online: the remote list is only asked for with a network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val intent = Intent(Intent.ACTION_VIEW)
            .setClassName("com.oplus.filemanager", CategoryRemoteFileActivity::class.java.name)
            .putExtra("P_REMOTE_DEVICE_ID", mockPc)
            .putExtra("P_REMOTE_DEVICE_NAME", "Mock PC")
            .putExtra("P_REMOTE_DEVICE_STATUS", 2)
        val controller = Robolectric.buildActivity(CategoryRemoteFileActivity::class.java, intent).setup()
        val activity = controller.get()
        assertFalse(activity.isFinishing)
        assertTrue(activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        val fragment = activity.supportFragmentManager.findFragmentByTag("remote_fragment_tag")
        assertTrue(fragment is CategoryRemoteFileFragment)
        // The device's root path is looked up, then the mock device's files fill the list.
        val adapter = { CategoryRemoteFileFragment.getFileAdapter(fragment as CategoryRemoteFileFragment) }
        repeat(300) { if ((adapter()?.itemCount ?: 0) == 0) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue((adapter()?.itemCount ?: 0) > 0)
        controller.pause().stop().destroy()
    }

    @Test
    fun mockDeviceAnswersTheProgramsFileOperations() {
        RemoteDeviceApi.useMock = true
        // The program binds FileOperations to RemoteDeviceApi; with useMock the mock device answers.
        val fileOperations = GlobalContext.get().get<FileOperations>()
        val files = fileOperations.queryFiles(mockPc, "/", 0, 50)
        assertTrue(files.isNotEmpty())
        assertEquals(mockPc, fileOperations.settings?.deviceId)
        assertEquals(RemoteDeviceApi, fileOperations)
    }

    @Test
    fun categoryApiOpensTheDevicePageFromHome() {
        RemoteDeviceApi.useMock = true
        val home = launchHome().get()
        GlobalContext.get().get<FileBrowserLauncher>()
            .startFileBrowserActivity(home, mockPc, "Mock PC", 2, 1, false, false)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(CategoryRemoteFileActivity::class.java.name, started.component?.className)
        assertEquals(mockPc, started.getStringExtra("P_REMOTE_DEVICE_ID"))
        assertEquals(2, started.getIntExtra("P_REMOTE_DEVICE_STATUS", 0))
    }

    @Test
    fun leavingHomeStartsTheIdleDisconnectCountdownAndReturningStopsIt() {
        RemoteDeviceApi.useMock = true
        // Room on the phone's storage, so the program can keep its work queue.
        ShadowStatFs.registerStats(StoragePathCompat.getInternalStoragePath(app), 1_000_000, 500_000, 500_000)
        // A fresh process: the home screen is its only screen (earlier runs in this JVM left theirs).
        MyApplication.getExtraList().clear()
        launchHome()
        // The process comes to the front and then goes to the background from the home screen.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        val workManager = SafeWorkManagerInit.getWorkManager()!!
        val disconnect = { workManager.getWorkInfosForUniqueWork("disconnect_remote_mac").get().single().state }
        assertEquals(WorkInfo.State.ENQUEUED, disconnect())

        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        repeat(40) { if (disconnect() != WorkInfo.State.CANCELLED) Thread.sleep(50) }
        assertEquals(WorkInfo.State.CANCELLED, disconnect())
    }

    /** The intent the download page sends when the user taps download, handed to the service. */
    private fun startDownload(saveFolder: File, mock: Boolean = true): ServiceController<DownloadRemoteFileService> {
        RemoteDeviceApi.useMock = mock
        launchHome()
        val start = Intent(app, DownloadRemoteFileService::class.java).setAction("action_start_download")
            .putExtra("P_device_id", mockPc)
            .putStringArrayListExtra("P_PATH_LIST", arrayListOf("/Users/mock_user/report.pdf"))
            .putExtra("P_SIZE_LIST", arrayListOf(4096L))
            .putExtra("P_dest_path", saveFolder.path)
        return Robolectric.buildService(DownloadRemoteFileService::class.java, start).create().startCommand(0, 1)
    }

    @Test
    fun downloadWritesTheFileIntoTheChosenFolderAndPauses() {
        val saveFolder = File(app.filesDir, "Download/Remote").apply { mkdirs() }
        val service = startDownload(saveFolder)
        val target = File(saveFolder, "report.pdf")
        repeat(60) { if (target.length() == 0L) Thread.sleep(50) }
        assertTrue(target.length() > 0)

        val taskId = RemoteFileDownloadDispatcher.currentTask!!.taskId
        service.withIntent(RemoteFileDownloadDispatcher.createPauseIntent(app, mockPc, taskId)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1200)
        val paused = target.length()
        Thread.sleep(1500)
        assertEquals(paused, target.length())
        service.withIntent(RemoteFileDownloadDispatcher.createCancelIntent(app, mockPc, taskId)).startCommand(0, 3)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingTheDownloadNotificationOpensTheDownloadPage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = startDownload(File(app.filesDir, "Download").apply { mkdirs() })
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The progress notification, once it carries the running task's id.
        val tap = {
            notifications.getNotification(2000)?.contentIntent?.let { shadowOf(it).savedIntent }
                ?.takeIf { it.getStringExtra("P_task_id") == RemoteFileDownloadDispatcher.currentTask?.taskId?.toString() }
        }
        repeat(60) { if (tap() == null) Thread.sleep(50) }
        val link = tap()!!
        // The system opens the activity that answers the notification's link; it opens the download page.
        assertEquals(OpenDeeplinkActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val deeplink = Robolectric.buildActivity(OpenDeeplinkActivity::class.java, link).setup().get()
        val page = shadowOf(deeplink).nextStartedActivity
        assertEquals(DownloadActivity::class.java.name, page.component?.className)
        // The download page shows the file being downloaded.
        val download = Robolectric.buildActivity(DownloadActivity::class.java, page).setup().get()
        BrowserPages.settle()
        assertTrue(shownTexts(download.window.decorView).toString(), shownTexts(download.window.decorView).contains("report.pdf"))
        val taskId = RemoteFileDownloadDispatcher.currentTask!!.taskId
        service.withIntent(RemoteFileDownloadDispatcher.createCancelIntent(app, mockPc, taskId)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The remote control service (another program): answers thumbnail requests with one picture. */
    private class RemoteControlService(private val picture: String) : IServiceInterface.Stub() {
        override fun sendCommand(tag: String?, command: String?, deviceId: String?, data: Bundle?): Boolean {
            if (command == "get_remote_file_thumbnails") {
                IThumbnailListCallback.Stub.Proxy().apply { remote = data!!.getBinder("callback_binder") }
                    .onThumbnailsReady(data!!.getStringArrayList("thumbnail_paths")!!.map { ThumbnailResult(picture, it, 0) })
            }
            return true
        }

        override fun sendCommandForResult(tag: String?, command: String?, deviceId: String?, data: Bundle?): Bundle? = null
    }

    @Test
    fun remoteThumbnailComesFromTheRemoteControlService() {
        BrowserPages.grantStorage(app)
        launchHome()
        // A picture row of the remote list, as its view holder hands it to Glide.
        val row = RemoteFileBean().apply { originalPath = "/Users/mock_user/photo.jpg"; path = "/remote_mac/Users/mock_user/photo.jpg" }
        val thumbnail = Glide.with(app).asBitmap().load(row).submit(64, 64)
        repeat(100) { if (!thumbnail.isDone) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(thumbnail.get().width > 0)
    }

    /** Loaded without the disk cache, the thumbnail Glide hands over is the fetched picture itself: it is still drawable. */
    @Test
    fun remoteThumbnailLoadedWithoutTheDiskCacheCanStillBeDrawn() {
        BrowserPages.grantStorage(app)
        launchHome()
        val row = RemoteFileBean().apply { originalPath = "/Users/mock_user/photo.jpg"; path = "/remote_mac/Users/mock_user/photo.jpg" }
        val thumbnail = Glide.with(app).asBitmap().load(row)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).submit(64, 64)
        repeat(100) { if (!thumbnail.isDone) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertFalse(thumbnail.get().isRecycled)
    }

    /** The phone is online: the remote list is only asked for with a network. */
    private fun goOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /** A large screen's home: a tap on the side pane's row of a computer shows its page beside the pane. */
    private fun openFromSidePane(status: Int): Fragment {
        val home = launchHome().get()
        val row = Bundle().apply {
            putString("P_REMOTE_DEVICE_ID", mockPc); putString("P_REMOTE_DEVICE_NAME", "Mock PC"); putInt("P_REMOTE_DEVICE_STATUS", status)
        }
        home.getCombineFragment()!!.setCurrentChildFragment(1010001, row)
        BrowserPages.settle(40)
        return BrowserPages.all(home.supportFragmentManager).filterIsInstance<CategoryRemoteFileFragment>().single()
    }

    private fun shownTexts(root: View) =
        BrowserPages.views(root).filterIsInstance<TextView>().filter { it.isShown && it.width > 0 }.map { it.text.toString() }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun largeScreenRemoteListOpensATappedFolderAndSelectsALongPressedFile() {
        RemoteDeviceApi.useMock = true
        goOnline()
        val page = openFromSidePane(2)
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val names = { (list.adapter as BaseSelectionRecycleAdapter).getItems2().map { (it as BaseFileBean).displayName } }
        repeat(150) { if ("测试文件夹1" !in names()) BrowserPages.settle(2) }
        // Quick repeat taps are dropped by a static timestamp: wait past the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000)))
        BrowserPages.tap(list, names().indexOf("测试文件夹1"))
        // The folder opens: the path bar names it, and its files are listed.
        val pathBar = page.requireView().findViewById<View>(R.id.path_bar)
        repeat(150) { if (shownTexts(pathBar).none { it.contains("测试文件夹1") || it.contains("别名文件夹1") } || "照片.jpg" !in names()) BrowserPages.settle(2) }
        assertTrue(shownTexts(pathBar).toString(), shownTexts(pathBar).any { it.contains("测试文件夹1") || it.contains("别名文件夹1") })

        // A long press on a file selects it: the title counts it.
        BrowserPages.tap(list, names().indexOf("照片.jpg"), 1000)
        val selected = app.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 1, 1)
        assertTrue(shownTexts(page.requireView()).toString(), shownTexts(page.requireView()).contains(selected))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun sidePaneRowOfADeviceNotConnectedShowsTheConnectGuide() {
        // The remote control program supports connecting from here.
        DevicePrograms.install("com.oplus.remotecontrol", metaData = Bundle().apply { putInt("remote_versionCode", 1001) })
        DevicePrograms.install("com.oplus.linker", metaData = Bundle().apply { putInt("support_remote_mac_search_file", 1) })
        val guide = openFromSidePane(1).requireView()
        val connect = guide.findViewById<TextView>(R.id.connect_button)
        assertTrue(connect.isShown && connect.width > 0)
        assertEquals(app.getString(com.velvatra.common.FileManagerStringIds.connect), connect.text.toString())
        val password = guide.findViewById<View>(R.id.device_passwd)
        assertTrue(password.isShown && password.height > 0)
        assertTrue(shownTexts(guide).contains(app.getString(com.velvatra.common.FileManagerStringIds.device_can_be_connected)))
        // The device code and password cards are drawn on their own background, apart from the page beside them.
        val decor = guide.rootView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(android.graphics.Canvas(it)) }
        for (card in listOf(R.id.device_code, R.id.device_passwd).map { guide.findViewById<View>(it) }) {
            val at = IntArray(2).also { card.getLocationInWindow(it) }
            val y = at[1] + card.height / 2
            assertTrue(screen.getPixel(at[0] + card.width - 4, y) != screen.getPixel(at[0] - 4, y))
        }
    }

    /** The remote control service (another program) knowing one computer, not connected: it notes each connect's password. */
    private class ConnectingService(private val pc: String) : IServiceInterface.Stub() {
        val passwords = CopyOnWriteArrayList<String>()
        override fun sendCommand(tag: String?, command: String?, deviceId: String?, data: Bundle?): Boolean {
            when (command) {
                "query_all_devices" -> IDeviceListCallback.Stub.Proxy().apply { remote = data!!.getBinder("callback_binder") }
                    .onDeviceList(1000, listOf(RemoteDeviceInternal(deviceId = pc, name = "Mock PC", deviceState = 1, deviceType = 1, deviceCode = "123456789")))
                "connect_device_pswconnect_file" -> passwords.add(data!!.getString("device_psw"))
            }
            return true
        }

        override fun sendCommandForResult(tag: String?, command: String?, deviceId: String?, data: Bundle?): Bundle? = null
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun passwordEnteredOnTheConnectGuideReachesTheRemoteControlServiceOnConnect() {
        DevicePrograms.install("com.oplus.remotecontrol", metaData = Bundle().apply { putInt("remote_versionCode", 1001) })
        DevicePrograms.install("com.oplus.linker", metaData = Bundle().apply { putInt("support_remote_mac_search_file", 1) })
        val remote = ConnectingService(mockPc)
        DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", remote)
        val page = openFromSidePane(1)
        val guide = page.requireView()
        // The cards show the device code in groups of three and the masked password, in text that can be read.
        assertTrue(shownTexts(guide).toString(), shownTexts(guide).containsAll(listOf("123 456 789", "********")))
        val cards = listOf(R.id.device_code, R.id.device_passwd).map { guide.findViewById<COUICardSingleInputView>(it).editText }
        assertTrue(cards.all { android.graphics.Color.alpha(it.currentTextColor) >= 0x80 })
        // A tap on the password card asks for the password; the user types it in the dialog and confirms.
        val card = guide.findViewById<View>(R.id.device_passwd)
        val at = IntArray(2).also { card.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            page.requireActivity().window.decorView.dispatchTouchEvent(
                MotionEvent.obtain(down, down, action, at[0] + card.width / 2f, at[1] + card.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val input = dialog.findViewById<COUIInputView>(R.id.input_first)!!.editText
        assertTrue(dialog.isShowing && input.isShown && input.width > 0)
        input.setText("secret-pass")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        guide.findViewById<View>(R.id.connect_button).performClick()
        repeat(100) { if (remote.passwords.isEmpty()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(listOf("secret-pass"), remote.passwords)
    }

    @Test
    fun downloadPageOfTwoFilesListsEachOfThem() {
        RemoteDeviceApi.useMock = true
        val home = launchHome().get()
        GlobalContext.get().get<FileBrowserLauncher>().startFileSelection(home, mockPc,
            arrayListOf("/Users/mock_user/report.pdf" to 4096L, "/Users/mock_user/photo.jpg" to 2048L), 78)
        val page = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        BrowserPages.settle()
        val texts = shownTexts(page.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("report.pdf", "photo.jpg")))
        assertTrue(texts.toString(), texts.contains(app.resources.getQuantityString(com.velvatra.common.StringResources.file_count, 2, 2)))
    }

    /** The remote control service (another program) running one download: it notes each command it is sent. */
    private class DownloadingService : IServiceInterface.Stub() {
        val commands = CopyOnWriteArrayList<String>()
        var download: IResultCallback? = null
        override fun sendCommand(tag: String?, command: String?, deviceId: String?, data: Bundle?): Boolean {
            commands.add("$command ${data?.getInt("task_id")}")
            return true
        }

        override fun sendCommandForResult(tag: String?, command: String?, deviceId: String?, data: Bundle?): Bundle? {
            if (command != "download_remote_file") return null
            download = IResultCallback.Stub.Proxy().apply { remote = data!!.getBinder("callback_binder") }
            return Bundle().apply { putInt("task_id", 7) }
        }
    }

    @Test
    fun theFirstDownloadNotificationCarriesTheTaskId() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // As in a fresh process, the download service has not yet shown its progress notification.
        DownloadNotifyMonitor.showProgress = true
        val remote = DownloadingService()
        DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", remote)
        val service = startDownload(File(app.filesDir, "Download").apply { mkdirs() }, mock = false)
        // The remote program gave the download task id 7; no progress has come yet.
        val shown = { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2000) }
        repeat(100) { if (shown() == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("7", shadowOf(shown()!!.contentIntent).savedIntent.getStringExtra("P_task_id"))
        service.withIntent(RemoteFileDownloadDispatcher.createCancelIntent(app, mockPc, 7)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pauseContinueAndCancelOfADownloadReachTheRemoteControlService() {
        val remote = DownloadingService()
        DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", remote)
        val service = startDownload(File(app.filesDir, "Download").apply { mkdirs() }, mock = false)
        val sent = { command: String ->
            repeat(100) { if ("$command 7" !in remote.commands) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
            assertTrue(remote.commands.toString(), "$command 7" in remote.commands)
        }
        repeat(100) { if (RemoteFileDownloadDispatcher.currentTask?.taskId != 7) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }

        service.withIntent(RemoteFileDownloadDispatcher.createPauseIntent(app, mockPc, 7)).startCommand(0, 2)
        sent("pause_download_remote_file")
        // The remote program reports the download paused.
        remote.download!!.onResult("download_remote_file", "download_result", Bundle().apply { putInt("result_code", 2005) })
        shadowOf(Looper.getMainLooper()).idle()
        service.withIntent(RemoteFileDownloadDispatcher.createContinueIntent(app, mockPc, 7)).startCommand(0, 3)
        sent("continue_download_remote_file")
        service.withIntent(RemoteFileDownloadDispatcher.createCancelIntent(app, mockPc, 7)).startCommand(0, 4)
        sent("cancel_download_remote_file")
        assertEquals(listOf("pause_download_remote_file 7", "continue_download_remote_file 7", "cancel_download_remote_file 7"),
            remote.commands.filter { it.contains("_download_remote_file") })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun sidePaneRowOfAnOfflineDeviceShowsTheOfflineNotice() {
        goOnline()
        val page = openFromSidePane(0).requireView()
        val offline = app.getString(com.velvatra.common.FileManagerStringIds.device_offline)
        assertTrue(shownTexts(page).toString(), shownTexts(page).containsAll(listOf(offline, "Refresh")))
        assertFalse(page.findViewById<View>(com.velvatra.common.R.id.sort_entry_view).isShown)
    }

    @Test
    fun connectedComputerReportedRemovedIsNoLongerTheLinkedDevice() {
        remotedevice.RemoteDeviceManager.init(app)
        val field = { owner: Any, name: String -> owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) }
        // The device-change listener the manager hands to the remote control service.
        val changes = field(field(remotedevice.RemoteDeviceManager, "serviceManager"), "deviceListChangeListener") as IDeviceListChangeListener
        val pc = listOf(RemoteDeviceInternal(deviceId = mockPc, name = "Mock PC", deviceState = 2, deviceType = 1, deviceCode = "123456789"))
        changes.onDeviceAdded(pc)
        assertEquals(mockPc, remotedevice.RemoteDeviceManager.currentLinkDevice?.deviceId)
        changes.onDeviceRemoved(pc)
        assertEquals(null, remotedevice.RemoteDeviceManager.currentLinkDevice)
    }

    /** The remote control service (another program) knowing one computer: a connect succeeds, and its home folder holds [home] (names without a dot are folders, each holding report.pdf). */
    private class ConnectedService(private val pc: String, private val acceptsPassword: Boolean = false,
        private val home: List<String> = listOf("report.pdf")) : IServiceInterface.Stub() {
        val folders = CopyOnWriteArrayList<String>()
        private var changes: IDeviceListChangeListener? = null
        private fun device(state: Int) = listOf(RemoteDeviceInternal(deviceId = pc, name = "Mock PC", deviceState = state, deviceType = 1, deviceCode = "123456789"))
        override fun sendCommand(tag: String?, command: String?, deviceId: String?, data: Bundle?): Boolean {
            val callback = data?.getBinder("callback_binder")
            when (command) {
                "register_remote_device_change_listener" -> changes = callback as IDeviceListChangeListener
                "query_all_devices" -> (callback as IDeviceListCallback).onDeviceList(1000, device(1))
                // The program answers the connect itself (password accepted), or reports the computer connected.
                "connect_device_pswconnect_file" -> if (acceptsPassword) (callback as IResultCallback).onResult("connect", "5202", null)
                    else changes!!.onDeviceAdded(device(2))
                "query_remote_file_list" -> data!!.getString("dir_path")!!.let { dir ->
                    folders.add(dir)
                    (callback as IFileListInfoCallback).onFileListInfo(1000, when {
                        dir == "HOME_DIR" -> listOf(RemoteFileInfoInternal(path = "/Users/mock"))
                        data.getLong("query_file_list_start") > 0 -> emptyList()
                        else -> (if (dir == "/Users/mock") home else listOf("report.pdf"))
                            .map { RemoteFileInfoInternal(name = it, path = "$dir/$it", isDirectory = '.' !in it) }
                    })
                }
            }
            return true
        }

        override fun sendCommandForResult(tag: String?, command: String?, deviceId: String?, data: Bundle?): Bundle? = null
    }

    /** Once the remote list shows its files, a long press chooses [first] and a tap [second]; the tool bar slides in. */
    private fun chooseTwo(page: Fragment, first: String, second: String): RecyclerView {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val names = { (list.adapter as BaseSelectionRecycleAdapter).getItems2().map { (it as BaseFileBean).displayName } }
        repeat(150) { if (second !in names()) BrowserPages.settle(2) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000)))
        BrowserPages.tap(list, names().indexOf(first), 1000)
        BrowserPages.tap(list, names().indexOf(second))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val selected = app.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 2, 2)
        assertTrue(shownTexts(list.rootView).toString(), shownTexts(list.rootView).contains(selected))
        return list
    }

    /** The tool bar's Download shows, turned on, inside the window. */
    private fun downloadShown(root: View): View = root.findViewById<View>(R.id.navigation_download).also {
        val at = IntArray(2).also { a -> it.getLocationInWindow(a) }
        assertTrue(it.isShown && it.isEnabled && it.height > 0 && at[1] + it.height <= root.height)
    }

    /** The check box of each [chosen] file's row is drawn inside the window, ticked: unlike the box of the [plain] file's row. */
    private fun assertTicked(list: RecyclerView, chosen: List<String>, plain: String) {
        val root = list.rootView
        val draw = { Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) } }
        // The first drawing starts the ticks' animation, which ends within a second.
        draw()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = draw()
        val items = (list.adapter as BaseSelectionRecycleAdapter).getItems2().map { (it as BaseFileBean).displayName }
        val box = { name: String ->
            val check = (list.findViewHolderForAdapterPosition(items.indexOf(name)) as app.base.BaseSelectionViewHolder).checkBox!!
            val at = IntArray(2).also { check.getLocationInWindow(it) }
            assertTrue(name, check.isShown && check.width > 0 && at[0] >= 0 && at[0] + check.width <= root.width)
            IntArray(check.width * check.height).also { screen.getPixels(it, 0, check.width, at[0], at[1], check.width, check.height) }
        }
        val unticked = box(plain)
        for (name in chosen) {
            val ticked = box(name)
            assertTrue(name, ticked.indices.count { ticked[it] != unticked[it] } > ticked.size / 8)
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoRemoteFilesChosenOnAPhoneAreTickedAndDownloadOpensTheirDownload() {
        RemoteDeviceApi.useMock = true
        goOnline()
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.oplus.filemanager", CategoryRemoteFileActivity::class.java.name)
            .putExtra("P_REMOTE_DEVICE_ID", mockPc).putExtra("P_REMOTE_DEVICE_NAME", "Mock PC").putExtra("P_REMOTE_DEVICE_STATUS", 2)
        val activity = Robolectric.buildActivity(CategoryRemoteFileActivity::class.java, intent).setup().get()
        val list = chooseTwo(activity.fragment!!, "照片.jpg", "视频.mp4")
        assertTicked(list, listOf("照片.jpg", "视频.mp4"), "文档.doc")
        downloadShown(activity.window.decorView).performClick()
        // The download page opens on the two chosen files.
        val page = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        BrowserPages.settle()
        assertTrue(shownTexts(page.window.decorView).toString(), shownTexts(page.window.decorView).containsAll(listOf("照片.jpg", "视频.mp4")))
    }

    /** Online, with [remote] as the remote-control program: the side pane's row of the computer shows its guide, and Connect is tapped. */
    private fun connectFromTheGuide(remote: ConnectedService): View {
        DevicePrograms.install("com.oplus.remotecontrol", metaData = Bundle().apply { putInt("remote_versionCode", 1001) })
        DevicePrograms.install("com.oplus.linker", metaData = Bundle().apply { putInt("support_remote_mac_search_file", 1) })
        goOnline()
        DevicePrograms.serve("com.oplus.remotecontrol.feature.service.RemoteControlCoreService", "com.oplus.remotecontrol",
            "RemoteControlCoreService", remote)
        val page = openFromSidePane(1).requireView()
        page.findViewById<View>(R.id.connect_button).performClick()
        return page
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun connectingFromTheGuideListsTheComputersHomeFolder() {
        val remote = ConnectedService(mockPc)
        val page = connectFromTheGuide(remote)
        // The computer reports itself connected: its home folder is asked for and listed, the page titled by it.
        val row = { BrowserPages.views(page.findViewById(R.id.recycler_view)).filterIsInstance<TextView>().firstOrNull { it.text == "report.pdf" } }
        repeat(150) { if ((row()?.height ?: 0) == 0) { Thread.sleep(20); BrowserPages.settle(2) } }
        assertTrue(remote.folders.toString(), "/Users/mock" in remote.folders)
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val appBar = page.findViewById<View>(com.velvatra.common.R.id.appbar_layout)
        assertTrue(row()!!.isShown && row()!!.height > 0 && top(row()!!) >= top(appBar) + appBar.height)
        assertEquals("mock", page.findViewById<androidx.appcompat.widget.Toolbar>(com.velvatra.common.R.id.toolbar).title.toString())
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun backFromAFolderShowsTheComputersListWhereItWasLeft() {
        val page = connectFromTheGuide(ConnectedService(mockPc, home = (1..30).map { "Folder%02d".format(it) }))
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        val names = { (list.adapter as BaseSelectionRecycleAdapter).getItems2().map { (it as BaseFileBean).displayName } }
        repeat(150) { if (names().size < 30) { Thread.sleep(20); BrowserPages.settle(2) } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000)))
        list.scrollBy(0, list.height)
        BrowserPages.settle()
        // Where the list was left: its first row and how far that row is drawn from the top.
        val shown = { list.getChildAt(0).let { names()[list.getChildAdapterPosition(it)] to it.top } }
        val left = shown()
        // A finger tap on a folder two rows down, where it is drawn (BrowserPages.tap lays the list out anew first, which would move it).
        val folder = list.findViewHolderForAdapterPosition(names().indexOf(left.first) + 2)!!.itemView
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, folder.left + folder.width / 2f, folder.top + folder.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, folder.left + folder.width / 2f, folder.top + folder.height / 2f, 0))
        repeat(150) { if (names() != listOf("report.pdf")) { Thread.sleep(20); BrowserPages.settle(2) } }
        assertEquals(listOf("report.pdf"), names())
        generateSequence(page.context) { (it as? android.content.ContextWrapper)?.baseContext }.filterIsInstance<android.app.Activity>().first().onBackPressed()
        repeat(150) { if (names().size < 30) { Thread.sleep(20); BrowserPages.settle(2) } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(names().indexOf(left.first) > 0)
        assertEquals(left, shown())
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun computerConnectedByItsPasswordShowsItsFolderAsOneOpenedConnected() {
        val page = connectFromTheGuide(ConnectedService(mockPc, acceptsPassword = true))
        val pathBar = page.findViewById<View>(R.id.path_bar)
        repeat(150) { if ("report.pdf" !in shownTexts(page) || "mock" !in shownTexts(pathBar)) { Thread.sleep(20); BrowserPages.settle(2) } }
        // The title names the home folder, and the path bar shows each folder on the way apart.
        assertEquals("mock", page.findViewById<androidx.appcompat.widget.Toolbar>(com.velvatra.common.R.id.toolbar).title.toString())
        assertTrue(shownTexts(pathBar).toString(), shownTexts(pathBar).containsAll(listOf("Users", "mock")))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun twoRemoteFilesChosenBesideTheSidePaneAfterAFolderAndBackAreTickedAndDownloadShows() {
        RemoteDeviceApi.useMock = true
        goOnline()
        val page = openFromSidePane(2)
        // A folder opened and left by Back: the list is refilled (animated) before the choice.
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val names = { (list.adapter as BaseSelectionRecycleAdapter).getItems2().map { (it as BaseFileBean).displayName } }
        val inFolder = { shownTexts(page.requireView().findViewById(R.id.path_bar)).any { it.contains("测试文件夹1") || it.contains("别名文件夹1") } }
        repeat(150) { if ("测试文件夹1" !in names()) BrowserPages.settle(2) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(FileManagerUtils.lastClickTime101 + 60_000 - SystemClock.elapsedRealtime(), 60_000)))
        BrowserPages.tap(list, names().indexOf("测试文件夹1"))
        repeat(150) { if (!inFolder()) BrowserPages.settle(2) }
        page.requireActivity().onBackPressed()
        repeat(150) { if (inFolder()) BrowserPages.settle(2) }
        chooseTwo(page, "照片.jpg", "视频.mp4")
        // The rows drawn, top to bottom, are the adapter's in its order.
        val positions = (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top }.map { list.getChildAdapterPosition(it) }
        assertEquals((positions.first() until positions.first() + positions.size).toList(), positions)
        assertTicked(list, listOf("照片.jpg", "视频.mp4"), "文档.doc")
        downloadShown(list.rootView)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun connectedComputersToolbarOffersItsItems() {
        RemoteDeviceApi.useMock = true
        goOnline()
        BrowserPages.startAgreed(app, storage = false)
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.oplus.filemanager", CategoryRemoteFileActivity::class.java.name)
            .putExtra("P_REMOTE_DEVICE_ID", mockPc).putExtra("P_REMOTE_DEVICE_NAME", "Mock PC").putExtra("P_REMOTE_DEVICE_STATUS", 2)
        val activity = Robolectric.buildActivity(CategoryRemoteFileActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        repeat(150) { if (list.childCount < 2) { Thread.sleep(20); BrowserPages.settle(2) } }
        // The toolbar offers search, sort, grid view, edit and settings; search and grid view sit on it.
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(com.velvatra.common.R.id.toolbar)
        val items = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.filter { it.isVisible }
        assertEquals(listOf("Search", "Sort", "Grid view", "Edit", "Settings"), items.map { it.title.toString() })
        val shown = BrowserPages.views(toolbar).filterIsInstance<androidx.appcompat.view.menu.ActionMenuItemView>().filter { it.isShown && it.width > 0 }
        assertEquals(listOf(R.id.actionbar_search, R.id.actionbar_scan_mode), shown.map { it.itemData.itemId })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun gridViewOfAConnectedComputerDrawsItsFilesAsTilesInColumns() {
        RemoteDeviceApi.useMock = true
        goOnline()
        val page = openFromSidePane(2).requireView()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        repeat(150) { if (list.childCount < 4) BrowserPages.settle(2) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        BrowserPages.views(page.findViewById(com.velvatra.common.R.id.toolbar)).filterIsInstance<androidx.appcompat.view.menu.ActionMenuItemView>()
            .single { it.itemData.itemId == R.id.actionbar_scan_mode }.performClick()
        // The files show as tiles, three to a row, each with its name drawn inside the window.
        val tiles = { BrowserPages.views(list).filter { it.id == R.id.file_grid_item_layout && it.isShown && it.width > 0 } }
        repeat(150) { if (tiles().size < 4) BrowserPages.settle(2) }
        val root = list.rootView
        val at = { v: View -> IntArray(2).also { v.getLocationInWindow(it) } }
        val firstRow = tiles().filter { at(it)[1] == at(tiles().first())[1] }
        assertEquals(3, firstRow.map { at(it)[0] }.toSet().size)
        for (tile in tiles()) {
            val title = tile.findViewById<TextView>(R.id.title_tv)
            assertTrue(title.isShown && title.width > 0 && title.text.isNotEmpty() && at(tile)[0] + tile.width <= root.width)
        }
    }
}
