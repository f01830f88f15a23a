package com.oplus.filemanager.valmenia

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Files.FileColumns
import androidx.recyclerview.widget.RecyclerView
import app.dfm.FeatureLauncher
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.dfm.DFMManager
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.pcconnect.DevicePrograms
import com.oplus.filemanager.valmenia.ui.ValmeNiaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Binder
import android.os.Bundle
import com.oplus.dfs.IDfmServiceRemoteCallback
import com.oplus.dfs.IDfsService
import com.oplus.dfs.meta.util.PackageUtil
import dfs.DfsContextManager
import com.oplus.onet.IONetService
import com.oplus.onet.ONetSdkFactory
import com.oplus.onet.callback.IAbilityCallback
import com.oplus.onet.callback.ILinkManager
import com.oplus.onet.callback.INearbyDevicesCallback
import com.oplus.onet.device.ONetDevice
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import android.view.View
import android.widget.TextView
import com.velvatra.common.utils.FileManagerUtils

/** The DFM category: the files of a connected nearby device, by type. */
@RunWith(RobolectricTestRunner::class)
class DfmPageTest {

    /** The connected device's media index, as the distributed file service publishes it. */
    class DeviceMediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(FileColumns._ID, FileColumns.RELATIVE_PATH, FileColumns.DISPLAY_NAME, FileColumns.SIZE,
                FileColumns.DATE_MODIFIED, FileColumns.MIME_TYPE)).apply {
                addRow(arrayOf<Any>(1, "/mnt/dfs/pad/DCIM/", "beach.jpg", 2048L, 1_700_000_000L, "image/jpeg"))
                addRow(arrayOf<Any>(2, "/mnt/dfs/pad/Documents/", "notes.pdf", 1024L, 1_700_000_100L, "application/pdf"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        DFMManager.remoteFileReady.set(false)
        // The process ends: its last screen lets go of the connection, and the SDK's choices go with it.
        DfsContextManager.contexts.clear()
        DfsContextManager.contextCount = 1
        DFMManager.exit()
        ONetSdkFactory.instance = null
        PackageUtil.installStatus = PackageUtil.DfsInstalled.UNKNOWN
        stopKoin()
    }

    @Test
    fun dfmPageListsTheDevicesFilesByType() {
        Robolectric.setupContentProvider(DeviceMediaProvider::class.java, "com.oplus.dfs.mediaprovider")
        BrowserPages.startAgreed(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The device's files are ready (the distributed file service reported it).
        DFMManager.remoteFileReady.set(true)
        GlobalContext.get().get<FeatureLauncher>().startDFM(home, "Pad", "/mnt/dfs/pad", false)
        val page = Robolectric.buildActivity(ValmeNiaActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = { page.findViewById<RecyclerView>(ValmeNiaIds.recycler_view)?.adapter?.itemCount ?: 0 }
        repeat(60) { if (list() == 0) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(2, list())
        // The page shows the device's name and a tab per type; the images tab holds the picture alone.
        assertTrue(shownTexts(page).toString(), shownTexts(page).containsAll(listOf("Pad", "All", "Images")))
        val images = BrowserPages.views(page.findViewById(ValmeNiaIds.tab_layout)).filterIsInstance<TextView>().first { it.text == "Images" }
        (images.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list())
        assertTrue(shownTexts(page).contains("beach.jpg"))
        assertFalse(shownTexts(page).contains("notes.pdf"))
    }

    private fun shownTexts(page: android.app.Activity) =
        BrowserPages.views(page.window.decorView).filterIsInstance<TextView>().filter { it.isShown && it.width > 0 }.map { it.text.toString() }

    @Test
    fun openPageLetsGoOfTheFilesWhenThePadLeaves() {
        Robolectric.setupContentProvider(DeviceMediaProvider::class.java, "com.oplus.dfs.mediaprovider")
        val (home, onet, _) = connectPad()
        GlobalContext.get().get<FeatureLauncher>().startDFM(home, "Pad", "/mnt/dfs/pad", false)
        val start = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className == ValmeNiaActivity::class.java.name }
        val page = Robolectric.buildActivity(ValmeNiaActivity::class.java, start).setup().get()
        repeat(60) { if (!shownTexts(page).contains("beach.jpg")) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(shownTexts(page).contains("beach.jpg"))

        // The pad leaves: the device-connect service no longer lists it and tells of the change.
        onet.devices = emptyList()
        onet.nearby!!.onStatusChanged(1, Bundle())
        repeat(100) { if (shownTexts(page).contains("beach.jpg")) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertFalse(shownTexts(page).contains("beach.jpg"))
        assertFalse(shownTexts(page).contains("notes.pdf"))
    }

    /** The device-connect service (another program): knows the nearby devices of the same account. */
    private class ONetService(var devices: List<ONetDevice>) : Binder(), IONetService {
        var nearby: INearbyDevicesCallback? = null
        init { attachInterface(this, IONetService::class.java.name) }
        override fun asBinder() = this
        override fun setLinkManager(linkManager: ILinkManager) = linkManager.ping()
        override fun getDevicesWithOptions(options: Bundle?): List<ONetDevice> = devices
        override fun registerNearbyCallback(callback: INearbyDevicesCallback) { nearby = callback }
        override fun checkCapability(name: String?, ability: Int) = true
        override fun checkPermission(name: String?, permission: Int) = 0
        override fun deInit() {}
        override fun getDeviceKey(bundle: Bundle?) = ""
        override fun getDevicesByFilter(filter: Int, bundle: Bundle?): List<ONetDevice> = devices
        override fun getDevicesByIds(type: Int, ids: MutableList<Any?>?, bundle: Bundle?): List<ONetDevice> = devices
        override fun invokeService(service: String?, method: String?, arg: String?, bundle: Bundle?): Bundle? = null
        override fun registerAbilityCallback(callback: IAbilityCallback?) {}
        override fun release() { nearby = null }
        override fun sendRawData(data: ByteArray?, deviceId: String?, type: Int) = false
    }

    /** The distributed file service (another program): mounts the pad's storage and reports it ready. */
    private class DfsService : Binder(), IDfsService {
        var mounting: Thread? = null
        var callback: IDfmServiceRemoteCallback? = null
        init { attachInterface(this, IDfsService::class.java.name) }
        override fun asBinder() = this
        override fun runDfmService(bundle: Bundle, callback: IDfmServiceRemoteCallback) = runDfm(bundle, callback)
        override fun runDfm(bundle: Bundle, callback: IDfmServiceRemoteCallback) {
            this.callback = callback
            callback.onDfmRemoteMetaData(Bundle().apply {
                putString("REMOTE_DEVICE_ID", "pad"); putString("STORAGE_FREE_SIZE", "1000"); putString("STORAGE_SIZE", "4000")
            })
            // The files follow a moment later, once the pad's storage is mounted.
            mounting = Thread {
                Thread.sleep(300)
                callback.onDfmRemoteFuseMetadataReady()
                callback.onDfmRemoteP2pChannelConnected()
            }.apply { start() }
        }
        override fun getRemoteFileListInfo(path: String?): Bundle? = null
    }

    /** A pad of the same account nearby: the home screen (started with storage access) connects it and mounts its storage. */
    private fun connectPad(): Triple<MainActivity, ONetService, DfsService> {
        val pad = ONetDevice(10, "Pad")
        val onet = ONetService(listOf(pad))
        val dfs = DfsService()
        DevicePrograms.install("com.oplus.onet", version = 13_001_000L)
        DevicePrograms.install("com.oplus.dfs", version = 1L)
        DevicePrograms.serve("com.oplus.onet.service.INTENT_SDK_BIND_SERVICE", "com.oplus.onet", "ONetService", onet)
        DevicePrograms.serve("com.oplus.dfs.AIDL_SERVICE", "com.oplus.dfs", "DfsService", dfs)
        BrowserPages.startAgreed(app)
        // With storage access the home screen starts the nearby-device connection.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        repeat(100) { if (!DFMManager.isConnected) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(DFMManager.isConnected)
        // The pad's last reports are in.
        dfs.mounting?.join()
        return Triple(home, onet, dfs)
    }

    @Test
    fun homeCardShowsTheConnectedPadsSpace() {
        val home = connectPad().first
        val desc = home.findViewById<android.widget.TextView>(com.oplus.filemanager.R.id.dfm_storage_space_desc)
        repeat(100) { if (desc.text.isNullOrEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(android.view.View.VISIBLE, home.findViewById<android.view.View>(com.oplus.filemanager.R.id.dfm_storage).visibility)
        assertEquals(FileManagerUtils.formatByteSize(1000) + " / " + FileManagerUtils.formatByteSize(4000), desc.text.toString())
    }

    @Test
    fun nearbyPadFoundThroughONetIsConnectedAndItsLeavingDisconnects() {
        val (_, onet, dfs) = connectPad()
        val state = GlobalContext.get().get<FeatureLauncher>().readState { }
        assertEquals("Pad", state.getString("device_name"))
        assertEquals("/mnt/dfs/pad", state.getString("mount_path"))

        // The phone's screen is cast elsewhere (conflict 101): the home screen tells the user.
        val shown = ShadowDialog.getLatestDialog()
        dfs.callback!!.onP2pConflict(101)
        repeat(40) { if (ShadowDialog.getLatestDialog() === shown) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(ShadowDialog.getLatestDialog() !== shown && ShadowDialog.getLatestDialog().isShowing)

        // The pad leaves: the device-connect service no longer lists it and tells of the change.
        onet.devices = emptyList()
        onet.nearby!!.onStatusChanged(1, Bundle())
        repeat(100) { if (DFMManager.getStatus() != -1) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(-1, DFMManager.getStatus())
        assertEquals(null, DFMManager.remoteDeviceName)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.oplus.filemanger.dfm.ACTION_DFS_DISCONNECT" })
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun dfmPageToolbarOffersSearchAndSettings() {
        BrowserPages.startAgreed(app)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        GlobalContext.get().get<FeatureLauncher>().startDFM(home, "Pad", "/mnt/dfs/pad", false)
        val page = Robolectric.buildActivity(ValmeNiaActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = page.findViewById<androidx.appcompat.widget.Toolbar>(ValmeNiaIds.toolbar)
        assertEquals(listOf("Search", "Settings"), (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it).title.toString() })
        // Search shows in the page's toolbar, and a tap on it opens the search.
        val search = BrowserPages.views(toolbar).filterIsInstance<TextView>().single { it.text == "Search" }
        assertTrue(search.isShown && search.width > 0)
        search.performClick()
        assertEquals(com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity::class.java.name,
            shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
    fun dfmPageOpenedFromTheHomeCardOffersSearchAndSettings() {
        Robolectric.setupContentProvider(DeviceMediaProvider::class.java, "com.oplus.dfs.mediaprovider")
        val home = connectPad().first
        val card = home.findViewById<View>(com.oplus.filemanager.R.id.dfm_storage)
        repeat(100) { if (!card.isShown) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The page opens on the home, its toolbar holding Search and Settings once.
        val page = BrowserPages.all(home.supportFragmentManager).filterIsInstance<com.oplus.filemanager.valmenia.ui.ValmeNiaParentFragment>().single()
        val toolbar = page.requireView().findViewById<androidx.appcompat.widget.Toolbar>(ValmeNiaIds.toolbar)
        assertEquals(listOf("Search", "Settings"), (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it).title.toString() })
        val search = BrowserPages.views(toolbar).filterIsInstance<TextView>().single { it.text == "Search" }
        assertTrue(search.isShown && search.width > 0)
        search.performClick()
        assertEquals(com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        // Settings, from the overflow, opens the settings page.
        home.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, toolbar.menu.findItem(ValmeNiaIds.action_setting))
        assertEquals(com.velvatra.setting.ui.function.SettingFunctionActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
