/*
 * Carries one page of web album results with its page number and total count.
 */
package data

data class WebAlbumLoadResult(val mResultList: List<*>, val mPageNo: Int, val mTotal: Int) {
}
