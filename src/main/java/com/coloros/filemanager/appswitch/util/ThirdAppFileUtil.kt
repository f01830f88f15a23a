package com.coloros.filemanager.appswitch.util

import android.content.Context
import android.util.Log
import com.coloros.filemanager.appswitch.bean.ThirdAppListenConfigParam
import com.velvatra.common.MyApplication
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * The config ships in assets. A newer copy with the same name may be stored in filesDir and take
 * precedence.
 */
object ThirdAppFileUtil {

    private const val TAG = "ThirdAppFileUtil"
    private const val CONFIG_FILE_NAME = "app_switch_detect.json"

    @JvmStatic
    fun getCacheFile(context: Context): File {
        return File(
            context.filesDir,
            CONFIG_FILE_NAME
        )
    }

    @JvmStatic
    fun getNewerConfig(): ThirdAppListenConfigParam? {
        val configFromAsset = getConfigFromAsset()
        val configFromCache = getConfigFromCacheFile()
        val versionCache = configFromCache?.version ?: 0
        val versionAsset = configFromAsset?.version ?: 0
        // 如果两个配置文件都不存在，则优先返回空，如果只有Asset中的存在，则返回，如果只有Cache中的存在，则返回
        val result = if (configFromCache == null || versionCache <= versionAsset) {
            configFromAsset
        } else {
            configFromCache
        }

        Log.d(TAG, "getConfigBetweenAssetAndCache configFromAsset $configFromAsset, " +
                "configFromCache $configFromCache, versionAsset $versionAsset, versionCache $versionCache, result $result")
        return result
    }

    @JvmStatic
    fun getConfigFromAsset(): ThirdAppListenConfigParam? {
        Log.d(TAG, "getConfigFromAsset begin")
        val assets = MyApplication.getContext().assets
        val configFromAsset = runCatching {
            assets.open(CONFIG_FILE_NAME)
                .use { inputStream ->
                    val json = IOUtils.toString(inputStream, Charset.defaultCharset())
                    ThirdAppListenConfigParam.parseJson(json)
                }
        }.onFailure {
            Log.e(TAG, "getConfigFromAsset error", it)
        }.getOrNull()
        Log.d(TAG, "getConfigFromAsset end config $configFromAsset, config.version ${configFromAsset?.version}")
        return configFromAsset
    }

    @JvmStatic
    fun getConfigFromCacheFile(): ThirdAppListenConfigParam? {
        Log.d(TAG, "getConfigFromCacheFile begin")
        val scriptFile = getCacheFile(MyApplication.getContext())
        // The file is absent until the first successful update.
        if (!scriptFile.exists()) {
            Log.w(TAG, "getConfigFromCacheFile scriptFile not exist, return null")
            return null
        }
        val config = runCatching {
            InputStreamReader(FileInputStream(scriptFile)).use { reader ->
                ThirdAppListenConfigParam.parseReader(reader)
            }
        }.onFailure {
            Log.e(TAG, "getConfigFromCacheFile: failed to from JSON, path=$scriptFile")
        }.getOrNull()
        Log.d(TAG, "getConfigFromCacheFile end, config $config, config.version ${config?.version}")
        return config
    }

    @JvmStatic
    fun isCacheConfigOutdated(newConfig: ThirdAppListenConfigParam): Boolean {
        val cacheConfig = getConfigFromCacheFile()
        val cacheConfigVersion = cacheConfig?.version ?: 0
        val newConfigVersion = newConfig.version
        // 当新的配置大于当前配置时，需要升级
        val result = cacheConfig == null || (newConfigVersion > cacheConfigVersion)
        Log.d(TAG, "checkNeedUpdateCacheConfig newConfigVersion $newConfigVersion, " +
                "cacheConfigVersion $cacheConfigVersion, cacheConfig $cacheConfig, result $result")
        return result
    }

    @JvmStatic
    fun updateCacheConfig(configParam: ThirdAppListenConfigParam): Boolean {
        // False means nothing was written, either because the config was not newer or because the
        // write failed.
        val result = if (isCacheConfigOutdated(configParam)) {
            saveConfigToCacheFile(configParam)
        } else {
            false
        }
        return result
    }

    @JvmStatic
    fun saveConfigToCacheFile(configParam: ThirdAppListenConfigParam): Boolean {
        Log.d(TAG, "saveConfigToCacheFile begin")
        val scriptFile = getCacheFile(MyApplication.getContext())
        val result = runCatching {
            // FileOutputStream truncates the existing file. Any exception, including one from
            // serialisation, makes the result false.
            OutputStreamWriter(FileOutputStream(scriptFile)).use {
                it.write(configParam.toJsonString())
            }
        }.onFailure {
            Log.e(TAG, "saveConfigToCacheFile: failed to write JSON, path=$scriptFile")
        }.isSuccess
        Log.d(TAG, "saveConfigToCacheFile end, config $configParam, scriptFile $scriptFile, result $result")
        return result
    }
}
