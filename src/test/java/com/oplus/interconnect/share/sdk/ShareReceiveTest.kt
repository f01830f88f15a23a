package com.oplus.interconnect.share.sdk

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.oplus.filemanager.filechoose.ui.share.ShareReceiverActivity
import com.oplus.interconnect.share.InternalSharedData
import com.oplus.interconnect.share.InternalSharedRecord
import com.oplus.interconnect.share.sdk.data.ResultCode
import com.oplus.interconnect.share.sdk.data.ShareEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.concurrent.TimeUnit

/** Tap-to-share as the interconnect service (another program) reaches the app. */
@RunWith(RobolectricTestRunner::class)
class ShareReceiveTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    /** A phone of a listed brand with the interconnect service that offers tap-to-share. */
    private fun installShareService() {
        ShadowBuild.setBrand("OPPO")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.heytap.accessory"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.heytap.accessory"
                metaData = Bundle().apply { putBoolean("oplus_interconnect_share", true) }
            }
        })
    }

    @Test
    fun receivedFilesOpenInTheirFolderPage() {
        installShareService()
        val sent = InternalSharedData.newBuilder().setName("photos").addAllRecords(listOf(
            InternalSharedRecord.newBuilder().setType("image/*").setContent("/sdcard/Download/Share/a.jpg").build(),
            InternalSharedRecord.newBuilder().setType("file/*").setContent("/sdcard/Download/Share/b.pdf").build()
        )).build()
        val intent = Intent("com.oplus.interconnect.action.SHARED_DATA").putExtra("share_data", sent.toByteArray())
        // The service hands the transfer to the activity the manifest names for its action.
        assertEquals(ShareReceiverActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        val receiver = Robolectric.buildActivity(ShareReceiverActivity::class.java, intent).setup().get()
        val opened = shadowOf(receiver).nextStartedActivity
        assertEquals("com.velvatra.superapp.ui.superapp.SuperAppActivity", opened.component?.className)
        // The transfer page lists the folder the files came into.
        assertTrue(opened.getStringArrayExtra("P_SUPER_PATH_LIST")!!.contains("/sdcard/Download/Share"))
        assertTrue(receiver.isFinishing)
    }

    @Test
    fun tapEventsAreRefusedWithoutTheService() {
        val share = Share.create(app)
        val result = share.on(ShareEvent.TAP_SHARE) { }.get(5, TimeUnit.SECONDS)
        assertEquals(false, share.isTapShareAvailable())
        assertEquals(ResultCode.UNAVAILABLE_ERROR.value, result.resultCode)
    }
}
