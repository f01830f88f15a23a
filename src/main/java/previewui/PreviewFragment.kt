package previewui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.fold.FoldConfig
import com.oplus.filemanager.R
import com.oplus.openanyfile.preview.ui.FileOpenActivity
import manager.PreviewManager
import model.TaskInfo
import org.apache.commons.io.FilenameUtils

/**
 * Prepares the file in its arguments for the web viewer and opens it there, closing this page;
 * while it waits it shows a spinner, and a failure in its place.
 */
class PreviewFragment : Fragment() {

    private var statusView: TextView? = null
    private var progressView: View? = null
    private var task: TaskInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.open_file_preview_fragment, container, false)
        statusView = view.findViewById(R.id.preview_status)
        progressView = view.findViewById(R.id.preview_progress)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    /** Starts the preview of the file the arguments now name. */
    fun reload() {
        val args = arguments ?: return
        val path = args.getString(KEY_FILE_PATH) ?: return
        val manager = PreviewManager.getInstance()
        task?.path?.let { manager.unregisterListener(it) }
        val newTask = TaskInfo().apply {
            this.path = path
            fileName = args.getString(KEY_FILE_NAME) ?: FilenameUtils.getName(path)
            taskId = (path.hashCode() and Int.MAX_VALUE).toString()
        }
        task = newTask
        statusView?.setText(R.string.preview_notify_preparing)
        progressView?.visibility = View.VISIBLE
        manager.registerListener(path, object : PreviewManager.PreviewListener {
            override fun onPreviewReady() = openViewer(newTask, args.getBoolean(KEY_FROM_THIRD_APP, false))

            override fun onPreviewFailed() {
                progressView?.visibility = View.GONE
                statusView?.setText(R.string.preview_notify_failed)
            }
        })
        manager.startPreview(newTask)
    }

    private fun openViewer(task: TaskInfo, fromThirdApp: Boolean) {
        val activity = activity ?: return
        val path = task.path ?: return
        PreviewManager.getInstance().unregisterListener(path)
        FileOpenActivity.launch(
            activity, task.url ?: return, task.fileName ?: "", java.io.File(path).length().toString(),
            path, Pair(task.taskId ?: "", fromThirdApp)
        )
        activity.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        task?.path?.let { PreviewManager.getInstance().unregisterListener(it) }
        statusView = null
        progressView = null
    }

    /** The page is one centred column; it is laid out again for the new window. */
    fun onConfigListChanged(configList: Collection<FoldConfig>) {
        view?.requestLayout()
    }

    companion object {
        private const val KEY_FILE_PATH = "file_path"
        private const val KEY_FILE_NAME = "file_name_key"
        private const val KEY_FROM_THIRD_APP = "from_third_app"
    }
}
