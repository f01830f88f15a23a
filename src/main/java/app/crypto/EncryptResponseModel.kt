/*
 * Response envelope with status, message, trace id and an optional encrypted payload.
 */
package app.crypto

data class EncryptResponseModel(
    val status: String,
    val msg: String,
    val traceId: String,
    val data: EncryptDataModel?
)
