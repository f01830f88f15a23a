package com.oplus.filemanager.category.globalsearch

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.pelnoto.DocsAuthPrefs
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.oplus.dmp.server.DmpServiceProvider
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.VendorOs
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchActivity
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.pcconnect.DevicePrograms
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferencesUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.experimental.categories.Category
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import state.callbacks.StateListener
import java.net.InetSocketAddress

/** The home's search as the vendor OS runs it: the third-app search feature on, cloud documents found by name. */
@RunWith(RobolectricTestRunner::class)
@Category(VendorOs::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class GlobalSearchVendorOsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun vendorOs() = VendorOs.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    /** The scene service's switch provider: its app-switch service is on. */
    class SceneSwitch : ContentProvider() {
        override fun onCreate() = true
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
            if (method == "method_get_service_on_off") Bundle().apply { putString("get_service_on_off", "true") } else null
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
        System.clearProperty(DynamicAreaHost.HOST_PROPERTY)
        System.clearProperty("clouddocs.server")
        AccountAgent.signOut()
        DocsAuthPrefs.setAuthStatus(2053, false)
    }

    private fun HttpExchange.reply(body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun homeSearchFindsCloudDocumentsByName() {
        // The config server turns the third-app search feature and the documents drive on.
        server.createContext("/config/PRODUCT_ID_PLACEHOLDER/third_app_listen_config_param") {
            it.reply(JSONObject().put("version", 1).put("content", """{"version":1,"isOn":1}""").toString())
        }
        server.createContext("/config/PRODUCT_ID_PLACEHOLDER/cloud_prilaria_config_param_new") {
            it.reply("""{"version":1,"data":[{"1":"true","2":"true"}]}""")
        }
        // The documents server holds the account's documents.
        server.createContext("/owork-server/mobile/king-docs/v1/auth/check") { it.reply("""{"code":0,"msg":"success","data":{"auth":true,"authUrl":""}}""") }
        server.createContext("/owork-server/mobile/king-docs/v1/person-space/search-title-list") {
            val files = listOf("Budget plan.docx", "Budget 2027.docx").mapIndexed { n, name ->
                """{"id":{"open_id":"doc$n"},"parent":{"open_id":""},"fname":"$name","ftype":"docx","fsize":100,"ctime":1700000000,"mtime":1700000000}"""
            }.joinToString(",")
            it.reply("""{"code":0,"msg":"success","data":{"files":[$files],"next_offset":-1}}""")
        }
        server.start()
        val base = "http://localhost:${server.address.port}"
        System.setProperty(DynamicAreaHost.HOST_PROPERTY, base)
        System.setProperty("clouddocs.server", base)
        signing.ServerConfig.getInstance().initEnvironment()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        AccountAgent.signIn(AccountEntity("1001", "user", "account-token", "CN"))
        DocsAuthPrefs.setAuthStatus(2053, true)
        // The scene service with its app-switch ability, and the content index service.
        DevicePrograms.install("com.coloros.sceneservice", metaData = Bundle().apply { putInt("oplus.sceneservice.ability.appswitch.version", 2) })
        Robolectric.setupContentProvider(SceneSwitch::class.java, "com.oplus.sceneservice.lightprovider")
        Robolectric.setupContentProvider(DmpServiceProvider::class.java, "com.oplus.dmp.index")
        // The user turned on the third-app search and the documents drive in the settings.
        PreferencesUtils.putValue(key = "third_app_search_function_show", value = true)
        PreferencesUtils.putValue(key = "k_docs_function_show", value = true)
        BrowserPages.startAgreed()

        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertTrue(waitFor { Injector.injectFactory<StateListener>()?.isVisible() == true })
        assertTrue(waitFor { PreferencesUtils.getBoolean("file_cloud_docs", "support_k_docs", false) })
        val toolbar = home.getCombineFragment()!!.childFragmentManager.fragments.filterIsInstance<MainCategoryFragment>().single().toolbar!!
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        BrowserPages.forgetEarlierTaps()
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_search, 0))
        assertTrue(waitFor { shadowOf(home).peekNextStartedActivity() != null })
        val search = Robolectric.buildActivity(GlobalSearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val input = search.getSearchBar().getSearchEditText()!!
        input.setText("budget")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val shown = {
            val root = search.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(root.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.resources.displayMetrics.heightPixels, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            views(root).filterIsInstance<TextView>().filter { it.isShown && it.height > 0 }.map { it.text.toString() }
        }
        assertTrue(waitFor { shown().containsAll(listOf("Budget plan.docx", "Budget 2027.docx")) })
        // The filter bar counts the two documents, not the group's header row.
        assertTrue(shown().toString(), "2 files" in shown())
    }
}
