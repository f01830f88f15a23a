/*
 * Implements AddFileService as a singleton object that hands each request to a newly created
 * AddFileController, passing the title, fragment manager, lifecycle, activity and request code
 * through unchanged.
 */
package app.addfile

import app.addfile.AddFileService
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.oplus.filemanager.addfilepanel.AddFileController

object AddFilePanelOpener : AddFileService {
    override fun showAddFilePanel(
        title: String,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        activity: AppCompatActivity,
        requestCode: Int
    ) {
        // 创建控制器并显示添加文件面板
        AddFileController().showPanelForActivity(title, fragmentManager, lifecycle, activity, requestCode)
    }
}
