package ui.edge

/** Told the bottom padding a view takes from the system insets, and the part left for the navigation bar. */
interface PaddingListener {
    fun onPaddingBottomUpdate(paddingBottom: Int, navPaddingBottom: Int)
}
