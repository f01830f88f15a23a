/*
 * Decides whether the device counts as high-end, and AppMarketManagerApi uses that answer to
 * switch the market feature off. A fixed list of model names is checked first. Otherwise, on API
 * 33 and later, the platform level for argument 2 decides, and the brandTag property is consulted
 * when that level is -1. Before API 33, any model not in the list is treated as not high-end.
 */
package appmarket

import android.content.Context
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.oplus.util.OplusPlatformLevelUtils
import app.compat2.PropertyCompat

object PlatformManager {
    private const val TAG = "PlatformManager"

    /**
     * Device models that are always treated as high-end.
     */
    private val highEndModels = listOf(
        "PAFT10",
        "PAFT00",
        "PDEM10",
        "PDEM10 ROM",
        "PDET10",
        "OPG01",
        "PDEM30",
        "PDEM30 ROM",
        "PEDM00",
        "PEEM00",
        "PFFM10",
        "PFEM10",
        "PFFM20",
        "PGFM10",
        "PGEM10",
        "PGW110",
        "PFZM10",
        "CPH2357",
        "PHK110",
        "PGP110",
        "PGKM10",
        "PGZ110",
        "MT2110",
        "LE2110",
        "LE2100",
        "LE2120",
        "PEUM00",
        "PGU110",
        "PGT110",
        "OPD2101",
        "OPD2102",
        "OPD2201",
        "NE2210",
        "PHB110"
    )

    /**
     * The caller treats a result of -1 separately from every other level.
     */
    private fun getPlatformLevel2(context: Context): Int {
        return OplusPlatformLevelUtils.getInstance(context)
            .getPlatformLevel(2)
    }

    /**
     * Matching against the list is exact and case-sensitive, and a null model never matches. On
     * API 33 and later, level 3 means high-end, -1 falls back to brandTag equal to "1", and any
     * other level gives false.
     */
    fun isHighEndMachine(context: Context): Boolean {
        val currentModel: String? = PackageUtils.getModel()
        FileLogger.debugWithTag(
            TAG,
            "isHighEndMachine -> current model = $currentModel"
        )
        if (highEndModels.contains(currentModel)) {
            FileLogger.debugWithTag(
                TAG,
                "isHighEndMachine -> current device is high-end."
            )
            return true
        }
        val isHighEnd = if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
            val platformLevel: Int = getPlatformLevel2(context)
            FileLogger.debugWithTag(
                TAG,
                "platformLevel -> state = $platformLevel"
            )
            if (platformLevel == -1) {
                val animLevel = PropertyCompat.brandTag
                FileLogger.debugWithTag(
                    TAG, "animLevel=$animLevel"
                )
                // Returns here directly, so the final log line is skipped on this path.
                return animLevel == "1"
            }
            platformLevel == 3
        } else {
            false
        }
        FileLogger.debugWithTag(TAG, "isHighEndMachine -> ")
        return isHighEnd
    }
}
