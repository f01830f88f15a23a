package remoteerror

/**
 * Groups the remote device's load error codes (see FileInfoConverter.toErrorCode and
 * RemoteDeviceManager.getUserPath) by the retry they need.
 */
object RemoteErrorHelper {
    /**
     * The remote control service answered with a failure (1) or a busy file channel (9): the list
     * is loaded again.
     */
    fun isSdkError(errorCode: Int): Boolean = errorCode == 1 || errorCode == 9

    /**
     * The user root path is missing: nothing cached (10) or no linked device (11), so the root
     * path is asked for again.
     */
    fun isNoRootPathError(errorCode: Int): Boolean = errorCode == 10 || errorCode == 11
}
