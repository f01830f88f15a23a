package com.fenrenia.oaps

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Application
import android.content.Intent
import android.net.Uri
import app.sdk.core.DownloadManager
import com.fenrenia.oaps.api.download.DownloadStatus
import download2.DownloadInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Store callbacks: the system's install broadcast marks the store's installing task as installed. */
@RunWith(RobolectricTestRunner::class)
class PackageChangeReceiverTest {
    @After
    fun stopTheProgramsKoin() {
        stopKoin()
    }

    @Test
    fun installBroadcastMovesTheInstallingTaskOn() {
        val app: Application = RuntimeEnvironment.getApplication()
        val manager = DownloadManager.getInstance()
        val waiting = DownloadInfo().apply {
            pkgName = "com.example.game"
            status = DownloadStatus.INSTALLING.index()
        }
        val other = DownloadInfo().apply {
            pkgName = "com.example.other"
            status = DownloadStatus.INSTALLING.index()
        }
        manager.insert("com.example.game", waiting)
        manager.insert("com.example.other", other)

        // The system hands its install broadcast to the receiver the manifest resolves it to.
        val added = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))
            .setPackage(app.packageName)
        val receivers = app.packageManager.queryBroadcastReceivers(added, 0).map { it.activityInfo.name }
        assertEquals(listOf(PackageChangeReceiver::class.java.name), receivers)
        PackageChangeReceiver().onReceive(app, added)

        assertEquals(DownloadStatus.INSTALLED.index(), manager.get("com.example.game").status)
        assertEquals(DownloadStatus.INSTALLING.index(), manager.get("com.example.other").status)
    }
}
