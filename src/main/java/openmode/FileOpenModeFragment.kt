package openmode

import android.os.Bundle
import androidx.preference.Preference
import com.garberex.appcompat.preference.k_2 as BasePreferenceFragment
import com.oplus.filemanager.R
import com.oplus.openanyfile.fileopen.ui.FileOpenModeDetailActivity

/**
 * The open-mode settings page: the file types whose opening app the user chooses (drawings and
 * mind maps); a type opens its detail page.
 */
class FileOpenModeFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.setting_file_open_mode)
        bindType(KEY_CAD, OPEN_TYPE_AUTOCAD)
        bindType(KEY_XMIND, OPEN_TYPE_XMIND)
    }

    private fun bindType(key: String, openType: Int) {
        findPreference<Preference>(key)?.setOnPreferenceClickListener {
            FileOpenModeDetailActivity.Companion().start(activity, it.title?.toString(), openType)
            true
        }
    }

    override fun getTitle(): String = getString(R.string.file_open_mode)

    companion object {
        private const val KEY_CAD = "open_mode_cad"
        private const val KEY_XMIND = "open_mode_xmind"

        /** The open types FileOpenModeDetailFragment lists apps for. */
        private const val OPEN_TYPE_AUTOCAD = 3
        private const val OPEN_TYPE_XMIND = 4
    }
}
