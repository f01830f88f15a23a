package suggest

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.oplus.filemanager.suggest.ScanResult

/**
 * The phone-manager "free up space" suggestion for a page scene ("home_page", "image_page",
 * "video_page"): listener gets the scan result to show, or null when there is nothing to show.
 * Koin binds it to PhoneSuggestApi (SuggestModule).
 */
interface SuggestService {
    suspend fun getSuggest(context: Context, lifecycle: Lifecycle?, scene: String, listener: (ScanResult?) -> Unit)
}
