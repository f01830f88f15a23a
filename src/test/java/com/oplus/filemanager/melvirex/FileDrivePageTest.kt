package com.oplus.filemanager.melvirex

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.pelnoto.DocsAuthPrefs
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.melvirex.ui.FileDriveActivity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress
import java.util.Collections

/** The cloud documents page, opened by its intent as the home's cloud-docs entry opens it. */
@RunWith(RobolectricTestRunner::class)
class FileDrivePageTest {
    @Before
    fun setUp() {
        // The docs server's address is set before the page first builds its services.
        Docs.reset()
    }

    @After
    fun tearDown() {
        stopKoin()
        AccountAgent.signOut()
        DocsAuthPrefs.setAuthStatus(2053, false)
        DocsAuthPrefs.saveAuth(2053, "", "")
    }

    /** The phone is online and signed in to its account. */
    private fun online() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        AccountAgent.signIn(AccountEntity("1001", "user", "account-token", "CN"))
    }

    private fun open(type: Int): FileDriveActivity {
        val page = Robolectric.buildActivity(FileDriveActivity::class.java, Intent().putExtra("file_drive_type", type)).setup().get()
        // The page checks the authorisation off the main thread before it shows the prompt.
        waitFor { page.findViewById<View>(R.id.authorization_button)?.visibility == View.VISIBLE }
        return page
    }

    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) { if (done()) return true; BrowserPages.settle(1) }
        return done()
    }

    @Test
    fun drivePageWithoutAnAuthorisedAccountOffersToAuthorise() {
        BrowserPages.startAgreed(storage = false)
        val page = open(2052)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.unauthorized_layout).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.authorization_button).visibility)
    }

    @Test
    fun signingInThroughTheWebPageListsTheDocumentsPageByPage() {
        val docs = Docs
        BrowserPages.startAgreed(storage = false)
        // The user is signed in to the account; the docs server does not know this app yet.
        online()
        val page = open(2053)

        page.findViewById<View>(R.id.authorization_button).performClick()
        // The page shows the provider's sign-in page in a web view,
        var web: WebView? = null
        assertTrue(waitFor {
            web = BrowserPages.views(page.window.decorView).filterIsInstance<WebView>().firstOrNull()
            web?.let { shadowOf(it).lastLoadedUrl } == docs.base + "/oauth"
        })
        // which, once the user agrees, sends the browser to the app's login address with a code.
        val redirect = Uri.parse(signing.ServerConfig.getInstance().loginUrl + "?code=c-42&state=s-7")
        shadowOf(web!!).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = redirect
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        // The code reaches the server, and the first page of documents is listed.
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) >= 20 })
        assertEquals(listOf("code=c-42&state=s-7"), docs.callbacks)
        // Each call carries the account's token.
        assertEquals(listOf("account-token"), docs.tokens)
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.visibility)
        // Scrolling to its end asks for the next page.
        BrowserPages.layout(list)
        list.scrollToPosition(19)
        assertTrue(waitFor { BrowserPages.layout(list); list.adapter!!.itemCount == 30 })
        assertEquals(listOf(0, 20), docs.offsets)
    }

    /** The online documents server on this machine: 30 documents, signed-in once the callback arrives. */
    private object Docs {
        private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val base = "http://localhost:${server.address.port}"
        val callbacks: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val offsets: MutableList<Int> = Collections.synchronizedList(mutableListOf())
        val tokens: MutableList<String?> = Collections.synchronizedList(mutableListOf())
        @Volatile var authorised = false

        fun reset() {
            callbacks.clear(); offsets.clear(); tokens.clear(); authorised = false
        }

        init {
            val api = "/owork-server/mobile"
            server.createContext("$api/mini-program/king-docs/v1/auth/build") { it.reply("""{"auth":false,"authUrl":"$base/oauth"}""") }
            server.createContext("$api/king-docs/v1/auth/check") { it.reply("""{"auth":$authorised,"authUrl":""}""") }
            server.createContext("$api/king-docs/v1/auth/callback") {
                callbacks.add(it.requestURI.rawQuery)
                tokens.add(it.requestHeaders.getFirst("token"))
                authorised = true
                it.reply("\"ok\"")
            }
            server.createContext("$api/king-docs/v1/person-space/file-list") {
                val request = JSONObject(it.requestBody.readBytes().decodeToString())
                val offset = request.getInt("offset")
                val end = minOf(offset + request.getInt("count"), 30)
                offsets.add(offset)
                val files = (offset until end).joinToString(",") { n ->
                    """{"id":{"open_id":"doc$n"},"parent":{"open_id":""},"fname":"Report $n.docx","ftype":"file","fsize":100,"ctime":1700000000,"mtime":1700000000}"""
                }
                it.reply("""{"files":[$files],"next_offset":${if (end == 30) -1 else end}}""")
            }
            // Its dispatcher thread is a daemon, so it never holds the test JVM open. The starter is
            // a class of its own: a lambda's body would wait for this object's initialisation.
            val docsServer = server
            Thread(object : Runnable { override fun run() = docsServer.start() }).apply { isDaemon = true; start(); join() }
            // The app finds the docs server through its setting.
            System.setProperty("clouddocs.server", base)
            signing.ServerConfig.getInstance().initEnvironment()
        }

        private fun HttpExchange.reply(data: String) {
            val body = """{"code":0,"msg":"success","data":$data}""".toByteArray()
            responseHeaders.add("Content-Type", "application/json")
            sendResponseHeaders(200, body.size.toLong())
            responseBody.use { it.write(body) }
        }
    }
}
