/*
 * Builds one shared cloud-configuration controller on a worker thread, then uses it to refresh
 * folder aliases, app parameters and cloud-document flags. initCloudConfig guards the build with
 * an atomic flag. After building, initCloudConfigCtrl calls updateAll2, which walks the registered
 * service keys in insertion order and starts the matching update. Each update returns null while
 * the controller is unset or the build is an export version. Otherwise its results go to
 * AliasHelper, preferences or WpsManager, and getAlias and updateViewByAlias read whatever
 * AliasHelper's map holds at the time.
 */
package com.oplus.cloudconfig

import android.widget.TextView
import cloudpolicy.RetryPolicy
import cloudservice.AliasConfigService
import cloudservice.AppParamConfigService
import cloudservice.CloudDocsConfigService
import com.velvatra.common.AppContext
import app.compat2.FeatureCompat
import com.velvatra.common.compat.PropertyCompat
import com.velvatra.common.thread.FileRunnable
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.NetworkUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.WpsManager
import com.velvatra.common.view.TextViewSnippet
import com.oplus.cloudconfig.bean.AliasBean
import com.oplus.cloudconfig.bean.AppConfigParam
import com.oplus.cloudconfig.bean.CloudDocumentConfigParam
import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.nearx.cloudconfig.device.a_2
import com.oplus.nearx.cloudconfig.observable.Scheduler
import exportapi.ExportedApi
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.io.FileUtils

object CloudConfigUtils {

    /**
     * Stays null until initCloudConfigCtrl assigns it, and every update function returns null
     * while it is unset.
     */
    var cloudConfigCtrl: CloudConfigCtrl? = null

    /**
     * Becomes true once a build is scheduled and is reset only when a build ends with no
     * controller, so a later initCloudConfig call can try again.
     */
    private val initScheduled = AtomicBoolean(false)

    /**
     * A LinkedHashMap keeps insertion order, so the classes handed to the builder and the keys
     * walked by updateAll2 both run alias, param, then cloud document.
     */
    val mConfigServices: Map<String, Class<*>> by lazy {
        LinkedHashMap<String, Class<*>>().apply {
            this["CONFIG_ALIAS"] = AliasConfigService::class.java
            this["PARAM_CONFIG"] = AppParamConfigService::class.java
            this["FILE_CLOUD_DOCUMENT_CONFIG"] = CloudDocsConfigService::class.java
        }
    }

    // 云控特征码
    private const val FEATURE_CODE = "66452"

    // 云控别名
    private const val PACKAGE_NAME_ALIAS = "alias/folder_alias_2020090912"

    // 云控APP参数
    private const val PACKAGE_NAME_PARAM = "2020090912"

    /**
     * Read once when the object is first used, so getAreaCode and the builder see the same cached
     * region.
     */
    private val region = PropertyCompat.systemRegion

    fun initCloudConfigCtrl() {
        val builder = CloudConfigCtrl.a_2()
        Logger.d("CloudConfigUtils", "CloudConfigCtrl init")
        builder.a(Env.RELEASE)
        builder.h(FEATURE_CODE)
        builder.e(PACKAGE_NAME_ALIAS)
        builder.f(LogLevel.LEVEL_ERROR)
        builder.d(*mConfigServices.values.toTypedArray())
        builder.b(getAreaCode())
        builder.i(a_2(FEATURE_CODE, PACKAGE_NAME_PARAM, region))

        val retryPolicy = RetryPolicy(3, 30)
        builder.j(retryPolicy)
        // The controller becomes visible only after every builder setting is applied, and the
        // first refresh runs right after, on the same worker thread.
        cloudConfigCtrl = builder.c(AppContext.getContext())

        updateAll2()
    }

    /**
     * Matching is exact and case-sensitive: "IN" gives SA, while any unlisted value such as "US"
     * or "cn" falls through to SEA.
     */
    fun getAreaCode(): AreaCode =
        when (region) {
            "CN" -> AreaCode.CN
            "IN" -> AreaCode.SA
            "EUEX" -> AreaCode.EU
            else -> AreaCode.SEA
        }

    /**
     * Returns null with no controller or on an export version; otherwise the callback logs the
     * count and merges the list into AliasHelper.
     */
    fun updateAliases(): com.oplus.nearx.cloudconfig.observable.a_2<List<AliasBean>>? {
        return cloudConfigCtrl?.takeIf {
            FeatureCompat.isExpVersion().not()
        }?.t(AliasConfigService::class.java)?.getAllAliases()
            ?.g(Scheduler.d())
            ?.j {
                Logger.d("CloudConfigUtils", "getAllAliases finished size:" + it.size)
                AliasHelper.addAliases(it)
            }
    }

    /**
     * 获取本地化目录别名，依赖云控服务。
     * 使用时需要调用 @link#initCloudConfig方法防止为空
     * @param origin 本地化目录名称
     * @return 目录本地化别名,为空时不支持本地化显示
     */
    @ExportedApi("getAlias")
    @JvmStatic
    fun getAlias(origin: String?): String? {
        // A null or empty origin, or a disabled alias feature, gives null before any lookup.
        return origin?.takeIf {
            it.isNotEmpty() && !FeatureCompat.isAliasDisabled()
        }?.let {
            // The key is lowercased, so "Music" and "MUSIC" find the same entry; apply only logs a
            // hit and returns the alias unchanged, and a missing key gives null.
            AliasHelper.mAliasMap[it.lowercase(Locale.getDefault())]?.mAlias?.apply {
                Logger.d("CloudConfigUtils", "getAlias = $origin, alias = $this")
            }
        }
    }

