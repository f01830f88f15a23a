/*
 * Defines numeric result codes with descriptions for file operations and builds ready-made error
 * envelopes from them. Codes are grouped by range: 100s for input errors, 200s for success, 300s
 * for folder creation, 400s for renames and 500s for operation failures, loader timeouts and
 * oversized results. The companion response properties create a fresh ResponseData with a Unit
 * payload on every read, copying the code and description of the matching constant.
 */
package album

import com.google.gson.annotations.SerializedName

class ResultCode2(// 响应码
    @field:SerializedName("code") val code: Int, // 响应码描述
    @field:SerializedName("description") val description: String
) {
    /**
     * Equality and hashing use only the code, so two instances with the same code but different
     * descriptions are equal and land in the same set or map slot.
     */
    override fun equals(other: Any?): Boolean {
        return other is ResultCode2 && other.code == code
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    /**
     * Gives, for example, "200 OK" for the OK constant.
     */
    override fun toString(): String {
        return "$code $description"
    }

    companion object {
        // 输入参数错误
        val DO_NOTHING: ResultCode2 = ResultCode2(100, "Do Nothing")
        val INVALID_SOURCE_FILE_INFO: ResultCode2 = ResultCode2(101, "Invalid Source File Info")
        val INVALID_TARGET_FILE_INFO: ResultCode2 = ResultCode2(102, "Invalid Target File Info")
        val SAME_OPERATION_DIR: ResultCode2 = ResultCode2(103, "Same Operation Directory")
        val INVALID_OPERATION: ResultCode2 = ResultCode2(104, "Invalid Operation")

        val FILE_NOT_EXIST: ResultCode2 = ResultCode2(105, "File Not Exist")
        val INVALID_INPUT_PARAMS: ResultCode2 = ResultCode2(102, "Invalid Input Params")

        val FILE_CATEGORY_INPUT_ERROR: ResultCode2 = ResultCode2(108, "File Category Input Error")
        val FILE_SORT_INPUT_ERROR: ResultCode2 = ResultCode2(109, "File Sort Input Error")
        val CATEGORY_ID_INPUT_ERROR: ResultCode2 = ResultCode2(110, "Category Id Input Error")

        // 响应码（200-299）
        val OK: ResultCode2 = ResultCode2(200, "OK")
        /**
         * Evaluates to 207.
         */
        val REQUEST_PATH_NULL: ResultCode2 = ResultCode2(200 + 7, "request file path is null")
        // 操作错误
        val OPERATE_FAILURE: ResultCode2 = ResultCode2(500, "Operate Failure")
        val OPERATE_INTERRUPTED: ResultCode2 = ResultCode2(501, "Operate Interrupted")
        val OPERATE_CANCELLED: ResultCode2 = ResultCode2(502, "Operate Cancelled")

        val FILE_LOADER_TIMEOUT: ResultCode2 = ResultCode2(530, "File Loader time out")
        /**
         * The 512kb limit is only text in the description; nothing in this class checks a size.
         */
        val RESULT_TOO_LARGE: ResultCode2 = ResultCode2(531, "The result is larger than 512kb")

        // 创建文件夹错误
        val CREATE_DIR_FAILED: ResultCode2 = ResultCode2(300, "Create Dir Failed")
        val CREATE_DIR_EXISTS: ResultCode2 = ResultCode2(301, "Create Dir Exists")

        // 重命名文件
        val RENAME_SOURCE_FILE_ERROR: ResultCode2 = ResultCode2(400, "Rename Source File Error")
        val RENAME_INVALID_TARGET: ResultCode2 =
            ResultCode2(401, "Rename Invalid Target File Information")


        fun getLoaderTimeout(): ResultCode2 {
            return FILE_LOADER_TIMEOUT
        }

        fun getOk(): ResultCode2 {
            return OK
        }

        /**
         * Each read builds a new envelope, e.g. code 108 with description File Category Input
         * Error.
         */
        val fileCategoryErrorResponse: ResponseData<Unit>
            get() = ResponseData(
                FILE_CATEGORY_INPUT_ERROR.code, Unit, FILE_CATEGORY_INPUT_ERROR.description
            )
        val resultTooLargeResponse: ResponseData<Unit>
            get() = ResponseData(RESULT_TOO_LARGE.code, Unit, RESULT_TOO_LARGE.description)
        val fileSortErrorResponse: ResponseData<Unit>
            get() = ResponseData(FILE_SORT_INPUT_ERROR.code, Unit, FILE_SORT_INPUT_ERROR.description)

        /**
         * Goes through getLoaderTimeout, so it yields code 530 with the File Loader time out text.
         */
        val loaderTimeoutResponse: ResponseData<Unit>
            get() = ResponseData(getLoaderTimeout().code, Unit, getLoaderTimeout().description)
    }
}
