package com.oplus.interconnect.share.sdk

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import android.content.Intent
import com.google.protobuf.ByteString
import com.oplus.interconnect.share.InternalSharedData
import com.oplus.interconnect.share.InternalSharedRecord
import com.oplus.interconnect.share.sdk.data.MimeType
import com.oplus.interconnect.share.sdk.data.ResultCode
import com.oplus.interconnect.share.sdk.data.ShareEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * Tap-to-share as the interconnect service reaches the app: the shared-data intent it sends is read
 * back into records, and registering for tap events on a device without the service is refused.
 * These move to the program's start (ShareReceiverActivity through TouchShareController) once the
 * start compiles.
 */
@RunWith(RobolectricTestRunner::class)
class ShareReceiveTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun sharedDataIntentIsReadIntoRecords() {
        val sent = InternalSharedData.newBuilder()
            .setName("photos")
            .addAllRecords(listOf(
                InternalSharedRecord.newBuilder().setType("image/*").setContent("/sdcard/DCIM/a.jpg")
                    .setUri("content://media/1").setExtras(ByteString.copyFrom(byteArrayOf(7))).build(),
                InternalSharedRecord.newBuilder().setType("file/*").setContent("/sdcard/b.pdf").build()
            ))
            .addAllPackageNames(listOf("com.example.viewer"))
            .setIsReShare(true)
            .build()
        val intent = Intent("com.oplus.interconnect.action.SHARED_DATA").putExtra("share_data", sent.toByteArray())

        val data = Share.create(app).getSharedData(intent)!!

        assertEquals(listOf(MimeType.IMAGE, MimeType.FILE), data.getRecords().map { it.type })
        assertEquals("/sdcard/DCIM/a.jpg", data.getRecords()[0].content)
        assertEquals("content://media/1", data.getRecords()[0].uri)
        assertEquals(listOf("com.example.viewer"), data.getPkgNames())
        assertEquals(true, data.getSharedDataIsReShare())
        // Bytes that are no shared data give no data rather than an error.
        assertNull(Share.create(app).getSharedData(Intent().putExtra("share_data", byteArrayOf(-1, -1))))
    }

    @Test
    fun tapEventsAreRefusedWithoutTheService() {
        val share = Share.create(app)
        val result = share.on(ShareEvent.TAP_SHARE) { }.get(5, TimeUnit.SECONDS)
        assertEquals(false, share.isTapShareAvailable())
        assertEquals(ResultCode.UNAVAILABLE_ERROR.value, result.resultCode)
    }
}
