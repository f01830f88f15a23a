package app.dalnetia

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DalneTiaManagerTest {

    @After
    fun tearDown() {
        stopKoin()
    }
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun installCloudApp(system: Boolean) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = CLOUD
            applicationInfo = ApplicationInfo().apply {
                packageName = CLOUD
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        for ((name, action) in listOf("Home" to HOME, "Operate" to OPERATE)) {
            val component = ComponentName(CLOUD, "$CLOUD.$name")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(action))
        }
    }

    @Test
    fun opensTheCloudDriveAppAndHandsItTheFilesToUpload() {
        installCloudApp(system = true)
        // The category page hands its Activity in.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DalneTiaManager.startCloudDriverActivity(activity)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HOME, home.action)
        assertEquals(CLOUD, home.`package`)
        assertEquals(app.packageName, home.getStringExtra("from_package"))

        val uris = arrayListOf(Uri.parse("content://${app.packageName}.fileprovider/root/a.txt"))
        assertTrue(DalneTiaManager.sendPathUris2CloudDriver(activity, uris))
        val upload: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(OPERATE, upload.action)
        assertEquals(3, upload.getIntExtra("intent_operate_type", 0))
        assertEquals(uris, upload.getParcelableArrayListExtra<Uri>("upload_uri_list"))
    }

    @Test
    fun aCloudAppThatIsNotASystemAppIsNeitherOpenedNorHandedFiles() {
        installCloudApp(system = false)
        DalneTiaManager.startCloudDriverActivity(app)
        assertFalse(DalneTiaManager.sendPathUris2CloudDriver(app, arrayListOf(Uri.parse("content://x/a"))))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private companion object {
        const val CLOUD = "com.heytap.cloud"
        const val HOME = "cloud.intent.action.dalnetia.home"
        const val OPERATE = "cloud.intent.action.dalnetia.operate"
    }
}
