package com.oplus.filemanager.pcconnect

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import app.base.BaseFileBean
import callback.SynergyClientDelegate
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.main.ui.MainActivity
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
import synergy.client2.CarSynergyClient
import java.io.File
import java.time.Duration

/**
 * Files handed to a car through synergy: the phone casts to the car, whose synergy service (another
 * program) is played by the PC test's binder; the car's entry provider tells the running mode.
 */
@RunWith(RobolectricTestRunner::class)
// The synergy client is built once per process: a sandbox of its own, where the car is there first.
@Config(instrumentedPackages = ["synergy.client2", "com.oplus.filemanager.pcconnect"])
class CarSynergyTest {

    /** The car entry (another program): casting in a mode that shares files. */
    class CarEntryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle = when (method) {
            "getRunningMode" -> Bundle().apply { putInt("mode", 1001) }
            else -> Bundle().apply { putBoolean("supportFileShare", method == "isSupportFileShare") }
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun fileTappedOnTheCarScreenOpensOnTheCar() {
        DevicePrograms.install("com.coloros.solleto", uid = 10101, metaData = Bundle().apply { putBoolean("car_file_share", true) })
        Robolectric.setupContentProvider(CarEntryProvider::class.java, "com.oplus.ocar.OCarEntryProvider")
        Settings.Global.putInt(app.contentResolver, "ucar_casting_state", 1)
        val car = PCConnectTest.PcSynergyService()
        DevicePrograms.serve("com.oplus.ocar.action.CAR_FILE_SHARE_SYNERGY", "com.coloros.solleto", "CarFileShareService", car)
        BrowserPages.startAgreed(app)
        // The home screen's resume binds the synergy client, which opens the car's service.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val file = File(app.filesDir, "manual.pdf").apply { writeText("pdf") }
        val bean = BaseFileBean().apply { path = file.path; displayName = file.name; localType = 4 }
        val now = SystemClock.uptimeMillis()
        // Touches on the car screen come from the input devices 979-988.
        val carTouch = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1,
            arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }),
            arrayOf(MotionEvent.PointerCoords()), 0, 0, 1f, 1f, 980, 0, 0, 0)
        assertTrue(PCConnectAction.interceptFileClick(bean, carTouch))
        repeat(50) { if (car.opened.isEmpty()) Thread.sleep(50) }
        assertEquals(listOf(file.name), car.opened.map { it.fileName })
    }

    /** When the car's service dies and binding it again does not succeed in time, the client lets go of its binding. */
    @Test
    fun carClientLetsGoOfItsBindingWhenTheCarDoesNotComeBack() {
        DevicePrograms.install("com.coloros.solleto", uid = 10101, metaData = Bundle().apply { putBoolean("car_file_share", true) })
        Robolectric.setupContentProvider(CarEntryProvider::class.java, "com.oplus.ocar.OCarEntryProvider")
        Settings.Global.putInt(app.contentResolver, "ucar_casting_state", 1)
        val action = "com.oplus.ocar.action.CAR_FILE_SHARE_SYNERGY"
        DevicePrograms.serve(action, "com.coloros.solleto", "CarFileShareService", PCConnectTest.PcSynergyService())
        val client = CarSynergyClient(app)
        client.registerDelegate(object : SynergyClientDelegate {
            override fun onSynergyEnabled(isEnable: Boolean) {}
            override fun onOpen() {}
            override fun onClose() {}
        })
        client.open()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(client.isBound)

        // The car program is being replaced: its binding dies, and binding it fails for now.
        shadowOf(app).declareActionUnbindable(action)
        val name = ComponentName("com.coloros.solleto", "CarFileShareService")
        client.serviceConnection.onServiceDisconnected(name)
        client.serviceConnection.onBindingDied(name)
        // The retry comes after 2000 ms and waits 2000 ms more for its connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100))
        assertFalse(client.serviceConnection in shadowOf(app).boundServiceConnections)
    }
}
