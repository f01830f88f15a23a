/*
 * Answers device-feature questions by computing each answer once per process in a Kotlin lazy and
 * exposing it through static accessors, several of which share one cached value. Most answers come
 * from a FeatureSet chosen on first use by API level. Others combine that set with model checks,
 * system properties, package-manager system features or the build product. Kotlin's default lazy
 * is synchronized, so concurrent first reads still compute each value once, and the value is then
 * kept for the life of the process. isSmallScreenPhone, isStoragePermissionRequired and
 * isSdkAtLeast34 read their inputs again on every call.
 */
package app.compat2

import android.os.Build
import app.media.OPlusFeatureCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.DeviceFlagUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ModelUtils
import compat.FeatureCompat as FeatureCompatQ

object FeatureCompat {

    /**
     * The platform's feature answers, one implementation per platform generation.
     */
    interface FeatureSet {
        /**
         * Each member is read inside exactly one lazy of this object, so within FeatureCompat
         * every platform answer is queried at most once per process.
         */
        val isTaskbarEnabled: Boolean
        val isLightOS: Boolean
        val isOverseas: Boolean
        val isFlipDevice: Boolean
        val isLuxunVibratorSupported: Boolean
        val isUnknownFileNotSupported: Boolean
        val isExtendedFeatureSupported: Boolean
        val isEncryptionSupported: Boolean
        val isDrmSupported: Boolean
        val isSdcardNotSupported: Boolean
        val isAuxiliaryFeatureSupported: Boolean
        val isLmVibratorSupported: Boolean
        val isPcConnectSupported: Boolean
        val isSecondaryFeatureSupported: Boolean
        val isHighLevelLightOS: Boolean
        val isOtgSupported: Boolean
        val phoneManagerClearMainActivity: Pair<String, String>?
        val isClientHideStorage: Boolean
        val isMultiAppSupported: Boolean
        val isBaseFeatureSupported: Boolean
    }

    /**
     * Fixed on first access: OPlusFeatureCompat from API 30 on, and the imported
     * compat.FeatureCompat below it. Every flag lazy here reaches the platform through this single
     * instance, so both objects must implement FeatureSet.
     */
    val featureSet: FeatureSet by lazy {
        if (AndroidVersionChecks.isAtLeastApi30()) {
            OPlusFeatureCompat
        } else {
            FeatureCompatQ
        }
    }

    private val flagELazy: Boolean by lazy { featureSet.isLuxunVibratorSupported }

    private val flagPLazy: Boolean by lazy { featureSet.isOtgSupported }

    private val flagSLazy: Boolean by lazy { featureSet.isMultiAppSupported }

    /**
     * Not to be confused with flagFLazy further down. This one holds the platform's unknown-file
     * answer and backs isFlagHEnabled.
     */
    private val flagFLazy2: Boolean by lazy { featureSet.isUnknownFileNotSupported }

    private val flagTLazy: Boolean by lazy { featureSet.isBaseFeatureSupported }

    private val pairFlagLazy: Pair<String, String>? by lazy { featureSet.phoneManagerClearMainActivity }

    private val flagDLazy: Boolean by lazy { featureSet.isFlipDevice }

    private val flagKLazy: Boolean by lazy { featureSet.isAuxiliaryFeatureSupported }

    private val flagJLazy: Boolean by lazy { featureSet.isSdcardNotSupported }

    private val flagILazy: Boolean by lazy { featureSet.isDrmSupported }

    private val flagLLazy: Boolean by lazy { featureSet.isLmVibratorSupported }

    private val flagGLazy: Boolean by lazy { featureSet.isExtendedFeatureSupported }

    /**
     * Also read by flagFLazy, where a true value here cancels the light-version flag.
     */
    private val flagOLazy: Boolean by lazy { featureSet.isHighLevelLightOS }

    private val flagRLazy: Boolean by lazy { featureSet.isClientHideStorage }

    private val flagMLazy: Boolean by lazy { featureSet.isPcConnectSupported }

    /**
     * Backs every overseas-style accessor below and, negated, every domestic-only one, so changing
     * how it is computed flips both groups at once.
     */
    private val flagCLazy: Boolean by lazy { featureSet.isOverseas }

    private val flagNLazy: Boolean by lazy { featureSet.isSecondaryFeatureSupported }

    private val flagALazy: Boolean by lazy { featureSet.isTaskbarEnabled }

