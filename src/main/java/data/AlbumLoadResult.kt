package data

/**
 * 封装单个AlbumItem与下面的FileItem结果
 */
data class AlbumLoadResult(
    val resultList: MutableList<MediaStoreFileWrapper>,
    val resultMap: HashMap<Int, MediaStoreFileWrapper>
)
