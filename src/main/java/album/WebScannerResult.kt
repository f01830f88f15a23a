/*
 * One page of scanned web entries, with page number, total and album-set flag.
 */
package album

import com.google.gson.annotations.Expose

data class WebScannerResult(
    @Expose val pageNo: Int,
    @Expose val total: Int,
    @Expose val webFileBeans: List<ResponseBase>,
    @Expose var isAlbumSet: Boolean = false
) {
}
