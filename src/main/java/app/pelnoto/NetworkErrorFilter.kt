/*
 * Classifies a throwable as network-related if it is a Retrofit HttpException or any IOException,
 * which already covers the unknown host and service cases.
 */
package app.pelnoto

import java.io.IOException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import retrofit2.HttpException

/**
 * 专门用于从异常总结出错误原因的工具类
 *
 */
object NetworkErrorFilter {

    /**
     *  是否是没有网络造成的异常
     */
    fun isNetworkException(t: Throwable): Boolean {
        return t is HttpException ||
                t is UnknownHostException ||
                t is UnknownServiceException ||
                t is IOException
    }
}
