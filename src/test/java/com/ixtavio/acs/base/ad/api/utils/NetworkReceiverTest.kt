package com.ixtavio.acs.base.ad.api.utils

import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ad network receiver: a listener may unregister itself when it hears of a connectivity change. */
@RunWith(RobolectricTestRunner::class)
class NetworkReceiverTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun listenerRemovingItselfInItsCallbackDoesNotBreakTheBroadcast() {
        val receiver = NetworkReceiver()
        var calls = 0
        receiver.addNetworkListener(object : NetworkReceiver.NetworkListener {
            override fun onNetConnect() = done()
            override fun onNetDisconnect() = done()
            private fun done() {
                calls++
                receiver.removeNetworkListener(this)
            }
        })

        receiver.onReceive(RuntimeEnvironment.getApplication(), Intent("android.net.conn.CONNECTIVITY_CHANGE"))

        assertEquals(1, calls)
    }
}
