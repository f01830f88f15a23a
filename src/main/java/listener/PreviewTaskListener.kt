package listener

import com.oplus.openanyfile.preview.ui.FileOpenActivity
import com.velvatra.common.MyApplication
import manager.NotificationHelper
import manager.PreviewManager
import model.TaskInfo
import java.io.File

/**
 * Hears a retried preview (one started from its notification, with no page waiting for it): a
 * ready task opens in the web viewer, a failed one posts its retry notification again.
 */
class PreviewTaskListener(private val task: TaskInfo) : PreviewManager.PreviewListener {

    override fun onPreviewReady() {
        val path = task.path ?: return
        PreviewManager.getInstance().unregisterListener(path)
        NotificationHelper.getInstance().cancel(task.notificationId)
        FileOpenActivity.launch(
            MyApplication.getAppContext(), task.url ?: return, task.fileName ?: "",
            File(path).length().toString(), path, Pair(task.taskId ?: "", false)
        )
    }

    override fun onPreviewFailed() {
        NotificationHelper.getInstance().notify(task)
    }
}
