/*
 * Turns an integer operation type into the matching ApiCall, giving each created operate the
 * caller's Context. Types 1 to 6 select rename, create directory, copy, cut, delete and restore in
 * that order. Any other number yields the shared NoOpFileOperate.
 */
package app.call

import android.content.Context
import com.oplus.fileservice.operate.internal.copy.CopyFileOperate
import com.oplus.fileservice.operate.internal.cut.CutFileOperate
import com.oplus.fileservice.operate.internal.delete.DeleteFileOperate
import com.oplus.fileservice.operate.internal.rename.RenameFileOperate
import com.oplus.fileservice.operate.internal.restore.RestoreFileOperate
import fileops.operate.CreateDirectoryOperate

/**
 * The [ApiCall] factory.
 *
 */
abstract class FileOperateFactory {

    companion object {

        /**
         * Create [ApiCall] object.
         *
         * @param context context
         * @param operateType type no of operation
         * @return the [ApiCall] object
         */
        fun createOperate(
            context: Context,
            operateType: Int
        ): ApiCall {
            // A new operate object is built on every call, except for unknown numbers such as 0 or
            // 7, which get NoOpFileOperate; its execute returns OperateResult(false) and does no
            // work.
            return when (operateType) {
                1 ->
                    RenameFileOperate(context)
                2 ->
                    CreateDirectoryOperate(context)
                3 ->
                    CopyFileOperate(context)
                4 ->
                    CutFileOperate(context)
                5 ->
                    DeleteFileOperate(context)
                6 ->
                    RestoreFileOperate(context)
                else -> NoOpFileOperate
            }
        }
    }
}
