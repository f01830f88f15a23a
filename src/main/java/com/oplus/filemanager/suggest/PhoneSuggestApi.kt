/*
 * Maps a page scene to the local scan types to request, each with a size threshold read from
 * PhoneSuggestCloudConfig, and hands that list to the shared TrashScanHelper on the IO dispatcher.
 * Results come back through PhoneSuggestCallback, which turns each data result into a ScanResult
 * for the caller's listener. It reports both the no-optimization outcome and errors to that
 * listener as null. The lifecycle is bound before the scan, so the helper can unbind its service
 * when that lifecycle is destroyed.
 */
package com.oplus.filemanager.suggest

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import localscan.LocalScanCallback
import suggest.SuggestService
import app.suggest.PhoneUseSuggestUtil

object PhoneSuggestApi: SuggestService {
    private const val TAG = "PhoneSuggestApi"

    /**
     * A null lifecycle is allowed, but bindLifecycle then adds no observer, so nothing unbinds the
     * scan service on destroy for this request.
     */
    override suspend fun getSuggest(
        context: Context,
        lifecycle: Lifecycle?,
        scene: String,
        listener: (ScanResult?) -> Unit
    ) {
        val helper: TrashScanHelper = TrashScanHelper.getInstance()
        helper.bindLifecycle(lifecycle,context)
        // For home_page, each type is added only if PhoneUseSuggestUtil does not ignore it. If
        // both are ignored, an empty list is still passed to the helper.
        val scanList = when (scene) {
            "home_page" -> {
                val list = ArrayList<LocalScanEnum>()
                val needAddTrashClear = !PhoneUseSuggestUtil.needIgnoreType ("trash_clear")
                val needAddUnusedApp = !PhoneUseSuggestUtil.needIgnoreType("unused_app")
                if (needAddTrashClear){
                    list.add(LocalScanEnum("trash_clear", threshold = PhoneSuggestCloudConfig.readConfig().trashClearThreshold))
                }
                if (needAddUnusedApp){
                    list.add(LocalScanEnum("unused_app", threshold = PhoneSuggestCloudConfig.readConfig().unusedAppClearThreshold))
                }
                list
            }
            "image_page" -> {
                mutableListOf(LocalScanEnum("deep_photo", threshold = PhoneSuggestCloudConfig.readConfig().imageClearThreshold))
            }
            "video_page" -> {
                mutableListOf(LocalScanEnum("deep_video", threshold = PhoneSuggestCloudConfig.readConfig().videoClearThreshold))
            }
            else -> {
                // Unknown scenes scan trash_clear only, with no threshold from the cloud config.
                mutableListOf(LocalScanEnum("trash_clear"))
            }
        }

        Logger2.infoWithTag(TAG, "PhoneSuggest start request:$scanList")
        // helper.getSuggest runs on Dispatchers.IO, so the bind or scan calls it makes happen off
        // the caller's thread.
        withContext(Dispatchers.IO) {
            helper.getSuggest(
                context,
                scanList,
                PhoneSuggestCallback(listener)
            )
        }
    }

    /**
     * Adapts scan callbacks to the single listener. noNeedOptimize and onError both deliver null,
     * so the listener cannot tell them apart; only the log keeps the error code.
     */
    private class PhoneSuggestCallback(private val callback: (ScanResult?) -> Unit) : LocalScanCallback {
        override fun onDataResultBack(
            type: LocalScanEnum,
            totalSize: Long,
            title: String,
            summary: String,
            icon: ByteArray?
        ) {
            Logger2.infoWithTag(TAG, "onDataResultBack $type,$totalSize,$title,$summary,$icon")
            val scanResult = ScanResult(type, totalSize, title, summary, icon)
            callback.invoke(scanResult)
        }

        override fun noNeedOptimize() {
            Logger2.infoWithTag(TAG, "noNeedOptimize")
            callback.invoke(null)
        }

        override fun onError(errorCode: Int) {
            Logger2.infoWithTag(TAG, "onError  errorCode:$errorCode")
            callback.invoke(null)
        }

    }
}
