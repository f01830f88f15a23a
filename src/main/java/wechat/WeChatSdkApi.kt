/*
 * Adapts WeChatUtils to DriveRepository. authorize and openFile catch any Throwable and only log
 * its message under the WeChatSdkApi tag, so callers never see those failures.
 */
package wechat

import android.content.Context
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.wechatsdk.WeChatUtils
import api.ExportedApi
import drive.DriveRepository

object WeChatSdkApi : DriveRepository {

    @ExportedApi("isWxInstalled")
    override fun isInstalled(context: Context) =
        WeChatUtils.isWxInstalled(context)

    /**
     * Returns WeChatUtils.register's result directly, so any exception reaches the caller.
     */
    override fun register(context: Context) =
        WeChatUtils.register(context)

    @ExportedApi("authorization")
    override fun authorize(authUrl: String) {
        runCatching {
            WeChatUtils.authorize(authUrl)
        }.exceptionOrNull()?.let {
            FileLogger.errorWithTag(
                "WeChatSdkApi",
                "authorization -> failure cause ${it.message}"
            )
        }
    }

    override fun openFile(fileUrl: String) {
        runCatching {
            WeChatUtils.openFile(fileUrl)
        }.exceptionOrNull()?.let {
            FileLogger.errorWithTag(
                "WeChatSdkApi",
                "openFile -> failure cause ${it.message}"
            )
        }
    }

    @ExportedApi("unregister")
    override fun openWeChat(context: Context) {
        WeChatUtils.unregister(context)
    }

}
