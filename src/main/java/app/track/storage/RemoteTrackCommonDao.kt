/*
 * Implements the same DAO operations by sending each one through ContentResolver.call to the
 * provider URI from TrackProviderUris. Entities go out as strings in a Bundle, and results come
 * back in the returned Bundle. Each call is wrapped in runCatching. A failure is logged under TAG,
 * so writes are dropped and reads return null instead of throwing.
 */
package app.track.storage

import android.content.Context
import android.os.Bundle
import app.support2.getLogger
import app.track.provider.TrackProviderUris
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import crypto.getLongArraySafely
import crypto.getStringSafely

class RemoteTrackCommonDao(private val context: Context) : TrackConfigDao {

    override fun saveAppIds(appIds: AppIds) {
        runCatching {
            context.contentResolver.call(
                TrackProviderUris.getUri(),
                CALLER_METHOD_SAVE_APP_IDS,
                null,
                Bundle().apply {
                    // The provider gets the string form of AppIds.b(appIds) under the key
                    // "appIds"; the method name and key must match what the provider reads.
                    putString("appIds", AppIds.b(appIds).toString())
                }
            )
        }.onFailure {
            getLogger().error(TAG, "saveAppIds: error=$it")
        }
    }

    override fun getAllAppIds(): Array<Long>? {
        return runCatching {
            context.contentResolver.call(
                TrackProviderUris.getUri(),
                CALLER_METHOD_QUERY_APP_IDS,
                null,
                null
            )?.run {
                // A null reply or missing key gives null; the primitive long array is boxed to
                // match the interface's Array<Long>.
                getLongArraySafely("appIdsArray")?.toTypedArray()
            }
        }.onFailure {
            getLogger().error(TAG, "queryAppIds: error=$it")
        }.getOrNull()
    }

    override fun insertAppConfig(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(
                TrackProviderUris.getUri(),
                CALLER_METHOD_SAVE_APP_CONFIG,
                null,
                Bundle().apply {
                    // insertAppConfig and updateAppConfig send the same key "appConfig"; only the
                    // method name differs.
                    putString("appConfig", AppConfig.b(appConfig).toString())
                }
            )
        }.onFailure {
            getLogger().error(TAG, "saveAppConfig: error=$it")
        }
    }

    override fun updateAppConfig(appConfig: AppConfig) {
        runCatching {
            context.contentResolver.call(
                TrackProviderUris.getUri(),
                CALLER_METHOD_SAVE_CUSTOM_HEAD,
                null,
                Bundle().apply {
                    putString("appConfig", AppConfig.b(appConfig).toString())
                }
            )
        }.onFailure {
            getLogger().error(TAG, "saveCustomHead: error=$it")
        }
    }

    override fun getAppConfig(appId: Long): AppConfig? {
        return runCatching {
            context.contentResolver.call(
                TrackProviderUris.getUri(),
                CALLER_METHOD_QUERY_APP_CONFIG,
                null,
                Bundle().also {
                    // The id travels as a long, and the reply string under "appConfig" goes to
                    // AppConfig.a; a missing string gives null, and anything AppConfig.a throws is
                    // caught and also gives null.
                    it.putLong("appId", appId)
                }
            )?.run {
                getStringSafely("appConfig")?.let { AppConfig.a(it) }
            }
        }.onFailure {
            getLogger().error(TAG, "queryAppConfig: error=$it")
        }.getOrNull()
    }

    /**
     * These method strings are what the provider receives as the call method, so renaming one
     * breaks that call.
     */
    companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
        private const val CALLER_METHOD_SAVE_APP_IDS = "saveAppIds"
        private const val CALLER_METHOD_QUERY_APP_IDS = "queryAppIds"
        private const val CALLER_METHOD_SAVE_APP_CONFIG = "saveAppConfig"
        private const val CALLER_METHOD_QUERY_APP_CONFIG = "queryAppConfig"
        private const val CALLER_METHOD_SAVE_CUSTOM_HEAD = "saveCustomHead"
    }
}
