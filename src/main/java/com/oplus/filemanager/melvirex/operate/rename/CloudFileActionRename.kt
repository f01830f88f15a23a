/*
 * Renames a cloud drive file or folder, first on the server through a DriveRepository and then in
 * the local CloudDocsStore record, as a RenameAction subclass. prepareRenameBean marks the rename
 * bean with type 3. reallyExecuteAction makes the network call, updates the database only after
 * that call succeeds, and reports a failure event otherwise. afterRun then notifies observers with
 * -1000 and resultData on success, or with -1001 and the folder flag on failure.
 */
package com.oplus.filemanager.melvirex.operate.rename

import androidx.lifecycle.LifecycleOwner as s_2

import com.velvatra.common.AppContext
import app.base.BaseFileBean
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.fileoperate.rename.RenameAction
import com.oplus.filemanager.melvirex.data.repository.tencent.TencentFileDriveRepository
import com.oplus.filemanager.melvirex.ui.CloudFile

import database.CloudDocsStore
import repository.DriveRepository

import java.util.HashMap

import kotlinx.coroutines.runBlocking

class CloudFileActionRename(
    lifecycle: s_2,
    val cloudFile: CloudFile,
    private val networkService: DriveRepository,
) : RenameAction(lifecycle, cloudFile) {

    override fun prepareRenameBean() {
        super.prepareRenameBean()
        renameBean?.setRenameType(3)
    }

    override fun reallyExecuteAction(file: BaseFileBean, newFileName: String): Boolean {
        Logger.d(
            logTag,
            "reallyExecuteAction newName:$newFileName dir:${file.isDir} file:$file"
        )
        // An unchanged name counts as success and makes no network or database call.
        if (file.displayName == newFileName) {
            return true
        }
        // runBlocking holds the calling thread until both steps finish, because this override must
        // return a Boolean synchronously.
        return runBlocking {
            // The file or folder call is chosen by the constructor's cloudFile, not by the file
            // argument. The result is a pair whose first value is success and whose second is the
            // message reported on failure.
            val result = if (!cloudFile.isDir) {
                networkService.renameFile(
                    cloudFile.fileId,
                    newFileName,
                )
            } else {
                networkService.renameFolder(
                    cloudFile.fileId,
                    newFileName
                )
            }

            // The database is renamed only after the server rename succeeds, so a failed network
            // call leaves the local record unchanged.
            val resultInDB = if (result.first) {
                CloudDocsStore.renameDocument(
                    cloudFile.fileId,
                    newFileName
                )
            } else {
                reportRenameFail(result.second)
                false
            }
            Logger.d(logTag, "reallyExecuteAction result -> network:$result db:$resultInDB")
            // Returns true only when both the network rename and the database rename succeeded.
            resultInDB && result.first
        }
    }

    fun reportRenameFail(msg: String) {
        // Any repository other than TencentFileDriveRepository is reported under the second source
        // label.
        val fileResource = if (networkService is TencentFileDriveRepository) {
            "tencent"
        } else {
            "kingssoft"
        }
        val map = HashMap<String, String>()
        map["file_source"] = fileResource
        map["error"] = msg

        SettingsUtils.reportEvent(
            AppContext.getContext(),
            "rename_drive_file_fail",
            map
        )
    }

    override fun afterRun(result: Boolean) {
        Logger.d(logTag, "afterRun result:$result")
        if (result) {
            notifyObserver(
                -1000,
                resultData
            )
        } else {
            notifyObserver(
                -1001,
                cloudFile.isDir
            )
        }
    }

    override fun canExecute(file: BaseFileBean): Boolean {
        return true
    }

}
