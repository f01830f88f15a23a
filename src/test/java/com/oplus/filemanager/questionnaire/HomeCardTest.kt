package com.oplus.filemanager.questionnaire

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.media.PrivacyPolicyControllerR
import com.bumptech.glide.Glide
import com.oplus.filebrowser.BrowserPages
import com.oplus.filemanager.MainApplication
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.questionnaire.CdpView
import com.oplus.questionnaire.data.AppDatabase
import com.oplus.questionnaire.data.entity.SpaceDataEntity
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** The operations card on the home's side list: shown from the synced space data, hidden once the user ignores it. */
@RunWith(RobolectricTestRunner::class)
class HomeCardTest {

    private var home: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        try {
            home?.pause()?.stop()?.destroy()
        } finally {
            // The card's icon load sets default options on Glide's shared request manager.
            Glide.tearDown()
            stopKoin()
        }
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The user agreed to the statement and the additional functions; the phone is online. */
    private fun startOnline() {
        UIConfigMonitor.instance.reset()
        UIConfigMonitor.instance.attachCount = 0
        BrowserPages.forgetEarlierTaps()
        BrowserPages.startAgreed(storage = false)
        PrivacyPolicyControllerR.setAdditionalFunctionsAgreed(true)
        (RuntimeEnvironment.getApplication() as MainApplication).onAgreeResult(true, true)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Thread.sleep(40)
    }

