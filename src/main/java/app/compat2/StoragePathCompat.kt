/*
 * Resolves storage locations (external, internal, internal SD partition, clone-space SD and OTG
 * paths) by handing two lambdas to ApiSelector.selectByLightOs, which decides whether the
 * OplusUsbEnvironment branch or the b_2 branch runs. Nothing is cached, so each call goes through
 * the selection again. A null context short-circuits to null, except for the internal path, which
 * falls back to a fixed default.
 */
package app.compat2

import android.content.Context
import com.heytap.addon.os.b_2
import com.oplus.os.OplusUsbEnvironment
import java.io.File

object StoragePathCompat {
    /**
     * 获取外置存储路径，例如挂载的U盘，sd卡等路径
     */
    @JvmStatic
    fun getExternalStoragePath(context: Context?): String? {
        return context?.let {
            ApiSelector.selectByLightOs({ getExternalPathOplus(it) }, { getExternalPathLegacy(it) })
        }
    }

    private fun getExternalPathOplus(context: Context): String? {
        return OplusUsbEnvironment.getExternalPath(context)
    }

    private fun getExternalPathLegacy(context: Context): String? {
        return b_2.a(context)
    }

    /**
     * 获取内置存储路径，取不到时返回默认路径
     */
    @JvmStatic
    fun getInternalStoragePath(context: Context?): String {
        // When the context is null or the selected branch yields null, the fixed primary emulated
        // storage path is returned, so callers always get a non-null string.
        return context?.let {
            ApiSelector.selectByLightOs({ getInternalPathOplus(it) }, { getInternalPathLegacy(it) })
        } ?: "/storage/emulated/0"
    }

    private fun getInternalPathOplus(context: Context): String? {
        return OplusUsbEnvironment.getInternalPath(context)
    }

    private fun getInternalPathLegacy(context: Context): String? {
        return b_2.b(context)
    }

    /**
     * 获取分区路径
     */
    @JvmStatic
    fun getInternalSdDirectory(context: Context?): File? {
        return context?.let {
            ApiSelector.selectByLightOs({ getInternalSdDirectoryOplus(it) }, { getInternalSdDirectoryLegacy(it) })
        }
    }

    private fun getInternalSdDirectoryOplus(context: Context): File? {
        return OplusUsbEnvironment.getInternalSdDirectory(context)
    }

    private fun getInternalSdDirectoryLegacy(context: Context): File? {
        return b_2.c(context)
    }

    /**
     * 获取分身空间外置存储路径
     */
    @JvmStatic
    val multiappSdPath: String?
        get() = ApiSelector.selectByLightOs({ multiappSdPathOplus }, { multiappSdPathLegacy })

    private val multiappSdPathLegacy: String?
        get() = b_2.d()

    private val multiappSdPathOplus: String?
        get() = OplusUsbEnvironment.getMultiappSdDirectory()

    /**
     * otg 路径
     */
    @JvmStatic
    fun getOtgPaths(context: Context?): List<String>? {
        // Null means either no context or no list from the selected branch; an empty list is
        // returned as is.
        return context?.let {
            ApiSelector.selectByLightOs({ getOtgPathsOplus(it) }, { getOtgPathsLegacy(it) })
        }
    }

    private fun getOtgPathsLegacy(context: Context): List<String>? {
        return b_2.e(context)
    }

    private fun getOtgPathsOplus(context: Context): List<String>? {
        return OplusUsbEnvironment.getOtgPath(context)
    }

}
