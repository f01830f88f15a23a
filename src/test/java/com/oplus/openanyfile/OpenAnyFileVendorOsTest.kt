package com.oplus.openanyfile

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import com.oplus.exsystemservice.removableapp.aidl.IRemovableApp
import com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** On the vendor OS a document no installed app opens goes to the documents reader, which the platform restores first when the user removed it. */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
class OpenAnyFileVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
        const val READER = "andes.oplus.documentsreader"
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = BrowserPages.startAgreed()

    @After
    fun tearDown() {
        stopKoin()
        BrowserPages.forgetEarlierTaps()
        remotedevice.RemoteDeviceManager.destroy()
    }

    @Test
    fun documentWithoutAnAppRestoresTheReaderAndOpensInIt() {
        Robolectric.setupContentProvider(OpenAnyFileTest.RemovableApps::class.java, "com.oplus.provider.evsatix")
        // The platform's restore service puts the reader back and says so.
        val restore = ComponentName("com.oplus.exsystemservice", "com.oplus.exsystemservice.evsatix.service.EvsaTixService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(restore), restore, object : IRemovableApp.Stub() {
            override fun requestEvsaTix(packageName: String, client: IRemovableAppClient, extras: android.os.Bundle?) {
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
                client.onEventReceived(1, null, null)
            }
        })
        val report = File(Environment.getExternalStorageDirectory(), "report.docx").apply { writeText("words") }
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        BrowserPages.settle()
        home.findViewById<android.view.View>(com.oplus.filemanager.R.id.phone_storage).performClick()
        BrowserPages.settle()
        val page = BrowserPages.find<FileBrowserFragment>(home)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == report.name })
        var ask: AlertDialog? = null
        repeat(100) { if (ask == null) { BrowserPages.settle(1); ask = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } } }
        ask!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var open: Intent? = null
        repeat(100) { if (open == null) { BrowserPages.settle(1); open = shadowOf(home).nextStartedActivity ?: shadowOf(app).nextStartedActivity } }
        assertEquals(READER, open!!.`package`)
        assertEquals(Intent.ACTION_VIEW, open!!.action)
        assertTrue(app.packageManager.getPackageInfo(READER, 0) != null)
    }
}
