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
    /** The result codes: 0 loaded, 1 ozip, 2 error message, 3 password needed, 4 unsupported. */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Result

    companion object ArchivePreviewLoadResultCompanion
}
