package com.oplus.filemanager.suggest

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.coloros.clear.aidl.service.ICustomScanResultAbility
import com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
import com.coloros.phonemanager.safesdk.aidl.CustomScanEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import suggest.SuggestService

/** "Free up space" tips: the album list asks the phone manager's scan service through SuggestService. */
@RunWith(RobolectricTestRunner::class)
class PhoneSuggestTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    private val FREEABLE = 600L shl 20

    /** The phone manager, another program: its scan service reports a size for each entry asked. */
    private val phoneManager = object : ICustomScanResultAbility.Stub() {
        var listener: ICustomScanResultAbilityScanListener? = null
        val asked = mutableListOf<CustomScanEntry>()
        override fun registerListener(listener: ICustomScanResultAbilityScanListener?) {
            this.listener = listener
        }

        override fun reportEntries(list: MutableList<CustomScanEntry>?, token: String?) {
            asked += list.orEmpty()
            // Entries over their threshold are reported; with none, the scan ends with nothing to free.
            val found = list.orEmpty().filter { it.threshold <= FREEABLE }
            found.forEach { listener?.onScanResult(it.name, FREEABLE, "Similar photos", "600 MB can be freed", null) }
            if (found.isEmpty()) listener?.onScanFinished()
        }

        override fun cancelScan() {}
    }

    /** Under either of the names the phone manager has. */
    @Suppress("DEPRECATION")
    private fun installPhoneManager() = listOf("com.oplus.phonemanager", "com.coloros.phonemanager").forEach { pkg ->
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val component = ComponentName(pkg, "$pkg.CustomScanService")
        pm.addServiceIfNotPresent(component)
        pm.addIntentFilterForService(component, IntentFilter("oplus.intent.action.clear.CUSTOM_SCAN_ABILITY"))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.clear.CUSTOM_SCAN_ABILITY").setPackage(pkg), component, phoneManager
        )
    }

    @Test
    fun albumSceneGetsThePhotoCleanUpTip() {
        installPhoneManager()
        val service = GlobalContext.get().get<SuggestService>()
        var tip: ScanResult? = null
        runBlocking { service.getSuggest(app, null, "image_page") { tip = it } }
        shadowOf(Looper.getMainLooper()).idle()

        // The album scene asks for duplicate photos over the configured 500 MB.
        assertEquals(listOf("deep_photo" to (500L shl 20)), phoneManager.asked.map { it.name to it.threshold })
        assertNotNull(tip)
        assertEquals("deep_photo", tip!!.type.typeName)
        assertEquals(FREEABLE, tip!!.result)
        assertEquals("600 MB can be freed", tip!!.summary)

        // The tip opens the phone manager's photo clean-up page.
        val jump = CustomScanManager.getJumpIntent(app, tip!!.type)!!
        assertEquals("oplus.intent.action.PHOTO_CLEAR_ACTIVITY", jump.action)
    }
}
