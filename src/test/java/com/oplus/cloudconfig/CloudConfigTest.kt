package com.oplus.cloudconfig

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import app.ui.alias.AliasViewUpdater
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.main.ui.MainActivity
import com.sun.net.httpserver.HttpServer
import com.velvatra.common.utils.Injector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

/** Cloud config: the home fetches the folder aliases from the config server; the lists show them through AliasViewUpdater. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class CloudConfigTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
        System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
        // The controller this start built fetches from this test's server: a later start builds its own.
        dropController()
    }

    private fun dropController() =
        CloudConfigApi::class.java.getDeclaredField("tangramConfigCtrl").apply { isAccessible = true }.set(CloudConfigApi, null)

    @Test
    fun theHomeFetchesANewerAliasConfigAndItsAliasReplacesThePackagedOne() {
        // The config server on this machine has a newer folder_alias config than the packaged one.
        server.createContext("/config/PRODUCT_ID_PLACEHOLDER/folder_alias") { exchange ->
            val body = """{"version":2020090913,"data":[{"1":"DCIM","2":"android","3":"相机照片","4":"1"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        System.setProperty(DynamicAreaHost.HOST_PROPERTY, "http://localhost:${server.address.port}")
        // One controller a process: drop one an earlier test's start built without the server, and its set-up
        // if still running (the start's own would be taken for a repeat of it and dropped).
        com.velvatra.common.thread.ThreadManager.instance.cancelTask("CloudConfigApi")
        dropController()
        BrowserPages.startAgreed(storage = false)
        val root = Environment.getExternalStorageDirectory()

        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val aliases = Injector.injectFactory<AliasViewUpdater>()!!
        // Up to a minute: on a loaded machine the fetch runs slowly.
        val deadline = System.currentTimeMillis() + 60_000
        while (aliases.resolveAlias(File(root, "DCIM").path) != "相机照片" && System.currentTimeMillis() < deadline) {
            BrowserPages.settle(1)
        }
        assertEquals("相机照片", aliases.resolveAlias(File(root, "DCIM").path))
    }
}
