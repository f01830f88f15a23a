/*
 * Fills uniqueId asynchronously. init returns at once while a GlobalScope coroutine sets up
 * CloudIdHelper, copies its DUID only when isSupport is true and then releases the helper.
 */
package app.pelnoto

import android.content.Context
import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import openid.CloudIdHelper

/**
 * Holds the device unique id (DUID) loaded in the background on init.
 */
object UniqueIdUtils {

  /**
   * Stays "" until the coroutine finishes, or for good when unsupported; it is volatile so other
   * threads see the write.
   */
  @JvmStatic
  @Volatile
  var uniqueId: String = ""

  @JvmStatic
  fun init(context: Context) {
    FileLogger.debugWithTag("UniqueIdUtils", "init")
    GlobalScope.launch {
      CloudIdHelper.init(context)
      val isSupport = CloudIdHelper.isSupport()
      FileLogger.debugWithTag("UniqueIdUtils", "init -> isSupport = $isSupport")
      if(isSupport){
        uniqueId = CloudIdHelper.getDUID(context)
      }
      CloudIdHelper.release(context)
    }
  }
}
