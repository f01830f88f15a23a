/*
 * Turns an Intent into a KeyDataBean in two stages. buildKeyInfo first gathers raw fields into one
 * mutable KeyInfoFromIntent by walking the extras. It routes the dentry_model key to
 * parseDentryModel and every other key to parseExtra, which both write into that shared object.
 * The extractors then derive uid, file name, source type and size from it. Defaults in
 * KeyInfoFromIntent (fileSize -1, empty strings, zero numbers) stand for fields no extra supplied,
 * and each stage logs its input and result.
 */
package app.intent

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.intent.KeyDataResolver.KeyDataBean
import app.intent.KeyDataResolver.SizeValues
import com.alibaba.alimei.cspace.model.DentryModel

class IntentKeyParser : IntentDataProcessor() {

    /**
     * buildKeyInfo must run first: the four extractors read only its result and never touch the
     * intent again.
     */
    override fun handleIntent(inputIntent: Intent): KeyDataBean {
        val fromIntent = buildKeyInfo(inputIntent)
        return KeyDataBean().apply {
            uid = buildUid(fromIntent)
            fileName = extractFileName(fromIntent)
            sourceType = extractSourceType(fromIntent)
            fileSize = extractFileSize(fromIntent)
        }.also {
            Log.i(
                "DingTalkIntentProcess", "getKeyDataBeanFromIntent intent ${inputIntent}, result ${it}"
            )
        }
    }

    /**
     * Uses the class-typed getParcelable on API 33 and above and the deprecated untyped one below
     * it. A missing or null DentryModel leaves keyInfo and sb untouched. Otherwise name, path and
     * parentPath are copied with null turned into an empty string, and size, modifiedTime, id and
     * spaceId are copied as they are.
     */
    fun parseDentryModel(bundle: Bundle, key: String, sb: StringBuilder, keyInfo: KeyInfoFromIntent) {
        val dentryModel: DentryModel?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dentryModel = bundle.getParcelable(key, DentryModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            dentryModel = bundle.getParcelable<DentryModel>(key)
        }
        dentryModel?.let {
            sb.append("\n")
            sb.append(
                "DentryModel fileName ${it.name} id ${it.id}, fileSize ${
                    it.size
                }, path ${it.path}, "
            )
            sb.append(
                "parentPath ${it.parentPath}, spaceId ${it.spaceId}, modifiedTime ${
                    it.modifiedTime
                }"
            )
            keyInfo.fileName = it.name ?: ""
            keyInfo.fileSize = it.size
            keyInfo.filePath = it.path ?: ""
            keyInfo.parentPath = it.parentPath ?: ""
            keyInfo.modifiedTime = it.modifiedTime
            keyInfo.id = it.id
            keyInfo.spaceId = it.spaceId
            sb.append("\n")
        }
    }

    /**
     * Keys are matched ignoring case, and keys other than these three are ignored. message_id is
     * read as a long, and the other two are read as strings, with null stored as an empty string.
     */
    fun parseExtra(key: String, bundle: Bundle, sb: StringBuilder, keyInfo: KeyInfoFromIntent) {
        if ("space_transfer_src".equals(key, ignoreCase = true)) {
            val spaceTransferSrc = bundle.getString(key)
            sb.append("key $key, value $spaceTransferSrc").append("\n")
            keyInfo.spaceTransferSrc = spaceTransferSrc ?: ""
        } else if ("message_id".equals(key, ignoreCase = true)) {
            val messageId = bundle.getLong(key)
            sb.append("key $key, value $messageId").append("\n")
            keyInfo.messageId = messageId
        } else if ("conversation_id".equals(key, ignoreCase = true)) {
            val dingTalkConversationId = bundle.getString(key)
            sb.append("key $key, value $dingTalkConversationId").append("\n")
            keyInfo.conversationId = dingTalkConversationId ?: ""
        }
    }

    /**
     * Empty unless a DentryModel extra supplied a name.
     */
    fun extractFileName(fromIntent: KeyInfoFromIntent): String = fromIntent.fileName.also {
        Log.i("DingTalkIntentProcess", "getFileNameFromIntent input KeyInfoFromIntent ${fromIntent} result ${it}")
    }

    /**
     * -1 is the not-found default, and any other value, zero included, is wrapped. For example,
     * size 2048 becomes SizeValues(1, 2048, 0, 0), while -1 gives null.
     */
    fun extractFileSize(fromIntent: KeyInfoFromIntent) = if (fromIntent.fileSize != -1L) {
        SizeValues(1, fromIntent.fileSize, 0, 0)
    } else {
        null
    }.also {
        Log.i("DingTalkIntentProcess", "getFileSizeFromIntent keyInfo ${fromIntent.fileSize}, result ${it}")
    }

    /**
     * Collects the key fields from the intent's component and extras.
     */
    fun buildKeyInfo(intent: Intent): KeyInfoFromIntent {
        val intentData: Uri? = intent.data
        val keys = intent.extras
        val sb = StringBuilder()
        var keyInfo = KeyInfoFromIntent()

        // With no explicit component, a fixed package with an empty class name is used, so
        // buildUid always has a component to print.
        keyInfo.intentComponent = intent.component ?: ComponentName("com.alibaba.android.rimet", "")


        // Without extras only the component is set, and every other field keeps its default.
        if (keys == null) {
            Log.i(
                "DingTalkIntentProcess",
                "getKeyInfoFromIntent intent extra null, return"
            )
            return keyInfo
        }
        // The class loader must be set before keySet, because keySet unparcels the bundle and
        // needs it to build DentryModel values. If unparcelling fails, the component-only keyInfo
        // is returned.
        keys.classLoader = DentryModel::class.java.classLoader
        val keyset: MutableSet<String> = try {
            keys.keySet()!!
        } catch (e: BadParcelableException) {
            Log.e("DingTalkIntentProcess", "getEntityFromIntent error", e)
            return keyInfo
        }

        // start log before handle data
        Log.i(
            "DingTalkIntentProcess",
            "getUidFromIntent start extra keys ${keyset.toList()}"
        )

        if (keyset.isEmpty()) {
            Log.i("DingTalkIntentProcess", "getKeyInfoFromIntent intent extra keyset null, return")
            return keyInfo
        }
        // Each key gets its own try, so a bad parcelable or type mismatch on one key is logged and
        // skipped while later keys still fill keyInfo.
        for (key in keyset) {
            try {
                if ("dentry_model".equals(key, ignoreCase = true)) {
                    parseDentryModel(keys, key, sb, keyInfo)
                } else {
                    parseExtra(key, keys, sb, keyInfo)
                }
            } catch (e: BadParcelableException) {
                Log.e(
                    "DingTalkIntentProcess",
                    "getEntityFromIntent error",
                    e
                )
            } catch (cce: ClassCastException) {
                Log.e(
                    "DingTalkIntentProcess",
                    "getEntityFromIntent error",
                    cce
                )
            }
        }
    // The per-key trace built in sb is only ever emitted here.
    Log.i(
        "DingTalkIntentProcess", "getUidFromIntent end itent: ${intent}"
                + " intentData " + intentData
                + ", extras: " + keys
                + ", sb " + sb
                + ", result: " + keyInfo
    )
    return keyInfo
}

