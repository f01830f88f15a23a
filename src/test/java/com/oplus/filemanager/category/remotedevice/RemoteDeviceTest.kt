package com.oplus.filemanager.category.remotedevice

import android.content.Context
import android.content.Intent
import android.os.Looper
import app.filebrowser.FileBrowserLauncher
import app.filemanager.service.FileOperations
import androidx.lifecycle.Lifecycle
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import remotedevice.RemoteDeviceApi

/** Remote device jobs, reached from the program's start (its manifest and Koin modules). */
@RunWith(RobolectricTestRunner::class)
class RemoteDeviceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The id of the mock device that is connected. */
    private val mockPc = "test_remote_device_id_kadacadcfdaddfcllsd"

    @After
    fun tearDown() {
        RemoteDeviceApi.useMock = false
        stopKoin()
    }

    private fun launchHome() = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).also {
        app.getSharedPreferences("privacy_policy_alert", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_policy_alert_should_show", false).putBoolean("request_additional_functions", true).commit()
        it.setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun browseRemoteComputerOpensTheDevicePageWithItsFileList() {
        RemoteDeviceApi.useMock = true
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
}
