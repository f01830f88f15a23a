/*
 * Stand-in for the vendor's device-identifier SDK (package openid; no registry serves it). On the
 * phone a system service hands out the device and user ids; this host has no such service, so the
 * helper reports itself unsupported and every id it is asked for is empty. The SDK's callers use
 * several of its entry names (init/initSdk, clear/clearSdk/release, getDuid/getDUID/getId, ...).
 */
package openid

import android.content.Context

object CloudIdHelper {
    @JvmStatic
    fun init(context: Context) {}

    @JvmStatic
    fun initSdk(context: Context) = init(context)

    @JvmStatic
    fun clear(context: Context) {}

    @JvmStatic
    fun clearSdk(context: Context) = clear(context)

    @JvmStatic
    fun release(context: Context) = clear(context)

    @JvmStatic
    fun isSupported(): Boolean = false

    @JvmStatic
    fun isSupport(): Boolean = isSupported()

    @JvmStatic
    fun getDuid(context: Context): String = ""

    @JvmStatic
    fun getDUID(context: Context): String = getDuid(context)

    @JvmStatic
    fun getId(context: Context): String = getDuid(context)

    @JvmStatic
    fun getOuid(context: Context): String = ""

    @JvmStatic
    fun getOuidStatus(context: Context): Boolean = false

    @JvmStatic
    fun fetchCloudId(context: Context): String = getDuid(context)

    @JvmStatic
    fun fetchStdId(context: Context): String = getDuid(context)

    @JvmStatic
    fun fetchSecondaryId(context: Context): String = getOuid(context)
}