/**
 * Compares spaceTransferSrc ignoring case: chatsingle gives 0, chatorg or chatgroup gives 1, and
 * anything else, including empty, gives -1.
 */
fun extractSourceType(fromIntent: KeyInfoFromIntent): Int {
    val sourceType = if (fromIntent.spaceTransferSrc.equals("chatsingle", ignoreCase = true)) {
        0
    } else {
        if (fromIntent.spaceTransferSrc.equals(
                "chatorg",
                ignoreCase = true
            ) || fromIntent.spaceTransferSrc.equals("chatgroup", ignoreCase = true)
        ) {
            1
        } else {
            -1
        }
    }
    Log.i(
        "DingTalkIntentProcess",
        "getSourceTypeFromIntent keyInfo " + fromIntent.spaceTransferSrc + ", result " + sourceType
    )
    return sourceType
}

/**
 * Joins component, conversation id, message id, space id and dentry id with colons. For example,
 * component {a/b}, conversation c1, message 5, space s and id 7 give {a/b}:c1:5:s:7, while with no
 * extras this would be {a/b}::0::0.
 */
fun buildUid(fromIntent: KeyInfoFromIntent): String =
    (fromIntent.intentComponent.toShortString() +
            ":" + fromIntent.conversationId +
            ":" + fromIntent.messageId +
            ":" + fromIntent.spaceId +
            ":" + fromIntent.id).also {
        Log.e(
            "DingTalkIntentProcess",
            "getUidFromIntent keyInfo " + fromIntent + ", result " + it + " as uid"
        )
    }


/**
 * Key fields read from an intent's component and extras.
 */
data class KeyInfoFromIntent(
    var intentComponent: ComponentName = ComponentName("", ""),
    var fileName: String = "",
    var fileSize: Long = -1L,
    var filePath: String = "",
    var modifiedTime: Long = 0L,
    var id: Long = 0L,
    var spaceId: String = "",
    var parentPath: String = "",
    var messageId: Long = 0L,
    var conversationId: String = "",
    var spaceTransferSrc: String = ""
)

    companion object {
    }
}
