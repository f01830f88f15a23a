package batch

import android.content.ContentValues
import android.database.DatabaseUtils

/**
 * Collects ids for one "IN (...)" query and runs it each time [batchSize] ids are waiting; the
 * rows found are kept in [resultMap] across runs.
 */
abstract class BatchAction(val batchSize: Int) {
    /** The waiting ids, each quoted as an SQL string literal and comma-separated. */
    val batchBuilder = StringBuilder()
    private var count = 0

    abstract val resultMap: HashMap<String, ContentValues>

    abstract fun runQuery()

    fun resetBatch(count: Int) {
        this.count = count
    }

    fun addId(id: String) {
        if (count > 0) {
            batchBuilder.append(",")
        }
        batchBuilder.append(DatabaseUtils.sqlEscapeString(id))
        count++
        if (count >= batchSize) {
            runQuery()
        }
    }
}
