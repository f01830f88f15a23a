/*
 * Answers device and OS feature questions for the app, working each answer out the first time its
 * getter is called and caching it in a lazy property for the rest of the process. Most answers
 * come from one OPlusFeatureInterface implementation, chosen once by Android version. Others come
 * from OplusBuild version numbers, package manager system features or device utilities. Since each
 * cached value is fixed after first access, later changes such as folding are not seen.
 * checkSmallScreenPhone is the exception and recomputes on every call.
 */
package com.velvatra.common.compat

import android.os.Build
import com.velvatra.common.MyApplication
import com.velvatra.common.compat.compat29.FeatureCompatQ
import com.velvatra.common.compat.compat30.FeatureCompatR
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.EncryptionUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.SdkUtils
import com.oplus.os.OplusBuild

object FeatureCompat {

    /**
     * Chosen once: FeatureCompatR on Android R or later, FeatureCompatQ otherwise. Every property
     * that goes through getFeatureInterface uses this same instance, so the choice holds for the
     * whole process.
     */
    private val oPlusFeatureInterface: OPlusFeatureInterface by lazy {
        if (SdkUtils.isAtLeastR()) FeatureCompatR else FeatureCompatQ
    }

    private val expRom by lazy {
        getFeatureInterface().isExpRom()
    }

    /**
     * True if any one of three sources reports a light build: the feature interface, DeviceUtils,
     * or the system property. For example, interface false, DeviceUtils false and property true
     * gives true. Only the two local checks are logged.
     */
    private val lightVersion by lazy {
        val isLightVersion = DeviceUtils.isLightVersion(MyApplication.getAppContext())
        val lightOSByProperties = PropertyCompat.getIsLightOS()
        Logger.d("FeatureCompat", "isLightVersion = $isLightVersion; lightOSByProperties = $lightOSByProperties")
        getFeatureInterface().isLightVersion() || isLightVersion || lightOSByProperties
    }

    private val notSupportSd by lazy {
        getFeatureInterface().isNotSupportSd()
    }

    private val supportDrm by lazy {
        getFeatureInterface().isSupportDrm()
    }

    /**
     * ROM support alone is not enough; if EncryptionUtils reports encryption as disabled, the
     * cached answer is false.
     */
    private val supportEncryption by lazy {
        getFeatureInterface().isSupportEncryption() && !EncryptionUtils.isEncryptionDisabled()
    }

    /**
     * Taken as a snapshot on first access and never refreshed. Unlike checkSmallScreenPhone, it
     * ignores fold state and screen size, so any foldable device counts as not small.
     */
    private val smallScreenPhone by lazy {
        val context = MyApplication.getAppContext()
        val isTablet = DeviceUtils.isTablet()
        val isFold = UIConfigMonitor.getInstance().isFoldable(context)
        Logger.i("FeatureCompat", "isSmallScreenPhone osVersion:" + OplusBuild.getOplusOSVERSION() + " isTablet:" + isTablet + " isFold:" + isFold)
        !isTablet && !isFold
    }

    /**
     * Inclusive test: at OS version 29 this is true, while osVersionLargeThan29 below is false.
     */
    private val osVersionGreater29 by lazy {
        (OplusBuild.getOplusOSVERSION() >= 29)
    }

    private val osVersionLargeThan29 by lazy {
        (OplusBuild.getOplusOSVERSION() > 29)
    }

