/*
 * Prepares a new file at a path built from the target's folder and display name. executeAction
 * hands that path to FileCutHelper.prepareDestFile and remembers it only on success. onFinished
 * then adds the remembered path to the media store. Unlike folder creation, the source info is
 * only logged.
 */
package fileops.operate

import android.content.Context
import app.base.BaseFileBean
import app.call.FileInfo2
import app.call.FileOperateResult
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.operate.internal.cut.FileCutHelper
import com.oplus.fileservice.operate.internal.rename.RenameFileOperate
import app.operate.OperateResult
import java.io.File

internal class CreateFileOperate(private val context: Context) : RenameFileOperate(context) {

    companion object {
        private const val TAG = "CreateFileOperate"
    }

    private var createdFileInfo: BaseFileBean? = null

    private var createdFilePath: String? = null

    override fun doRecycle() {}

    override fun executeAction(sourceFileInfo: FileInfo2, targetFileInfo: FileInfo2): OperateResult {
        Logger2.debugWithTag(TAG, "executeAction -> source = $sourceFileInfo ; target = $targetFileInfo")
        if (targetFileInfo.data.isNullOrEmpty()) {
            return OperateResult(false, FileOperateResult.invalidSource())
        }
        // A missing display name becomes empty, so the path ends at the folder itself, for example
        // "/sdcard/Docs/".
        val displayName2: String = targetFileInfo.displayName2 ?: ""
        // At most one trailing slash is dropped from each part before joining: data
        // "/sdcard/Docs/" and name "a.txt" give "/sdcard/Docs/a.txt".
        val displayName: String = "${targetFileInfo.data!!.removeSuffix("/")}/${displayName2.removeSuffix("/")}"
        return if (FileCutHelper.prepareDestFile(File(displayName))) {
            // This is set only on success, so a failed call leaves any earlier path in place.
            createdFilePath = displayName
            OperateResult(true, FileOperateResult.ok())
        } else {
            OperateResult(false, FileOperateResult.operateFailure())
        }
    }

    override fun onFinished(result: OperateResult) {
        if (result.isSuccess) {
            (createdFileInfo?.path ?: createdFilePath)?.let { FileMediaHelper.insertIntoMediaStore(context, it, "_create_file") }
        }
    }

}
