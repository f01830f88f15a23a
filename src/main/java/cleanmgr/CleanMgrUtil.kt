package cleanmgr

/**
 * The phone manager's cleaner, told when a file is moved so that it follows the file to its new
 * path. Bound through Koin where that service is present; without a binding the move goes on alone.
 */
interface CleanMgrUtil {
    fun setLabelPairForKillCleanMgrService(sourcePath: String, destPath: String)
}