    /**
     * Both parts must hold: the platform reports encryption support, and DeviceFlagUtils does not
     * list the device as excluded. isFeatureSupported returns this value.
     */
    private val flagHLazy: Boolean by lazy {
        featureSet.isEncryptionSupported && !DeviceFlagUtils.isExcludedDevice()
    }

    private val osVersion29PlusLazy: Boolean by lazy {
        AndroidVersionChecks.getPatchVersion() >= 29
    }

    /**
     * The comparison is strict: a getPatchVersion value of 29 gives false here and 30 gives true.
     * isAndroidDataRestricted returns this value.
     */
    private val osVersionAbove29Lazy: Boolean by lazy {
        AndroidVersionChecks.getPatchVersion() > 29
    }

    /**
     * True if any of three sources says so: the platform's isLightOS, the model check on the
     * application context, or the custom-ROM property. The two local inputs are logged once, on
     * first evaluation, and the result backs the light-version accessors and flagFLazy.
     */
    private val lightVersionLazy: Boolean by lazy {
        val isLightVersion: Boolean = ModelUtils.isLightDevice(MyApplication.appContext)
        val lightOSByProperties: Boolean = PropertyCompat.isCustomRomBuild
        FileLogger.debugWithTag("FeatureCompat",
            "isLightVersion = ${isLightVersion}; lightOSByProperties = ${lightOSByProperties}"
        )
        featureSet.isLightOS || isLightVersion || lightOSByProperties
    }

    /**
     * A cached counterpart of isSmallScreenPhone. It treats every foldable as not small, whatever
     * its fold state, and ignores the current screen size, so the two can answer differently on a
     * foldable. It logs at error level on its single evaluation.
     */
    private val smallScreenLazy: Boolean by lazy {
        val context = MyApplication.appContext
        val isTablet = ModelUtils.isTablet()
        val isFold = UIConfigMonitor.instance.isFoldable(context)
        FileLogger.errorWithTag("FeatureCompat",
            "isSmallScreenPhone osVersion:${AndroidVersionChecks.getPatchVersion()}" +
                " isTablet:$isTablet isFold:$isFold")
        !isTablet && !isFold
    }

    /**
     * An exact, case-sensitive match on the build product. It is shared by isAosp and isGenericRom
     * and is read by ApiSelector's selectors.
     */
    private val aospLazy: Boolean by lazy {
        MyApplication.getBuildProduct() == "aosp"
    }

    /**
     * Reads the light-version and high-level light OS flags, which forces their lazies first. Neither of them reads
     * this value, so the order cannot loop.
     */
    private val flagFLazy: Boolean by lazy {
        // Example: a light version on a high-level light OS gives false here. isAndroid11Plus
        // returns this value.
        lightVersionLazy && !flagOLazy
    }

    /**
     * hasSystemFeature is false when the device does not declare the feature, so absent hardware
     * reads as false for the rest of the process.
     */
    private val nfcEseLazy: Boolean by lazy {
        MyApplication.appContext.packageManager
            .hasSystemFeature("com.oplus.hardware.secure_element.nfc_ese")
    }

    private val ese2Lazy: Boolean by lazy {
        MyApplication.appContext.packageManager
            .hasSystemFeature("com.oplus.hardware.secure_element.ese2")
    }

    /**
     * The flag is logged once, on the first call to its accessor.
     */
    private val companyNameNotSupportLazy: Boolean by lazy {
        val flag = MyApplication.appContext.packageManager
            .hasSystemFeature("oplus.companyname.not.support")
        FileLogger.debugWithTag("FeatureCompat", "isHasContosoCompanyFeature $flag")
        flag
    }

    /**
     * Starts false and turns true only when the getPatchVersion check passes and the minor/major
     * pair reaches 29/29. This is the same test as ApiSelector.isVersionAtLeast(29, 29), computed
     * once and cached; minor 29 with major 28 stays false.
     */
    private val flagULazy: Boolean by lazy {
        var applicable = false
        if (AndroidVersionChecks.getPatchVersion() >= Build.VERSION_CODES.O) {
            val sdkVersion = AndroidVersionChecks.getMinorVersion()
            val sdkSubVersion = AndroidVersionChecks.getMajorVersion()
            FileLogger.debugWithTag("FeatureCompat",
                "isApplicableForFlexibleWindow SDK_VERSION:$sdkVersion SDK_SUB_VERSION:$sdkSubVersion")
            // Any SDK version above 29 passes; at exactly 29 the sub version must reach 29.
            if (sdkVersion > 29 || (sdkVersion == 29 && sdkSubVersion >= 29)) {
                applicable = true
            }
        }
        applicable
    }

