package filepreview

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * 安全获取 Glide [RequestManager]。
 * 捕获 "You cannot start a load" 异常，其余异常继续抛出；
 * 返回 null 时调用方应回退到默认图标。
 */
object GlideRequestManagerProvider {

    @JvmStatic
    fun getRequestManager(context: Context): RequestManager? {
        // Only failures whose message contains this text are swallowed and yield null. Any other
        // exception, or one with a null message, is rethrown.
        return runCatching {
            Glide.with(context)
        }.onFailure { throwable ->
            if (throwable.message?.contains("You cannot start a load") != true) {
                throw throwable
            }
        }.getOrNull()
    }
}
