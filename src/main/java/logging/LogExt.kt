package logging

import com.velvatra.common.utils.FileLogger

/** Debug line under the given tag, through the project's logger. */
fun logd(tag: String, msg: String) = FileLogger.d(tag, msg)

/** Error line under the given tag, through the project's logger. */
fun loge(tag: String, msg: String) = FileLogger.e(tag, msg)
