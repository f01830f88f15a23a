package com.oplus.dfs.service

import android.os.Bundle
import app.dfs.DfsFileEntry
import java.lang.reflect.Proxy
import listener.DfmListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The other device's metadata, as the file service sends it, reaching the app's listener. */
@RunWith(RobolectricTestRunner::class)
class DfsManagerTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val received = ArrayList<DfsFileEntry>()

    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DfmListener::class.java)) { _, method, args ->
        if (method.name == "onRemoteMetaData") received.add(args[0] as DfsFileEntry)
        null
    } as DfmListener

    private fun metadata() = Bundle().apply {
        putString("REMOTE_DEVICE_ID", "pad")
        putString("STORAGE_FREE_SIZE", "1000")
        putString("STORAGE_SIZE", "4000")
        putString("MEDIA_INFO", "[{\"name\":\"a.jpg\"},{\"name\":\"b.mp4\"}]")
    }

    @Test
    fun metadataWithMediaReachesTheListener() {
        val manager = DfsManager.getInstance()
        manager.context = RuntimeEnvironment.getApplication()
        manager.stateListener = listener
        manager.handleRemoteMetaData(metadata())
        assertEquals(1, received.size)
        assertEquals(1000L, received[0].size)
        assertEquals(2, received[0].children.size)
    }

    @Test
    fun metadataWithMediaReachesTheListenerOverTheConnectionProtocol() {
        val manager = com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance()
        manager.context = RuntimeEnvironment.getApplication()
        manager.eventListener = listener
        manager.handleRemoteMetadata(metadata())
        assertEquals(1, received.size)
        assertEquals(4000L, received[0].modifiedTime)
        assertEquals(2, received[0].children.size)
    }
}
