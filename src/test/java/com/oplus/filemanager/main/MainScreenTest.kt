package com.oplus.filemanager.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filemanager.category.MediaStoreRows
import android.widget.TextView
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.MainActivity
import com.velvatra.common.utils.FileManagerUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The home screen as the launcher opens it: storage cards and the category grid. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The phone's internal shared storage, mounted. */
    private fun mountPhoneStorage(): File {
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("emulated;0", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build()
        )
        return root
    }

    private fun launchHome(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** Runs the main looper until [done] holds (work on the IO dispatcher posts back to it). */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Every text the views under [view] show. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun grantStorage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The user agreed to the privacy statement on an earlier start.
        app.getSharedPreferences("privacy_policy_alert", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_policy_alert_should_show", false).putBoolean("request_additional_functions", true).commit()
    }

    @Test
    fun phoneStorageCardShowsFreeAndTotalSpace() {
        val root = mountPhoneStorage()
        ShadowStatFs.registerStats(root, 1000, 250, 250)
        val activity = launchHome()
        val desc = activity.findViewById<TextView>(R.id.phone_storage_space_desc)
        waitFor { desc.text.isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.phone_storage).visibility)
        assertEquals(
            FileManagerUtils.formatByteSize(250L * 4096) + " / " + FileManagerUtils.formatByteSize(1000L * 4096),
            desc.text.toString()
        )
    }
}