    /**
     * OplusBuild SDK versions are only read when the OS version is at least 26; below that the
     * result stays false. Worked cases: SDK_VERSION 30 gives true with any sub-version, 29 with
     * sub-version 28 gives false, and 29 with 29 gives true.
     */
    private val applicableForFlexibleWindow by lazy {
        val sdkIsAboveAndroid14 = isAndroid14OrLater()
        val osVersionGreater26 = (OplusBuild.getOplusOSVERSION() >= 26)
        var sdkVersionGreater29w = false
        if (osVersionGreater26) {
            val sdkVersion = OplusBuild.VERSION.SDK_VERSION
            val sdkSubVersion = OplusBuild.VERSION.SDK_SUB_VERSION
            Logger.d("FeatureCompat", "isApplicableForFlexibleWindow SDK_VERSION:$sdkVersion SDK_SUB_VERSION:$sdkSubVersion")
            // Any SDK_VERSION above 29 gives true; at exactly 29 the SDK_SUB_VERSION must reach
            // 29.
            sdkVersionGreater29w = (sdkVersion > 29) || ((sdkVersion == 29) && (sdkSubVersion >= 29))
        }
        sdkVersionGreater29w
    }

    /**
     * True only when the package manager declares this exact system feature name; the result is
     * logged once, at first access.
     */
    private val hasOnePlusCompanyFeature by lazy {
        val isHasOnePlus = MyApplication.getAppContext().packageManager.hasSystemFeature("oplus.companyname.not.support")
        Logger.d("FeatureCompat", "isHasOnePlusCompanyFeature $isHasOnePlus")
        isHasOnePlus
    }

    private val flipDevice by lazy {
        getFeatureInterface().isFlipDevice()
    }

    /**
     * Cached on first access, so the package manager is asked only once per process.
     */
    private val supportSecurityChip by lazy {
        MyApplication.getAppContext().packageManager.hasSystemFeature("com.oplus.hardware.secure_element.ese2")
    }

    /**
     * The meaning of the two strings in the pair is set by the chosen feature interface
     * implementation.
     */
    private val phoneManagerInfo by lazy {
        getFeatureInterface().getPhoneManagerStartInfo()
    }

    private val storageUnitNormal by lazy {
        getFeatureInterface().isStorageUnitNormal()
    }

    private val supportRuntimePermissionAlert by lazy {
        getFeatureInterface().isSupportRuntimePermissionAlert()
    }

    private val onlyUseBuildInMusicPlay by lazy {
        getFeatureInterface().isOnlyUseBuildInMusicPlay()
    }

    private val supportOtg by lazy {
        getFeatureInterface().isSupportOtg()
    }

    private val notSupportUnknownFile by lazy {
        getFeatureInterface().isNotSupportUnknownFile()
    }

    private val supportEncryptOtaOnly by lazy {
        getFeatureInterface().isSupportEncryptOtaOnly()
    }

    private val supportMultiApp by lazy {
        getFeatureInterface().isSupportMultiApp()
    }

    private val storageHidden by lazy {
        getFeatureInterface().isStorageHidden()
    }

    private val supportLinearmotorVibrator by lazy {
        getFeatureInterface().isSupportLinearmotorVibrator()
    }

    private val supportLuxunVibrator by lazy {
        getFeatureInterface().isSupportLuxunVibrator()
    }

    private val supportTaskbar by lazy {
        getFeatureInterface().isSupportTaskbar()
    }

    private fun getFeatureInterface() = oPlusFeatureInterface

    /**
     * Computed fresh on each call. Tablets return false straight away. Otherwise the fold state
     * decides: 0 returns false, 1 returns UIConfigMonitor.isSmallScreen(), and any other value
     * returns true. For example, a non-tablet with fold state 1 and smallScreen false returns
     * false.
     */
    @JvmStatic
    fun checkSmallScreenPhone(): Boolean {
        val context = MyApplication.getAppContext()
        val isTablet = DeviceUtils.isTablet()
        if (isTablet) {
            return false
        }
        val foldState = UIConfigMonitor.getInstance().getFoldState(context)
        val smallScreen = UIConfigMonitor.isSmallScreen()
        Logger.d("FeatureCompat", "isSmallScreenPhone isTablet:$isTablet foldState: $foldState smallScreen:$smallScreen")
        return when (foldState) {
            0 -> false
            1 -> smallScreen
            else -> true
        }
    }

