package com.oplus.pantaconnect.plugin

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The device's connection platform (another program) binds the app's protocol plugin service and sends it requests. */
@RunWith(RobolectricTestRunner::class)
class ProtocolPluginServiceTest {

    @After
    fun tearDown() {
        ProtocolPluginPlatform.setProtocolPlugin(null)
        stopKoin()
    }

    /** One request as the platform sends it over the binder; the reply's bytes. */
    private fun request(intent: Intent, method: String, data: ByteArray): ByteArray? {
        val binder = Robolectric.buildService(ProtocolPluginService::class.java, intent).create().get().onBind(intent)!!
        val args = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            args.writeInterfaceToken(IPluginIpcInterface.DESCRIPTOR)
            args.writeString(method); args.writeString(null); args.writeByteArray(data); args.writeBundle(Bundle())
            binder.transact(IPluginIpcInterface.TRANSACTION_REQUEST, args, reply, 0)
            reply.readException()
            return reply.createByteArray()
        } finally {
            args.recycle(); reply.recycle()
        }
    }

    @Test
    fun platformRequestsReachTheAppsPlugin() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, ProtocolPluginService::class.java.name)
        assertNotNull(app.packageManager.resolveService(intent, 0))
        // Before the app sets up its plugin, a request is answered with no bytes.
        assertArrayEquals(ByteArray(0), request(intent, "sync", byteArrayOf(1)))
        ProtocolPluginPlatform.setProtocolPlugin { method, _, data, _ -> "$method:${data!!.size}".toByteArray() }
        assertArrayEquals("sync:3".toByteArray(), request(intent, "sync", byteArrayOf(1, 2, 3)))
    }
}
