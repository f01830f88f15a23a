package com.oplus.filemanager.clouddrivekit

import cloud.landevex.Code301Interceptor
import cloudkitservice.CloudDriveKitService
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Collections

/** The cloud-kit space check that the program's Koin start offers other parts, against a cloud-kit server on this machine. */
@RunWith(RobolectricTestRunner::class)
class CloudDriveKitTest {
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    @After
    fun tearDown() {
        stopKoin()
        server.stop(0)
        AccountAgent.signOut()
        System.clearProperty("cloudkit.host")
        System.clearProperty("cloudkit.http")
        Code301Interceptor.clearReplacedHost()
    }

    @Test
    fun spaceCheckAsksTheServerWithTheAccountTokenAndReportsRoomLeft() {
        val tokens = Collections.synchronizedList(mutableListOf<String?>())
        server.createContext("/cloudkit/v1/space/info") {
            tokens.add(it.requestHeaders.getFirst("token"))
            val body = """{"code":200,"data":{"quota":${100L shl 30},"usedAmount":${1L shl 30},"frozenAmount":0}}""".toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        // The cloud-kit host is a setting: here, the server above.
        System.setProperty("cloudkit.host", "localhost:${server.address.port}")
        System.setProperty("cloudkit.http", "true")
        AccountAgent.signIn(AccountEntity("1001", "user", "account-token", "CN"))

        val full = mutableListOf<Boolean?>()
        GlobalContext.get().get<CloudDriveKitService>().checkCloudSpaceFull(RuntimeEnvironment.getApplication()) { full.add(it) }

        assertEquals(listOf<Boolean?>(false), full)
        assertEquals(listOf<String?>("account-token"), tokens)
    }

    @Test
    fun spaceCheckFollowsTheServersHostRedirectThroughTheSdkInterceptor() {
        val hosts = Collections.synchronizedList(mutableListOf<String?>())
        server.createContext("/cloudkit/v1/space/info") {
            val host = it.requestHeaders.getFirst("Host")
            hosts.add(host)
            // The SDK's 301 rule: body code 301 names the host that this and every later request goes to.
            val body = (if (host.startsWith("localhost")) """{"code":301,"data":"127.0.0.1"}"""
            else """{"code":200,"data":{"quota":1024,"usedAmount":1024,"frozenAmount":0}}""").toByteArray()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        val port = server.address.port
        System.setProperty("cloudkit.host", "localhost:$port")
        System.setProperty("cloudkit.http", "true")
        AccountAgent.signIn(AccountEntity("1001", "user", "account-token", "CN"))

        val full = mutableListOf<Boolean?>()
        GlobalContext.get().get<CloudDriveKitService>().checkCloudSpaceFull(RuntimeEnvironment.getApplication()) { full.add(it) }

        assertEquals(listOf<Boolean?>(true), full)
        assertEquals(listOf<String?>("localhost:$port", "127.0.0.1:$port"), hosts)
    }
}
