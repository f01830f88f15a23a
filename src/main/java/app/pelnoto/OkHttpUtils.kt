/*
 * Runs a blocking HTTP GET. doGet adds query parameters and headers, builds a fresh client,
 * optionally overrides its timeouts and adds interceptors for downloads. Each newBuilder call
 * derives a new client, so the options stack in order. Any exception is logged and yields null,
 * and the caller must close a returned Response.
 */
package app.pelnoto

import android.content.Context
import app.download2.DocumentDownloadListener
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.melvirex.data.interceptors.ProgressResponseInterceptor
import com.oplus.filemanager.melvirex.data.interceptors.RequestInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

// okhttp 工具类

var client = OkHttpClient.Builder()
  .dispatcher(Dispatcher())
  .connectionPool(ConnectionPool())
  .build()

val jsonMediaType = "application/json".toMediaType()

fun doGet(context: Context, url: String, params: Map<String, String>?, headers: Map<String, String>?,
          readTimeout: Long, connectTimeout: Long, downloadListener: DocumentDownloadListener?,
          workStateHolder: WorkStateHolder?): Response? {
  // Each call gets its own HTTP/1.1-only client whose pool keeps at most two idle connections for
  // ten seconds.
  val modifiedClient = OkHttpClient.Builder().protocols(listOf(Protocol.HTTP_1_1))
          .connectionPool(ConnectionPool(2, 10, TimeUnit.SECONDS))
          .build()


  try {
    val httpUrl = url.toHttpUrl().newBuilder()
    params?.takeIf { it.isNotEmpty() }?.run {
      entries.forEach {
        httpUrl.addQueryParameter(it.key, it.value)
      }
    }

    val request = Request.Builder()
    request.url(httpUrl.build().toString())

    headers?.takeIf { it.isNotEmpty() }?.run {
      entries.forEach {
        request.addHeader(it.key, it.value)
      }
    }

    var tempClient = modifiedClient
    // Timeouts are in milliseconds, and zero or negative keeps the client default; for example,
    // readTimeout 15000 sets 15 s.
    if(readTimeout > 0L){
      tempClient = modifiedClient.newBuilder().readTimeout(readTimeout, TimeUnit.MILLISECONDS).build()
    }

    if (connectTimeout > 0L) {
      tempClient =
              tempClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                      .build()
    }


    val logging = HttpLoggingInterceptor()
    // set your desired log level
    logging.level = HttpLoggingInterceptor.Level.HEADERS
    // Interceptors are added only with a listener, and then workStateHolder must be non-null, or
    // the !! throws and the call returns null.
    if (downloadListener != null) {
      tempClient = tempClient.newBuilder()
        .addInterceptor(logging)
        .addInterceptor(ProgressResponseInterceptor(downloadListener, workStateHolder!!))
        .addInterceptor(RequestInterceptor(context))
        .build()
    }
    return tempClient.newCall(request.build()).execute()
  }catch (e: Exception){
    FileLogger.errorWithTagAndThrowable("OkHttpUtils", "doGet -> error", e)
  }
  return null
}
