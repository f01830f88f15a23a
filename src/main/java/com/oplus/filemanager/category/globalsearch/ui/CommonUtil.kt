/*
 * Provides static helpers for global search that describe where a file is stored and which app it
 * came from. The storage type comes from the file path through StorageUtils. getFileTypeString and
 * getSourceIcon map that type to a label and an icon, and the two spannable builders join them by
 * inserting a placeholder character that carries the icon. Other helpers gate the DFM P2P
 * connection and third-party search initialisation on preferences, DFMManager state and injected
 * components, logging their inputs and results. App names and icons come from PackageManager,
 * after five package names are first mapped to fixed string resources.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import androidx.core.content.res.ResourcesCompat
import app.base.BaseFileBean
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DfmUtil
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.category.globalsearch.GlobalSearchDimens
import com.oplus.filemanager.category.globalsearch.GlobalSearchDrawables
import com.oplus.filemanager.dfm.DFMManager
import app.compat2.FeatureCompat
import state.callbacks.StateListener
import app.ui.DrawableMarginSpan

object CommonUtil {
    private const val TAG = "CommonUtil"

    /**
     * 判断文件的类型
     */
    @JvmStatic
    fun getFileType(context: Context?, bean: BaseFileBean): Int {
        val path = bean.path
        // A null context falls back to the application context, so a type is always computed.
        val result = StorageUtils.getStorageTypeForContext(context ?: MyApplication.getAppContext(), path)
        FileLogger.infoWithTag(TAG, "checkAndGetTypeForFileBean result $result, path $path")
        return result
    }

    /**
     * 获取文件所在存储的名称
     */
    @JvmStatic
    fun getFileTypeString(context: Context?, bean: BaseFileBean): String {
        // Unlike getFileType, a null context returns an empty label at once.
        context ?: run {
            FileLogger.infoWithTag(TAG, "checkAndGetTypeStringForFileBean $")
            return ""
        }
        val path = bean.path
        var result: String = ""
        val type = StorageUtils.getStorageTypeForContext(context ?: MyApplication.getAppContext(), path)
        // Types other than 2, 3 and 4 leave the label empty. Type 4 takes
        // DFMManager.remoteDeviceName and stays empty when that is null.
        when (type) {
            3 -> result = context.resources.getString(FileManagerStringIds.storage_otg)
            4 -> result = DFMManager.remoteDeviceName ?: result
            2 -> result = context.resources.getString(FileManagerStringIds.storage_external)
        }
        FileLogger.infoWithTag(
            TAG, "checkAndGetTypeStringForFileBean path $path, type $type, result $result"
        )
        return result
    }

    /**
     * 根据DFM状态打开P2P连接
     */
    @JvmStatic
    fun checkAndOpenP2PForDfm(invokeType: Int) {
        FileLogger.infoWithTag(TAG, "checkAndOpenP2PForDfm invokeType $invokeType start")
        val startTime = System.currentTimeMillis()
        val supportDfm = FeatureCompat.isSupportDfm()
        val dmfManagerState = DFMManager.getStatus()
        val featureOn = DfmUtil.isFeatureEnabled()
        // dfmAvailable is only logged. The branches below depend on the manager status, and on
        // supportDfm only for status 0.
        val dfmAvailable = featureOn && DFMManager.isConnectingOrConnected
        // Only statuses 2 and 4 try to connect. The call is waited on and its duration is logged.
        // An invokeType of 2 is passed as true and every other value as false.
        if (dmfManagerState == 2
            || dmfManagerState == 4
        ) {
            val start = System.currentTimeMillis()
            FileLogger.infoWithTag(TAG, "checkAndOpenP2PForDfm openP2pConnectAndWaitDFSReady start")
            val result = DFMManager.openP2pConnectAndWaitDFSReady(invokeType == 2)
            FileLogger.infoWithTag(
                TAG,
                "checkAndOpenP2PForDfm openP2pConnectAndWaitDFSReady end, result $result, costTime ${
                    System.currentTimeMillis() - start
                }"
            )
        } else if (dmfManagerState == 0 && !supportDfm) {
            // Status 0 logs here only when DFM is unsupported. Status 0 with support, and any
            // status not tested, go straight to the summary log.
            FileLogger.infoWithTag(TAG, "checkAndOpenP2PForDfm not support DFM")
        } else if (dmfManagerState == 1) {
            FileLogger.infoWithTag("DfmCheck", "checkAndInitDfm dmfManagerState init, no init")
        }
        FileLogger.infoWithTag(
            TAG, "checkAndOpenP2PForDfm duration ${System.currentTimeMillis() - startTime}" +
                ", supportDfm $supportDfm, featureOn ${DfmUtil.isFeatureEnabled()}" +
                ", dfmAvailable $dfmAvailable, dmfManagerState $dmfManagerState" +
                ", invokeType $invokeType"
        )
    }

    @JvmStatic
    fun isDfmFile(context: Context?, bean: BaseFileBean): Boolean {
        // Type 4 is the same type that getFileTypeString labels with the remote device name.
        val result = getFileType(context, bean) == 4
        FileLogger.infoWithTag(TAG, "checkFileBeanIsDFM bean $bean result $result")
        return result
    }

    /**
     * 判断是否需要对接入搜索进行初始化操作
     */
    @JvmStatic
    fun isNeedInit(): Boolean {
        // Both preferences default to false, so with neither one stored, the result depends only
        // on the listener and readiness checks.
        val searchSwitch = PreferencesUtils.getBoolean(
            key = "third_app_search_function_show", default = false
        )
        val ignoreClicked = PreferencesUtils.getBoolean(
            key = "third_app_card_ignore", default = false
        )
        // A missing StateListener counts as not visible.
        val featureOn = Injector.injectFactory<StateListener>()?.isVisible() ?: false
        val dumpIndexSupport = MyApplication.isReady()
        // All four conditions must hold. For example, storing true for the card-ignore key makes
        // the result false whatever the others are.
        val result =
            dumpIndexSupport && featureOn && !searchSwitch && !ignoreClicked
        FileLogger.infoWithTag(
            TAG, "checkNeedInit searchSwitch $searchSwitch" +
                ", dumpIndexSupport $dumpIndexSupport" +
                ", ignoreClicked $ignoreClicked" +
                " featureOn $featureOn result $result"
        )
        return result
    }

    /**
     * 获取应用程序的图标
     */
    @JvmStatic
    fun getApplicationIcon(context: Context, packageName: String?): Drawable? {
        var appIcon: Drawable? = null
        try {
            val packageManager = context.packageManager
            // An unknown package throws NameNotFoundException, which is caught and logged, leaving
            // the icon null.
            val info = packageManager.getPackageInfo(packageName!!, PackageManager.GET_META_DATA)
            if (info != null) {
                val application = info.applicationInfo
                if (application != null) {
                    appIcon = application.loadIcon(packageManager)
                }
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            FileLogger.errorWithTagAndThrowable(TAG, "getApplicationIconForPackage error, ", exception)
        }
        return appIcon
    }

    /**
     * 获取应用程序的名称
     */
    @JvmStatic
    fun getApplicationName(context: Context, packageName: String?): String? {
        var applicationName: String? = null
        try {
            val packageManager = context.packageManager
            // Flags 0 are enough here because only the application label is read.
            val info = packageManager.getPackageInfo(packageName!!, 0)
            if (info != null) {
                val application = info.applicationInfo
                if (application != null) {
                    applicationName = packageManager.getApplicationLabel(application).toString()
                }
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            FileLogger.errorWithTagAndThrowable(TAG, "getApplicationIconForPackage error, ", exception)
        }
        return applicationName
    }

    /**
     * 获取文件来源以OTG为例显示OTG的图标
     */
    @JvmStatic
    fun getSourceIcon(context: Context?, bean: BaseFileBean): Drawable? {
        // A null context yields no icon.
        context ?: run {
            FileLogger.infoWithTag(TAG, "getSourceIconForFileBean context null, return")
            return null
        }

        val path = bean.path
        var result: Drawable? = null
        val fileType = StorageUtils.getStorageTypeForContext(context ?: MyApplication.getAppContext(), path)
        when (fileType) {
            // Types 2 and 3 map directly to drawables. Type 4 depends on the remote device bundle.
            2 -> result = ResourcesCompat.getDrawable(
                context.resources, GlobalSearchDrawables.sdcard_icon, null
            )
            3 -> result = ResourcesCompat.getDrawable(
                context.resources, GlobalSearchDrawables.otg_icon, null
            )
            4 -> {
                val bundle = DFMManager.deviceBundle
                if (bundle != null) {
                    // device_type defaults to 0 when absent. Only 8 and 10 produce an icon, so any
                    // other value, or a null bundle, leaves the result null.
                    val deviceType = bundle.getInt("device_type", 0)
                    when (deviceType) {
                        8 -> result = ResourcesCompat.getDrawable(
                            context.resources, GlobalSearchDrawables.phone_icon, null
                        )
                        10 -> result = ResourcesCompat.getDrawable(
                            context.resources, GlobalSearchDrawables.pad_icon, null
                        )
                    }
                    FileLogger.infoWithTag(TAG, "getSourceInconForFileBean deviceType $deviceType")
                }
            }
        }
        FileLogger.infoWithTag(
            TAG, "getSourceInconForFileBean path $path, type $fileType, result $result"
        )
        return result
    }

    /**
     * 获取文件来源Spannable
     */
    @JvmStatic
    fun getSourceSpannable(context: Context, inputFileBean: BaseFileBean): Spannable {
        // A type with neither label nor icon gives an empty Spannable. Type 4 with a device name
        // but no bundle gives text without an icon.
        val sourceName = getFileTypeString(context, inputFileBean)
        val builder = SpannableStringBuilder(sourceName)

        val bitmap = getSourceIcon(context, inputFileBean)
        if (bitmap != null) {
            val left = context.resources.getDimensionPixelSize(
                GlobalSearchDimens.image_spanable_left
            )
            val right = context.resources.getDimensionPixelSize(
                GlobalSearchDimens.image_spanable_right
            )
            val marginSpan = DrawableMarginSpan(bitmap, left, right)
            // A single space at index 0 carries the icon. For example, a label "abc" becomes "
            // abc" with the span on [0,1). EXCLUSIVE_INCLUSIVE means text inserted at index 1
            // joins the span, while text inserted at 0 does not.
            builder.insert(0, " ")
            builder.setSpan(marginSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    /**
     * 在输入的文本前加上文件来源的图标
     */
    @JvmStatic
    fun getSourceSpannableWithText(
        context: Context, inputFileBean: BaseFileBean, inputString: String
    ): Spannable {
        // Uses the same icon handling as getSourceSpannable, but the icon goes in front of the
        // caller's text instead of the storage label.
        val builder = SpannableStringBuilder(inputString)
        val bitmap = getSourceIcon(context, inputFileBean)
        if (bitmap != null) {
            val left = context.resources.getDimensionPixelSize(
                GlobalSearchDimens.image_spanable_left
            )
            val right = context.resources.getDimensionPixelSize(
                GlobalSearchDimens.image_spanable_right
            )
            val marginSpan = DrawableMarginSpan(bitmap, left, right)
            builder.insert(0, " ")
            builder.setSpan(marginSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        return builder
    }

    /**
     * 根据包名返回第三方应用名称
     */
    @JvmStatic
    fun getThirdAppName(context: Context, packageName: String): String? {
        // An empty name returns an empty string, not null. Five package names, compared without
        // regard to case, map to fixed string resources.
        if (TextUtils.isEmpty(packageName)) {
            FileLogger.errorWithTag(TAG, "getThirdAppNameForPackage packageName empty")
            return ""
        } else if (packageName.equals("com.ss.android.lark", true)) {
            return context.getString(FileManagerStringIds.serach_item_substring_feishu)
        } else if (packageName.equals("com.tencent.mm", true)) {
            return context.getString(FileManagerStringIds.string_wechat)
        } else if (packageName.equals("com.alibaba.android.rimet", true)) {
            return context.getString(FileManagerStringIds.serach_item_substring_dingtalk)
        } else if (packageName.equals("com.tencent.wework", true)) {
            return context.getString(FileManagerStringIds.serach_item_substring_wework)
        } else if (packageName.equals("com.tencent.mobileqq", true)) {
            return context.getString(FileManagerStringIds.string_qq)
        } else {
            // Any other package falls back to its installed label, which is null when the package
            // is not found.
            return getApplicationName(context, packageName)
        }
    }
}
