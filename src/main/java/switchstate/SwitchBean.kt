/*
 * Result of a switch-state read: a success flag, the value when it was read, and an error message
 * when it was not.
 */
package switchstate

data class SwitchBean(
    var isSuc: Boolean = false,
    var switchValue: Boolean? = null,
    var errorMsg: String = ""
) {
    companion object {
        const val ERROR_MSG_LOWER_DMP = "lower dmp not support switch state"
    }

    fun isFailed(): Boolean {
        return !isSuc
    }

    fun isLowerDmpNotSupported(): Boolean {
        return !isSuc && errorMsg == ERROR_MSG_LOWER_DMP
    }
}
