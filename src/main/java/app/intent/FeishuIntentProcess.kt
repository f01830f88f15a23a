/*
 * Turns an incoming Intent into a KeyDataBean holding a uid, a file name and a source type.
 * handleIntent first calls parseKeyInfo, which walks the extras Bundle and fills one
 * KeyInfoFromIntent. The entity key goes to appendEntityExtras and every other key goes to
 * appendExtra. getUid, getFileNameFromIntent and getSourceType then read that same object, so
 * parsing must come first. Drive entity fields drive the uid, while the url and node name drive
 * the file name and source type.
 */
package app.intent

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.bytedance.ee.bear.contract.drive.sdk.entity.open.BaseOpenEntity
import com.bytedance.ee.bear.domain.BearUrl

class FeishuIntentProcess : IntentDataProcessor() {

    /**
     * Parses once and derives all three bean fields from the single KeyInfoFromIntent, then logs
     * the intent together with the finished bean.
     */
    override fun handleIntent(inputIntent: Intent): KeyDataResolver.KeyDataBean {
        val keyInfo = parseKeyInfo(inputIntent)

        val uid = getUid(keyInfo)
        val fileName = getFileNameFromIntent(keyInfo)

        val result = KeyDataResolver.KeyDataBean()
        result.uid = uid
        result.fileName = fileName
        result.sourceType = getSourceType(keyInfo)
        Log.i(TAG,"getKeyDataBeanFromIntent intent $inputIntent, result $result")

        return result
    }

    fun getUid(keyInfo: KeyInfoFromIntent): String {
        // File info wins over a link when both are present. For example, component {pkg/cls} with
        // fileId "abc" gives "{pkg/cls}_fileId:abc". hasFileInfo is also true when only fileName
        // or fileExt is set, and then the suffix is just "_fileId:".
        val uuid: String = if(keyInfo.hasFileInfo()){
            keyInfo.intentComponent.toShortString() + "_fileId:" + keyInfo.fileId
        }else if (keyInfo.hasLink()) {
            keyInfo.intentComponent.toShortString() + "_url:" + keyInfo.url
        } else {
            //如果intent中的参数不够，且没有链接，那么用主activity名称当固定的uid
            keyInfo.intentComponent.toShortString()
                .also {
                    Log.e(TAG,"getUidFromIntent no real file, no cloud File, generate uuid $it as uid")
                }
        }
        return uuid
    }

    fun getFileNameFromIntent(keyInfo: KeyInfoFromIntent): String {
        // When hasLink is true only because url is set, nodeName is still chosen even though it is
        // empty, and fileName is ignored.
        val name = if(keyInfo.hasLink()) keyInfo.nodeName else keyInfo.fileName
        Log.i(TAG,"getFileNameFromIntent input KeyInfoFromIntent $keyInfo result $name")
        return name
    }

    fun parseKeyInfo(intent: Intent): KeyInfoFromIntent {
        val data = intent.data
        val extras = intent.extras

        val sb = StringBuilder()
        val result = KeyInfoFromIntent()
        // Falls back to the Lark package with an empty class name, so the uid prefix stays defined
        // when the intent names no component.
        result.intentComponent = intent.component ?: ComponentName(LARK_PACKAGE_NAME, "")
        if (extras != null) {
            //使cls初始值为BaseOpenEntity::class.java.classLoader来保证后面getParcelable的时候在classLoader中能找到
            extras.classLoader = BaseOpenEntity::class.java.classLoader
            // keySet() makes the Bundle unparcel its contents, so a bad parcel fails here. The
            // early return leaves only intentComponent set, so the uid becomes the bare component
            // string.
            val set = try {
                extras.keySet()
            } catch (error: BadParcelableException) {
                Log.e(TAG,"getEntityFromIntent error",error)
                return result
            }
            Log.i(TAG,"getUidFromIntent start extra keys ${set.toList()}")
            set.forEach {
                // The try sits inside the loop, so a key whose value cannot be read, or has an
                // unexpected type, is skipped while the remaining keys are still parsed.
                try {
                    // Key names are compared ignoring case, here and in appendExtra.
                    if (EXTRA_DRIVE_SDK_OPEN_ENTITY.equals(it, true)) {
                        appendEntityExtras(extras, it, sb, result)
                    } else {
                        appendExtra(it, extras, sb, result)
                    }
                }catch (error: BadParcelableException){
                    Log.e(TAG,"getEntityFromIntent error",error)
                }catch (error: ClassCastException) {
                    Log.e(TAG,"getEntityFromIntent error",error)
                }
            }
        }
        Log.i(TAG,"getUidFromIntent end itent: $intent intentData $data, extras: $extras, sb $sb, result: $result")
        return result
    }

