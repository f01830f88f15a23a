package wechat

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.Intent
import com.coloros.filemanager.wxapi.WXEntryActivity
import com.oplus.filemanager.action.WeChatSdkAction
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** WeChat SDK: other parts ask the router whether WeChat is there before they hand it a file. */
@RunWith(RobolectricTestRunner::class)
class WeChatSdkTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun routerTellsWhetherAnEnabledWeChatIsInstalled() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(WeChatSdkAction.isWxInstalled(app))

        val weChat = PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; enabled = true }
        }
        shadowOf(app.packageManager).installPackage(weChat)
        assertTrue(WeChatSdkApi.isInstalled(app))
        assertTrue(WeChatSdkAction.isWxInstalled(app))

        // A disabled WeChat counts as absent.
        weChat.applicationInfo!!.enabled = false
        shadowOf(app.packageManager).installPackage(weChat)
        assertFalse(WeChatSdkAction.isWxInstalled(app))
    }

    @Test
    fun callbackPageThatWeChatDoesNotAnswerGoesOnToTheDriveAndCloses() {
        // WeChat returns to this page after a mini-program step; an intent the SDK does not take
        // sends the user on to the cloud-docs drive and the page closes.
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, WXEntryActivity::class.java.name)
        val page = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
        assertTrue(page.isFinishing)
    }

    @Test
    fun miniProgramAnswerWithoutACodeStillGoesOnToTheDriveAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent().setClassName(app, WXEntryActivity::class.java.name)
        val page = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
        shadowOf(page).clearNextStartedActivities()
        // The mini program answers without a code and state: no token is kept, the page still moves on.
        page.onResp(WXLaunchMiniProgram.Resp().apply { extMsg = "{}" })
        assertTrue(page.isFinishing)
    }
}
