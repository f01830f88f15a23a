package app.download2

import com.oplus.filemanager.melvirex.data.repository.DocumentDownloadErrorCode

/**
 * Progress of one cloud-document download, as OkHttpUtils' response body and the drive
 * repositories report it.
 */
interface DocumentDownloadListener {

    fun onProgress(percent: Int)

    fun onComplete()

    fun onError(error: DocumentDownloadErrorCode)
}