    @Suppress("DEPRECATION")
    fun appendEntityExtras(extras: Bundle, key: String, sb: StringBuilder, result: KeyInfoFromIntent) {
        // On API 33 and above the typed getter is used; older versions need the untyped deprecated
        // call, which is why the deprecation warning is suppressed.
        val drives: ArrayList<BaseOpenEntity>? = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            extras.getParcelableArrayList(key,BaseOpenEntity::class.java)
        }else{
            extras.getParcelableArrayList(key)
        }
        drives?.let {
            sb.append("\n")
            // Each entity overwrites the same three fields, so with several entities the last one
            // wins. Null fields become empty strings.
            it.forEach {drive->
                sb.append("BaseOpenEntity fileName ${drive.fileName} appId ${drive.appId}, fileExt ${drive.fileExt}," )
                    .append("fileId ${drive.fileId}, uniqueId ${drive.uniqueId}")
                    result.fileName = drive.fileName ?: ""
                    result.fileExt = drive.fileExt ?: ""
                    result.fileId = drive.fileId ?: ""
            }
            sb.append("\n")
        }
    }

    @Suppress("DEPRECATION")
    fun appendExtra(it: String, extras: Bundle, sb: StringBuilder, result: KeyInfoFromIntent) {
        // Only the url, node_name and bear_url keys are read; any other key is left out of both
        // the log buffer and the result.
        if (URL_KEY.equals(it, true)) {
            val value = extras.getString(it)
            sb.append("key $it, value $value\n")
            result.url = value ?: ""
        } else if (NODE_NAME_KEY.equals(it, true)) {
            val value = extras.getString(it)
            sb.append("key $it, value $value\n")
            result.nodeName = value ?: ""
        } else if (BEAR_URL_KEY.equals(it, true)) {
            val bearUrl: BearUrl?
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bearUrl = extras.getParcelable(it, BearUrl::class.java)
            }else{
                bearUrl = extras.getParcelable(it)
            }
            // The BearUrl only goes into the log buffer; no result field is set from it.
            sb.append("key $it, value $bearUrl\n")
        }
    }

    fun getSourceType(keyInfo: KeyInfoFromIntent): Int{
        // Checks run in a fixed order, so a url matching several categories gets the first match.
        // The value is -1 when there is no link or nothing matches. A link made only of nodeName
        // also yields -1, because each check needs a non-empty url.
        return if (keyInfo.hasLink()) {
            when {
                keyInfo.isFavorites() -> 7
                keyInfo.isPersonal() -> 5
                keyInfo.isShared() -> 6
                keyInfo.isOffline() -> 8
                else -> -1
            }
        } else {
            -1
        }
    }

    data class KeyInfoFromIntent(
        var intentComponent: ComponentName = ComponentName("",""),
        var fileName: String = "",
        var fileExt: String = "",
        var fileId: String = "",
        var url: String = "",
        var nodeName: String = "") {

        /**
         * Finds the first "key=" preceded by ? or & and captures up to the next & or #. For
         * example, "x?from=tab_shared&a=1" with key "from" gives "tab_shared". It returns null
         * when the key is absent, and the parsed Uri parts are only logged.
         */
        fun getQueryValue(key:String):String?{
            val uri = Uri.parse(url)
            val path = uri.path
            val authority = uri.authority
            val query = uri.query
            Log.i(TAG,"getFromFromUrl uri $url, path $path, authority $authority, query $query")

            val nameValueRegex = Regex("[?&]$key=([^&#]*)")
            return nameValueRegex.find(url)?.groupValues?.get(1)
        }

        /**
         * A url matches when either the "from" value or the "ccm_open_type" value starts with the
         * expected prefix, compared ignoring case. The three checks below follow the same pattern
         * with their own prefixes.
         */
        fun isFavorites(): Boolean {
            if (url.isEmpty()) {
                return false
            }
            val fromValueEqual = getQueryValue("from")?.startsWith("tab_favorites",true) ?: false
            val ccmValueEqual = getQueryValue("ccm_open_type")?.startsWith("lark_docs_favorites", true) ?: false
            Log.i(TAG,"isCloudFileFromChat fromValueEqual $fromValueEqual, ccmValueEqual $ccmValueEqual")
            return fromValueEqual || ccmValueEqual
        }

        fun isOffline(): Boolean {
            if (url.isEmpty()) {
                return false
            }
            val fromValueEqual = getQueryValue("from")?.startsWith("tab_offline",true) ?: false
            val ccmValueEqual = getQueryValue("ccm_open_type")?.startsWith("lark_docs_offline", true) ?: false
            Log.i(TAG,"isCloudFileFromChat fromValueEqual $fromValueEqual, ccmValueEqual $ccmValueEqual")
            return fromValueEqual || ccmValueEqual
        }

        fun isPersonal(): Boolean {
            if (url.isEmpty()) {
                return false
            }
            val fromValueEqual = getQueryValue("from")?.startsWith("tab_personal",true) ?: false
            val ccmValueEqual = getQueryValue("ccm_open_type")?.startsWith("lark_docs_personal_Own", true) ?: false
            Log.i(TAG,"isCloudFileFromChat fromValueEqual $fromValueEqual, ccmValueEqual $ccmValueEqual")
            return fromValueEqual || ccmValueEqual
        }

        fun isShared(): Boolean {
            if (url.isEmpty()) {
                return false
            }
            val fromValueEqual = getQueryValue("from")?.startsWith("tab_shared",true) ?: false
            val ccmValueEqual = getQueryValue("ccm_open_type")?.startsWith("lark_docs_shared_ShareToMe", true) ?: false
            Log.i(TAG,"isCloudFileFromChat fromValueEqual $fromValueEqual, ccmValueEqual $ccmValueEqual")
            return fromValueEqual || ccmValueEqual
        }

        /**
         * Either a url or a node name counts as a link, and any one non-empty file field counts as
         * file info. These two tests select the branches in getUid, getFileNameFromIntent and
         * getSourceType.
         */
        fun hasLink(): Boolean = url.isNotEmpty() || nodeName.isNotEmpty()

        fun hasFileInfo(): Boolean = fileName.isNotEmpty() || fileExt.isNotEmpty() || fileId.isNotEmpty()

        companion object {
            private const val TAG = "KeyInfoFromIntent"
        }
    }

    companion object {
        private const val TAG = "FeishuIntentProcess"

        /**
         * Package used for the fallback component when the intent carries none.
         */
        private const val LARK_PACKAGE_NAME = "com.ss.android.lark"

        /**
         * Extra keys recognised by parseKeyInfo and appendExtra, matched ignoring case.
         */
        private const val URL_KEY = "url"
        private const val NODE_NAME_KEY = "node_name"
        private const val EXTRA_DRIVE_SDK_OPEN_ENTITY = "extra_drive_sdk_open_entity"
        private const val BEAR_URL_KEY = "bear_url"
    }
}
