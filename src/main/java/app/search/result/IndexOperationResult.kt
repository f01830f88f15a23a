package app.search.result

import com.velvatra.common.bean.SearchIndexBean

/** Result of an index operation. */
data class IndexOperationResult(
    /** Error code of the operation, 0 on success. */
    var errorCode: Int = -1,

    var indexBean: SearchIndexBean,

    var operationType: Int,
) {

    /** Whether the result is a success. */
    val isSuccess: Boolean
        get() = errorCode == 0

    companion object ErrorMessages {
        /** Maps an error code to a readable message. */
        fun describeError(errorCode: Int): String {
            // Codes are grouped by range, 1xxx for config and 3xxx for indexing. Any unlisted
            // code, including the default -1, maps to "Unknown error".
            return when (errorCode) {
                0 -> "Success"
                1 -> "Unsupported request"

                1001 -> "Config parse failed"
                1002 -> "Config apply failed"
                1003 -> "Config save failed"

                3000 -> "Indexing failed, data is wrong or empty"
                3001 -> "Indexing failed, database operation error"
                3002 -> "Indexing failed, the number of documents exceeds the maximum limit"

                else -> "Unknown error"
            }
        }
    }
}
