package com.oplus.filemanager.category.remotedevice

import android.content.Intent
import app.filemanager.service.FileOperations
import androidx.lifecycle.Lifecycle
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
import remotedevice.RemoteDeviceApi

/** Remote device jobs, reached from the program's start (its manifest and Koin modules). */
@RunWith(RobolectricTestRunner::class)
class RemoteDeviceTest {

    @After
    fun tearDown() {
        RemoteDeviceApi.useMock = false
        stopKoin()
    }

    @Test
    fun browseRemoteComputerOpensTheDevicePageWithItsFileList() {
        RemoteDeviceApi.useMock = true
        val intent = Intent(Intent.ACTION_VIEW)
            .setClassName("com.oplus.filemanager", CategoryRemoteFileActivity::class.java.name)
            .putExtra("P_REMOTE_DEVICE_ID", "mock-pc")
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
        val files = fileOperations.queryFiles("mock-pc", "/", 0, 50)
        assertTrue(files.isNotEmpty())
        RemoteDeviceApi.useMock = false
        assertEquals(RemoteDeviceApi, fileOperations)
    }
}
