/*
 * Reports the OS version number from the Oplus build API, falling back to a reflective ColorBuild
 * lookup that yields 0 on any failure.
 */
package accessibility.selector

import com.heytap.addon.os.a_2
import com.oplus.os.OplusBuild
import android.os.Build

/**
 * 适配相关的工具类
 *
 */
object OsVersionUtil {
    fun getOsVersion(): Int {
        val oplusVersion = runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) OplusBuild.getOplusOSVERSION() else a_2.a()
        }.getOrNull()
        // Evaluated even when the first lookup succeeds.
        val colorVersion = runCatching {
            val clazz = Class.forName("com.color.os.ColorBuild")
            val method = clazz.getMethod("getColorOSVERSION")
            method.invoke(clazz) as? Int ?: 0
        }.getOrDefault(0)
        return oplusVersion ?: colorVersion
    }
}
