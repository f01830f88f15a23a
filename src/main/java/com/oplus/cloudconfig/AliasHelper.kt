/*
 * Keeps one process-wide map of path aliases, filled from config beans and keyed by the lowercased
 * full path under the external storage directory. addAliases keeps only complete beans that are
 * either unconditional or whose package is installed, then writes them into the map, and
 * getAliasMap hands out that same map to readers. The storage prefix and the layout flag are
 * resolved lazily from MyApplication.appContext on first use, so that context must be ready before
 * any member is first touched.
 */
package com.oplus.cloudconfig

import app.animation.VolumeEnvironment
import com.velvatra.common.BoolResourceIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.KtAppUtils
import com.oplus.cloudconfig.bean.AliasBean
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object AliasHelper {

    @get:JvmName("aliasMapLazy")
    private val aliasMap by lazy {
        ConcurrentHashMap<String, AliasBean>()
    }

    @get:JvmName("cachePrefixLazy")
    private val cachePrefix by lazy {
        VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext)
    }

    private val rtlLayout by lazy {
        MyApplication.appContext.resources.getBoolean(BoolResourceIds.file_note_rtl)
    }

    fun isRtl() = rtlLayout

    fun addAliases(aliasBean: List<AliasBean>) {
        val installedPkgs = KtAppUtils.getInstalledPackageMap()
        // 根据app是否安装过滤出可以生效的列表
        aliasBean.filter { isAliasEnabled(it, installedPkgs) }.forEach {
            FileLogger.debugWithTag("AliasHelper", "add alias path:${it.mPath}  alias:${it.mAlias}")
            // Key is cache prefix, separator, then the path, all lowercased with the default locale
            // as lookups lowercase the whole path. A later bean with the same key replaces the
            // earlier one.
            aliasMap["$cachePrefix${File.separator}${it.mPath}".lowercase(Locale.getDefault())] = it
        }
    }

    /**
     * Returns the live map itself, so callers see later additions and any change they make affects
     * all users.
     */
    fun getAliasMap(): ConcurrentHashMap<String, AliasBean> {
        return aliasMap
    }

    /**
     * A bean with any empty field is rejected. With mDefault "1" it is enabled whatever is
     * installed; otherwise its package must map to true, so a package missing from installedPkgs
     * counts as not installed.
     */
    fun isAliasEnabled(bean: AliasBean, installedPkgs: HashMap<String, Boolean>): Boolean {
        return bean.takeIf { it.isNotEmpty() }?.let {
            it.mDefault == "1" || installedPkgs[it.mPackageName] == true
        } ?: false
    }

    fun getCachePrefix() = cachePrefix
}
