package com.oplus.filemanager.pcconnect

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.synergy.api.FileInfo
import com.oplus.synergy.api.ISynergyFileTransferCallback
import com.oplus.synergy.api.ISynergyResponseCallback
import com.oplus.synergy.api.ISynergyService
import com.velvatra.common.utils.PCConnectAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Multi-screen connect as the program reaches it: the home screen's resume asks the PC-connect
 * component (router "PCConnect") to connect; the synergy service of the connected PC is played by
 * a binder made for the run.
 */
@RunWith(RobolectricTestRunner::class)
// The synergy client is built once per process, at the first resume, for the packages installed
// then; a sandbox of its own gives this test a process where the synergy service is installed first.
@Config(instrumentedPackages = ["synergy.client2"])
class PCConnectTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The connected PC's synergy service: records what the phone hands it. */
    class PcSynergyService : ISynergyService.Stub() {
        val opened = mutableListOf<FileInfo>()
        var transferCallback: ISynergyFileTransferCallback? = null
        override fun c3(callback: ISynergyFileTransferCallback?) { transferCallback = callback }
        override fun f5(callback: ISynergyFileTransferCallback?) { transferCallback = null }
        override fun f3(callback: ISynergyResponseCallback?) {}
        override fun f2(callback: ISynergyResponseCallback?) {}
        override fun b1(fileInfo: FileInfo): Int { opened.add(fileInfo); return 0 }
        override fun q(fileInfoList: MutableList<Any?>?): Int = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The phone starts with the synergy service installed and a PC already connected to it. */
    private fun castToPc(): PcSynergyService {
        DevicePrograms.install("com.oplus.synergy", uid = 10100)
        BrowserPages.startAgreed(app)
        Settings.Secure.putInt(app.contentResolver, "pc_connect_support", 1)
        Settings.Secure.putInt(app.contentResolver, "pc_connect_state", 2)
        val service = PcSynergyService()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.oplus.synergy", "SynergyService"), service)
        // The home screen's resume binds the synergy client, which opens the connection to the PC.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    private fun pcTouch(): MotionEvent {
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_MOUSE })
        val coords = arrayOf(MotionEvent.PointerCoords())
        val now = SystemClock.uptimeMillis()
        // Synergy input comes from the virtual devices 989-1008.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1f, 1f, 1000, 0, 0, 0)
    }

    @Test
    fun castPhoneOpensTappedFilesOnThePcAndTakesBackTheSavedOnes() {
        val service = castToPc()
        assertTrue(PCConnectAction.isPcConnected())
        val file = File(app.filesDir, "report.pdf").apply { writeText("pdf") }
        val bean = BaseFileBean().apply { path = file.path; displayName = file.name; localType = 4 }

        assertTrue(PCConnectAction.interceptFileClick(bean, pcTouch()))
        repeat(50) { if (service.opened.isEmpty()) Thread.sleep(50) }
        assertEquals(listOf(file.name), service.opened.map { it.fileName })
        // A phone touch opens on the phone.
        assertFalse(PCConnectAction.interceptFileClick(bean, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)))

        // The PC saves an edited copy back: the synergy callback moves it over the original.
        val edited = File(app.cacheDir, "edited.txt").apply { writeText("new") }
        val original = File(app.filesDir, "notes.txt").apply { writeText("old") }
        assertTrue(service.transferCallback!!.checkFileExists(edited.path, original.path))
        assertEquals("new", original.readText())
        assertFalse(edited.exists())
    }

    @Test
    fun otherAppAsksWhetherAPcMovedItsFile() {
        val binder = Robolectric.buildService(PCConnectService::class.java).create().get().onBind(Intent())
        val from = File(app.cacheDir, "a.txt").apply { writeText("a") }
        val to = File(app.filesDir, "b.txt")

        // The other app's side of the call: transaction 1 through the interface's proxy.
        val pcConnect = PCConnectServiceInterface.Stub.Proxy().apply { remote = binder }
        assertTrue(pcConnect.checkPcConnection(from.path, to.path))
        assertEquals("a", to.readText())
    }
}