    /**
     * 查询是否支持 NFC eSE 系统特征
     */
    @JvmStatic
    fun hasNfcEse(): Boolean = nfcEseLazy

    @JvmStatic
    fun hasEse2(): Boolean = ese2Lazy

    @JvmStatic
    fun isAosp(): Boolean = aospLazy

    @JvmStatic
    fun isGenericRom(): Boolean = aospLazy

    /**
     * Overseas build: the session is not the domestic one.
     */
    @JvmStatic
    fun isFlagCEnabled(): Boolean = flagCLazy

    @JvmStatic
    fun isOverseasVersion(): Boolean = flagCLazy

    @JvmStatic
    fun isExportVersion(): Boolean = flagCLazy

    @JvmStatic
    fun isExpVersion(): Boolean = flagCLazy

    /** The overseas flag under the names the component wrappers read (MultiChannel, appManager). */
    @JvmStatic
    fun isOverseas(): Boolean = flagCLazy

    @JvmStatic
    fun isRestrictedMode(): Boolean = flagCLazy

    /**
     * Services offered only in the domestic build (app market, themes, personal services, source
     * apps) and the content shown only there (folder aliases, statements, the device search).
     */
    @JvmStatic
    fun isFeatureEnabled(): Boolean = !flagCLazy

    @JvmStatic
    fun isOplusThemeStoreSupported(): Boolean = !flagCLazy

    @JvmStatic
    fun isPersonalServiceSupported(): Boolean = !flagCLazy

    @JvmStatic
    fun isSupportPersonalizedService(): Boolean = !flagCLazy

    @JvmStatic
    fun isSuperAppSupported(): Boolean = !flagCLazy

    @JvmStatic
    fun isSuperAppEnabled(): Boolean = !flagCLazy

    @JvmStatic
    fun isAliasDisabled(): Boolean = flagCLazy

    @JvmStatic
    fun isAnotherNameHidden(): Boolean = flagCLazy

    @JvmStatic
    fun isAnotherNameLookupDisabled(): Boolean = flagCLazy

    @JvmStatic
    fun isDortaVanDisabled(): Boolean = flagCLazy

    @JvmStatic
    fun useStatementDialog(): Boolean = flagCLazy

    @JvmStatic
    fun useStatementPreference(): Boolean = flagCLazy

    @JvmStatic
    fun isNewRomFeatureEnabled(): Boolean = flagOLazy

    @JvmStatic
    fun isAndroid10Plus(): Boolean = lightVersionLazy

    @JvmStatic
    fun isLightVersion(): Boolean = lightVersionLazy

    @JvmStatic
    fun isReducedFeatureSet(): Boolean = lightVersionLazy

    @JvmStatic
    fun isSimpleMode(): Boolean = lightVersionLazy

    @JvmStatic
    fun isThumbnailRestricted(): Boolean = lightVersionLazy

    @JvmStatic
    fun isMediaRefreshDialogDisabled(): Boolean = lightVersionLazy

    @JvmStatic
    fun isAudioCountBySql(): Boolean = lightVersionLazy

    @JvmStatic
    fun isAudioPathFilterDisabled(): Boolean = lightVersionLazy

    @JvmStatic
    fun isChooserAnchorDisabled(): Boolean = lightVersionLazy

    /**
     * The only accessor that negates lightVersionLazy, so light builds report no slide animation.
     */
    @JvmStatic
    fun isSlideAnimationSupported(): Boolean = !lightVersionLazy

    /**
     * Returns flagFLazy, which is true only for a light build that is not a high-level light OS.
     */
    @JvmStatic
    fun isAndroid11Plus(): Boolean = flagFLazy

    @JvmStatic
    fun isInternalStorageOnly(): Boolean = flagJLazy

    /**
     * Backed by flagFLazy2, the platform's unknown-file answer, and not by flagHLazy, which
     * isFeatureSupported returns.
     */
    @JvmStatic
    fun isFlagHEnabled(): Boolean = flagFLazy2

    @JvmStatic
    fun isMusicPackageSupported(): Boolean = flagGLazy

