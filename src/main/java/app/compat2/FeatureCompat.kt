package app.compat2

import android.os.Build
import app.newapi.NewApiFeatureSet
import app.oldapi.OldApiFeatureSet
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DeviceFlagUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ModelUtils

/**
 * Most values are computed once on first read and kept for the process. isSmallScreenPhone and
 * isSdkAtLeast34 are evaluated on every read.
 */
object FeatureCompat {

    interface FeatureSet {
        val isFlagA: Boolean
        val isFlagB: Boolean
        val isFlagC: Boolean
        val isFlagD: Boolean
        val isFlagE: Boolean
        val isFlagF: Boolean
        val isFlagG: Boolean
        val isFlagH: Boolean
        val isFlagI: Boolean
        val isFlagJ: Boolean
        val isFlagK: Boolean
        val isFlagL: Boolean
        val isFlagM: Boolean
        val isFlagN: Boolean
        val isFlagO: Boolean
        val isFlagP: Boolean
        val isFlagR: Boolean
        val isFlagS: Boolean
        val isFlagT: Boolean
        val pairFlag: Pair<Long, Long>
    }

    /**
     * Chosen once by isAtLeastApi30. Every flag lazy below reads through this choice.
     */
    val featureSet: FeatureSet by lazy {
        if (AndroidVersionChecks.isAtLeastApi30) {
            NewApiFeatureSet
        } else {
            OldApiFeatureSet
        }
    }

    private val flagELazy: Boolean by lazy { featureSet.isFlagE }

    private val flagPLazy: Boolean by lazy { featureSet.isFlagP }

    private val flagSLazy: Boolean by lazy { featureSet.isFlagS }

    private val flagFLazy2: Boolean by lazy { featureSet.isFlagF }

    private val flagTLazy: Boolean by lazy { featureSet.isFlagT }

    private val pairFlagLazy: Pair<Long, Long> by lazy { featureSet.pairFlag }

    private val flagDLazy: Boolean by lazy { featureSet.isFlagD }

    private val flagKLazy: Boolean by lazy { featureSet.isFlagK }

    private val flagJLazy: Boolean by lazy { featureSet.isFlagJ }

    private val flagILazy: Boolean by lazy { featureSet.isFlagI }

    private val flagLLazy: Boolean by lazy { featureSet.isFlagL }

    private val flagGLazy: Boolean by lazy { featureSet.isFlagG }

    private val flagOLazy: Boolean by lazy { featureSet.isFlagO }

    private val flagRLazy: Boolean by lazy { featureSet.isFlagR }

    private val flagMLazy: Boolean by lazy { featureSet.isFlagM }

    private val flagCLazy: Boolean by lazy { featureSet.isFlagC }

    private val flagNLazy: Boolean by lazy { featureSet.isFlagN }

    private val flagALazy: Boolean by lazy { featureSet.isFlagA }

    /**
     * Excluded devices report false even when the feature set reports true.
     */
    private val flagHLazy: Boolean by lazy {
        featureSet.isFlagH && !DeviceFlagUtils.isExcludedDevice()
    }

    /**
     * At patchVersion 29 this is true, while the strict check below is false.
     */
    private val osVersion29PlusLazy: Boolean by lazy {
        AndroidVersionChecks.patchVersion >= 29
    }

    private val osVersionAbove29Lazy: Boolean by lazy {
        AndroidVersionChecks.patchVersion > 29
    }

    /**
     * True if any of the three sources says so. The log is written once, on first evaluation.
     */
    private val lightVersionLazy: Boolean by lazy {
        val isLightVersion: Boolean = ModelUtils.isLightDevice(MyApplication.appContext)
        val lightOSByProperties: Boolean = PropertyCompat.isCustomRomBuild
        FileLogger.debugWithTag("FeatureCompat",
            "isLightVersion = ${isLightVersion}; lightOSByProperties = ${lightOSByProperties}"
        )
        featureSet.isFlagB || isLightVersion || lightOSByProperties
    }

    /**
     * Cached on first read, so a later fold or configuration change does not update it.
     * isSmallScreenPhone recomputes each time.
     */
    private val smallScreenLazy: Boolean by lazy {
        val context = MyApplication.appContext
        val isTablet = ModelUtils.isTablet
        val isFold = UIConfigMonitor.instance.isFoldable(context)
        FileLogger.errorWithTag("FeatureCompat",
            "isSmallScreenPhone osVersion:${AndroidVersionChecks.patchVersion}" +
                " isTablet:$isTablet isFold:$isFold")
        !isTablet && !isFold
    }

    private val aospLazy: Boolean by lazy {
        // Needs an exact, case-sensitive match on the build product.
        MyApplication.getBuildProduct() == "aosp"
    }

    /**
     * Reads isAndroid10Plus and isFlagD, which forces their lazies first. Neither of them reads
     * this value, so the order cannot loop.
     */
    private val flagFLazy: Boolean by lazy {
        isAndroid10Plus && !isFlagD
    }

