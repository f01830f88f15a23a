package previewui

import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import androidx.preference.Preference
import app.category.OtaConfig
import app.fold.FoldConfig
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.k_2 as BasePreferenceFragment
import com.oplus.filemanager.R
import com.oplus.openanyfile.preview.ui.FilePreviewActivity
import com.oplus.openanyfile.superpreview.preference.NoTipsPreference
import com.oplus.openanyfile.superpreview.preference.SuperFilePreviewHeaderPreference
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentUtils
import com.velvatra.common.utils.PreferenceUtils
import org.apache.commons.io.FilenameUtils
import java.io.File

/**
 * Asks before a file is previewed ("preview or open with"): the file's header, why it asks, a
 * "preview directly next time" box (the auto-switch setting) for a file the viewer shows, and the
 * two choices. Its argument is the support code of the file the page shows.
 */
class FileSureFragment : BasePreferenceFragment() {

    private val filePath: String?
        get() = IntentUtils.getStringExtra(activity?.intent, "file_path")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)
        val code = arguments?.getInt(KEY_SUPPORT_CODE, PreviewViewModel.CODE_NO_FILE) ?: PreviewViewModel.CODE_NO_FILE
        val path = filePath
        val file = path?.let { File(it) }
        screen.addPreference(SuperFilePreviewHeaderPreference(context, null).apply {
            fileName = IntentUtils.getStringExtra(activity?.intent, "file_name_key") ?: FilenameUtils.getName(path) ?: ""
            fileType = FileTypeHelper.getTypeByName(path)
            fileSize = file?.length() ?: 0L
        })
        val supported = code == PreviewViewModel.SUPPORTED
        screen.addPreference(COUIPreference(context, null).apply {
            key = KEY_TIPS
            setTitle(if (supported) R.string.preview_sure_tips else R.string.preview_sure_unsupported)
        })
        if (supported) {
            screen.addPreference(NoTipsPreference(context, null).apply {
                setTitle(R.string.preview_no_tips)
                checked = PreferenceUtils.getBoolean(PREFERENCES_NAME, KEY_AUTO_SWITCH, false)
                checkedChangeListener = java.util.function.Consumer { isChecked ->
                    PreferenceUtils.put(PREFERENCES_NAME, KEY_AUTO_SWITCH, isChecked)
                    checked = isChecked
                }
            })
            screen.addPreference(choice(KEY_PREVIEW, R.string.preview_sure_preview) {
                (activity as? FilePreviewActivity)?.checkStoragePermission()
            })
        }
        screen.addPreference(choice(KEY_OPEN_WITH, R.string.open_with_other_app) { openWithOtherApp() })
        preferenceScreen = screen
    }

    private fun choice(choiceKey: String, titleRes: Int, action: () -> Unit): Preference =
        COUIPreference(preferenceManager.context, null).apply {
            key = choiceKey
            setTitle(titleRes)
            setOnPreferenceClickListener {
                action()
                true
            }
        }

    /** Offers the apps that view this file's type, through the system chooser. */
    private fun openWithOtherApp() {
        val path = filePath ?: return
        val context = context ?: return
        try {
            val uri = FileProvider.getUriForFile(context, OtaConfig.packageName, File(path))
            val view = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, FileTypeHelper.getMimeTypeByExtension(path) ?: "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(view, getString(R.string.open_with)))
        } catch (e: IllegalArgumentException) {
            FileLogger.error(TAG, "openWithOtherApp: ${e.message}")
        }
    }

    /** The rows follow the window's width on their own; the list is laid out again. */
    fun onConfigListChanged(configList: Collection<FoldConfig>) {
        listView?.requestLayout()
    }

    companion object {
        private const val TAG = "FileSureFragment"
        private const val KEY_SUPPORT_CODE = "support_preview_code"
        private const val PREFERENCES_NAME = "filemanager_preferences"
        private const val KEY_AUTO_SWITCH = "sp_name_auto_switch"
        private const val KEY_TIPS = "sure_tips"
        const val KEY_PREVIEW = "sure_preview"
        const val KEY_OPEN_WITH = "sure_open_with"
    }
}
