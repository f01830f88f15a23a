package interfaces

/**
 * The picker activity's panel: the pages ask it to show its content fragment and to refresh the
 * selection count.
 */
interface PickerView {
    fun ensurePickerFragment()

    fun onPickerReset()

    fun needSetStatusBar(): Boolean

    fun getWindowWidth(editMode: Int): Int
}