    @JvmStatic
    fun isStorageInfoHidden(): Boolean = flagRLazy

    @JvmStatic
    fun isIndependentCategoryPage(): Boolean = flagRLazy

    @JvmStatic
    fun isStandaloneMode(): Boolean = flagRLazy

    /**
     * Memory sizes counted in powers of 1024, unless the platform asks for powers of ten.
     */
    @JvmStatic
    fun isNormalSizeMode(): Boolean = !flagNLazy

    @JvmStatic
    fun isOzipPackageMode(): Boolean = flagKLazy

    @JvmStatic
    fun isFeatureSupported(): Boolean = flagHLazy

    @JvmStatic
    fun isSupportDfm(): Boolean = flagMLazy

    /**
     * Backed by flagSLazy, the multi-app answer, and not by flagPLazy, which isOtgVersion returns.
     */
    @JvmStatic
    fun isFlagPEnabled(): Boolean = flagSLazy

    @JvmStatic
    fun isMultiAppSupported(): Boolean = flagSLazy

    @JvmStatic
    fun isMultiAppEnabled(): Boolean = flagSLazy

    @JvmStatic
    fun isSupportMoreApp(): Boolean = flagSLazy

    @JvmStatic
    fun isOtgVersion(): Boolean = flagPLazy

    @JvmStatic
    fun isFlexibleWindowSdk(): Boolean = flagULazy

    @JvmStatic
    fun isFlagUEnabled(): Boolean = flagULazy

    @JvmStatic
    fun isSupportFlexibleWindow(): Boolean = flagULazy

    @JvmStatic
    fun isFlexibleWindowEnabled(): Boolean = flagULazy

    /**
     * The package and entry of the phone manager's clean-up page, or null when it has none.
     */
    @JvmStatic
    fun getPairFlags(): Pair<String, String>? = pairFlagLazy

    @JvmStatic
    fun isFlagVEnabled(): Boolean = flagDLazy

    @JvmStatic
    fun isOnePlus(): Boolean = companyNameNotSupportLazy

    @JvmStatic
    fun isAndroidDataRestricted(): Boolean = osVersionAbove29Lazy

    /**
     * True from API 30 on, where the user has to grant all-files access before files are read (the
     * same split PermissionController.create makes between its R and Q flows).
     */
    @JvmStatic
    val isStoragePermissionRequired: Boolean
        get() = AndroidVersionChecks.isAtLeastApi30()

    /**
     * Read from PropertyCompat on each call, with no caching in this object.
     */
    @JvmStatic
    fun isOtaSupported(): Boolean = PropertyCompat.isSystemBrandSupported

    /**
     * Reads Build.VERSION.SDK_INT directly on each call, so API 34 and above give true.
     */
    @JvmStatic
    fun isSdkAtLeast34(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * isFlagYEnabled and isFixedOrientation share the cached smallScreenLazy. isSmallPhone and
     * isCompactScreenDevice below run isSmallScreenPhone again on every call.
     */
    @JvmStatic
    fun isFlagYEnabled(): Boolean = smallScreenLazy

    @JvmStatic
    fun isFixedOrientation(): Boolean = smallScreenLazy

    @JvmStatic
    fun isSmallPhone(): Boolean = isSmallScreenPhone()

    @JvmStatic
    fun isCompactScreenDevice(): Boolean = isSmallScreenPhone()

    /**
     * 是否小屏的手机版本
     */
    @JvmStatic
    fun isSmallScreenPhone(): Boolean {
        val context = MyApplication.appContext
        val isTablet = ModelUtils.isTablet()
        // Tablets return here, before the fold state is read, so nothing is logged for them.
        if (isTablet) return false

        // Nothing here is cached, so each call reads the current fold state and small-screen
        // state.
        val foldState = UIConfigMonitor.instance.getFoldState(context)
        val smallScreen = UIConfigMonitor.isCurrentSmallScreen()
        FileLogger.debugWithTag("FeatureCompat",
            "isSmallScreenPhone isTablet:$isTablet foldState: $foldState smallScreen:$smallScreen")

        // State 0 gives false, state 1 defers to the small-screen check, and 2 or any other value
        // gives true. For example, state 1 with smallScreen false returns false.
        return when (foldState) {
            0 -> false
            1 -> smallScreen
            2 -> true
            else -> true
        }
    }
}
