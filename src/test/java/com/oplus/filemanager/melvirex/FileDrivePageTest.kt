package com.oplus.filemanager.melvirex

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.db.entity.DriveFileEntity
import app.pelnoto.DocsAuthPrefs
import app.media.PrivacyPolicyControllerR
import com.coloros.filemanager.wxapi.WXEntryActivity
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.R
import com.oplus.filemanager.room.AppDatabase
import com.oplus.filemanager.melvirex.download.DocumentDownloadService
import com.oplus.filemanager.melvirex.download.DownloadDispatcher
import com.oplus.filemanager.melvirex.ui.DocumentPreviewActivity
import com.oplus.filemanager.melvirex.ui.FileDriveActivity
import com.oplus.filemanager.melvirex.ui.FileDriveFragment
import com.oplus.filemanager.main.ui.ExportMainActivity
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.velvatra.common.IdResources
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.sun.net.httpserver.HttpExchange
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import kotlin.concurrent.thread

/** The cloud documents page in the home: its side list's entry, and the intent other pages open it with. */
@RunWith(RobolectricTestRunner::class)
class FileDrivePageTest {
    @Before
    fun setUp() {
        // The docs server's address is set before the page first builds its services.
        Docs.reset()
        // A fresh process opens its database anew: the one an earlier test opened holds its pages and observers.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        stopKoin()
        AccountAgent.signOut()
        DocsAuthPrefs.setAuthStatus(2053, false)
        DocsAuthPrefs.saveAuth(2053, "", "")
        DocsAuthPrefs.saveAuth(2052, "", "")
        // The long press moved the static quick-tap and mode-change guards past a later test's clock.
        BrowserPages.forgetEarlierTaps()
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
    }

