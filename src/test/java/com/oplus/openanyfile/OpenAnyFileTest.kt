package com.oplus.openanyfile

import android.app.Application
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.oplus.filebrowser.BrowserPages
import com.oplus.openanyfile.fileopen.ui.FileOpenModeActivity
import com.oplus.openanyfile.fileopen.ui.FileOpenModeDetailActivity
import com.oplus.openanyfile.fileopen.ui.FileOpenModeDetailFragment
import com.oplus.openanyfile.preview.service.OpenFileService
import com.oplus.openanyfile.preview.ui.FileOpenActivity
import com.oplus.openanyfile.preview.ui.FilePreviewActivity
import com.oplus.openanyfile.superpreview.ui.SuperFilePreviewActivity
import com.oplus.exsystemservice.removableapp.aidl.IRemovableApp
import com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient
import com.velvatra.common.utils.PreferenceUtils
import openanyfile.R
import openmode.FileOpenModeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import previewui.FileSureFragment
import java.io.File

/**
 * Open any file: another app hands a file to the app, the "preview or open with" page asks about
 * it, the web viewer shows it, and the open-mode settings choose the app for drawings.
 */
@RunWith(RobolectricTestRunner::class)
class OpenAnyFileTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = BrowserPages.startAgreed()

    @After
    fun tearDown() {
        stopKoin()
        BrowserPages.forgetEarlierTaps()
        // The home page starts the remote-device manager, which holds this run's application.
        remotedevice.RemoteDeviceManager.destroy()
    }

    private fun fileOf(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** The open-any-file page as another app's view intent reaches it, with its fragment shown. */
    private fun previewPage(intent: Intent): FilePreviewActivity {
        val page = Robolectric.buildActivity(FilePreviewActivity::class.java, intent).setup().get()
        BrowserPages.settle()
        return page
    }

    private fun pageIntent(file: File) = Intent(Intent.ACTION_VIEW).setClass(app, FilePreviewActivity::class.java)
        .putExtra("file_path", file.path)

    private fun choice(fragment: PreferenceFragmentCompat, key: String): Preference? = fragment.findPreference(key)

    private fun nextStarted(): Intent? {
        repeat(100) {
            shadowOf(app).nextStartedActivity?.let { return it }
            BrowserPages.settle(1)
        }
        return null
    }

    @Test
    fun superPreviewCopiesAnotherAppsFileAndOpensThePreviewPage() {
        val shared = fileOf("minutes.txt", "shared by another app")
        val uri = FileProvider.getUriForFile(app, app.packageName, shared)
        Robolectric.buildActivity(SuperFilePreviewActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).create()

        val next = nextStarted()!!
        assertEquals(FilePreviewActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("from_third_app", false))
        assertEquals("minutes.txt", next.getStringExtra("file_name_key"))
        assertEquals(shared.length(), next.getLongExtra("file_size_key", 0))
        val copy = File(next.getStringExtra("file_path")!!)
        assertTrue(copy.path.startsWith(app.filesDir.path + "/temp/"))
        assertEquals("shared by another app", copy.readText())
    }

    @Test
    fun unsupportedFileIsOfferedToOtherAppsOnly() {
        val page = previewPage(pageIntent(fileOf("plan.xyz", "unknown format")))
        val sure = BrowserPages.find<FileSureFragment>(page)
        assertNull(choice(sure, FileSureFragment.KEY_PREVIEW))

        choice(sure, FileSureFragment.KEY_OPEN_WITH)!!.performClick()
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data?.scheme)
    }

    @Test
    fun previewChoiceOpensTheFileInTheWebViewer() {
        val report = fileOf("report.txt", "quarterly numbers")
        val page = previewPage(pageIntent(report))
        val sure = BrowserPages.find<FileSureFragment>(page)

        choice(sure, FileSureFragment.KEY_PREVIEW)!!.performClick()
        BrowserPages.settle()
        val viewerIntent = nextStarted()!!
        assertEquals(FileOpenActivity::class.java.name, viewerIntent.component?.className)
        assertTrue(page.isFinishing)

        val viewer = Robolectric.buildActivity(FileOpenActivity::class.java, viewerIntent).setup().get()
        val webView = BrowserPages.views(viewer.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("file://" + report.path, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun openModeSettingsChooseTheAppForDrawings() {
        val viewerPackage = "org.example.cadviewer"
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = viewerPackage })
        val viewerActivity = ComponentName(viewerPackage, "$viewerPackage.ViewActivity")
        pm.addActivityIfNotPresent(viewerActivity)
        pm.addIntentFilterForActivity(viewerActivity, IntentFilter(Intent.ACTION_VIEW).apply { addDataType("image/vnd.dwg") })

        val settings = Robolectric.buildActivity(FileOpenModeActivity::class.java).setup().get()
        BrowserPages.settle()
        val types = BrowserPages.find<FileOpenModeFragment>(settings)
        choice(types, "open_mode_cad")!!.performClick()
        val detailIntent = nextStarted()!!
        assertEquals(FileOpenModeDetailActivity::class.java.name, detailIntent.component?.className)
        assertEquals(3, detailIntent.getIntExtra("key_open_type", 0))

        val detail = Robolectric.buildActivity(FileOpenModeDetailActivity::class.java, detailIntent).setup().get()
        BrowserPages.settle()
        val apps = BrowserPages.find<FileOpenModeDetailFragment>(detail)
        val row = choice(apps, viewerPackage)
        assertNotNull(row)
        row!!.performClick()
        assertEquals(viewerPackage, PreferenceUtils.getString("recommend_save", "autocad_name", null))
    }

    @Test
    fun previewRetriedOfflinePostsANotificationThatRetriesThroughTheService() {
        val draft = fileOf("draft.txt", "first draft")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val retry = Intent(app, OpenFileService::class.java).putExtra("extra_operation", 3)
            .putExtra("extra_path", draft.path).putExtra("extra_notification_id", 7)
        Robolectric.buildService(OpenFileService::class.java, retry).create().startCommand(0, 1)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)!!
        val again = shadowOf(posted.contentIntent).savedIntent
        assertEquals(OpenFileService::class.java.name, again.component?.className)
        assertEquals(3, again.getIntExtra("extra_operation", -1))
        assertEquals(draft.path, again.getStringExtra("extra_path"))
    }

    /** The web viewer's page as FilePreviewActivity opens it for [file] (from another app). */
    private fun viewerOf(file: File): Pair<FileOpenActivity, FileOpenActivity.JsKit> {
        FileOpenActivity.launch(app, "file://" + file.path, file.name, file.length().toString(), file.path, "" to true)
        val viewer = Robolectric.buildActivity(FileOpenActivity::class.java, nextStarted()).setup().get()
        BrowserPages.settle()
        val web = BrowserPages.views(viewer.window.decorView).filterIsInstance<WebView>().single()
        return viewer to shadowOf(web).getJavascriptInterface("fileJsInterface") as FileOpenActivity.JsKit
    }

    private fun tapBar(viewer: FileOpenActivity, bar: Int, item: Int) {
        BrowserPages.forgetEarlierTaps()
        assertTrue(viewer.findViewById<android.view.View>(bar).isShown)
        viewer.findViewById<com.garberex.appcompat.bottomnavigation.COUINavigationView>(bar).menu.performIdentifierAction(item, 0)
        BrowserPages.settle()
    }

    @Test
    fun webViewerSavesTheConvertedCopyAndHandsDrawingsToTheCadApp() {
        // Save: the page has converted a keynote deck; the user picks the phone's download folder, the page hands the copy back.
        BrowserPages.mountInternalStorage(app)
        val (deckViewer, deckPage) = viewerOf(fileOf("deck.key", "slides"))
        deckPage.onLoadFileFinish("cache-1", 5)
        BrowserPages.settle()
        tapBar(deckViewer, R.id.navigation_save, R.id.navigation_openanyfile_save)
        assertNotNull(deckViewer.supportFragmentManager.findFragmentByTag("SELECT_DIALOG_FRAGMENT_TAG"))
        val folder = File(FileOpenActivity.getDownloadDirPath())
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
        deckViewer.onSelect(73, listOf(folder.path))
        val web = BrowserPages.views(deckViewer.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("javascript:saveAs()", shadowOf(web).lastEvaluatedJavascript)
        deckPage.onLoadedFile(android.util.Base64.encodeToString("converted".toByteArray(), android.util.Base64.DEFAULT), ".pdf")
        assertEquals("converted", File(folder, "deck.pdf").readText())

        // Edit: a drawing goes to the CAD app the phone has (another program), which is asked to view it.
        val cadApp = "com.gstarmc.android"
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = cadApp })
        val cadActivity = ComponentName(cadApp, "$cadApp.ViewActivity")
        pm.addActivityIfNotPresent(cadActivity)
        pm.addIntentFilterForActivity(cadActivity, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("*/*") })
        pm.setCanRequestPackageInstalls(true)
        val (drawingViewer, _) = viewerOf(fileOf("plan.dwg", "lines"))
        tapBar(drawingViewer, R.id.navigation_edit, R.id.navigation_openanyfile_edit)
        val edit = shadowOf(app).nextStartedActivity!!
        assertEquals(Intent.ACTION_VIEW, edit.action)
        assertEquals(cadActivity, app.packageManager.resolveActivity(edit, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) })
        assertEquals("plan.dwg", edit.data!!.lastPathSegment)
    }

    /** The platform's list of removable system apps (its provider): the documents reader, removed by the user. */
    class RemovableApps : android.content.ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            android.database.MatrixCursor(arrayOf("package_name", "label", "icon")).apply { addRow(arrayOf(READER, "Documents", null)) }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun missingDocumentsReaderIsRestoredAndThenOpensTheTappedDrawing() {
        // A fresh process has not yet asked whether the reader is removable: drop the answer an earlier test kept.
        val removable = com.velvatra.common.utils.OpenAnyManager::class.java.getDeclaredField("removableLazy").apply { isAccessible = true }.get(null)
        removable.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(removable,
            Class.forName("com.velvatra.common.utils.OpenAnyManager\$EvsaTixChecker").getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null))
        removable.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(removable, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
        Robolectric.setupContentProvider(RemovableApps::class.java, "com.oplus.provider.evsatix")
        // The platform's restore service (another program) puts the reader back and says so.
        val restore = ComponentName("com.oplus.exsystemservice", "com.oplus.exsystemservice.evsatix.service.EvsaTixService")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(restore), restore, object : IRemovableApp.Stub() {
            override fun requestEvsaTix(packageName: String, client: IRemovableAppClient, extras: android.os.Bundle?) {
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })
                client.onEventReceived(1, null, null)
            }
        })
        val drawing = File(android.os.Environment.getExternalStorageDirectory(), "plan.dwg").apply { writeText("lines") }
        val home = Robolectric.buildActivity(com.oplus.filemanager.main.ui.MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        BrowserPages.settle()
        home.findViewById<android.view.View>(com.oplus.filemanager.R.id.phone_storage).performClick()
        BrowserPages.settle()
        val page = BrowserPages.find<com.oplus.filebrowser.FileBrowserFragment>(home)
        BrowserPages.tap(page.getRecyclerView()!!, page.getFileList()!!.indexOfFirst { it.displayName == drawing.name })
        BrowserPages.settle()

        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        BrowserPages.settle()
        val open = shadowOf(home).nextStartedActivity!!
        assertEquals(READER, open.`package`)
        assertEquals(Intent.ACTION_VIEW, open.action)
    }

    private companion object {
        const val READER = "andes.oplus.documentsreader"
    }
}
