/*
 * Adapts a PreviewFileInfoSuite widget to ArchiveInfoView. It shows the archive's name and
 * resolved icon and a message line, and it switches visibility, always hiding the path row when
 * shown. The init block sets a default zip icon and clears the message, so the widget starts in a
 * known state.
 */
package archive.preview

import android.view.View
import app.base.BaseFileBean
import com.velvatra.common.DrawableResources
import com.oplus.filemanager.preview.widget.PreviewFileInfoSuite
import filepreview.ArchiveIconResolver

class ArchiveInfoBinder(private val defaultInfo: PreviewFileInfoSuite) : ArchiveInfoView {

    init {
        defaultInfo.setFileIcon(DrawableResources.ic_file_compress_zip)
        setMessage(null)
    }

    override fun bindFile(archiveFile: BaseFileBean) {
        defaultInfo.setFileName(archiveFile.displayName)
        val icon = ArchiveIconResolver.getArchiveIcon(archiveFile)
        defaultInfo.setFileIcon(icon)
    }

    override fun setMessage(message: String?) {
        defaultInfo.setFileMessage(message)
    }

    override fun setVisible(visible: Boolean) {
        if (visible) {
            defaultInfo.visibility = View.VISIBLE
            defaultInfo.setFilePathVisible(false)
        } else {
            defaultInfo.visibility = View.GONE
        }
    }
}
