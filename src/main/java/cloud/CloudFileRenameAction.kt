/*
 * Renames one cloud drive file or folder through the injected PelnoToApi, mirrors the new name
 * into the local drive database, and reports failed renames to statistics. reallyExecuteAction
 * builds the target name, runs the network call and database update synchronously, and keeps the
 * network response in a field. onCancelChanged later reads that stored response and the new name.
 * It then notifies observers with -1000 on success or -1001 on failure, where failure also carries
 * whether cloudFile.isSelected was set.
 */
package cloud

import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import pelnoto.PelnoToApi
import com.velvatra.common.utils.DriveCache
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.fileoperate.rename.FileActionRename
import com.oplus.filemanager.melvirex.ui.DriveItem
import com.oplus.filemanager.provider.DriveFileDbHelper
import calviro.remote.CalviRoFileDriveRepository
import kotlinx.coroutines.runBlocking
import app.model.BaseResponse
import tencent.drive.TencentFileDriveRepository

/**
 * 云盘文件重命名 Action
 * 重命名时需要按对应网盘的规则生成目标文件名。
 */
class CloudFileRenameAction(
    lifecycle: LifecycleOwner,
    val cloudFile: DriveItem,
    networkService: PelnoToApi,
    private val dbResultIgnore: Boolean = false
) : FileActionRename(lifecycle, cloudFile) {

    companion object {
        private const val TAG = "CloudFileActionRename"

        private const val FILE_SOURCE = "file_source"

        private const val KS = "kingssoft"

        private const val TC = "tencent"

        private const val ERROR = "error"

        private const val RANAME_EVENT = "rename_drive_file_fail"
    }

    /**
     * Kept as a property so the `is` checks in buildTargetName and reportRenameFail can choose
     * behavior by the concrete repository type.
     */
    private val networkService: PelnoToApi = networkService

    /**
     * Set only after a network call in reallyExecuteAction and read by onCancelChanged; it stays
     * null when the rename was skipped because the name did not change.
     */
    private var response: BaseResponse<String>? = null

    override fun showDialog() {
        super.showDialog()
        dialog?.type = 3
    }

    /**
     * Never rejects a file, so every rename request reaches reallyExecuteAction.
     */
    override fun canRenameFile(file: BaseFileBean): Boolean = true

    // 重命名云盘文件
    override fun reallyExecuteAction(file: BaseFileBean, newFileName: String): Boolean {
        FileLogger.debugWithTag(
            TAG,
            "reallyExecuteAction newName:$newFileName dir:${file.isSelected} file:$file, dbResultIgnore $dbResultIgnore"
        )
        // An unchanged name counts as success with no network call and no database write.
        if (file.displayName == newFileName) {
            return true
        }

        val targetName = buildTargetName(file, newFileName)
        // runBlocking holds the calling thread until both the network call and the database update
        // finish; the block's last expression is the Boolean returned.
        val deferred = runBlocking {
            // cloudFile.isSelected picks the folder endpoint when true and the file endpoint
            // otherwise.
            val result = if (!cloudFile.isSelected) {
                networkService.renameFile(cloudFile.id, targetName)
            } else {
                networkService.renameFolder(cloudFile.id, targetName)
            }
            // Only response code 0 counts as a network success; the database is touched only in
            // that case.
            val resultNetwork = result.code == 0
            val resultDb = if (resultNetwork) {
                DriveFileDbHelper.updateDocumentName(cloudFile.id, targetName)
            } else {
                // Failures with a null msg are not reported to statistics.
                if (result.msg != null) reportRenameFail(result.msg!!)
                false
            }
            response = result
            FileLogger.debugWithTag(TAG, "reallyExecuteAction result -> network:$result db:$resultDb")
            // Double negation: with dbResultIgnore true the result equals resultNetwork; otherwise
            // it is resultNetwork && resultDb, so network ok plus db false gives false.
            !if (dbResultIgnore) {
                !resultNetwork
            } else {
                !resultNetwork || !resultDb
            }
        }
        return deferred
    }

    /**
     * Folders and non-CalviRo drives keep the name as typed; CalviRo file names are rebuilt from the
     * file's mimeType.
     */
    fun buildTargetName(file: BaseFileBean, newFileName: String): String {
        return if (cloudFile.isSelected) {
            newFileName
        } else if (networkService is CalviRoFileDriveRepository) {
            // A null mimeType is passed on as an empty string.
            DriveItem.joinNameAndExtension(newFileName, file.mimeType ?: "")
        } else {
            newFileName
        }
    }

    fun reportRenameFail(msg: String) {
        // Every repository that is not Tencent, CalviRo included, is tagged as KS.
        val t = if (networkService is TencentFileDriveRepository) {
            TC
        } else {
            KS
        }
        val map = HashMap<String, String>()
        map[FILE_SOURCE] = t
        map[ERROR] = msg
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), RANAME_EVENT, map)
    }

    /**
     * On failure the pair carries cloudFile.isSelected and the stored response, which may be null.
     */
    override fun onCancelChanged(result: Boolean) {
        FileLogger.debugWithTag(TAG, "afterRun result:${result}, response = $response")
        if (result) {
            // On success the rename is cached under the file id with its old and new names, a null
            // new name stored as an empty string.
            DriveCache.putRenameCache(cloudFile.id, cloudFile.title, getNewFileName() ?: "")
            notifyObserver(
                -1000, getNewFileName()
            )
        } else {
            notifyObserver(
                -1001, Pair(cloudFile.isSelected, response)
            )
        }
    }
}