    /**
     * Cached counterpart of checkSmallScreenPhone. It only checks tablet and foldable status, so
     * the two can disagree on a foldable device.
     */
    @JvmStatic
    fun isSmallScreenPhone(): Boolean {
        return smallScreenPhone
    }

    @JvmStatic
    fun isOsVersionGreater29(): Boolean {
        return osVersionGreater29
    }

    @JvmStatic
    fun isOsVersionLargeThan29(): Boolean {
        return osVersionLargeThan29
    }

    @JvmStatic
    fun isExpRom(): Boolean {
        return expRom
    }

    @JvmStatic
    fun isSupportDrm(): Boolean {
        return supportDrm
    }

    @JvmStatic
    fun isNotSupportSd(): Boolean {
        return notSupportSd
    }

    /**
     * Combines three sources, so it can be true even when the feature interface alone says false.
     */
    @JvmStatic
    fun isLightVersion(): Boolean {
        return lightVersion
    }

    @JvmStatic
    fun isStorageUnitNormal(): Boolean {
        return storageUnitNormal
    }

    @JvmStatic
    fun isSupportRuntimePermissionAlert(): Boolean {
        return supportRuntimePermissionAlert
    }

    @JvmStatic
    fun isOnlyUseBuildInMusicPlay(): Boolean {
        return onlyUseBuildInMusicPlay
    }

    @JvmStatic
    fun isNotSupportUnknownFile(): Boolean {
        return notSupportUnknownFile
    }

    @JvmStatic
    fun isSupportOtg(): Boolean {
        return supportOtg
    }

    /**
     * Can be false on hardware that supports encryption, when EncryptionUtils has encryption
     * disabled.
     */
    @JvmStatic
    fun isSupportEncryption(): Boolean {
        return supportEncryption
    }

    @JvmStatic
    fun isSupportEncryptOtaOnly(): Boolean {
        return supportEncryptOtaOnly
    }

    @JvmStatic
    fun isStorageHidden(): Boolean {
        return storageHidden
    }

    @JvmStatic
    fun isSupportMultiApp(): Boolean {
        return supportMultiApp
    }

    @JvmStatic
    fun isSupportLuxunVibrator(): Boolean {
        return supportLuxunVibrator
    }

    /**
     * The interface's pair is fetched once and the same Pair is returned on every later call.
     */
    @JvmStatic
    fun getPhoneManagerStartInfo(): Pair<String, String> {
        return phoneManagerInfo
    }

    @JvmStatic
    fun isApplicableForFlexibleWindow(): Boolean {
        return applicableForFlexibleWindow
    }

    @JvmStatic
    fun isHasOnePlusCompanyFeature(): Boolean {
        return hasOnePlusCompanyFeature
    }

    @JvmStatic
    fun isFlipDevice(): Boolean {
        return flipDevice
    }

    fun isAndroid14OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    @JvmStatic
    fun isSupportSecurityChip(): Boolean = supportSecurityChip

    /**
     * Contract for the version-specific feature sources. Each method is called at most once per
     * process, through the lazy properties above.
     */
    interface OPlusFeatureInterface {
        fun isSupportTaskbar(): Boolean

        fun isLightVersion(): Boolean

        fun isSupportOtg(): Boolean

        fun isExpRom(): Boolean

        fun getPhoneManagerStartInfo(): Pair<String, String>

        fun isFlipDevice(): Boolean

        fun isSupportLuxunVibrator(): Boolean

        fun isNotSupportUnknownFile(): Boolean

        fun isOnlyUseBuildInMusicPlay(): Boolean

        fun isSupportEncryption(): Boolean

        fun isSupportDrm(): Boolean

        fun isNotSupportSd(): Boolean

        fun isSupportEncryptOtaOnly(): Boolean

        fun isSupportLinearmotorVibrator(): Boolean

        fun isStorageHidden(): Boolean

        fun isStorageUnitNormal(): Boolean

        fun isSupportMultiApp(): Boolean

        fun isSupportRuntimePermissionAlert(): Boolean
    }
}
