package com.oplus.fileservice.filelist

import android.app.Application
import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.json.JSONObject
import album.ResultCode2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A PC or web client binds the roots service and gets the storage roots as JSON in the reply. */
@RunWith(RobolectricTestRunner::class)
class RootFilesServiceTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun boundClientReceivesRootEntries() {
        val service = Robolectric.buildService(RootFilesService::class.java).create().get()
        val messenger = Messenger(service.onBind(Intent()))
        var reply: String? = null
        val client = Messenger(Handler(Looper.getMainLooper()) { msg ->
            reply = msg.data.getString("data")
            true
        })
        messenger.send(Message.obtain().apply { what = 1; replyTo = client })
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (reply == null && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val json = JSONObject(reply!!)
        assertEquals(200, json.getInt("code"))
        val ids = json.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("id") } }
        assertTrue(ids.containsAll(listOf(2049, 2048)))
    }

    @Test
    fun missingFileCodeDiffersFromDoNothing() {
        assertNotEquals(ResultCode2.DO_NOTHING, ResultCode2.FILE_NOT_EXIST)
    }
}
