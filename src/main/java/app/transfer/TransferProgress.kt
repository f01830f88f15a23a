/*
 * Holds mutable transfer status fields: state, timing, byte counts, identifiers, path and a
 * message.
 */
package app.transfer

class TransferProgress{
    var state: Int = 0
    var startTime = 0L
    var totalSize: Long = 0
    var doneSize: Long = 0
    var sourceId: String =""
    var fileName: String =""
    var path: String =""
    var message: String = ""
}
