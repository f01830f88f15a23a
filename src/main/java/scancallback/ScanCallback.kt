package scancallback

import com.oplus.scanhelper.ScanEnum

/** Listener of one custom scan of the phone-manager service (CustomScanManager.startScan). */
interface ScanCallback {
    fun onResult(type: ScanEnum, size: Long, title: String, summary: String, icon: ByteArray?)

    fun onFinished()

    fun onError(errorCode: Int)
}
