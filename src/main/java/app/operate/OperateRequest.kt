package app.operate

import android.os.Bundle
import app.call.FileInfo2
import com.oplus.fileservice.operate.internal.ConflictPolicy

/**
 * One file operation for the file service (FileOperateFactory's type codes: 1 rename, 2 create
 * directory, 3 copy, 4 cut, 5 delete, 6 restore): the files it works on, where they go, what to
 * do with a name that is taken, and how files are deleted (1 delete, 2 to the recycle bin, 3 erase
 * from it; DeleteFileOperate refuses anything but an Int).
 */
class OperateRequest {
    var requestId: String? = null
    var operateType: Int = 0
    var sourceFileInfos: List<FileInfo2>? = null
    var targetFileInfo: FileInfo2? = null
    var policy: ConflictPolicy = ConflictPolicy.KEEP_BOTH
    var deleteForever: Any? = null

    override fun toString(): String {
        return "OperateRequest(requestId=$requestId, operateType=$operateType, " +
            "sourceFileInfos=$sourceFileInfos, targetFileInfo=$targetFileInfo, policy=$policy, " +
            "deleteForever=$deleteForever)"
    }
}

/**
 * Reads a request a remote caller sent to FileOperateService: "operate_type" (Int), "source_paths"
 * (string array list), "target_path" (String), "conflict_policy" (ConflictPolicy ordinal) and
 * "delete_forever" (Int) and "recycle_ids" (string array list: the recycle-bin id of each source, in
 * order, as the recycle-bin file list gives it; erase and restore look files up by it). Each file is
 * known by its path; its display name is the last part.
 */
object OperateRequestFactory {
    const val KEY_OPERATE_TYPE = "operate_type"
    const val KEY_SOURCE_PATHS = "source_paths"
    const val KEY_TARGET_PATH = "target_path"
    const val KEY_CONFLICT_POLICY = "conflict_policy"
    const val KEY_DELETE_FOREVER = "delete_forever"
    const val KEY_RECYCLE_IDS = "recycle_ids"

    @JvmStatic
    fun fromBundle(bundle: Bundle): OperateRequest {
        return OperateRequest().apply {
            operateType = bundle.getInt(KEY_OPERATE_TYPE)
            val recycleIds = bundle.getStringArrayList(KEY_RECYCLE_IDS)
            sourceFileInfos = bundle.getStringArrayList(KEY_SOURCE_PATHS)?.mapIndexed { i, path ->
                toFileInfo(path).apply { recycleId = recycleIds?.getOrNull(i) }
            }
            targetFileInfo = bundle.getString(KEY_TARGET_PATH)?.let { toFileInfo(it) }
            policy = ConflictPolicy.values().getOrNull(bundle.getInt(KEY_CONFLICT_POLICY)) ?: ConflictPolicy.KEEP_BOTH
            deleteForever = bundle.get(KEY_DELETE_FOREVER)
        }
    }

    private fun toFileInfo(path: String) = FileInfo2(path.trimEnd('/').substringAfterLast('/'), path)
}
