/*
 * A fixed set of operation outcomes, each a numeric code paired with a description, reachable only
 * through the companion's factory methods because the constructor is private. Every factory method
 * returns the same shared instance each time. Equality and hashing use only the code, and toString
 * joins code and description.
 */
package app.call

import com.google.gson.annotations.SerializedName

/**
 * The [FileOperateResult] is a enumeration class to indicate a specific operate result.
 * The constructors are not accessible, use static methods to get specific FileOperateResult.
 *
 */
class FileOperateResult private constructor(
    @SerializedName("value") private val code: Int,
    @field:SerializedName("description") private val description: String
) {

    /**
     * Equality ignores the description, so two results count as equal whenever their codes match;
     * every code defined in the companion is distinct, so no two listed results are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is FileOperateResult && other.code == code
    }

    /**
     * Hashes the code alone, matching equals.
     */
    override fun hashCode(): Int {
        return code.hashCode()
    }

    /**
     * Exposes the numeric code, since the property itself is private.
     */
    fun getCode(): Int = code

    /**
     * For example, the cancelled result prints as "301 Operate Cancelled".
     */
    override fun toString(): String {
        return "$code $description"
    }

    /**
     * Each constant is created once when the companion loads, so repeated calls such as ok()
     * return the identical object and reference comparison also works between results taken from
     * here. The codes fall into groups: 100 to 107, 200, 300 to 302, 400 to 401 and 504.
     */
    companion object {
        private val OK = FileOperateResult(200, "OK")

        private val OPERATE_FAILURE = FileOperateResult(300, "Operate Failure")

        private val CANCELLED = FileOperateResult(301, "Operate Cancelled")

        private val CREATE_DIR_FAILED = FileOperateResult(400, "Create Dir Failed")

        private val CREATE_DIR_EXISTS = FileOperateResult(401, "Create Dir Exists")

        private val DO_NOTHING = FileOperateResult(100, "Do Nothing")

        private val INVALID_SOURCE = FileOperateResult(101, "Invalid Source File Info")

        private val INVALID_TARGET = FileOperateResult(102, "Invalid Target File Info")

        private val SAME_DIRECTORY = FileOperateResult(103, "Same Operation Directory")

        private val INVALID_OPERATION = FileOperateResult(104, "Invalid Operation")

        private val FILE_NOT_EXIST = FileOperateResult(105, "File Not Exist")

        private val NOT_ENOUGH_SPACE = FileOperateResult(106, "Not Enough Space")

        private val PART_FAILURE = FileOperateResult(107, "Part of File Operate Failure")

        private val DELETE_OPTIONS_INVALID = FileOperateResult(302, "Delete Options Invalid")

        private val RECYCLE_DIR_ERROR = FileOperateResult(504, "Recycle Dir Error")

        @JvmStatic
        fun ok(): FileOperateResult {
            return OK
        }

        @JvmStatic
        fun operateFailure(): FileOperateResult {
            return OPERATE_FAILURE
        }

        @JvmStatic
        fun cancelled(): FileOperateResult {
            return CANCELLED
        }

        @JvmStatic
        fun doNothing(): FileOperateResult {
            return DO_NOTHING
        }

        @JvmStatic
        fun invalidSource(): FileOperateResult {
            return INVALID_SOURCE
        }

        @JvmStatic
        fun invalidTarget(): FileOperateResult {
            return INVALID_TARGET
        }

        @JvmStatic
        fun sameDirectory(): FileOperateResult {
            return SAME_DIRECTORY
        }

        @JvmStatic
        fun invalidOperation(): FileOperateResult {
            return INVALID_OPERATION
        }

        @JvmStatic
        fun fileNotExist(): FileOperateResult {
            return FILE_NOT_EXIST
        }

        @JvmStatic
        fun notEnoughSpace(): FileOperateResult {
            return NOT_ENOUGH_SPACE
        }

        @JvmStatic
        fun partFailure(): FileOperateResult {
            return PART_FAILURE
        }

        @JvmStatic
        fun deleteOptionsInvalid(): FileOperateResult {
            return DELETE_OPTIONS_INVALID
        }

        @JvmStatic
        fun recycleDirError(): FileOperateResult {
            return RECYCLE_DIR_ERROR
        }
    }
}
