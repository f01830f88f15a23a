/*
 * A see-through relay activity: when first created it opens ShareActivity with a folder-picker
 * action and turns the folder path that comes back into a result for its own caller, then
 * finishes. The optional "file_name" extra decides the shape of that result: a file URI under
 * "SAVE_PATH", or a full file path stored through IntentUtils.
 */
package com.oplus.filemanager.filechoose.ui.folderpicker

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import app.contract.StartActivityForResultContract
import app.resources.LayoutIds
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatusBarUtils
import com.oplus.filemanager.filechoose.ui.share.ShareActivity
import intent.IntentUtils
import java.io.File

class FolderPickerActivity : AppCompatActivity() {
    private fun setupWindowInsets() {
        StatusBarUtils.applyNavigationBarColor(this)
        if (AndroidVersionChecks.isAtLeastApi30()) {
            // This window property exists only on API 30 and above, so it is guarded.
            window.isNavigationBarContrastEnforced = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FileLogger.w(TAG, "onCreate")

        if (AndroidVersionChecks.isAtLeastApi30()) {
            // Translucency is requested before super.onCreate, and only on API 30 and above.
            setTranslucent(true)
        }
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_folder_picker)
        //Set full screen status bar
        setupWindowInsets()

        // A missing extra turns into an empty string, and that empty string chooses the
        // "SAVE_PATH" form below.
        val sourcePath = IntentExtrasUtil.getStringExtra(intent, "file_name") ?: ""
        
        // Use savedInstanceState != null to detect Activity recreation (rotation, process kill, etc.)
        // During recreation, don't launch ShareActivity again to avoid duplicate launches
        val shouldLaunchShareActivity = savedInstanceState == null
        
        // The launcher is registered on every creation, including recreation, so a result from a
        // ShareActivity started before recreation can still reach this callback.
        val resultLauncher =
            registerForActivityResult(StartActivityForResultContract()) { it: ActivityResult ->
                FileLogger.d(TAG, "FolderPickerActivity registerForActivityResult result=${it.resultCode}")
                if (it.resultCode == RESULT_OK) {
                    val resultIntent = Intent()
                    val filePath = it.data?.getStringExtra("filePath") ?: ""
                    if (sourcePath.isEmpty()) {
                        resultIntent.putExtra("SAVE_PATH", "file://" + filePath)
                    } else {
                        resultIntent.apply {
                            IntentUtils.putExtra(this, "${filePath}${File.separator}${sourcePath}", "save_file_path")
                        }
                    }
                    setResult(RESULT_OK, resultIntent)
                    finish()
                } else {
                    // A cancelled or other non-OK result finishes the activity without setting a
                    // result.
                    finish()
                }
            }
        
        if (shouldLaunchShareActivity) {
            val intent = Intent(this, ShareActivity::class.java).apply {
                action = "oplus.intent.action.folder.picker"
            }
            resultLauncher.launch(intent)
        } else {
            FileLogger.w(TAG, "Recreated from savedInstanceState - skipping ShareActivity launch to avoid duplicate")
        }
    }

    companion object {
        private const val TAG: String = "FolderPickerActivityTAG"
    }
}
