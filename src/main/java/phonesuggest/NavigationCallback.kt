package phonesuggest

import com.oplus.filemanager.suggest.LocalScanEnum

/**
 * Told which button of the phone-suggestion card in the side list was pressed, with the card's
 * row position and the scan entry it showed.
 */
interface NavigationCallback {
    fun onPositiveSelected(position: Int, data: LocalScanEnum)

    fun onNegativeSelected(position: Int, data: LocalScanEnum)
}
