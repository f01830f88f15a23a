package com.velvatra.fileoperate

import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import com.coloros.encryption.EncyptionInterface
import com.coloros.encryption.IEncryptProgressListener
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserActivity
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.encrypt.EncryptControllerR
import com.oplus.encrypt.EncryptControllerS
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.pcconnect.DevicePrograms
import com.velvatra.common.IdResources
import com.velvatra.common.controller.FileEncryptController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The browser's more menu on the vendor OS: encrypt hands the selected files to the private safe, which takes them in. */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
class EncryptVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    /** The safe app's service: it moves each file it is handed into its own storage. */
    private class Safe(val store: File) : EncyptionInterface.Stub() {
        override fun encryptFiles(list: List<String>, dirTypes: IntArray?, isCameraSave: Boolean, listener: IEncryptProgressListener) : Int {
            listener.onEncryptStart()
            list.map(::File).forEach { it.renameTo(File(store.apply { mkdirs() }, it.name)) }
            listener.onEncryptProgress(100)
            listener.onEncryptFinished(0, 0)
            return 0
        }
        override fun checkPassword(password: String?, parentDirId: Int, withCheck: Boolean) = 0
        override fun clearKey(password: String?) {}
        override fun decryptName(encryptedName: String?): String? = null
        override fun encryptFile(pkgName: String?, filePath: String?, fileName: String?, fileKey: String?, extra: String?, dirType: Int, ivKey: String?, isHidden: Boolean) = 0
        override fun getImageInfo(imageType: String?, imageWidth: Long, imageHeight: Long, offset: String?, mimeType: String?) = null
        override fun getPreview(keyEx: String?, previewSize: Int, previewScale: Int, width: Int): Bitmap? = null
        override fun getThumbnail(filePath: String?, mimeType: String?): Bitmap? = null
        override fun isEncrypted() = false
        override fun isSupported() = true
        override fun registerCallback(callback: com.coloros.encryption.CallbackInterface?) {}
        override fun setAutoEncrypt(enabled: Boolean) {}
        override fun setOption(option: Int, args: String?) {}
    }

    private val dir = File(Environment.getExternalStorageDirectory(), "Work").apply { mkdirs() }
    private lateinit var activity: FileBrowserActivity
    private lateinit var page: FileBrowserFragment

    @Before
    fun setUp() = BrowserPages.forgetEarlierTaps()

    @After
    fun tearDown() {
        BrowserPages.forgetEarlierTaps()
        stopKoin()
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) {
            BrowserPages.settle(1)
            if (done()) return true
        }
        return false
    }

    /** The popup lists shown over the page (the "more" menu is one), newest last. */
    private fun popupLists(): List<android.widget.ListView> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<android.view.View>().flatMap { BrowserPages.views(it) }.filterIsInstance<android.widget.ListView>()
    }

    @Test
    fun encryptFromTheMoreMenuMovesTheFilesIntoTheSafe() {
        val store = File(RuntimeEnvironment.getApplication().filesDir, "safe-app")
        DevicePrograms.install("com.oplus.encryption")
        DevicePrograms.serve("com.oplus.encryption.EncyptionService", "com.oplus.encryption", "com.oplus.encryption.EncryptionService", Safe(store))
        File(dir, "one.txt").writeText("1")
        File(dir, "two.txt").writeText("2")
        activity = BrowserPages.openFolder(dir)
        page = BrowserPages.find(activity)
        val list = page.getRecyclerView()!!
        BrowserPages.tap(list, page.getFileList()!!.indexOfFirst { it.displayName == "one.txt" }, holdMs = 1000)
        BrowserPages.tap(list, page.getFileList()!!.indexOfFirst { it.displayName == "two.txt" })
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        activity.onNavigationItemSelected(RoboMenuItem(IdResources.navigation_more))
        assertTrue(waitFor { popupLists().isNotEmpty() })
        val more = popupLists().last()
        val title = activity.getString(com.velvatra.common.R.string.encryption_item_menu)
        val position = (0 until more.adapter.count)
            .first { (more.adapter.getItem(it) as com.garberex.appcompat.poplist.PopupListItem).title == title }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        more.performItemClick(more, position, position.toLong())
        // Where the app first asks whether to go on, the user says yes.
        waitFor { File(store, "one.txt").exists() || ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }
            ?.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.performClick()
        assertTrue(waitFor { File(store, "one.txt").exists() && File(store, "two.txt").exists() })
        assertEquals("2", File(store, "two.txt").readText())
        assertFalse(File(dir, "one.txt").exists())
        // The page no longer lists them.
        assertTrue(waitFor { page.getFileList().orEmpty().none { it.displayName == "one.txt" || it.displayName == "two.txt" } })
    }

    @Test
    fun filesHandedOverAsTheSafeFirstConnectsReachIt() {
        val store = File(RuntimeEnvironment.getApplication().filesDir, "safe-app")
        activity = BrowserPages.openFolder(dir)
        listOf("com.coloros.encryption" to EncryptControllerR(activity), "com.oplus.encryption" to EncryptControllerS(activity)).forEach { (pkg, controller) ->
            DevicePrograms.install(pkg)
            DevicePrograms.serve("$pkg.EncyptionService", pkg, "$pkg.EncryptionService", Safe(store))
            val file = File(dir, "$pkg.txt").apply { writeText("1") }
            controller.registerCallback(object : FileEncryptController.ServiceCallback {
                override fun onConnected(service: FileEncryptController.RemoteFileOps) {
                    service.execute(listOf(file.path), intArrayOf(0), false, null)
                }
            })
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(pkg, File(store, file.name).exists())
        }
    }
}
