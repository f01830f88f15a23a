// Stands in for the system's private-safe encryption service (package com.oplus.encryption,
// action "com.oplus.encryption.EncyptionService"), an outside program on the device. This plain
// version moves the files it is given into a private folder of the calling app and reports
// progress the way the service's listener does; it encrypts nothing.
package com.oplus.encryption

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import com.coloros.encryption.CallbackInterface
import com.coloros.encryption.EncyptionInterface
import com.coloros.encryption.IEncryptProgressListener
import com.coloros.encryption.ImageInfo
import java.io.File

class EncyptionService : Service() {

    private val binder = object : EncyptionInterface.Stub() {
        override fun encryptFiles(list: List<String>?, dirTypes: IntArray?, isCameraSave: Boolean, listener: IEncryptProgressListener?): Int {
            val files = list.orEmpty()
            val safeDir = File(filesDir, SAFE_DIR).apply { mkdirs() }
            listener?.onEncryptStart()
            var failed = 0
            files.forEachIndexed { index, path ->
                val source = File(path)
                val target = File(safeDir, source.name)
                if (!source.exists() || target.exists() || !source.renameTo(target)) {
                    failed++
                }
                listener?.onEncryptProgress((index + 1) * 100 / files.size)
            }
            listener?.onEncryptFinished(if (failed == 0) 0 else 1, failed)
            return files.size - failed
        }

        override fun isSupported(): Boolean = true
        override fun isEncrypted(): Boolean = false
        override fun checkPassword(password: String?, parentDirId: Int, withCheck: Boolean): Int = 0
        override fun clearKey(password: String?) {}
        override fun decryptName(encryptedName: String?): String? = encryptedName
        override fun encryptFile(pkgName: String?, filePath: String?, fileName: String?, fileKey: String?, extra: String?, dirType: Int, ivKey: String?, isHidden: Boolean): Int =
            encryptFiles(listOfNotNull(filePath), null, false, null)
        override fun getImageInfo(imageType: String?, imageWidth: Long, imageHeight: Long, offset: String?, mimeType: String?): ImageInfo? = null
        override fun getPreview(keyEx: String?, previewSize: Int, previewScale: Int, width: Int): Bitmap? = null
        override fun getThumbnail(filePath: String?, mimeType: String?): Bitmap? = null
        override fun registerCallback(callback: CallbackInterface?) {}
        override fun setAutoEncrypt(enabled: Boolean) {}
        override fun setOption(option: Int, args: String?) {}
    }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        const val SAFE_DIR = "private_safe"
    }
}
