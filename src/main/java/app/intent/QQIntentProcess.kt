/*
 * Turns an incoming intent into a KeyDataBean by reading a parcelable file descriptor from its
 * extras. parseKeyInfo walks every extra key. collectFileInfo copies the name and size from the
 * matching entry into a KeyInfoFromIntent, and unreadable entries are logged and skipped.
 * handleIntent then builds a uid from the component and file name, and wraps the size as a plain
 * byte count.
 */
package app.intent

import android.content.ComponentName
import android.content.Intent
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.intent.KeyDataResolver.KeyDataBean
import app.intent.KeyDataResolver.SizeValues
import com.tencent.mobileqq.filemanager.data.ForwardFileInfo

class QQIntentProcess : IntentDataProcessor() {

    /**
     * A missing size of -1 passes through SizeValues unchanged, so getFileSizeBytes returns -1.
     * sourceType stays at its -1 default, so the returned bean fails isValid unless the caller
     * sets it.
     */
    override fun handleIntent(inputIntent: Intent): KeyDataBean {

        val intentKeyInfo= parseKeyInfo(inputIntent)

        val uidDefault: String =generateUid(intentKeyInfo)

        val fileNameDefault = extractFileName(intentKeyInfo)
        val fileSizeDefaultL = extractFileSize(intentKeyInfo)

        return KeyDataBean(fileName = fileNameDefault, fileSize = SizeValues(1, fileSizeDefaultL, 0, 0), uid = uidDefault)
            .also {
                Log.i(TAG, "getKeyDataBeanFromIntent intent $inputIntent, result $it")
            }
    }


    fun collectFileInfo(
        key: String,
        extras: Bundle,
        sb: StringBuilder,
        entity: KeyInfoFromIntent
    ) {
        // Matches the key case-insensitively; every other key is ignored.
        if ("fileinfo".equals(key, ignoreCase = true)) {
            // API 33 and later use the typed getParcelable overload; older versions use the
            // deprecated untyped one.
            val obj: ForwardFileInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(key, ForwardFileInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                extras.getParcelable<ForwardFileInfo>(key)
            }
            // A null or absent parcelable leaves the entity's defaults untouched.
            obj?.let {
                sb.append("\n")
                entity.apply {
                    fileName = obj.fileName
                    fileSize = obj.size
                    sb.append(obj.toString())
                }
                sb.append("\n")
            }
        }
    }




    fun extractFileName(keyEntity: KeyInfoFromIntent): String {
        val fileName = keyEntity.fileName
        Log.i(TAG, "getFileNameFromIntent $fileName")
        return fileName
    }

    fun extractFileSize(keyEntity: KeyInfoFromIntent): Long {
        val fileSize = keyEntity.fileSize
        Log.i(TAG, "getFileSizeFromIntent $fileSize")
        return fileSize
    }


    fun parseKeyInfo(intent: Intent): KeyInfoFromIntent {
        val intentData = intent.data
        val extras = intent.extras

        val sb = StringBuilder()
        val intentKeyEntity = KeyInfoFromIntent().apply {
            // When the intent names no component, the fallback uses the package string with an
            // empty class name.
            intentComponent = intent.component ?: ComponentName("com.tencent.mobileqq", "")
        }


        extras?.apply {
            // The class loader must be set before keySet unparcels the bundle, so that
            // ForwardFileInfo can be recreated.
            setClassLoader(ForwardFileInfo::class.java.classLoader)
            val keys: Set<String> = try {
                keySet()
            } catch (e: BadParcelableException) {
                Log.e(TAG, "getEntityFromIntent error", e)
                // A non-local return out of apply, so parseKeyInfo itself returns the entity with
                // only its component filled.
                return intentKeyEntity
            }
            Log.i(
                TAG,
                "getUidFromIntent start extra keys ${keys.toList()}"
            )
            // Catching per key keeps one bad entry from stopping the loop. Exceptions other than
            // these two still propagate.
            keys.forEach { key ->
                try {
                    collectFileInfo(key, this, sb, intentKeyEntity)
                } catch (e: BadParcelableException) {
                    Log.e(TAG, "getEntityFromIntent error", e)
                } catch (e: ClassCastException) {
                    Log.e(TAG, "getEntityFromIntent error", e)
                }
            }
        }

        Log.i(
            TAG,
            "getUidFromIntent end itent: $intent intentData $intentData, extras: $extras, sb $sb, result: $intentKeyEntity"
        )
        return intentKeyEntity
    }



    fun generateUid(keyEntity: KeyInfoFromIntent): String {
        // Same component and file name always give the same uid, for example
        // "{p/c}_fileName:a.txt". An empty name leaves the uid ending in "fileName:".
        val nodataUid = "${keyEntity.intentComponent.toShortString()}_fileName:${keyEntity.fileName}"
        Log.i(TAG, "getUidFromIntent no real file, no cloud File, generate uuid $nodataUid as uid")
        return nodataUid

    }

    /**
     * parseKeyInfo fills only intentComponent, fileName and fileSize. fileExt and filePath keep
     * their empty defaults.
     */
    data class KeyInfoFromIntent(
        var intentComponent: ComponentName = ComponentName("", ""),
        var fileName: String = "",
        var fileExt: String = "",
        var filePath: String = "",
        var fileSize: Long = -1L
    )

    companion object {
        const val TAG = "QQIntentProcess"
    }
}
