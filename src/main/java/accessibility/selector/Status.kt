/*
 * Pairs a parent value and its actions with a moreChange marker that markMoreChange sets to 1.
 */
package accessibility.selector

data class Status(
    val parent: Int,
    val actionList: List<UiAction>,
    var moreChange: Int = 0,
    var searchResult: SearchResult? = null
) {
    fun markMoreChange() {
        moreChange = 1
    }
}
