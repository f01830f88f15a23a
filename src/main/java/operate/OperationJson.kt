/*
 * Builds the JSON strings that OperateSyncTask and OperateReplyTask send. Both builders fill an
 * AsyncOperationInfo with appId "file" and encode it with one shared Json configuration.
 */
package operate

import app.operate.OperateRequest
import app.operate.OperateResult
import kotlinx.serialization.json.Json

/**
 * Defaults are written, so category 3 always appears. Null source and target are left out.
 * ignoreUnknownKeys only matters when decoding.
 */
private val Json = Json {
    encodeDefaults = true
    explicitNulls = false
    ignoreUnknownKeys = true
}

fun buildDeleteOperation(
    id: String,
    operateType: Int,
    paths: HashSet<String>
): String {
    val operationInfo = AsyncOperationInfo(
        id = id,
        appId = "file",
        operation = operateType.toString(),
        target = paths.joinToString(),
        state = 0
    )
    return Json.encodeToString(AsyncOperationInfo.serializer(), operationInfo)
}

fun buildResultOperation(
    id: String,
    request: OperateRequest,
    operationResult: OperateResult
): String {
    // Keeps first-seen order and drops duplicate directories.
    val operateDirs = LinkedHashSet<String>()
    // A single targetFileInfo with non-empty data wins. Otherwise every sourceFileInfos entry that has data
    // is used.
    if (request.targetFileInfo == null || request.targetFileInfo?.data.isNullOrEmpty()) {
        request.sourceFileInfos?.forEach { fileInfo ->
            fileInfo.data?.let { operateDirs.add(it) }
        }
    } else {
        request.targetFileInfo?.data?.let { operateDirs.add(it) }
    }
    // When no usable data was found, the target falls back to this fixed root path.
    if (operateDirs.isEmpty()) {
        operateDirs.add("/storage/emulated/0/")
    }

    val operationInfo = AsyncOperationInfo(
        id = id,
        appId = "file",
        operation = request.operateType.toString(),
        target = operateDirs.joinToString(),
        state = if (operationResult.isSuccess) 0 else 1
    )

    return Json.encodeToString(AsyncOperationInfo.serializer(), operationInfo)
}
