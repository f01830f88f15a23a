/*
 * Holds a mutable list of items together with an integer index.
 */
package app.transfer

class ItemSelection {
    companion object

    var index: Int = 0
    val items = mutableListOf<Any>()
}
