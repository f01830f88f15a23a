package app.loader

/**
 * The host activity of the list pages and panels: it opens the select-path panel for a file
 * operation and receives what the panels chose. Each host implements the parts it offers; the
 * others do nothing.
 */
interface ActivityResultHandler {
    /**
     * Opens the select-path panel for the file operation [code].
     */
    fun showSelectPathDialog(code: Int) {
    }

    /**
     * Opens the select-path panel for [code]; hosts that start from [path] override this.
     */
    fun showSelectPathDialog(code: Int, path: String?) {
        showSelectPathDialog(code)
    }

    /**
     * The select-path panel chose [paths] for the file operation [code].
     */
    fun onSelect(code: Int, paths: List<String>?) {
    }

    /**
     * The rename panel chose the new full paths for the file operation [code].
     */
    fun onFilesRename(code: Int, paths: List<String>?) {
    }

    /**
     * A storage panel chose [path].
     */
    fun onResult(path: String?) {
    }

    /**
     * A path was chosen for the operation [selectPath]; [fileList] carries its target.
     */
    fun onPathSelected(selectPath: Int, fileList: String?) {
    }

    /**
     * The label panel saved the labels of the selected files.
     */
    fun onLabelsSaved() {
    }

    /**
     * Moves the host on to the next page for the action [code].
     */
    fun transformToNextFragment(code: Int) {
    }

    /**
     * Stores the result code that the host finishes with.
     */
    fun setResultCode(code: Int) {
    }

    /**
     * Whether one of the host's panels is showing.
     */
    fun isPanelShowing(): Boolean = false
}
