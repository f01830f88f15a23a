package archive.preview

import app.base.BaseFileBean

/**
 * resultCode 0 renders the card. 1 switches to install. Others show errorMessage.
 */
data class ArchivePreviewLoadResult(
    val resultCode: Int,
    val previewFile: BaseFileBean,
    val errorMessage: String? = null,
) {
    companion object ArchivePreviewLoadResultCompanion
}
