/*
 * Builds JSON strings that describe an asynchronous file operation. Both functions fill an
 * AsyncOperationInfo with the service name "file" and encode it with the shared json instance. One
 * takes an explicit set of paths; the other derives the target and the error flag from a request
 * and its result.
 */
package com.oplus.fileservice.operate.reply

import app.operate.OperateRequest
import app.operate.OperateResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// AsyncInfo对象
@Serializable 
data class AsyncOperationInfo(

    @SerialName("operation_id") val operationId: String,
    @SerialName("service_name") val serviceName: String,
    @SerialName("type") val type: Int = 0,
    @SerialName("operation") val operation: String,
    @SerialName("resource") val resource: String? = "",
    @SerialName("target") val target: String,
    @SerialName("error") val error: Int

)

// 对象序列化&反序列化
val json = Json {
    /**
     * Unknown keys are skipped when decoding, and encodeDefaults makes type and resource appear in
     * the output even when they hold their default values.
     */
    ignoreUnknownKeys= true
    isLenient = false
    encodeDefaults = true
}

// 生成AsyncInfo的Json字符串
fun operateInfo(id :String ,operation : Int,paths : HashSet<String>):String {
    val message = AsyncOperationInfo(
        operationId = id,
        serviceName = "file",
        operation = operation.toString(),
        target = paths.joinToString(),
        error= 0
    )
    // Paths are joined with the default ", " separator, so an empty set yields an empty target,
    // and error is always 0 here.
    return json.encodeToString(message)
}

// 根据操作请求和结果生成AsyncInfo的Json字符串
fun encodeOperationInfo(id :String ,request:OperateRequest,operationResult:OperateResult):String {
    val target = LinkedHashSet<String>()
    when {
        // A target file with a non-empty origin path wins. A target file whose origin path is null
        // also takes this branch, adds nothing and so falls through to the default below.
        // Otherwise every source's non-null path is kept once, in insertion order.
        request.targetFile()!= null && request.targetFile()?.originPath()?.isEmpty() != true -> {
            request.targetFile()?.originPath()?.let { target.add(it) }
        }
        else -> {
            request.sourceFiles()?.forEach {
                it.originPath()?.let { it1 -> target.add(it1) }
            }
        }
    }
    if(target.isEmpty()) target.add("/storage/emulated/0/")
    val message = AsyncOperationInfo(
        operationId = id,
        serviceName = "file",
        operation = request.operation().toString(),
        target = target.joinToString(),
        error= if(operationResult.isSuccess())  0 else 1
    )
    return json.encodeToString(message)
}
