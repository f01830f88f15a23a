package suggest

import com.oplus.filemanager.suggest.LocalScanEnum

/**
 * Told when the user acts on the phone-suggestion card at the top of a list: deal with the
 * suggestion (open the cleanup) or ignore it.
 */
interface OnSuggestClickListener {
    fun onDealClick(position: Int, localScanEnum: LocalScanEnum)

    fun onIgnoreClick(position: Int, localScanEnum: LocalScanEnum)
}