    /**
     * 更新云文档参数
     *
     * @return a_2<CloudDocumentConfigParam>
     */
    fun updatePelnoToParams(): com.oplus.nearx.cloudconfig.observable.a_2<CloudDocumentConfigParam?>? {
        return cloudConfigCtrl?.takeIf {
            FeatureCompat.isExpVersion().not()
        }?.let{
            Logger.d("CloudConfigUtils", "updatePelnoToParam")
            it.t(CloudDocsConfigService::class.java).data
                .g(Scheduler.d())
                .j {
                    Logger.d("CloudConfigUtils", "updatePelnoToParam -> params = $it")
                    // Both flags go into the "file_cloud_docs" preferences, and showCalviRo is
                    // stored under the support_k_docs key.
                    PreferencesUtils.put("file_cloud_docs", "support_tencent_docs", it.showTencentCloudDocument)
                    PreferencesUtils.put("file_cloud_docs", "support_k_docs", it.showCalviRo)
                }
        }
    }

    /**
     * 初始化云控配置
     */
    @ExportedApi("initCloudConfig")
    @JvmStatic
    fun initCloudConfig() {
        // Export versions return before anything is scheduled, so their controller stays null.
        if (FeatureCompat.isExpVersion()) {
            return
        }
        // The controller is built on a worker thread, and only while none exists or is being
        // built. Export ROMs never get one.
        if (cloudConfigCtrl == null && initScheduled.compareAndSet(false, true)) {
            ThreadManager.instance.execute(FileRunnable({
                try {
                    initCloudConfigCtrl()
                } finally {
                    // Runs even if the build throws, letting the next call retry; the exception
                    // itself still propagates.
                    if (cloudConfigCtrl == null) initScheduled.set(false)
                }
            }, "CloudConfigUtils"))
        }
    }

    @ExportedApi("updateViewByAlias")
    @JvmStatic
    fun updateViewByAlias(view: TextView?, alias: String?, subAlias: String?) {
        // An unknown or missing alias gives null here, which clears the view's text.
        val name = getAlias(alias)
        if (name.isNullOrEmpty() || FeatureCompat.isExpVersion()) {
            view?.text = ""
        } else {
            // Without a subAlias, or for a plain TextView, the four-space pad trails the name in
            // RTL and leads it otherwise.
            if (subAlias.isNullOrEmpty() || view !is TextViewSnippet) {
                view?.text = if (AliasHelper.mRtlState) {
                    "$name    "
                } else {
                    "    $name"
                }
            } else {
                // For a TextViewSnippet with a subAlias, RTL pads after the subAlias and LTR pads
                // before the name.
                if (AliasHelper.mRtlState) {
                    view.setSnippetText(name, "$subAlias    ")
                } else {
                    view.setSnippetText("    $name", subAlias)
                }
            }
        }
    }

    /**
     * 更新APP参数
     *
     * @return a_2<AppConfigParam>
     */
    fun updateAppParam(): com.oplus.nearx.cloudconfig.observable.a_2<AppConfigParam?>? {
        return cloudConfigCtrl?.takeIf {
            FeatureCompat.isExpVersion().not()
        }?.let {
            Logger.d("CloudConfigUtils", "updateAppParam")
            it.t(AppParamConfigService::class.java)
                .getParamFile()
                .g(Scheduler.d())
                .f {
                    // Read and parse errors are logged and turned into null, so the next step
                    // receives null instead of failing.
                    try {
                        val fileToString = FileUtils.readFileToString(it)
                        AppConfigParam.fromJson(fileToString)
                    } catch (e: java.lang.Exception) {
                        Logger.e("CloudConfigUtils",
                            "updateAppParam",
                            e
                        )
                        null
                    }
                }
                .m(Scheduler.e())
                .j {
                    Logger.d("CloudConfigUtils",
                        "updateAppParam subscribe ${it?.isWpsThumbnailClose()}"
                    )
                    // Snapshots are enabled only when isWpsThumbnailClose() returns exactly 1; a
                    // null param disables them.
                    WpsManager.setSnapShotEnabled(it?.isWpsThumbnailClose() == 1)
                }
        }
    }

    fun updateAll2() {
        Logger.d("CloudConfigUtils", "updateAll start")
        // Without a network it returns before any update and schedules no retry of its own.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            Logger.w("CloudConfigUtils", "updateAll(), network not available")
            return
        }
        // Keys without a branch are skipped, and the returned chains are not kept.
        mConfigServices.keys.forEach {
            when (it) {
                "CONFIG_ALIAS" -> updateAliases()
                "PARAM_CONFIG" -> updateAppParam()
                "FILE_CLOUD_DOCUMENT_CONFIG" -> updatePelnoToParams()
            }
        }
    }
}
