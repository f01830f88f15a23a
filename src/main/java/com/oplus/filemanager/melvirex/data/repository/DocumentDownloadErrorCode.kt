/*
 * Error codes for document download failures, each pairing a numeric value with a description and
 * serializable by Gson. The companion holds six fixed instances, and its named accessors map
 * failure causes onto them, with several causes sharing one code. Equality compares the value
 * only, so a copy with a replaced description still matches its base code. isNonRetryable
 * classifies a raw int against three of the codes.
 */
package com.oplus.filemanager.melvirex.data.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DocumentDownloadErrorCode(
    @SerializedName("value") val value:Int,
    @SerializedName("description") val description:String
){

    /**
     * Returns this same instance when the text is null or empty, and otherwise a copy with the new
     * text. The value never changes, so the result still equals the original.
     */
    fun description(description:String?): DocumentDownloadErrorCode {
        if (description.isNullOrEmpty()){
            return this
        }
        return copy(description = description)
    }

    companion object{

        private val DOWNLOAD_ERROR = DocumentDownloadErrorCode(200,"DownloadError")
        private val SAVE_ERROR = DocumentDownloadErrorCode(201,"Save Error")
        private val UN_SUPPORT_TYPE = DocumentDownloadErrorCode(202,"UN_SUPPORT_TYPE")
        private val EXPORT_FILE_ERROR = DocumentDownloadErrorCode(203,"EXPORT FILE ERROR")
        private val NO_PERMISSION_ERROR = DocumentDownloadErrorCode(204,"NO PERMISSION ERROR")
        private val UNKNOWN_ERROR = DocumentDownloadErrorCode(205,"UNKNOWN_ERROR")


        /**
         * True only for 203, 204 and 202. Codes 200, 201 and 205, and any other int, count as
         * retryable.
         */
        fun isNonRetryable(code: Int): Boolean {
            return code == exportFileError().value ||
                code == noPermissionError().value ||
                code == unsupportedTypeError().value
        }

        fun exportFileError(): DocumentDownloadErrorCode {
            return EXPORT_FILE_ERROR
        }

        fun noPermissionError(): DocumentDownloadErrorCode {
            return NO_PERMISSION_ERROR
        }

        fun saveError():DocumentDownloadErrorCode{
            return SAVE_ERROR
        }

        fun unsupportedTypeError(): DocumentDownloadErrorCode {
            return UN_SUPPORT_TYPE
        }


        fun unknownError(): DocumentDownloadErrorCode {
            return UNKNOWN_ERROR
        }

        // The repositories name the codes above by what went wrong.
        fun downloadFailed(): DocumentDownloadErrorCode = DOWNLOAD_ERROR

        /**
         * Network errors share 200 with downloadFailed, so the two cannot be told apart by value.
         */
        fun networkError(): DocumentDownloadErrorCode = DOWNLOAD_ERROR

        fun saveFailed(): DocumentDownloadErrorCode = SAVE_ERROR

        fun exportFailed(): DocumentDownloadErrorCode = EXPORT_FILE_ERROR

        /**
         * A missing download URL reports 203, which isNonRetryable treats as final.
         */
        fun noDownloadUrl(): DocumentDownloadErrorCode = EXPORT_FILE_ERROR

        fun noPermission(): DocumentDownloadErrorCode = NO_PERMISSION_ERROR

        fun requestFailed(): DocumentDownloadErrorCode = UNKNOWN_ERROR
    }


    /**
     * The description is ignored here. For example, 201 "Save Error" equals any other 201 with a
     * different text.
     */
    override fun equals(other: Any?): Boolean {
        if(other is DocumentDownloadErrorCode){
            return other.value == this.value
        }
        return false
    }

    // Equality only looks at the value, so the hash must as well
    override fun hashCode(): Int {
        return value.hashCode()
    }

    /**
     * For example, this gives "201 - Save Error".
     */
    override fun toString(): String {
        return "$value - $description"
    }

}
