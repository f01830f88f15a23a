package archive.preview

import app.base.BaseFileBean

/**
 * The archive preview pane as the binder drives it: the preview card, the info view shown when
 * the archive can't be rendered, and the loading and file states between them.
 */
interface ArchiveContainerManager {
    val previewCardUi: ArchiveCardUi

    val infoView: ArchiveInfoView

    /** When the current load started, or null when nothing is loading. */
    fun getLoadTime(): Long?

    fun showAsLoading()

    /** true shows the info view, false the preview card. */
    fun showAsFileContainer(visible: Boolean)

    fun setFileBean(fileBean: BaseFileBean?)
}

/** The card that lists an archive's entries. */
interface ArchiveCardUi {
    fun bindArchiveFile(archiveFile: BaseFileBean)

    fun bindViewModel(compressModel: com.velvatra.valtania.ui.ValtaNiaViewModel)

    fun setVisible(visible: Boolean)
}

/** The plain file info shown in place of the card. */
interface ArchiveInfoView {
    fun bindFile(archiveFile: BaseFileBean)

    fun setMessage(message: String?)

    fun setVisible(visible: Boolean)
}
