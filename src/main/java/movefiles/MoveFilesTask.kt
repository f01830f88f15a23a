/*
 * Moves each listed file from its path under internalPath to the matching path under externalPath
 * as a background BaseFileAction. doInBackground walks the map entries and passes each file to
 * handleFile. handleFile maps the path, creates the parent folder, renames on collision and calls
 * transferFile. Successful moves post per-key counts and queue both old and new paths on a batch
 * notifier, which is flushed on cancel changes and on dismissal.
 */
package movefiles

import androidx.lifecycle.LifecycleOwner
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.fileaction2.BaseFileAction
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.MediaScanBatchNotifier
import data.PathFileWrapper
import java.io.File

/**
 * 将内部路径下的文件移动到对应的外部路径
 */
class MoveFilesTask(lifecycle: LifecycleOwner, private val operateFiles: HashMap<String, ArrayList<BaseFileBean>>) : BaseFileAction(lifecycle) {
    val internalPath = VolumeEnvironment.resolveExternalSdDir(appContext)
    val externalPath = VolumeEnvironment.getOtgSdPath(appContext)
    /**
     * Sum of file.size for each successful transfer; it is reported with code -1000 on completion
     * and with code -1002 on dismissal.
     */
    private var movedBytes: Long = 0
    private val fileOperate by lazy { MediaScanBatchNotifier("_akeytomove") }

    override fun doInBackground(): Boolean {
        for (selectFile in operateFiles) {
            if (isCancelled()) {
                return false
            }
            val list = selectFile.value
            // An empty entry still posts code 1 with its key and a count of 0.
            if (list.isEmpty()) {
                notifyObserver(1, selectFile.key to 0)
                continue
            }
            var count = 0
            for (file in list) {
                if (isCancelled()) {
                    return false
                }
                count = handleFile(file, selectFile, count)
            }
        }
        //移动完成
        notifyObserver(-1000, movedBytes)
        return true
    }

    /**
     * Cuts at the last separator, so /a/b/c.txt gives /a/b; the path must contain a separator, or
     * substring throws.
     */
    private fun getParentPath(currentPath: String): String {
        return currentPath.substring(0, currentPath.lastIndexOf(File.separator))
    }

    /**
     * Inserts index before the extension, so /d/photo.jpg with 2 gives /d/photo2.jpg. When a dot
     * appears only in a folder name, or not at all, the index is appended, so /d.x/notes gives
     * /d.x/notes2.
     */
    private fun buildIndexedPath(path: String, index: Int): String {
        val integer = path.lastIndexOf(".")
        return if (integer <= path.lastIndexOf(File.separator)) "$path$index"
        else path.substring(0, integer) + index + path.substring(integer, path.length)
    }

    /**
     * Tries a move first. If that fails it copies and then deletes the source; if the copy also
     * fails, it removes any partial destination and returns false.
     */
    private fun transferFile(src: BaseFileBean, dst: BaseFileBean): Boolean {
        val result = JavaFileHelper.moveFile(src, dst)
        if (!result) {
            if (JavaFileHelper.copyFile(src, dst)) {
                JavaFileHelper.deleteFile(src)
            } else {
                if (JavaFileHelper.exists2(dst))
                    JavaFileHelper.deleteFile(dst)
                return false
            }
        }
        return true
    }

    private fun findUniquePath(path: String): String {
        var candidate = path
        // Tries suffixes 1 to 99 and stops at the first candidate for which no file exists.
        for (i in 1..99) {
            candidate = buildIndexedPath(path, i)
            if (!JavaFileHelper.exists2(PathFileWrapper(candidate))) {
                break
            }
        }
        return candidate
    }

    override fun onCancelChanged(cancel: Boolean) {
        fileOperate.flush()
    }

    override fun notifyDismissed() {
        fileOperate.flush()
        notifyObserver(-1002, movedBytes)
    }

    private fun toExternalPath(currentAkeyPath: String?): String? {
        if (currentAkeyPath == null) {
            return null
        }
        // Only paths under internalPath are rewritten: with internalPath /p and externalPath /q,
        // /p/Music/a.mp3 becomes /q/Music/a.mp3. Any other path yields null, and handleFile then
        // skips the file.
        return if (currentAkeyPath.startsWith(internalPath)) {
            externalPath + currentAkeyPath.substring(internalPath.length)
        } else null
    }

    override fun onRecycle() {}

    /** 移动单个文件, 返回更新后的计数 */
    private fun handleFile(
        file: BaseFileBean,
        selectFile: MutableMap.MutableEntry<String, ArrayList<BaseFileBean>>,
        index: Int
    ): Int {
        var fileIndex = index
        val currentAkeyPath = file.path
        val targetPath = toExternalPath(currentAkeyPath) ?: return fileIndex
        val parentPath = getParentPath(targetPath)
        val targetDir = PathFileWrapper(parentPath)
        if (!targetDir.isSelected && !JavaFileHelper.createDirectory(targetDir)) {
            FileLogger.errorWithTag("FileActionKeyMove", "run : mkDir false")
            return fileIndex
        }
        var oldFile: BaseFileBean = PathFileWrapper(parentPath + File.separator + file.displayName)
        if (JavaFileHelper.exists2(oldFile)) {
            oldFile = PathFileWrapper(findUniquePath(oldFile.path!!))
        }
        if (!isCancelled() && transferFile(file, oldFile)) {
            fileIndex++
            movedBytes += file.size
            fileOperate.addPath(file.path!!)
            fileOperate.addPath(oldFile.path!!)
            notifyObserver(1, selectFile.key to fileIndex)
        }
        // 取消时将已移动的文件移回
        if (isCancelled() && JavaFileHelper.exists2(oldFile)) {
            transferFile(oldFile, file)
        }
        return fileIndex
    }
}
