package app.recyclebin.listener

import android.app.Activity
import android.content.Context
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import app.fileaction2.BaseFileActionObserver

/**
 * 文件恢复结果观察者
 * 继承自 BaseFileActionObserver，处理文件恢复操作的结果反馈。
 * 
 * 通过重写 handleCustomResult() 处理自定义结果码：
 * - ACTION_RESTORE_DONE (-1000): 恢复完成
 * - ACTION_RESTORE_ERROR (-1001): 恢复失败
 * 
 * @param context 用于关联 Activity 实例
 */
abstract class FileRestoreObserver (context:Activity):
    BaseFileActionObserver(context){
    
    /**
     * 处理恢复操作的自定义结果码
     * 
     * @param context 上下文
     * @param result 自定义结果对，first 为结果码
     * @return 始终返回 false
     */
    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        // Only the two restore codes are handled. Any other code falls through with no action.
        when(result.first){
            ACTION_RESTORE_DONE ->{
                FileLogger.debugWithTag(TAG_RESTORE_FILES, "onChanged ACTION_DONE")
            }

            ACTION_RESTORE_ERROR -> {
                // Restore failure reuses the delete-error toast text.
                ToastUtils.showShortToast(FileManagerStringIds.toast_delete_file_error)
            }
        }
        // Always false, including for the two handled restore codes.
        return false
    }

    /**
     * Reports the end of a restore to [resultObserver] on the main thread: the done code when
     * [success], the error code otherwise.
     */
    fun notifyResult(success: Boolean) {
        handler.post {
            resultObserver.onChanged(Pair(if (success) ACTION_RESTORE_DONE else ACTION_RESTORE_ERROR, null))
        }
    }

    /**
     * Observer 类级别常量定义
     * 定义恢复操作的自定义结果码和日志标签
     */
    companion object {
        // 恢复操作完成
        const val ACTION_RESTORE_DONE = -1000
        // 恢复操作失败
        const val ACTION_RESTORE_ERROR = -1001

        // 日志标签
        private const val TAG_RESTORE_FILES = "FileRestoreObserver"
    }


}
