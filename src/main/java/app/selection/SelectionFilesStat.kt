/*
 * Totals for a selection; countForType returns -1 for types missing from the map.
 */
package app.selection

data class SelectionFilesStat(val sumSize: Long, val selectionCount: Int, val typesCountMap: Map<Int, Int>) {
    fun countForType(type: Int): Int {
        return typesCountMap[type] ?: -1
    }

    companion object
}
