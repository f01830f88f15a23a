/*
 * Takes ad refresh and request calls from list screens and turns each into a debug log line,
 * loading no ads. The lifecycle argument is accepted but not stored, so the calls share no state
 * and need no order. The companion's per-page support flags all defer to the base class switch.
 */
package ads

import android.app.Activity
import ads.AdBase.AdCompanion.shouldShowAd
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FileLogger
import data.MediaFileWrapper as FileBean

class AdRequestManager(
    lifecycle: Lifecycle
) : AdBase() {
     /**
      * Returns the name unchanged.
      */
     fun normalizeName(name:String): String {
         return name
     }
    fun refreshOnScanModeChanged(){
        FileLogger.debug("refreshByScanModeChanged")

    }
    fun refreshIfListChanged(){
        FileLogger.debug("refreshIfListChanged")
    }
    /**
     * Only logs; the adapter and file list are printed through toString and otherwise left
     * untouched.
     */
    fun requestCommonAd(activity: FragmentActivity, adapter: BaseSelectionRecycleAdapter, fileList: ArrayList<FileBean>) {
        FileLogger.debug("requestCommonAd activity is $activity adapter is $adapter fileList is $fileList")
    }
    /**
     * The name and hideAD only reach the log text; nothing is hidden here.
     */
    fun requestSubAd(activity: Activity,name:String, adapter: BaseSelectionRecycleAdapter, fileList: ArrayList<FileBean>, hideAD:Boolean) {
        FileLogger.debug("requestSubAd activity is $activity name is  $name   adapter is $adapter  fileList is  $fileList and hideAD is $hideAD")
    }
    fun requestSubAlbumSetAd(activity: Activity, adapter: BaseSelectionRecycleAdapter, albumList: ArrayList<com.velvatra.common.utils.MediaItem>) {
        FileLogger.debug("requestSubAlbumSetAd activity is $activity adapter is $adapter albumList is $albumList")
    }
    fun onScanModeChanged(name:String, hideAD: Boolean) {
        // 文件扫描模式变更
        FileLogger.debug("scanModeChange name is $name hideAD is $hideAD")
    }

    /** Per-page ad slots: none is shown while ads are off (AdBase.shouldShowAd). */
    companion object AdManagerCompanion {
        fun isSupportAlbumSetAd(): Boolean = shouldShowAd()
        fun isSupportAudioAd(): Boolean = shouldShowAd()
        fun isSupportDocAd(): Boolean = shouldShowAd()
        fun isSupportApkAd(): Boolean = shouldShowAd()
        fun isSupportPhotoStorageAd(): Boolean = shouldShowAd()
        /**
         * Negated, so it is true whenever ads are off; with shouldShowAd fixed at false it is
         * always true.
         */
        fun isHideApkInstallAd(): Boolean = !shouldShowAd()
    }
}
