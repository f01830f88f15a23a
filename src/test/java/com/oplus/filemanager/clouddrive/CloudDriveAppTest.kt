package com.oplus.filemanager.clouddrive

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import com.oplus.filebrowser.BrowserPages
import com.oplus.filebrowser.FileBrowserFragment
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.IdResources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File

/** The vendor cloud drive app (another program): the home's cloud card opens it; the browser's bar hands it files to upload. */
@RunWith(RobolectricTestRunner::class)
class CloudDriveAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        BrowserPages.forgetEarlierTaps()
        remotedevice.RemoteDeviceManager.destroy()
        stopKoin()
    }

    /** The cloud drive app as the phone ships it ([system]) or as a user installed it. */
    private fun installCloudApp(system: Boolean) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = CLOUD
            applicationInfo = ApplicationInfo().apply { packageName = CLOUD; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
        })
        for ((name, action) in listOf("Home" to HOME, "Operate" to OPERATE)) {
            val component = ComponentName(CLOUD, "$CLOUD.$name")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    private fun tapCloudCard(): MainActivity {
        BrowserPages.startAgreed()
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        BrowserPages.settle()
        home.findViewById<View>(R.id.cloud_disk_storage).performClick()
        BrowserPages.settle()
        return home
    }

    @Test
    fun theHomeCloudCardOpensTheCloudDriveApp() {
        installCloudApp(system = true)
        val open = shadowOf(tapCloudCard()).nextStartedActivity
        assertEquals(HOME, open.action)
        assertEquals(CLOUD, open.`package`)
        assertEquals(app.packageName, open.getStringExtra("from_package"))
    }

    @Test
    fun aCloudAppThatIsNotASystemAppIsNotOpened() {
        installCloudApp(system = false)
        assertNull(shadowOf(tapCloudCard()).nextStartedActivity)
    }

    @Test
    fun uploadingAChosenFileHandsItsUriToTheCloudDriveApp() {
        installCloudApp(system = true)
        val dir = File(Environment.getExternalStorageDirectory(), "Work").apply { mkdirs() }
        File(dir, "note.txt").writeText("x")
        BrowserPages.startAgreed()
        val activity = BrowserPages.openFolder(dir)
        val page = BrowserPages.find<FileBrowserFragment>(activity)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == "note.txt" }, holdMs = 1000)
        activity.onNavigationItemSelected(RoboMenuItem(IdResources.navigation_upload_cloud))
        BrowserPages.settle()
        val upload = shadowOf(activity).nextStartedActivity
        assertEquals(OPERATE, upload.action)
        assertEquals(CLOUD, upload.`package`)
        assertEquals(3, upload.getIntExtra("intent_operate_type", 0))
        val uris = upload.getParcelableArrayListExtra("upload_uri_list", Uri::class.java)!!
        assertEquals(listOf("note.txt"), uris.map { it.lastPathSegment })
    }

    private companion object {
        const val CLOUD = "com.heytap.cloud"
        const val HOME = "cloud.intent.action.dalnetia.home"
        const val OPERATE = "cloud.intent.action.dalnetia.operate"
    }
}
