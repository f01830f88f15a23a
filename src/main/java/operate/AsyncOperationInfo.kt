/*
 * Describes one asynchronous file operation for the sync peer, serialized under a fixed type name.
 */
package operate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.oplus.fileservice.operate.reply.AsyncOperationInfo")
data class AsyncOperationInfo(
    val id: String,
    val appId: String,
    val category: Int = 3,
    val operation: String,
    var source: String? = null,
    var target: String? = null,
    val state: Int
)
