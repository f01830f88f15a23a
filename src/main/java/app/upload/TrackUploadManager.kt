package app.upload

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.dao.ItemDao
import client.api.AppConfig2
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.record.TrackBean
import core.TrackContext
import logging2.RemoteConfigManager
import track.preference.TrackPreferences
import client.api.AppConfigRegistry
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Starts an app's uploads: a realtime event at once, batched events when the stored count reaches
 * the cloud's upload count or the upload interval has passed since the last batch upload.
 */
class TrackUploadManager(
    private val appId: Long,
    private val trackEventDao: ItemDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "track_upload_$appId") }
    private val thresholdChecker = ThresholdChecker()

    fun getThresholdChecker(): ThresholdChecker = thresholdChecker

    /** Config updates the gateway announced (event 50351: the shared tracking config, 1281: another product). */
    val eventRecorder = UpdateRecorder()

    inner class UpdateRecorder {
        /** After the delay, each registered app's config hears of the product's newer version. */
        fun recordEvent(eventId: Int, delayMs: Long, productId: String, version: Int) {
            executor.schedule({
                AppConfigRegistry.getStoredKeys()?.forEach {
                    track.AppConfig2.getInstance(it).productConfig.notifyUpdate(productId, version)
                }
            }, delayMs, TimeUnit.MILLISECONDS)
        }
    }

    fun onEventSaved(trackBean: TrackBean, realtime: Boolean) {
        if (realtime) {
            upload(trackBean.data_type, UploadType.REALTIME.value(), trackBean.event_net_type)
        } else {
            thresholdChecker.check()
        }
    }

    private fun upload(dataType: Int, uploadType: Int, netType: EventNetType) {
        executor.execute {
            BatchUploadTask(appId, uploadType, dataType, netType, trackEventDao, remoteConfigManager).prepareUpload()
        }
    }

    private fun onWifi(): Boolean = runCatching {
        val manager = AppConfig2.getContext().getSystemService(ConnectivityManager::class.java)
        manager.getNetworkCapabilities(manager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }.getOrDefault(false)

    inner class ThresholdChecker {
        /** Checks each data type's timed and hashed batches; Wi-Fi-only events go up on Wi-Fi. */
        fun check() {
            val preferences = TrackPreferences.getPreferences(appId)
            for (dataType in listOf(DataType.BIZ.value(), DataType.TECH.value())) {
                for (uploadType in listOf(UploadType.TIMING.value(), UploadType.HASH.value())) {
                    val key = "last_upload_time_${dataType}_$uploadType"
                    val count = TrackContext.get(appId).getTrackCounter().accumulate(appId, dataType, uploadType, 0)
                    val now = System.currentTimeMillis()
                    if (count <= 0) continue
                    if (count >= remoteConfigManager.getUploadIntervalCount() ||
                        now - preferences.getLong(key, 0L) >= remoteConfigManager.getUploadIntervalTime()) {
                        preferences.putLong(key, now)
                        upload(dataType, uploadType, EventNetType.NET_TYPE_ALL_NET)
                        if (onWifi()) upload(dataType, uploadType, EventNetType.NET_TYPE_WIFI)
                    }
                }
            }
            // Realtime events the rules have just released (cache status 1) go up with the check.
            upload(DataType.BIZ.value(), UploadType.REALTIME.value(), EventNetType.NET_TYPE_ALL_NET)
        }
    }
}