    @Test
    @Config(qualifiers = "zh-rCN-w1280dp-h800dp-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun cardShowsOnHomeUntilTheUserIgnoresIt() {
        // Cards are offered only online.
        startOnline()
        // A questionnaire card the last sync stored, shown at most 3 times; it shows once its icon loads.
        val icon = java.io.File(RuntimeEnvironment.getApplication().filesDir, "icon.png")
        icon.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val content = """{"imageInfoList":[{"type":"image_bg","picUrl":"${icon.path}"}],"textInfoList":[{"type":"desc","text":{"zh-CN":"Tell us about the app"}},
            {"type":"btnJump","text":{"zh-CN":"Take part"}},{"type":"btnClose","text":{"zh-CN":"Ignore"}}],
            "linkType":1,"linkUrl":"https://questionnaire.test/form"}"""
        Thread {
            AppDatabase.db.spaceDataDao().insertSpaceDataList(
                listOf(SpaceDataEntity(21, "home", "0", 1, "card", "side", 1, content, 3, 3, 12f))
            )
        }.apply { start(); join() }

        home = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val card = views(home!!.get().window.decorView).filterIsInstance<CdpView>().single()
        val texts = views(card).mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("Tell us about the app", "Take part", "Ignore")))
        assertEquals(View.VISIBLE, card.visibility)
        // Each button draws its word inside its outline.
        for (word in listOf("Take part", "Ignore")) {
            val button = views(card).first { (it as? TextView)?.text == word }
            val drawn = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888).also { button.draw(android.graphics.Canvas(it)) }
            val inside = (button.height / 4 until button.height * 3 / 4).flatMap { y -> (button.width / 4 until button.width * 3 / 4).map { drawn.getPixel(it, y) } }
            assertTrue(word, inside.any { android.graphics.Color.alpha(it) > 128 })
        }

        views(card).first { (it as? TextView)?.text == "Ignore" }.performClick()
        settle()
        // Ignored: the card goes and its service is kept out of later syncs.
        assertEquals(View.GONE, card.visibility)
        var ignored = 0
        Thread { ignored = AppDatabase.db.ignoredServiceDao().getIgnoredServiceByServiceId(21).size }.apply { start(); join() }
        assertEquals(1, ignored)
    }

    /** The operations server on this machine holds a card; the home asks it (the sync runs in night mode only, as CdpSdk asks), shows the card, and its tap opens the card's page. */
    @Test
    @Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-night")
    fun cardTheServerSendsShowsOnHomeAndOpensItsPage() {
        val icon = java.io.File(RuntimeEnvironment.getApplication().filesDir, "icon.png")
        icon.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val attributes = """{"closeBtnText":{"zh-CN":"Ignore"},"jumpText":{"zh-CN":"Take part"},"linkType":1,"linkUrl":"https://questionnaire.test/form","isCloseBtn":true,"isBanner":false}"""
        val content = """{"materialType":1,"contentTypeId":1,"antifatigueExposureMax":3,"desc":{"zh-CN":"Tell us about the app"},"picUrl":"${icon.path}",""" +
            """"operatePositions":[{"appId":"a","num":"1","sort":1,"strategyNum":1}],"attributes":${com.google.gson.Gson().toJson(attributes)}}"""
        val space = """{"code":200,"message":"ok","data":{"code":0,"moduleId":"030301","timestamp":"1",""" +
            """"serviceContentsInfos":[{"serviceId":31,"version":1,"content":${com.google.gson.Gson().toJson(content)}}]}}"""
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("localhost", 0), 0)
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        for ((path, body) in listOf("/api/cdp/spaceData" to space, "/api/cdp/antiFatigueStrategy" to """{"code":200,"data":[]}""")) {
            server.createContext(path) { exchange ->
                asked.add(exchange.requestURI.toString())
                val bytes = body.toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
        System.setProperty("questionnaire.server", "http://localhost:${server.address.port}/")
        try {
            startOnline()
            home = Robolectric.buildActivity(MainActivity::class.java).setup()
            val cards = { views(home!!.get().window.decorView).filterIsInstance<CdpView>().filter { it.isShown && it.height > 0 } }
            repeat(10) { if (cards().isEmpty()) settle() }
            assertTrue(asked.toString(), asked.any { it.startsWith("/api/cdp/spaceData?appId=") })
            val card = cards().single()
            val texts = views(card).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
            assertTrue(texts.toString(), texts.containsAll(listOf("Tell us about the app", "Take part")))
            // Its buttons' words can be read (opaque text).
            val buttons = views(card).filterIsInstance<TextView>().filter { it.text == "Take part" || it.text == "Ignore" }
            assertTrue(buttons.size == 2 && buttons.all { android.graphics.Color.alpha(it.currentTextColor) == 255 })

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            views(card).first { (it as? TextView)?.text == "Take part" }.performClick()
            // The tap is recorded on a worker first; then the page opens.
            var page: android.content.Intent? = null
            repeat(10) { if (page == null) { settle(); page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity } }
            assertEquals(com.oplus.questionnaire.CdpH5Activity::class.java.name, page!!.component!!.className)
            assertEquals("https://questionnaire.test/form", page!!.getStringExtra("url"))
        } finally {
            System.clearProperty("questionnaire.server")
            server.stop(0)
            // The synced card stays in the store and the cache, which outlive the test.
            Thread { AppDatabase.db.spaceDataDao().deleteAllSpaceData() }.apply { start(); join() }
            com.oplus.questionnaire.core.SpaceCache.localCacheList = null
            com.oplus.questionnaire.core.SpaceCache.cachedSpaceData = null
        }
    }

    /** The page a questionnaire card opens (the card comes in night mode only) says it is loading in text that shows on its background. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-night-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun theSurveyPageSaysItIsLoadingInReadableText() {
        startOnline()
        val app = RuntimeEnvironment.getApplication()
        val opened = android.content.Intent(app, com.oplus.questionnaire.CdpH5Activity::class.java).putExtra("url", "https://questionnaire.test/form")
        val page = Robolectric.buildActivity(com.oplus.questionnaire.CdpH5Activity::class.java, opened).setup().get()
        val root = page.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(page.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(page.resources.displayMetrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }
        val loading = views(root).filterIsInstance<TextView>().single { it.text == page.getString(com.oplus.filemanager.R.string.fb_loading_text) }
        val box = android.graphics.Rect().also { assertTrue(loading.isShown && loading.getGlobalVisibleRect(it)) }
        // Its letters stand out from the page around them.
        val light = { c: Int -> (android.graphics.Color.red(c) * 3 + android.graphics.Color.green(c) * 6 + android.graphics.Color.blue(c)) / 10 }
        val around = light(screen.getPixel(box.left - 4, box.centerY()))
        val letters = (box.top until box.bottom).flatMap { y -> (box.left until box.right).map { light(screen.getPixel(it, y)) } }
        assertTrue("$around ${letters.minOrNull()}..${letters.maxOrNull()}", letters.any { Math.abs(it - around) > 120 })
    }
}
