/*
 * Creates a new folder inside an existing directory. executeAction checks that the source path
 * names a directory, appends the target's display name, writes that path back into the source
 * info, converts it with toModel, stores the model and asks JavaFileHelper to create the
 * directory. onFinished must run after executeAction, because it reads the stored model and adds
 * its path to the media store only on success.
 */
package fileops.operate

import android.content.Context
import app.base.BaseFileBean
import app.call.FileInfo2
import app.call.FileOperateResult
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.operate.internal.rename.RenameFileOperate
import app.operate.OperateResult
import java.io.File
import app.util.toModel

internal class CreateDirectoryOperate(private val context: Context) : RenameFileOperate(context) {

    companion object {
        private const val TAG = "CreateDirOperate"
    }

    private var createdFileInfo: BaseFileBean? = null

    override fun doRecycle() {}

    override fun executeAction(sourceFileInfo: FileInfo2, targetFileInfo: FileInfo2): OperateResult {
        Logger2.debugWithTag(TAG, "executeAction -> source = $sourceFileInfo ; target = $targetFileInfo")
        // A null or empty source path fails before any file access.
        if (sourceFileInfo.data.isNullOrEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        // toFile never returns null, so this fallback applies only if data is null here.
        val file: File = sourceFileInfo.data?.run { toFile(this) }
            ?: return OperateResult(false, FileOperateResult.invalidSource())
        if (!file.isDirectory) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        // For data "/sdcard/Docs" and display name "New" this gives "/sdcard/Docs/New", the folder
        // to create.
        val filePath = "${sourceFileInfo.data}${File.separator}${targetFileInfo.displayName2}"
        // The caller's source info is changed in place and keeps the new path afterwards.
        sourceFileInfo.data = filePath
        val createDirFileInfo = sourceFileInfo.toModel()

        // This is stored before the create attempt, so it is set even when creation fails;
        // onFinished checks success before using it.
        createdFileInfo = createDirFileInfo
        // A null model from toModel yields an invalid-source result.
        return createDirFileInfo?.run {
            val isCreated = JavaFileHelper.createDirectory(createDirFileInfo)
            if (isCreated) {
                OperateResult(true, FileOperateResult.ok())
            } else {
                OperateResult(false, FileOperateResult.operateFailure())
            }
        } ?: OperateResult(false, FileOperateResult.invalidSource())
    }

    override fun onFinished(result: OperateResult) {
        if (result.isSuccess) {
            createdFileInfo?.path?.let { FileMediaHelper.insertIntoMediaStore(context, it, "_create_folder") }
        }
    }

    fun toFile(sourceFileData: String): File {
        return File(sourceFileData)
    }
}