    private val nfcEseLazy: Boolean by lazy {
        MyApplication.appContext.packageManager
            .hasSystemFeature("com.oplus.hardware.secure_element.nfc_ese")
    }

    private val ese2Lazy: Boolean by lazy {
        MyApplication.appContext.packageManager
            .hasSystemFeature("com.oplus.hardware.secure_element.ese2")
    }

    private val companyNameNotSupportLazy: Boolean by lazy {
        val flag = MyApplication.appContext.packageManager
            .hasSystemFeature("oplus.companyname.not.support")
        FileLogger.debugWithTag("FeatureCompat", "isHasContosoCompanyFeature $flag")
        flag
    }

    private val flagULazy: Boolean by lazy {
        isSdkAtLeast34
        var applicable = false
        // Stays false when patchVersion is below O.
        if (AndroidVersionChecks.patchVersion >= Build.VERSION_CODES.O) {
            val sdkVersion = AndroidVersionChecks.minorVersion
            val sdkSubVersion = AndroidVersionChecks.majorVersion
            FileLogger.debugWithTag("FeatureCompat",
                "isApplicableForFlexibleWindow SDK_VERSION:$sdkVersion SDK_SUB_VERSION:$sdkSubVersion")
            // Both values must be at least 29. For example, (30, 28) gives false.
            if (sdkVersion >= 29 && sdkSubVersion >= 29) {
                applicable = true
            }
        }
        applicable
    }

    /**
     * 查询是否支持 NFC eSE 系统特征
     */
    @JvmStatic
    val isNfcEse: Boolean
        get() = nfcEseLazy

    @JvmStatic
    val isFlagM: Boolean
        get() = flagMLazy

    @JvmStatic
    val isEse2: Boolean
        get() = ese2Lazy

    @JvmStatic
    val isAosp: Boolean
        get() = aospLazy

    @JvmStatic
    val isFlagC: Boolean
        get() = flagCLazy

    @JvmStatic
    val isFlagD: Boolean
        get() = flagOLazy

    @JvmStatic
    val isAndroid10Plus: Boolean
        get() = lightVersionLazy

    @JvmStatic
    val isAndroid11Plus: Boolean
        get() = flagFLazy

    @JvmStatic
    val isFlagG: Boolean
        get() = flagJLazy

    @JvmStatic
    val isFlagH: Boolean
        get() = flagFLazy2

    @JvmStatic
    val isFlagI: Boolean
        get() = flagGLazy

    @JvmStatic
    val isFlagJ: Boolean
        get() = flagRLazy

    @JvmStatic
    val isFlagK: Boolean
        get() = flagNLazy

    @JvmStatic
    val isFlagL: Boolean
        get() = flagILazy

    @JvmStatic
    val isFeatureFlagK: Boolean
        get() = flagKLazy

    @JvmStatic
    val isFlagN: Boolean
        get() = flagHLazy

    @JvmStatic
    val isFlexibleWindowSdk: Boolean
        get() = flagULazy

    @JvmStatic
    val isFlagO: Boolean
        get() = flagELazy

    @JvmStatic
    val isFlagP: Boolean
        get() = flagSLazy

    @JvmStatic
    val isFlagQ: Boolean
        get() = flagPLazy

    @JvmStatic
    val isFlagR: Boolean
        get() = flagTLazy

    @JvmStatic
    val pairFlags: Pair<Long, Long>
        get() = pairFlagLazy

    @JvmStatic
    val isFlagV: Boolean
        get() = flagDLazy

    @JvmStatic
    val isCompanyNameNotSupported: Boolean
        get() = companyNameNotSupportLazy

    /**
     * Not cached: reads Build.VERSION.SDK_INT on every access.
     */
    val isSdkAtLeast34: Boolean
        get() = Build.VERSION.SDK_INT >= 34

    @JvmStatic
    val isFlagY: Boolean
        get() = smallScreenLazy

    @JvmStatic
    val isSmallScreenPhone: Boolean
        /**
         * 是否小屏的手机版本
         */
        get() {
            // Not lazy, so it follows the current fold state and screen size.
            val context = MyApplication.appContext
            val isTablet = ModelUtils.isTablet
            // Tablets never count, and this check returns before the fold state is queried.
            if (isTablet) return false

            val foldState = UIConfigMonitor.instance.getFoldState(context)
            val smallScreen = UIConfigMonitor.isCurrentSmallScreen()
            FileLogger.debugWithTag("FeatureCompat",
                "isSmallScreenPhone isTablet:$isTablet foldState: $foldState smallScreen:$smallScreen")

            // Fold state 0 gives false, 1 follows the current small-screen check, and 2 or any
            // unknown value gives true.
            return when (foldState) {
                0 -> false
                1 -> smallScreen
                2 -> true
                else -> true
            }
        }
}
