package localscan

import com.oplus.filemanager.suggest.LocalScanEnum

/** Results of a phone-manager scan request, in the app's own scan types (TrashScanHelper). */
interface LocalScanCallback {
    fun onDataResultBack(type: LocalScanEnum, totalSize: Long, title: String, summary: String, icon: ByteArray?)

    fun noNeedOptimize()

    fun onError(errorCode: Int)
}
