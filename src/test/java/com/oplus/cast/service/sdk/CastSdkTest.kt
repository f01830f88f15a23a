package com.oplus.cast.service.sdk

import android.os.IBinder
import android.os.Parcel
import android.util.Log
import com.oplus.cast.service.sdk.router.OCDeviceSearchListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Nothing in the app binds the cast service; the contract is joined only by its router listeners.
 * The service is a device program: a test-side stand-in answers through the contract's Stub, and
 * every call crosses parcels through the Proxy classes, as between two processes.
 */
@RunWith(RobolectricTestRunner::class)
class CastSdkTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The device's cast service: a search reports what it found to each registered listener. */
    private class CastService(private val found: List<DeviceInfo>) :
        IHeyCastService.Stub(), IHeyCastService by IHeyCastService.Default() {
        private val listeners = ArrayList<IDeviceSearchListener>()
        override fun asBinder(): IBinder = this
        // The listener's binder comes from another process there: it is reached through its Proxy.
        override fun registerSearchListener(listener: IDeviceSearchListener) {
            listeners += IDeviceSearchListener.Stub.Proxy(listener.asBinder())
        }
        override fun startSearch() = listeners.forEach { it.onDevicesFound(0, found) }
        override fun getSearchResults(): List<DeviceInfo> = found
    }

    private fun device(name: String, ip: String): DeviceInfo = Parcel.obtain().run {
        writeString(name); writeString(ip); writeString(null); writeInt(7236); writeString("maker")
        writeByte(1); writeByte(0); writeString("uid-1"); writeString("tv"); writeInt(0); writeInt(320)
        setDataPosition(0)
        DeviceInfo.CREATOR.createFromParcel(this).also { recycle() }
    }

    @Test
    fun aSearchCrossesTheContractToTheRouterListener() {
        val tv = device("Living room", "192.0.2.7")
        val service = IHeyCastService.Stub.Proxy(CastService(listOf(tv)))
        service.registerSearchListener(OCDeviceSearchListener())
        service.startSearch()
        // The router listener logs its missing delegate only for a search that found devices.
        assertTrue(ShadowLog.getLogsForTag("OCDeviceSearchListener").any { it.type == Log.ERROR })
        assertEquals(listOf(tv), service.searchResults)
    }
}
