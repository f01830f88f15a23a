package com.oplus.filemanager.pcconnect

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** PC connect as other programs reach it: the "is a PC connected?" binder call of PCConnectService. */
@RunWith(RobolectricTestRunner::class)
class PCConnectTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val app get() = RuntimeEnvironment.getApplication()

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