    /** The phone is online and signed in to its account. */
    private fun online() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        AccountAgent.signIn(AccountEntity("1001", "user", "account-token", "CN"))
    }

    /** The documents page of an account that authorised this app earlier, its first rows shown. */
    private fun authorisedList(): Pair<MainActivity, RecyclerView> {
        BrowserPages.startAgreed(storage = false)
        online()
        Docs.authorised = true
        DocsAuthPrefs.setAuthStatus(2053, true)
        val page = Robolectric.buildActivity(MainActivity::class.java, drive(2053)).setup().get()
        val list = driveList(page)
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) >= 20 })
        BrowserPages.forgetEarlierTaps()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // The window lays its views out at the screen's size.
        assertTrue(waitFor { draw(page); list.findViewHolderForAdapterPosition(1) != null })
        return page to list
    }

    /** The documents list of the drive page (the home beneath it has lists of the same id). */
    private fun driveList(page: androidx.fragment.app.FragmentActivity) = BrowserPages.all(page.supportFragmentManager)
        .filterIsInstance<com.oplus.filemanager.melvirex.ui.FileDriveFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)

    private fun draw(page: MainActivity) {
        driveList(page).requestLayout()
        layOut(page)
    }

    /** Lays the window's views out at the screen's size. */
    private fun layOut(page: MainActivity) {
        val screen = page.resources.displayMetrics
        val root = page.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    /** A finger on the row at [position] as the window laid it out (a long press with [holdMs] 1000). */
    private fun touch(list: RecyclerView, position: Int, holdMs: Long = 50) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        BrowserPages.settle()
    }

    /** The intent other pages open the drive page of the home with (FileCloudBrowserApi.openCloudFile). */
    private fun drive(type: Int) = Intent().putExtra("file_drive_type", type).putExtra("start_file_cloud_drive", true)

    private fun open(type: Int): MainActivity {
        val page = Robolectric.buildActivity(MainActivity::class.java, drive(type)).setup().get()
        // The page checks the authorisation off the main thread before it shows the prompt.
        waitFor { page.findViewById<View>(R.id.authorization_button)?.visibility == View.VISIBLE }
        return page
    }

    /** Waits up to a minute: the first page in a process loads its classes slowly on a loaded machine. */
    private fun waitFor(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) { if (done()) return true; BrowserPages.settle(1) }
        return done()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun homeSideListOpensTheDrivePageWhichOffersToAuthorise() {
        BrowserPages.startAgreed(storage = false)
        // With the additional functions agreed, the home's side list holds the online documents among the sources.
        PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
        // As in a fresh process, the UI monitor has seen no screen size yet (an earlier test's was a phone's).
        UIConfigMonitor.instance.apply { attachCount = 0; reset() }
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        var row: View? = null
        assertTrue(waitFor {
            val side = home.findViewById<RecyclerView>(R.id.main_recycle_view) ?: return@waitFor false
            // The sources' panel of the list.
            side.scrollToPosition((0 until (side.adapter?.itemCount ?: 0)).firstOrNull { side.adapter!!.getItemViewType(it) == 7 } ?: return@waitFor false)
            BrowserPages.layout(side)
            row = BrowserPages.views(side).firstOrNull { it is TextView && it.text.toString() == home.getString(R.string.tencent_docs) }
            row != null
        })
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertTrue(waitFor { home.findViewById<View>(R.id.authorization_button)?.visibility == View.VISIBLE })
        assertTrue(home.getPreviewFragment() is FileDriveFragment)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.unauthorized_layout).visibility)
    }

    @Test
    fun thePhoneHomesSourcesOpenTheDrivePage() {
        BrowserPages.startAgreed(storage = false)
        PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // The phone's home lists the online documents among the sources below its categories.
        var row: View? = null
        assertTrue(waitFor {
            val sources = home.findViewById<RecyclerView>(R.id.main_source_recycler_view) ?: return@waitFor false
            BrowserPages.layout(sources)
            row = BrowserPages.views(sources).firstOrNull { it is TextView && it.text.toString() == home.getString(R.string.tencent_docs) }
            row != null
        })
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertTrue(waitFor { home.findViewById<View>(R.id.authorization_button)?.visibility == View.VISIBLE })
        assertEquals(2052, (home.getPreviewFragment() as FileDriveFragment).arguments?.getInt("file_drive_type"))
        // The sign-in button says what it does.
        draw(home)
        val button = home.findViewById<TextView>(R.id.authorization_button)
        assertEquals(home.getString(R.string.action_to_authorization), button.text.toString())
        assertTrue(button.layout.getLineWidth(0) > 0 && button.width > button.layout.getLineWidth(0))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theBackArrowAndBackLeaveTheDocumentsListForTheHome() {
        BrowserPages.startAgreed(storage = false)
        PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
        // The Kingsoft documents are switched on, so the phone's home lists them among the sources.
        PreferencesUtils.putValue("file_cloud_docs", "support_k_docs", true)
        PreferencesUtils.putValue(key = "k_docs_function_show", value = true)
        online()
        Docs.authorised = true
        DocsAuthPrefs.setAuthStatus(2053, true)
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val sources = { home.findViewById<RecyclerView>(R.id.main_source_recycler_view) }
        val documents = { (home.getPreviewFragment() as? FileDriveFragment)?.view?.findViewById<RecyclerView>(R.id.recycler_view) }
        val bar = { home.findViewById<com.garberex.appcompat.bottomnavigation.COUINavigationView>(R.id.navigation_tool_for_child) }
        val arrow = { BrowserPages.views(home.getPreviewFragment()!!.requireView().findViewById(R.id.toolbar)).single { it is android.widget.ImageButton && it.isShown } }
        // The toolbar's back arrow; then, with a document chosen (the bar below holds the drive's tools), back twice: once to stop choosing.
        for (back in listOf({ arrow().performClick() }, {
            touch(documents()!!, 1, holdMs = 1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            layOut(home)
            assertTrue(bar().menu.findItem(IdResources.navigation_download)?.isVisible == true)
            home.onBackPressed()
            BrowserPages.settle()
            home.onBackPressed()
        })) {
            var row: View? = null
            assertTrue(waitFor {
                val list = sources() ?: return@waitFor false
                BrowserPages.layout(list)
                row = BrowserPages.views(list).firstOrNull { it is TextView && it.text.toString() == home.getString(R.string.calviro) }
                row != null
            })
            generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            assertTrue(waitFor { (documents()?.adapter?.itemCount ?: 0) >= 20 })
            BrowserPages.forgetEarlierTaps()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            assertTrue(waitFor { documents()!!.requestLayout(); layOut(home); documents()!!.findViewHolderForAdapterPosition(1) != null })
            back()
            // The home shows its sources again, and its tool bar holds the home's tools.
            assertTrue(waitFor { home.getPreviewFragment() is MainCategoryFragment })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            layOut(home)
            assertTrue(sources().isShown && sources().height > 0 && documents()?.isShown != true)
            assertEquals(7, bar().menu.size())
            assertTrue(bar().menu.findItem(IdResources.navigation_send) != null)
        }
    }

    @Test
    fun signingInThroughTheWebPageListsTheDocumentsPageByPage() {
        BrowserPages.startAgreed(storage = false)
        // The user is signed in to the account; the docs server does not know this app yet.
        online()
        val page = open(2053)
        page.findViewById<View>(R.id.authorization_button).performClick()
        // The page shows the provider's sign-in page in a web view,
        var web: WebView? = null
        assertTrue(waitFor {
            web = BrowserPages.views(page.window.decorView).filterIsInstance<WebView>().firstOrNull()
            web?.let { shadowOf(it).lastLoadedUrl } == Docs.base + "/oauth"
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
        // The code reaches the server with the account's token, and the first page of documents is listed;
        val list = driveList(page)
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) >= 20 })
        assertEquals(listOf("code=c-42&state=s-7"), Docs.callbacks)
        assertEquals(listOf<String?>("account-token"), Docs.tokens)
        assertEquals(20, list.adapter!!.itemCount)
        // scrolling to its end asks for the next page.
        BrowserPages.layout(list)
        list.scrollToPosition(19)
        assertTrue(waitFor { BrowserPages.layout(list); list.adapter!!.itemCount == 30 })
        assertEquals(listOf(0, 20), Docs.offsets)
    }

    @Test
    fun tappingADocumentOpensItForEditingInAWebPage() {
        val (page, list) = authorisedList()
        touch(list, 1)
        var started: Intent? = null
        assertTrue(waitFor { started = shadowOf(page).nextStartedActivity; started != null })
        assertEquals(DocumentPreviewActivity::class.java.name, started!!.component!!.className)
        val url = signing.ServerConfig.getInstance().workDocUrl + "?token=edit-doc1&url=${Docs.base}/doc/doc1"
        assertEquals(url, started!!.getStringExtra("document_url"))
        // The preview page shows the editor's address in its web view.
        val preview = Robolectric.buildActivity(DocumentPreviewActivity::class.java, started).setup().get()
        val web = BrowserPages.views(preview.window.decorView).filterIsInstance<WebView>().single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun editAddressKeepsADocumentAddressWithItsOwnQueryWhole() {
        val doc = "https://docs.example/d/1?a=1&b=2#top"
        val built = Uri.parse(app.drive.network.DriveNetworkHelper.buildAuthUrl("t", doc))
        assertEquals(doc, built.getQueryParameter("url"))
        assertEquals("t", built.getQueryParameter("token"))
    }

    @Test
    fun storedListingFollowsTheRequestedColumnAndDirection() {
        val db = com.oplus.filemanager.provider.DriveFileDbHelper.database.openHelper.writableDatabase
        for ((name, size, modified) in listOf(Triple("b.doc", 30, 100), Triple("c.doc", 10, 300), Triple("a.doc", 20, 200))) {
            db.execSQL(
                "INSERT INTO drive_file (name, size, uri, type, mimeType, createTime, lastModifyTime, lastBrowserTime, fileId, parentId, openType, source) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(name, size, "", "file", null, 0, modified, 0, name, "root", 0, "tencent")
            )
        }
        val names = { order: String, asc: Boolean ->
            kotlinx.coroutines.runBlocking {
                val page = com.oplus.filemanager.provider.DriveFileDbHelper.getDocuments("tencent", "root", order, asc)
                    .load(androidx.paging.PagingSource.LoadParams.Refresh(null, 10, false)) as androidx.paging.PagingSource.LoadResult.Page
                page.data.map { it.name }
            }
        }
        assertEquals(listOf("a.doc", "b.doc", "c.doc"), names("name", true))
        assertEquals(listOf("c.doc", "b.doc", "a.doc"), names("name", false))
        assertEquals(listOf("c.doc", "a.doc", "b.doc"), names("size", true))
        assertEquals(listOf("c.doc", "a.doc", "b.doc"), names("lastModifyTime", false))
    }

    @Test
    fun deletingChosenDocumentsAsksAndThenDeletesThemOnTheServerInOneBatch() {
        val (page, list) = authorisedList()
        val earlier = ShadowDialog.getShownDialogs().toSet()
        // A long press chooses the second document, a second one the third as well.
        chooseSecondDocument(page, list, IdResources.navigation_delete, alsoPress = 2)
        // The page asks first; the user confirms.
        var dialog: AlertDialog? = null
        assertTrue(waitFor {
            dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it !in earlier }
            dialog != null
        })
        assertTrue(Docs.deleted.isEmpty())
        dialog!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(waitFor { Docs.deleted.size == 2 })
        assertEquals(setOf("doc1", "doc2"), Docs.deleted.toSet())
        // The page drops them from its database 1.5 s after the server's answer (before the next test opens its own).
        val dao = AppDatabase.getDatabase(page).searchHistoryDao()
        assertTrue(waitFor {
            var ids = listOf<String>()
            thread { ids = dao.listFiles("kingssoft").map { (it as DriveFileEntity).fileId } }.join()
            ids.isNotEmpty() && "doc1" !in ids && "doc2" !in ids
        })
        // One batch call carries both and the account's token.
        assertEquals(listOf<String?>("account-token"), Docs.tokens)
        // The list drops their rows: the fourth and fifth documents move up to the second and third rows.
        assertTrue(waitFor { draw(page); "Report 3.docx" in texts(list, 1) && "Report 4.docx" in texts(list, 2) })
    }

    /** The texts the row at [position] shows. */
    private fun texts(list: RecyclerView, position: Int): List<String> =
        list.findViewHolderForAdapterPosition(position)?.itemView?.let { row ->
            BrowserPages.views(row).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
        } ?: emptyList()

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun tappingAFolderListsItsFilesAndBackReturnsToTheRoot() {
        Docs.withFolder = true
        val (page, list) = authorisedList()
        val row = { name: String -> (0 until list.adapter!!.itemCount).firstOrNull { name in texts(list, it) } }
        // The folder's row draws the ">" mark inside the window, apart from the row beside it.
        val folder = row("Family papers")!!
        val mark = list.findViewHolderForAdapterPosition(folder)!!.itemView.findViewById<View>(R.id.jump_mark)
        val at = IntArray(2).also { mark.getLocationInWindow(it) }
        val drawn = page.window.decorView.let { d -> android.graphics.Bitmap.createBitmap(d.width, d.height, android.graphics.Bitmap.Config.ARGB_8888).also { d.draw(android.graphics.Canvas(it)) } }
        assertTrue(mark.isShown && at[0] + mark.width <= drawn.width &&
            drawn.getPixel(at[0] + mark.width / 2, at[1] + mark.height / 2) != drawn.getPixel(at[0] - 4, at[1] + mark.height / 2))
        touch(list, folder)
        // Its files are asked for and listed.
        assertTrue(waitFor { draw(page); row("Passport.pdf") != null && row("Deeds.docx") != null && row("Family papers") == null })
        assertTrue(Docs.parents.toString(), "folder1" in Docs.parents)
        // Back returns to the root's documents; opened again, the folder draws its files again.
        page.onBackPressed()
        assertTrue(waitFor { draw(page); row("Family papers") != null && row("Passport.pdf") == null })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        touch(list, row("Family papers")!!)
        assertTrue(waitFor { draw(page); row("Passport.pdf") != null && row("Deeds.docx") != null && row("Family papers") == null })
    }

    @Test
    fun choosingADocumentTicksItsRow() {
        val (page, list) = authorisedList()
        touch(list, 1, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        fun mark(position: Int) = BrowserPages.views(list.findViewHolderForAdapterPosition(position)!!.itemView).filterIsInstance<CompoundButton>().single()
        assertTrue(waitFor { draw(page); mark(1).isChecked })
        // The ticked box shows inside its row; the other rows' boxes are not ticked.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(mark(1).isShown && mark(1).width > 0 && mark(1).x >= 0 && mark(1).x + mark(1).width <= row.width)
        assertFalse(mark(0).isChecked || mark(2).isChecked)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    fun besideTheSidePaneAFolderOpensOnATapAndALongPressChoosesADocument() {
        Docs.withFolder = true
        val (page, list) = authorisedList()
        val row = { name: String -> (0 until list.adapter!!.itemCount).firstOrNull { name in texts(list, it) } }
        // A tap on the folder's row opens it (its rows are the large screen's, whose choosing key comes from bindData):
        touch(list, row("Family papers")!!)
        // its files are listed; these rows show a name without its extension.
        assertTrue(waitFor { draw(page); row("Passport") != null && row("Deeds") != null && row("Family papers") == null })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val deeds = row("Deeds")!!
        // A long press ticks the document's row and the page counts it.
        touch(list, deeds, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val mark = { BrowserPages.views(list.findViewHolderForAdapterPosition(deeds)!!.itemView).filterIsInstance<CompoundButton>().single() }
        val selected = page.resources.getQuantityString(com.velvatra.common.StringResources.mark_selected_items_new, 1, 1)
        assertTrue(waitFor { draw(page); mark().isChecked && mark().isShown })
        assertTrue(BrowserPages.views(page.window.decorView).any { it.isShown && (it as? TextView)?.text?.toString() == selected })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aChosenDocumentsBarShowsDownloadRenameAndDeleteAndTheyAnswerTaps() {
        val (page, list) = authorisedList()
        touch(list, 1, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        draw(page)
        // Each item's label shows whole on the screen, on the bar below the list.
        val screen = android.graphics.Rect(0, 0, page.resources.displayMetrics.widthPixels, page.resources.displayMetrics.heightPixels)
        val shown = { label: String ->
            BrowserPages.views(page.window.decorView).filterIsInstance<TextView>().single { it.isShown && it.width > 0 && it.text.toString() == label }
        }
        val items = listOf(R.string.download, R.string.menu_file_list_rename, R.string.menu_file_list_delete).map { shown(page.getString(it)) }
        val listBox = IntArray(2).also { list.getLocationInWindow(it) }
        for (item in items) {
            val box = android.graphics.Rect()
            assertTrue(item.getGlobalVisibleRect(box) && screen.contains(box) && box.top >= listBox[1])
        }
        // The labels are drawn (with the real font) at one size, each below its own icon, not touching it.
        assertEquals(1, items.map { it.textSize * it.scaleY }.toSet().size)
        for (item in items) {
            val icon = BrowserPages.views(item.parent.parent as View).filterIsInstance<android.widget.ImageView>().single { it.isShown }
            val iconBox = android.graphics.Rect().also { icon.getGlobalVisibleRect(it) }
            val labelBox = android.graphics.Rect().also { item.getGlobalVisibleRect(it) }
            assertTrue("$iconBox above $labelBox", iconBox.height() > 0 && iconBox.bottom <= labelBox.top)
        }
        // A tap where Rename shows asks for the new name; one where Delete shows asks to confirm.
        val earlier = ShadowDialog.getShownDialogs().toSet()
        for ((item, asks) in listOf(items[1] to { d: AlertDialog -> BrowserPages.views(d.window!!.decorView).any { it is EditText } },
                items[2] to { d: AlertDialog -> d.getButton(AlertDialog.BUTTON_NEUTRAL)?.isShown == true })) {
            // Past the quick-tap guard of the tap before.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            val box = android.graphics.Rect().also { item.getGlobalVisibleRect(it) }
            val down = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, box.exactCenterX(), box.exactCenterY(), 0))
            }
            var dialog: AlertDialog? = null
            assertTrue(waitFor {
                dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it !in earlier && asks(it) }
                dialog != null
            })
            // Its Cancel frees the action waiting on the dialog.
            dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            BrowserPages.settle()
        }
    }

    /** Long-presses the second document (then the row [alsoPress], if given) and picks [action] on the bar below the list. */
    private fun chooseSecondDocument(page: MainActivity, list: RecyclerView, action: Int, alsoPress: Int? = null) {
        touch(list, 1, holdMs = 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        alsoPress?.let { touch(list, it, holdMs = 1000); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) }
        page.onNavigationItemSelected(RoboMenuItem(action))
    }

    @Test
    fun renamingAChosenDocumentRenamesItOnTheServerAndListsItUnderItsNewName() {
        val (page, list) = authorisedList()
        chooseSecondDocument(page, list, IdResources.navigation_rename)
        // The user types the new name in the dialog and confirms.
        var dialog: AlertDialog? = null
        assertTrue(waitFor {
            dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it.isShowing && BrowserPages.views(it.window!!.decorView).any { v -> v is EditText } }
            dialog != null
        })
        BrowserPages.views(dialog!!.window!!.decorView).filterIsInstance<EditText>().single().setText("Plan")
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server renames it, keeping its extension, and the list holds it under the new name.
        assertTrue(waitFor { Docs.renamed.isNotEmpty() })
        assertEquals(listOf("doc1" to "Plan.docx"), Docs.renamed)
        assertTrue(waitFor { draw(page); "Plan.docx" in texts(list, 1) })
    }

    @Test
    fun weChatSignInAnswerKeepsItsCodeAndOpensTheTencentDocuments() {
        BrowserPages.startAgreed(storage = false)
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(WXEntryActivity::class.java, Intent().setClassName(app, WXEntryActivity::class.java.name)).create().get()
        // WeChat's mini program answers with the provider's code and state.
        page.onResp(WXLaunchMiniProgram.Resp().apply { extMsg = """{"code":"wx-code","state":"wx-state"}""" })
        assertEquals("wx-code" to "wx-state", DocsAuthPrefs.getAuthPair(2052))
        // The home opens and shows the Tencent documents page.
        val opened = generateSequence { shadowOf(page).nextStartedActivity }.last()
        assertEquals(ExportMainActivity::class.java.name, opened.component!!.className)
        val home = Robolectric.buildActivity(ExportMainActivity::class.java, opened).setup().get()
        assertTrue(waitFor { (home.getPreviewFragment() as? FileDriveFragment)?.arguments?.getInt("file_drive_type") == 2052 })
    }

    @Test
    fun downloadingAChosenDocumentSavesItInTheChosenFolder() {
        val (page, list) = authorisedList()
        // Notifications are allowed: the download runs in its service with a progress notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        chooseSecondDocument(page, list, IdResources.navigation_download)
        // The folder picker opens; the user picks a folder.
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "Downloads").apply { mkdirs() }
        page.onSelect(14, listOf(folder.path))
        var start: Intent? = null
        assertTrue(waitFor { start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService; start != null })
        assertEquals(DocumentDownloadService::class.java.name, start!!.component!!.className)
        Robolectric.buildService(DocumentDownloadService::class.java, start).create().startCommand(0, 1)
        val saved = File(folder, "Report 1.docx")
        assertTrue(waitFor { saved.length() == Docs.CONTENT.size.toLong() })
        assertEquals(Docs.CONTENT.decodeToString(), saved.readText())
    }

    @Test
    fun aFailedDownloadsNotificationOpensThePhonesDrivePage() {
        BrowserPages.startAgreed(storage = false)
        online()
        Docs.authorised = true
        DocsAuthPrefs.setAuthStatus(2053, true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The chosen folder is a file: the document downloads but cannot be saved.
        val notAFolder = File(app.filesDir, "taken").apply { writeText("") }
        DownloadDispatcher.enqueueDownload(app, 2053, "doc1", "docx", File(notAFolder, "Report 1.docx").path)
        Robolectric.buildService(DocumentDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(waitFor { notifications.getNotification(1001) != null })
        // On a phone its tap opens the drive activity, which shows that provider's documents.
        val tap = shadowOf(notifications.getNotification(1001).contentIntent).savedIntent
        val target = app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name
        assertEquals(FileDriveActivity::class.java.name, target)
        val page = Robolectric.buildActivity(FileDriveActivity::class.java, Intent(tap).setClassName(app, target)).setup().get()
        val list = driveList(page)
        assertTrue(waitFor { (list?.adapter?.itemCount ?: 0) >= 20 })
    }

    @Test
    fun aDownloadTheServerRefusesEndsInTheFailedDownloadsNotification() {
        BrowserPages.startAgreed(storage = false)
        online()
        Docs.authorised = true
        DocsAuthPrefs.setAuthStatus(2053, true)
        Docs.downloadRefused = true
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val folder = File(app.filesDir, "Downloads").apply { mkdirs() }
        DownloadDispatcher.enqueueDownload(app, 2053, "doc1", "docx", File(folder, "Report 1.docx").path)
        Robolectric.buildService(DocumentDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The server's error is a failed download, offered for retry, not a saved one.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(waitFor { notifications.getNotification(1001) != null })
    }

    /** The online documents server on this machine: 30 documents, signed-in once the callback arrives. */
    private object Docs {
        private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val base = "http://localhost:${server.address.port}"
        val callbacks: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val offsets: MutableList<Int> = Collections.synchronizedList(mutableListOf())
        val tokens: MutableList<String?> = Collections.synchronizedList(mutableListOf())
        val deleted: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val renamed: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())
        private val names: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
        val CONTENT = "the report's text".toByteArray()
        @Volatile var authorised = false
        /** The root also holds the folder "Family papers" (id folder1) with two files; the folders listed are noted. */
        @Volatile var withFolder = false
        /** The server answers a download with an error status. */
        @Volatile var downloadRefused = false
        val parents: MutableList<String> = Collections.synchronizedList(mutableListOf())

        fun reset() {
            callbacks.clear(); offsets.clear(); tokens.clear(); deleted.clear(); renamed.clear(); names.clear(); authorised = false
            withFolder = false; parents.clear(); downloadRefused = false
        }

        init {
            val api = "/owork-server/mobile"
            server.createContext("$api/mini-program/king-docs/v1/auth/build") { it.reply("""{"auth":false,"authUrl":"$base/oauth"}""") }
            server.createContext("$api/king-docs/v1/auth/check") { it.reply("""{"auth":$authorised,"authUrl":""}""") }
            server.createContext("$api/king-docs/v1/auth/info") { it.reply("""{"auth":$authorised}""") }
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
                parents.add(request.getString("parent_id"))
                if (request.getString("parent_id") == "folder1") {
                    val inside = listOf("Passport.pdf", "Deeds.docx").joinToString(",") { name ->
                        """{"id":{"open_id":"in-$name"},"parent":{"open_id":"folder1"},"fname":"$name","ftype":"${name.substringAfter('.')}","fsize":100,"ctime":1700000000,"mtime":1700000000}"""
                    }
                    return@createContext it.reply("""{"files":[$inside],"next_offset":-1}""")
                }
                val folder = """{"id":{"open_id":"folder1"},"parent":{"open_id":""},"fname":"Family papers","ftype":"folder","fsize":0,"ctime":1700000000,"mtime":1700000000},"""
                val files = (if (withFolder && offset == 0) folder else "") + (offset until end).joinToString(",") { n ->
                    """{"id":{"open_id":"doc$n"},"parent":{"open_id":""},"fname":"${names["doc$n"] ?: "Report $n.docx"}","ftype":"docx","fsize":100,"ctime":1700000000,"mtime":1700000000}"""
                }
                it.reply("""{"files":[$files],"next_offset":${if (end == 30) -1 else end}}""")
            }
            server.createContext("$api/king-docs/v1/person-space/get-editUrl-custom") {
                val id = it.requestURI.query.substringAfter("fileId=")
                it.reply("""{"token":{"value":"edit-$id"},"url":"$base/doc/$id"}""")
            }
            server.createContext("$api/king-docs/v1/person-space/get-permission-file") { it.reply("true") }
            server.createContext("$api/king-docs/v1/person-space/recycled-file") {
                deleted.add(it.requestURI.query.substringAfter("fileId="))
                tokens.add(it.requestHeaders.getFirst("token"))
                it.reply("true")
            }
            server.createContext("$api/king-docs/v1/person-space/bach-delete") {
                val ids = JSONObject(it.requestBody.readBytes().decodeToString()).getJSONArray("file_ids")
                (0 until ids.length()).forEach { n -> deleted.add(ids.getString(n)) }
                tokens.add(it.requestHeaders.getFirst("token"))
                it.reply("true")
            }
            server.createContext("$api/king-docs/v1/person-space/rename-file") {
                val request = JSONObject(it.requestBody.readBytes().decodeToString())
                renamed.add(request.getString("fileId") to request.getString("new_name"))
                names[request.getString("fileId")] = request.getString("new_name")
                it.reply("\"ok\"")
            }
            server.createContext("$api/king-docs/v1/person-space/download-file/check") { it.reply("true") }
            server.createContext("$api/king-docs/v1/person-space/download-file/forward") {
                if (downloadRefused) return@createContext it.run { sendResponseHeaders(500, -1); close() }
                it.sendResponseHeaders(200, CONTENT.size.toLong())
                it.responseBody.use { out -> out.write(CONTENT) }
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
