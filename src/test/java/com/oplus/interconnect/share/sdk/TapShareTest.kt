package com.oplus.interconnect.share.sdk

import com.oplus.filemanager.pcconnect.DevicePrograms
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.category.MediaStoreRows
import com.oplus.filemanager.category.document.ui.DocumentActivity
import com.oplus.interconnect.service.IInterConnIpcCallback
import com.oplus.interconnect.service.IInterConnIpcInterface
import com.oplus.interconnect.share.SealedResult
import com.oplus.interconnect.share.ShareAgentEvent
import com.oplus.interconnect.share.ShareParams
import com.oplus.interconnect.share.ShareRegisterParams
import com.oplus.interconnect.share.sdk.ipc.ServiceConnectivity
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import share.result.TouchShareManager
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

/** Tap-to-share as the interconnect service (another program) reaches the app: receiving and sending. */
@RunWith(RobolectricTestRunner::class)
class TapShareTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // The share agent and the service binding of this run end with its process.
        TouchShareManager.release()
        ServiceConnectivity.create().unbind(app)
        stopKoin()
    }

    /** A phone of a listed brand with the interconnect service that offers tap-to-share. */
    private fun installShareService() {
        ShadowBuild.setBrand("OPPO")
        DevicePrograms.install("com.heytap.accessory", metaData = Bundle().apply { putBoolean("oplus_interconnect_share", true) })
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

    /** The interconnect service (another program): finds the phone the user taps against and takes the share. */
    private class InterconnectService : IInterConnIpcInterface.Stub() {
        val shared = mutableListOf<String>()
        override fun request(method: String?, params: String?, args: ByteArray?, data: Bundle?): ByteArray {
            when (method) {
                "registerShareAgent" -> {
                    val answer = data!!.getBinder("call_process_binder") as IInterConnIpcCallback
                    val found = ShareAgentEvent.newBuilder().setType(ShareAgentEvent.EventType.AGENT_FOUND)
                        .setClient(ShareRegisterParams.parseFrom(args).client).build().toByteArray()
                    // The user taps the phone against another one a moment later.
                    Thread { Thread.sleep(200); answer.onResponse("onShareAgentFound", found, Bundle()) }.start()
                }
                "startShare" -> shared += ShareParams.parseFrom(args).data.recordsList.map { it.content }
            }
            return SealedResult.newBuilder().setResultCode(ResultCode.SUCCESS.value).build().toByteArray()
        }
    }

    @Test
    fun selectedFileIsSharedToThePhoneTappedAgainst() {
        BrowserPages.startAgreed(app)
        MediaStoreRows.install()
        val paper = MediaStoreRows.addFile(MediaStore.Files.getContentUri("external"), "Documents", "paper.pdf", "application/pdf")
        installShareService()
        val service = InterconnectService()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.heytap.accessory", "com.oplus.interconnect.service.InterconnectService"), service)
        val page = Robolectric.buildActivity(DocumentActivity::class.java, Intent("oplus.intent.action.filemanager.FILE_DOCUMENT_VIEW")).setup().get()
        val list = {
            BrowserPages.views(page.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { (it.adapter as? BaseSelectionRecycleAdapter)?.getItems2().orEmpty().isNotEmpty() }
        }
        repeat(100) { if (list() == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        val rows = (list()!!.adapter as BaseSelectionRecycleAdapter).getItems2()
        // The user long-presses the file: it is selected, and the page offers it to tap-to-share.
        BrowserPages.forgetEarlierTaps()
        BrowserPages.tap(list()!!, rows.indexOfFirst { (it as? BaseFileBean)?.displayName == "paper.pdf" }, holdMs = 1000)
        repeat(100) { if (service.shared.isEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(listOf(paper.path), service.shared)
    }
}
