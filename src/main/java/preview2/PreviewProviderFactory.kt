/*
 * Maps a file to a numeric preview type, and that type to the fragment that previews it. It also
 * supplies the selection host fragment for the move task.
 */
package preview2

import android.content.Context
import app.base.BaseFileBean
import app.keymove.factory.MoveTaskFactory
import app.keymove.factory.PathActions
import app.keymove.factory.SelectionHost
import app.preview.header.SelectionHeapUpFragment
import app.preview.audio.AudioPreviewFragment
import app.preview.info.ApkPreviewFragment
import app.preview3.VideoPreviewFragment
import archive.preview.ArchivePreviewFragment
import renbetec.RenbeTecFragment
import preview.NormalPreviewFragment
import preview.image.ImagePreviewFragment
import com.oplus.filemanager.preview.remote.RemotePreviewFragment
import filepreview.FileTypeChecker

object PreviewProviderFactory : MoveTaskFactory {
    override fun newTask(): SelectionHost {
        // Creates a new fragment on every call.
        return SelectionHeapUpFragment()
    }

    override fun resolveType(
        context: Context,
        info: BaseFileBean
    ): Int {
        val checker = FileTypeChecker(context)
        // Checks run in order and the first match wins. A file for which both isApkFile and
        // isArchiveFile are true gets 5, and an unmatched file gets 1.
        return when {
            checker.isRemoteFile(info) -> 8
            checker.isApkFile(info) -> 5
            checker.isArchiveFile(info) -> 7
            checker.isAudioFile(info) -> 3
            checker.isImageFile(info) -> 2
            checker.isVideoFile(info) -> 4
            checker.isDocFile(info) -> 6
            else -> 1
        }
    }

    override fun createFragment(fileType: Int): PathActions {
        // Uses the same codes as resolveType. 1 and any unknown code fall back to
        // NormalPreviewFragment.
        return when (fileType) {
            2 -> ImagePreviewFragment()
            3 -> AudioPreviewFragment()
            4 -> VideoPreviewFragment()
            5 -> ApkPreviewFragment()
            6 -> RenbeTecFragment()
            7 -> ArchivePreviewFragment()
            8 -> RemotePreviewFragment()
            else -> NormalPreviewFragment()
        }
    }
}
